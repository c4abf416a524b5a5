/*
 * Splits SQL text into tokens one at a time. Each getToken call skips whitespace, reads a word,
 * number, quoted string or operator, and leaves the result in the public fields id, type and
 * token. Words are looked up in static keyword tables that init fills once, on first construction,
 * and multi-word keywords such as "order by" are matched greedily with backtracking. The caller's
 * type mask decides which keyword kinds and operator forms count, for example binary against unary
 * plus. setText must come before reading; the mark and unget methods move the cursor back so a
 * parser can re-read, and throwSyntaxError reports the current token's position.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javux.util.SortMap;

/**
 * Implementing SqlConst lets the ID_, IDK_, IDO_, IDF_, IDD_ and TYPE_ constants be used
 * unqualified here.
 */
public class DbsTokenizer implements SqlConst {
	/**
	 * Checked and set only inside the synchronized init, so the tables are built once and shared
	 * by every instance.
	 */
	private static boolean bInit=false;
	
	/**
	 * keywords maps lower-case text, with multi-word entries joined by a single space, to a
	 * Keyword, and getWord reads it; functions is a separate table read only by function().
	 */
	private static SortMap keywords,functions;
	
	/**
	 * Table entry: id is what getToken returns for a match, and type is a bit set that getWord
	 * tests against the caller's mask and then copies into the tokenizer's type.
	 */
	public static class Keyword {
		int id;
		int type;
		
		public Keyword(int id, int type) {
			this.id=id;
			this.type=type;
		}
	}
	
	/**
	 * Static and synchronized, so two tokenizers built at once cannot both fill the tables; a
	 * later call returns at once.
	 */
	private static synchronized void init() {
		if (bInit) return;
		keywords=new SortMap();
		keywords.set("add", new Keyword(IDK_ADD,TYPE_SQL));
		keywords.set("all", new Keyword(IDO_ALL,TYPE_SQL|TYPE_RIGHT_OPERATOR));
		keywords.set("alter", new Keyword(ID_PART,TYPE_PARTIAL));
		// A multi-word key is only reached if each shorter prefix is also a key with bit
		// TYPE_PARTIAL or TYPE_OPTPARTIAL set. Here "alter" has type TYPE_PARTIAL.
		keywords.set("alter table", new Keyword(IDK_ALTER_TABLE,TYPE_DDL));
		keywords.set("alter user", new Keyword(IDK_ALTER_USER,TYPE_ASL));
		keywords.set("and", new Keyword(IDO_AND,TYPE_LEFT_OPERATOR));
		keywords.set("any", new Keyword(IDO_ANY,TYPE_RIGHT_OPERATOR));
		keywords.set("as", new Keyword(IDK_AS,TYPE_SQL));
		keywords.set("asc", new Keyword(IDK_ASC,TYPE_SQL));
		keywords.set("block", new Keyword(IDK_BLOCK,TYPE_LDDL));
		keywords.set("by", new Keyword(IDK_BY,TYPE_SQL));
		keywords.set("between", new Keyword(IDO_BETWEEN,TYPE_LEFT_OPERATOR));
		keywords.set("case", new Keyword(IDK_CASE,TYPE_SQL));
		keywords.set("column", new Keyword(IDK_COLUMN,TYPE_SQL));
		keywords.set("commit", new Keyword(IDK_COMMIT,TYPE_SCL));
		keywords.set("connect", new Keyword(IDK_CONNECT,TYPE_PARTIAL));
		keywords.set("connect to", new Keyword(IDK_CONNECT_TO,TYPE_SCL));
		keywords.set("constraint", new Keyword(IDK_CONSTRAINT,TYPE_DDL));
		keywords.set("create", new Keyword(IDK_CREATE,TYPE_PARTIAL));
		keywords.set("create database", new Keyword(IDK_CREATE_DATABASE,TYPE_SCL));
		keywords.set("create table", new Keyword(IDK_CREATE_TABLE,TYPE_DDL));
		keywords.set("create user", new Keyword(IDK_CREATE_USER,TYPE_ASL));
		keywords.set("cross", new Keyword(IDK_CROSS,TYPE_PARTIAL));
		keywords.set("cross join", new Keyword(IDK_CROSS_JOIN,TYPE_SQL));
		keywords.set("current", new Keyword(IDK_CURRENT,TYPE_SQL));
		keywords.set("database", new Keyword(IDK_DATABASE,TYPE_SQL));
		keywords.set("default", new Keyword(IDK_DEFAULT,TYPE_SQL));
		keywords.set("delete", new Keyword(IDK_DELETE,TYPE_DML));
		keywords.set("desc", new Keyword(IDK_DESC,TYPE_SQL));
		keywords.set("disconnect", new Keyword(IDK_DISCONNECT,TYPE_SCL));
		keywords.set("distinct", new Keyword(IDK_DISTINCT,TYPE_SQL));
		keywords.set("drop", new Keyword(IDK_DROP,TYPE_OPTPARTIAL|TYPE_SQL));
		keywords.set("drop table", new Keyword(IDK_DROP_TABLE,TYPE_DDL));
		keywords.set("drop user", new Keyword(IDK_DROP_USER,TYPE_ASL));
		keywords.set("else", new Keyword(IDK_ELSE,TYPE_SQL));
		keywords.set("end", new Keyword(IDK_END,TYPE_SQL));
		keywords.set("escape", new Keyword(IDO_ESCAPE,TYPE_LEFT_OPERATOR));
		keywords.set("exists", new Keyword(IDO_EXISTS,TYPE_RIGHT_OPERATOR));
		keywords.set("false", new Keyword(IDK_FALSE,TYPE_SQL|TYPE_LITERAL));
		keywords.set("fetch", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("fetch close", new Keyword(IDK_FETCH_CLOSE,TYPE_SDTP));
		keywords.set("fetch meta", new Keyword(IDK_FETCH_META,TYPE_SDTP));
		keywords.set("fetch next", new Keyword(IDK_FETCH_NEXT,TYPE_SDTP));
		keywords.set("fetch schema", new Keyword(IDK_FETCH_SCHEMA,TYPE_SDTP));
		keywords.set("foreign", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("foreign key", new Keyword(IDK_FOREIGN_KEY,TYPE_DDL));
		keywords.set("from", new Keyword(IDK_FROM,TYPE_SQL));
		keywords.set("grant", new Keyword(IDK_GRANT,TYPE_ASL));
		keywords.set("group", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("group by", new Keyword(IDK_GROUP_BY,TYPE_SQL));
		keywords.set("having", new Keyword(IDK_HAVING,TYPE_SQL));
		keywords.set("is", new Keyword(IDO_IS,TYPE_OPTPARTIAL|TYPE_LEFT_OPERATOR));
		keywords.set("is not", new Keyword(IDO_IS_NOT,TYPE_LEFT_OPERATOR));
		keywords.set("in", new Keyword(IDO_IN,TYPE_LEFT_OPERATOR));
		keywords.set("index", new Keyword(IDK_INDEX,TYPE_DDL));
		keywords.set("inner", new Keyword(IDK_INNER,TYPE_PARTIAL));
		keywords.set("inner join", new Keyword(IDK_INNER_JOIN,TYPE_SQL));
		keywords.set("insert", new Keyword(IDK_INSERT,TYPE_OPTPARTIAL|TYPE_SQL));
		keywords.set("insert into", new Keyword(IDK_INSERT_INTO,TYPE_DML));
		keywords.set("join", new Keyword(IDK_JOIN,TYPE_SQL));
		keywords.set("left", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("left join", new Keyword(IDK_LEFT_JOIN,TYPE_SQL));
		keywords.set("left outer", new Keyword(ID_PART,TYPE_PARTIAL));
		// Both "left join" and "left outer join" map to IDK_LEFT_JOIN, so callers see one id for
		// either spelling; "right" works the same way below.
		keywords.set("left outer join", new Keyword(IDK_LEFT_JOIN,TYPE_SQL));
		keywords.set("like", new Keyword(IDO_LIKE,TYPE_LEFT_OPERATOR));
		keywords.set("natural", new Keyword(IDK_NATURAL,TYPE_SQL));
		keywords.set("null", new Keyword(IDK_NULL,TYPE_SQL|TYPE_LITERAL));
		keywords.set("not", new Keyword(IDO_NOT,TYPE_OPTPARTIAL|TYPE_RIGHT_OPERATOR|TYPE_GENERAL));
		keywords.set("not like", new Keyword(IDO_NOT_LIKE,TYPE_LEFT_OPERATOR));
		keywords.set("not between", new Keyword(IDO_NOT_BETWEEN,TYPE_LEFT_OPERATOR));
		keywords.set("on", new Keyword(IDK_ON,TYPE_SQL));
		keywords.set("order", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("order by", new Keyword(IDK_ORDER_BY,TYPE_SQL));
		keywords.set("or", new Keyword(IDO_OR,TYPE_LEFT_OPERATOR));
		keywords.set("primary", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("primary key", new Keyword(IDK_PRIMARY_KEY,TYPE_DDL));
		keywords.set("references", new Keyword(IDK_REFERENCES,TYPE_DDL));
		keywords.set("revoke", new Keyword(IDK_REVOKE,TYPE_ASL));
		keywords.set("right", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("right join", new Keyword(IDK_RIGHT_JOIN,TYPE_SQL));
		keywords.set("right outer", new Keyword(ID_PART,TYPE_PARTIAL));
		keywords.set("right outer join", new Keyword(IDK_RIGHT_JOIN,TYPE_SQL));
		keywords.set("rollback", new Keyword(IDK_ROLLBACK,TYPE_SCL));
		keywords.set("select", new Keyword(IDK_SELECT,TYPE_DML));
		keywords.set("set", new Keyword(IDK_SET,TYPE_OPTPARTIAL|TYPE_SQL));
		keywords.set("set autocommit", new Keyword(IDK_SET_AUTOCOMMIT,TYPE_SCL));
		keywords.set("set connection", new Keyword(IDK_SET_CONNECTION,TYPE_SCL));
		keywords.set("set transaction", new Keyword(IDK_SET_TRANSACTION,TYPE_SCL));
		keywords.set("shutdown", new Keyword(IDK_SHUTDOWN,TYPE_SDTP));
		// "some" shares IDO_ANY with "any", so the two are interchangeable.
		keywords.set("some", new Keyword(IDO_ANY,TYPE_RIGHT_OPERATOR));
		keywords.set("table", new Keyword(IDK_TABLE,TYPE_LDDL));
		keywords.set("then", new Keyword(IDK_THEN,TYPE_SQL));
		keywords.set("to", new Keyword(IDK_TO,TYPE_SQL));
		keywords.set("true", new Keyword(IDK_TRUE,TYPE_SQL|TYPE_LITERAL));
		keywords.set("union", new Keyword(IDK_UNION,TYPE_SQL));
		keywords.set("unique", new Keyword(IDK_UNIQUE,TYPE_DDL));
		keywords.set("unknown", new Keyword(IDK_UNKNOWN,TYPE_SQL|TYPE_LITERAL));
		keywords.set("update", new Keyword(IDK_UPDATE,TYPE_DML));
		keywords.set("use", new Keyword(IDK_USE,TYPE_SCL));
		keywords.set("using", new Keyword(IDK_USING,TYPE_SQL));
		keywords.set("values", new Keyword(IDK_VALUES,TYPE_SQL));
		keywords.set("when", new Keyword(IDK_WHEN,TYPE_SQL));
		keywords.set("where", new Keyword(IDK_WHERE,TYPE_SQL));

		// Datatype names carry TYPE_DATATYPE, so getTokenDatatype, which requests only that bit,
		// recognises them and returns any other keyword as a plain word.
		keywords.set("tinyint", new Keyword(IDD_TINYINT,TYPE_DATATYPE));
		keywords.set("smallint", new Keyword(IDD_SMALLINT,TYPE_DATATYPE));
		keywords.set("bigint", new Keyword(IDD_BIGINT,TYPE_DATATYPE));
		keywords.set("int", new Keyword(IDD_INTEGER,TYPE_DATATYPE));
		keywords.set("integer", new Keyword(IDD_INTEGER,TYPE_DATATYPE));
		keywords.set("decimal", new Keyword(IDD_NUMERIC,TYPE_DATATYPE));
		keywords.set("dec", new Keyword(IDD_NUMERIC,TYPE_DATATYPE));
		keywords.set("numeric", new Keyword(IDD_NUMERIC,TYPE_DATATYPE));
		keywords.set("float", new Keyword(IDD_FLOAT,TYPE_DATATYPE));
		// "double" is a datatype on its own and can also begin "double precision".
		keywords.set("double", new Keyword(IDD_DOUBLE,TYPE_OPTPARTIAL|TYPE_DATATYPE));
		keywords.set("double precision", new Keyword(IDD_DOUBLE,TYPE_DATATYPE));
		keywords.set("real", new Keyword(IDD_DOUBLE,TYPE_DATATYPE));
		keywords.set("char", new Keyword(IDD_CHAR,TYPE_OPTPARTIAL|TYPE_DATATYPE));
		keywords.set("character", new Keyword(IDD_CHAR,TYPE_OPTPARTIAL|TYPE_DATATYPE));
		keywords.set("varchar", new Keyword(IDD_VARCHAR,TYPE_DATATYPE));
		keywords.set("char varying", new Keyword(IDD_VARCHAR,TYPE_DATATYPE));
		keywords.set("character varying", new Keyword(IDD_VARCHAR,TYPE_DATATYPE));
		keywords.set("binary", new Keyword(IDD_BINARY,TYPE_DATATYPE));
		keywords.set("boolean", new Keyword(IDD_BOOLEAN,TYPE_DATATYPE));
		// date, time and timestamp also carry TYPE_SQL and TYPE_LITERAL, so they are still
		// keywords under masks that exclude TYPE_DATATYPE.
		keywords.set("date", new Keyword(IDD_DATE,TYPE_SQL|TYPE_LITERAL|TYPE_DATATYPE));
		keywords.set("time", new Keyword(IDD_TIME,TYPE_SQL|TYPE_LITERAL|TYPE_DATATYPE));
		keywords.set("datetime", new Keyword(IDD_DATETIME,TYPE_DATATYPE));
		keywords.set("timestamp", new Keyword(IDD_DATETIME,TYPE_SQL|TYPE_LITERAL|TYPE_DATATYPE));
		keywords.set("interval", new Keyword(IDK_INTERVAL,TYPE_OPTPARTIAL|TYPE_SQL|TYPE_LITERAL|TYPE_DATATYPE));
		keywords.set("interval day", new Keyword(IDD_INTERVAL_DAY,TYPE_DATATYPE));
		keywords.set("interval second", new Keyword(IDD_INTERVAL_SECOND,TYPE_DATATYPE));
		keywords.set("autoincrement", new Keyword(IDD_AUTOINCREMENT,TYPE_DATATYPE));

		// These names sit in the keyword table, so getWord matches them directly, unlike the
		// entries in functions below.
		keywords.set("current_date", new Keyword(IDF_CURRENT_DATE,TYPE_FLAT_FUNCTION));
		keywords.set("current_time", new Keyword(IDF_CURRENT_TIME,TYPE_FLAT_FUNCTION));
		keywords.set("current_timestamp", new Keyword(IDF_CURRENT_TIMESTAMP,TYPE_FLAT_FUNCTION));
		keywords.set("rownum", new Keyword(IDF_ROWNUM,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_rowptr", new Keyword(IDF_DBS_ROWPTR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_parentptr", new Keyword(IDF_DBS_PARENTPTR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_primaryptr", new Keyword(IDF_DBS_PRIMARYPTR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_leftptr", new Keyword(IDF_DBS_LEFTPTR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_rightptr", new Keyword(IDF_DBS_RIGHTPTR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_color", new Keyword(IDF_DBS_COLOR,TYPE_FLAT_FUNCTION));
		keywords.set("dbs_allocsize", new Keyword(IDF_DBS_ALLOCSIZE,TYPE_FLAT_FUNCTION));

		// Each function entry stores TYPE_FUNCTION together with a small number (none, 1, 2 or 3)
		// in its type; getToken never consults this table.
		functions=new SortMap();
		functions.set("avg", new Keyword(IDF_AVG,TYPE_FUNCTION));
		functions.set("count", new Keyword(IDF_COUNT,TYPE_FUNCTION));
		functions.set("max", new Keyword(IDF_MAX,TYPE_FUNCTION));
		functions.set("min", new Keyword(IDF_MIN,TYPE_FUNCTION));
		functions.set("stddev", new Keyword(IDF_STDDEV,TYPE_FUNCTION));
		functions.set("stdev", new Keyword(IDF_STDDEV,TYPE_FUNCTION));
		functions.set("sum", new Keyword(IDF_SUM,TYPE_FUNCTION));
		
		functions.set("abs", new Keyword(IDF_MATH_ABS,TYPE_FUNCTION|1));
		functions.set("acos", new Keyword(IDF_MATH_ACOS,TYPE_FUNCTION|1));
		functions.set("asin", new Keyword(IDF_MATH_ASIN,TYPE_FUNCTION|1));
		functions.set("atan", new Keyword(IDF_MATH_ATAN,TYPE_FUNCTION|1));
		functions.set("atan2", new Keyword(IDF_MATH_ATAN2,TYPE_FUNCTION|2));
		functions.set("bitand", new Keyword(IDF_MATH_BITAND,TYPE_FUNCTION|2));
		functions.set("bitor", new Keyword(IDF_MATH_BITOR,TYPE_FUNCTION|2));
		functions.set("bitxor", new Keyword(IDF_MATH_BITXOR,TYPE_FUNCTION|2));
		functions.set("ceil", new Keyword(IDF_MATH_CEILING,TYPE_FUNCTION|1));
		functions.set("ceiling", new Keyword(IDF_MATH_CEILING,TYPE_FUNCTION|1));
		functions.set("cos", new Keyword(IDF_MATH_COS,TYPE_FUNCTION|1));
		functions.set("exp", new Keyword(IDF_MATH_EXP,TYPE_FUNCTION|1));
		functions.set("floor", new Keyword(IDF_MATH_FLOOR,TYPE_FUNCTION|1));
		functions.set("ln", new Keyword(IDF_MATH_LN,TYPE_FUNCTION|1));
		functions.set("pi", new Keyword(IDF_MATH_PI,TYPE_FUNCTION));
		functions.set("pow", new Keyword(IDF_MATH_POWER,TYPE_FUNCTION|2));
		functions.set("power", new Keyword(IDF_MATH_POWER,TYPE_FUNCTION|2));
		functions.set("sign", new Keyword(IDF_MATH_SIGN,TYPE_FUNCTION|1));
		functions.set("sin", new Keyword(IDF_MATH_SIN,TYPE_FUNCTION|1));
		functions.set("sqrt", new Keyword(IDF_MATH_SQRT,TYPE_FUNCTION|1));
		functions.set("tan", new Keyword(IDF_MATH_TAN,TYPE_FUNCTION|1));
		
		functions.set("round", new Keyword(IDF_ROUND,TYPE_FUNCTION|1));
		functions.set("trunc", new Keyword(IDF_TRUNC,TYPE_FUNCTION|1));
		
		functions.set("ascii", new Keyword(IDF_TEXT_ASCII,TYPE_FUNCTION|1));
		functions.set("char_length", new Keyword(IDF_TEXT_LENGTH,TYPE_FUNCTION|1));
		functions.set("character_length", new Keyword(IDF_TEXT_LENGTH,TYPE_FUNCTION|1));
		functions.set("chr", new Keyword(IDF_TEXT_CHR,TYPE_FUNCTION|1));
		functions.set("instr", new Keyword(IDF_TEXT_INSTR,TYPE_FUNCTION|2));
		functions.set("left", new Keyword(IDF_TEXT_LEFT,TYPE_FUNCTION|2));
		functions.set("len", new Keyword(IDF_TEXT_LENGTH,TYPE_FUNCTION|1));
		functions.set("length", new Keyword(IDF_TEXT_LENGTH,TYPE_FUNCTION|1));
		functions.set("lower", new Keyword(IDF_TEXT_LOWER,TYPE_FUNCTION|1));
		functions.set("lpad", new Keyword(IDF_TEXT_LPAD,TYPE_FUNCTION|2));
		functions.set("ltrim", new Keyword(IDF_TEXT_LTRIM,TYPE_FUNCTION|1));
		functions.set("md5", new Keyword(IDF_TEXT_MD5,TYPE_FUNCTION|1));
		functions.set("replace", new Keyword(IDF_TEXT_REPLACE,TYPE_FUNCTION|3));
		functions.set("right", new Keyword(IDF_TEXT_RIGHT,TYPE_FUNCTION|2));
		functions.set("rpad", new Keyword(IDF_TEXT_RPAD,TYPE_FUNCTION|2));
		functions.set("rtrim", new Keyword(IDF_TEXT_RTRIM,TYPE_FUNCTION|1));
		functions.set("substr", new Keyword(IDF_TEXT_SUBSTRING,TYPE_FUNCTION|2));
		functions.set("substring", new Keyword(IDF_TEXT_SUBSTRING,TYPE_FUNCTION|2));
		functions.set("trim", new Keyword(IDF_TEXT_TRIM,TYPE_FUNCTION|1));
		functions.set("upper", new Keyword(IDF_TEXT_UPPER,TYPE_FUNCTION|1));
		
		functions.set("coalesce", new Keyword(IDF_CASE_COALESCE,TYPE_FUNCTION|1));
		functions.set("decode", new Keyword(IDF_CASE_DECODE,TYPE_FUNCTION|1));
		functions.set("nullif", new Keyword(IDF_CASE_NULLIF,TYPE_FUNCTION|2));
		
		functions.set("group_num", new Keyword(IDF_GROUP_NUM,TYPE_FUNCTION|1));
		functions.set("group_row", new Keyword(IDF_GROUP_ROW,TYPE_FUNCTION|1));
		
		functions.set("day", new Keyword(IDF_TIME_DAY,TYPE_FUNCTION|1));
		functions.set("extract", new Keyword(IDF_TIME_EXTRACT,TYPE_FUNCTION|2));
		functions.set("hour", new Keyword(IDF_TIME_HOUR,TYPE_FUNCTION|1));
		functions.set("minute", new Keyword(IDF_TIME_MINUTE,TYPE_FUNCTION|1));
		functions.set("month", new Keyword(IDF_TIME_MONTH,TYPE_FUNCTION|1));
		functions.set("now", new Keyword(IDF_TIME_NOW,TYPE_FUNCTION));
		functions.set("second", new Keyword(IDF_TIME_SECOND,TYPE_FUNCTION|1));
		functions.set("year", new Keyword(IDF_TIME_YEAR,TYPE_FUNCTION|1));
		functions.set("timezone_hour", new Keyword(IDF_TIME_TIMEZONE_HOUR,TYPE_FUNCTION|1));
		functions.set("timezone_minute", new Keyword(IDF_TIME_TIMEZONE_MINUTE,TYPE_FUNCTION|1));
		
		functions.set("cast", new Keyword(IDF_CAST,TYPE_FUNCTION));
		functions.set("to_char", new Keyword(IDF_CAST_TO_CHAR,TYPE_FUNCTION|1));
		functions.set("to_date", new Keyword(IDF_CAST_TO_DATE,TYPE_FUNCTION|1));
		functions.set("to_integer", new Keyword(IDF_CAST_TO_INTEGER,TYPE_FUNCTION|1));
		functions.set("to_timestamp", new Keyword(IDF_CAST_TO_TIMESTAMP,TYPE_FUNCTION|1));

		functions.set("currval", new Keyword(IDF_SEQ_CURRVAL,TYPE_FUNCTION|1));
		functions.set("nextval", new Keyword(IDF_SEQ_NEXTVAL,TYPE_FUNCTION|1));
		functions.set("setval", new Keyword(IDF_SEQ_SETVAL,TYPE_FUNCTION|2));
		// Set only after both tables are complete.
		bInit=true;
	}
	
	/**
	 * Looks the name up case-insensitively in functions and returns whatever the map holds for it;
	 * s must not be null, or toLowerCase throws.
	 */
	public Keyword function(String s) {
		return (Keyword)functions.get(s.toLowerCase());
	}
	
	/**
	 * pos is the index of the last character read (-1 before the first), pos0 is where the current
	 * token starts, and marked and charmark are saved positions for ungetMarked and unreadMarked.
	 */
	private int pos,pos0,marked,charmark;
	
	/**
	 * Results of the last getToken call: id identifies the token, and type holds its type bits, or
	 * 0 when nothing matched.
	 */
	public int id,type;
	
	/**
	 * The last character read, or -1 once pos is past the end. unread moves pos back but leaves c
	 * unchanged.
	 */
	private int c;
	
	/**
	 * The text being tokenized; it stays null until setText, and every read needs it.
	 */
	private String text;
	
	/**
	 * The keyword that the last getWord matched, or null.
	 */
	private Keyword keyword;
	
	/**
	 * True if type shares any bit with mask; for example, after "*" was read under a mask
	 * containing TYPE_LEFT_OPERATOR, both typeOf(TYPE_GENERAL_OPERATOR) and
	 * typeOf(TYPE_LEFT_OPERATOR) are true.
	 */
	public boolean typeOf(int mask) {
		return (type&mask)!=0;
	}
	
	/**
	 * The current token's text, from its first character to the one pos sits on; empty at the end
	 * of the text.
	 */
	public String tokenToFullString() {
		// Unlike token, this keeps the original case and the quotes. Math.min stops the end from
		// passing the text when pos has run past it.
		return text.substring(pos0,Math.min(pos+1,text.length()));
	}
	
	/**
	 * Parses the collected token text; input that is not an int, including a value too large for
	 * int, becomes a tokenizer syntax error rather than a NumberFormatException.
	 */
	public int tokenToInt() throws DbsException {
		try {
			return Integer.parseInt(token.toString());
		} catch (NumberFormatException e) {}
		// Code 1001 appears in the message as S_TOKENIZER+1, because throwSyntaxError subtracts
		// 1000.
		throwSyntaxError(EX.S_TOKENIZER,1001);
		return 0; //Unreachable Line
	}
	
	/**
	 * Builds the shared tables through init before any lookup can happen; setText must still be
	 * called before reading tokens.
	 */
	public DbsTokenizer() {
		pos=-1;
		pos0=marked=charmark=0;
		id=ID_UNKNOWN;
		type=c=0;
		init();
		// Reused for every token: getToken clears it and never replaces it.
		token=new StringBuffer(200);
	}
	
	/**
	 * Resets the cursor, the marks and the last result so tokenizing restarts at the first
	 * character; the token buffer is cleared only by the next getToken.
	 */
	public void setText(String s) {
		text=s;
		pos=-1;
		pos0=marked=charmark=0;
		id=ID_UNKNOWN;
		type=c=0;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * Advances pos and stores the new character in c. Past the end it returns -1 and pos keeps
	 * growing with each further call.
	 */
	int read() {
		pos++;
		if (pos>=text.length()) return (c=-1);
		return (c=text.charAt(pos));
	}

	/**
	 * Steps back one character without restoring c; the next read fetches the same character
	 * again.
	 */
	void unread() {
		pos--;
	}

	/**
	 * Moves the cursor back to before the first character without touching pos0, id, type or
	 * token.
	 */
	void reset() {
		pos=-1;
	}

	/**
	 * Saves the cursor for unreadMarked; getWord uses it to remember the end of its fallback word.
	 */
	void markChar() {
		charmark=pos;
	}

	void unreadMarked() {
		pos=charmark;
	}
	
	/**
	 * Saves the cursor for ungetMarked, so a caller can try a sequence of tokens and then return
	 * here; id, type and token are not saved.
	 */
	void markToken() {
		marked=pos;
	}
	
	void ungetMarked() {
		pos=marked;
	}

	/**
	 * Sets pos to one before the token's first character, so the next getToken reads the same
	 * token again.
	 */
	void ungetToken() {
		pos=pos0-1;
	}
	
	/**
	 * The unread remainder of the text, starting just after the current position.
	 */
	public String getRest() {
		return text.substring(pos+1);
	}
	
	/**
	 * Text of the current token as collected: lower-cased for words, without quotes for strings,
	 * and without spaces for operators such as "<=".
	 */
	public StringBuffer token;
	
	int getToken() throws DbsException {
		// TYPE_NORMAL sets every bit except TYPE_LEFT_OPERATOR, so keywords whose only type bit is
		// TYPE_LEFT_OPERATOR come back as plain words.
		return getToken(TYPE_NORMAL);
	}

	/**
	 * Requests only TYPE_DATATYPE, so in getWord only datatype names survive the mask check.
	 */
	int getTokenDatatype() throws DbsException {
		return getToken(TYPE_DATATYPE);
	}
	
	/**
	 * After each path pos sits on the token's last consumed character, so the next skipNextWsp
	 * starts right after the token.
	 */
	int getToken(int tktype) throws DbsException {
		token.setLength(0);
		keyword=null;
		skipNextWsp();
		// pos0 marks the token's first non-blank character; ungetToken, tokenToFullString and
		// throwSyntaxError all rely on it.
		pos0=pos;
		id=ID_UNKNOWN; type=0;
		// At end of text the id is ID_EOF. It is left at ID_EOF because getOperator runs only while
		// id is ID_UNKNOWN.
		if (c==-1) id=ID_EOF;
		// Only ASCII letters and underscore begin a word; any other character, such as a non-ASCII
		// letter, goes to the number, string or operator paths.
		if ((c>=0x41 && c<=0x5A) || (c>=0x61 && c<=0x7A) || c==0x5F)
			id=getWord(tktype);
		else if (0!=(tktype&TYPE_LITERAL)) {
			// A leading '.' starts a number only when TYPE_LEFT_OPERATOR is not requested; otherwise
			// it is left for getOperator.
			if ((c>=0x30 && c<=0x39) || (0==(tktype&TYPE_LEFT_OPERATOR) && c==0x2E))
				id=getNumber();
			else if (c==0x22 || c==0x27)
				id=getString();
		}
		// getWord never returns ID_UNKNOWN, so this fallback only runs for non-word characters, or
		// when a number or string was not started.
		if (id==ID_UNKNOWN)
			id=getOperator(tktype);
		return id;
	}
	
	/**
	 * Reads digits, at most one point and one exponent with an optional sign. "1e-5" and "2.5"
	 * give ID_FLOAT; "42" gives ID_NUMBER.
	 */
	int getNumber() {
		// had_point also becomes true on an exponent, so the only thing that marks a result as
		// ID_FLOAT is had_point.
		boolean exp=false,had_number=false,had_point=false;
		while (true) {
			if (c>=0x30 && c<=0x39) had_number=true;
			else if (c==0x2E && !had_point) had_point=true;
			else if ((c==0x45 || c==0x65) && had_number && !exp) {exp=true;had_point=true;token.append((char)c);read();
				if (c==0x2D || c==0x2B) { token.append((char)c); read(); }
				continue;
			} else break;
			token.append((char)c);
			read();
		}
		// Nothing numeric was read, for example a lone '.', so the cursor goes back to the token
		// start and the caller tries it as an operator.
		if (!had_number) { ungetToken(); return ID_UNKNOWN; }
		// The loop has already read one character past the number; stepping back leaves it for the
		// next token.
		unread();
		type=TYPE_LITERAL;
		if (had_point)
			return ID_FLOAT;
		return ID_NUMBER;
	}

	/**
	 * Reads the next character first, so c holds the first non-blank character and pos points at
	 * it.
	 */
	void skipNextWsp() {
		read();
		skipWsp();
	}
	
	/**
	 * Skips space, tab, CR and LF starting from the current c; other control characters are not
	 * skipped.
	 */
	void skipWsp() {
		while (c==0x20 || c==0x09 || c==0x0D || c==0x0A)
			read();
	}
	
	/**
	 * Lower-cases letters on the fly and greedily extends multi-word keywords. For "left outer x",
	 * "left" and "left outer" are prefixes only (TYPE_PARTIAL), "left outer x" is unknown, and the
	 * token falls back to the identifier "left".
	 */
	int getWord(int tktype) throws DbsException {
		// alt stays true only while the first word is being read. altkeyword is the latest prefix
		// that is also a keyword on its own, and altsize is the length of the first pure prefix.
		boolean alt=true;
		Keyword altkeyword=null;
		int altsize=0;
		// multi-word keywords: keep reading words while the text so far is a keyword prefix
		while (c!=-1) {
			// Folds an upper-case ASCII letter to lower case by adding 32, so "SELECT" collects as
			// "select".
			if (c>=0x41 && c<=0x5A) c-=0x41-0x61;
			while ((c>=0x61 && c<=0x7A) || (c>=0x30 && c<=0x39) || c==0x5F) {
				token.append((char)c); read();
				if (c>=0x41 && c<=0x5A) c-=0x41-0x61;
			}
			// The inner loop stopped one character past the word; this keeps that character for
			// later.
			unread();
			keyword=(Keyword)keywords.get(token.toString());
			if (keyword==null) {
				break;
			}
			// A keyword the caller's mask does not allow ends the scan as if it were unknown; on
			// the first word that gives ID_WORD with the word as text.
			if ( 0==( (keyword.type) &tktype) ) { keyword=null; break; }
			// Without TYPE_PARTIAL or TYPE_OPTPARTIAL the keyword cannot begin a longer one, so it
			// is returned as is.
			if ( 0==( (keyword.type) & TYPE_PARTIAL_KIND) ) { break; }
			// TYPE_OPTPARTIAL marks a prefix that is also a keyword by itself. The latest such one is
			// kept as the fallback, with the cursor marked after it.

			if ( 0!=( (keyword.type) & TYPE_OPTPARTIAL ) ) { markChar(); altkeyword=keyword; }
			else if (altsize==0) { markChar(); altsize=token.length(); }
			// Clearing keyword means that text ending or an unknown continuation falls through to
			// the fallback below. The appended space matches the single-space keys in the table,
			// and skipNextWsp lets any amount of whitespace separate the words.
			keyword=null;
			alt=false;
			token.append(' ');
			skipNextWsp();
		}

		// Reached only when the last word completed a keyword that cannot grow further.
		if (keyword!=null) {
			type=keyword.type;
			return keyword.id;
		}
		
		// A longer match was attempted and failed, so the cursor returns to the end of the
		// fallback word saved by markChar.
		if (!alt) {
			// fall back to the last keyword usable on its own, or to the first word
			unreadMarked();
			if (altkeyword!=null) {
				keyword=altkeyword;
				type=keyword.type;
				return keyword.id;
			}
			// Cuts the token back to the first word, e.g. "left x" leaves token "left" and returns
			// ID_WORD.
			token.setLength(altsize);
		}
		return ID_WORD;
	}
	
	/**
	 * Reads a literal quoted by ' or "; the same quote character closes it and is not stored in
	 * token.
	 */
	int getString() throws DbsException {
		int endquote=c;
		do {
			// Text that ends before the closing quote raises syntax error S_TOKENIZER+3.
			if (read()==-1)
				throwSyntaxError(EX.S_TOKENIZER,1003);
			// A quote followed directly by another quote is an escaped quote: the second one drops
			// through and is appended, so 'it''s' gives it's.
			if (c==endquote) {
				read();
				if (c!=endquote) {
					skipWsp();
					// A closing quote followed, after optional whitespace, by the same quote
					// starts another literal that is joined on: 'ab' 'cd' yields abcd.
					if (c==endquote) continue;
					// Steps back so the first non-blank character after the string is read by the
					// next getToken.
					unread(); type=TYPE_LITERAL; return ID_STRING;
				}
			}
			token.append((char)c);
		} while (true);
	}
	
	/**
	 * Matches one- or two-character operators on c; the mask picks the interpretation, and on no
	 * match the character stays in token with type 0.
	 */
	int getOperator(int tktype) throws DbsException {
		token.append((char)c);
		// With TYPE_GENERAL_OPERATOR or TYPE_LEFT_OPERATOR requested, '*' gets both types.
		if (c==0x2A && 0!=( tktype & (TYPE_GENERAL_OPERATOR|TYPE_LEFT_OPERATOR) )) { type=TYPE_GENERAL_OPERATOR|TYPE_LEFT_OPERATOR; return IDO_MULTIPLY; }
		// "(+)" is recognised only with no spaces inside; for "(+x" both extra reads are undone,
		// leaving pos on '(' and returning IDO_LPARENTHESIS.
		if (c==0x28 && 0!=( tktype & (TYPE_GENERAL_OPERATOR|TYPE_LEFT_OPERATOR) )) {
			read();
			if (c!=0x2B) {unread(); type=TYPE_GENERAL_OPERATOR; return IDO_LPARENTHESIS; }
			read();
			if (c!=0x29) {unread(); unread(); type=TYPE_GENERAL_OPERATOR; return IDO_LPARENTHESIS; }
			token.append("+)"); type=TYPE_GENERAL_OPERATOR|TYPE_LEFT_OPERATOR; return IDO_OUTER_JOIN;
		}
		// Parentheses and comma are checked first; on no match type is cleared and the character
		// goes on to the operator checks below.
		if (0!=( tktype&TYPE_GENERAL_OPERATOR)) {
			type=TYPE_GENERAL_OPERATOR;
			switch (c) {
			case 0x28: return IDO_LPARENTHESIS;
			case 0x29: return IDO_RPARENTHESIS;
			case 0x2C: return IDO_COMMA;
			}
			type=0;
		}
		// With TYPE_LEFT_OPERATOR requested, + and - are binary; without it they are read as unary
		// (the else branch), which is how a caller tells "a - b" from "-b".
		if (0!=( tktype&TYPE_LEFT_OPERATOR)) {
			type=TYPE_LEFT_OPERATOR;
			switch (c) {
			case 0x2B: return IDO_PLUS;
			case 0x2D: return IDO_MINUS;
			case 0x2E: return IDO_PERIOD;
			case 0x2F: return IDO_DIVIDE;
			// Both "=" and "==" give IDO_EQUAL; for a single '=' the extra read is undone.
			case 0x3D: read(); if (c==0x3D) { token.append((char)c); return IDO_EQUAL; } unread(); return IDO_EQUAL;
			case 0x3E: read(); if (c==0x3D) { token.append((char)c); return IDO_GREATEREQUAL; } unread(); return IDO_GREATER;
			// "<>" and "!=" share id IDO_NOTEQUAL.
			case 0x3C: read(); if (c==0x3D) { token.append((char)c); return IDO_LESSEQUAL; } if (c==0x3E) { token.append((char)c); return IDO_NOTEQUAL; }  unread(); return IDO_LESS;
			// A lone '!' or '|' is no operator and ends as ID_UNKNOWN.

			case 0x21: read(); if (c==0x3D) { token.append((char)c); return IDO_NOTEQUAL; } unread(); break;
			case 0x25: return IDO_REMAINDER;
			case 0x7C: read(); if (c==0x7C) { token.append((char)c); return IDO_CONCAT; } unread(); break;
			case 0x5E: return IDO_EXPONENT;
			}
			type=0;
		}
		else {
			type=TYPE_RIGHT_OPERATOR;
			switch (c) {
			case 0x2B: return IDO_UNARY_PLUS;
			case 0x2D: return IDO_UNARY_MINUS;
			}
			type=0;
		}
		// No operator matched: id stays ID_UNKNOWN and type is 0.
		return ID_UNKNOWN;
	
	}
	
	/**
	 * Every path throws; the message gives the number base+code-1000 and the 1-based column
	 * pos0+1, then shows the text with the current token between markers.
	 */
	public void throwSyntaxError(int base, int code) throws DbsException {
		String error="Syntax error "+Integer.toString(base+code-1000)+" at character "+Integer.toString(pos0+1)+". ";
		// The token starts past the end of the text, so an end-of-text marker follows all of the
		// text.
		if (pos0>=text.length())
			throw new DbsException(error+"\n"+text.substring(0,pos0)+"->>>[end of text]<<<-");
		// The cursor has run past the end, as with an unterminated string, so everything from the
		// token start to the end is marked.
		if (pos>=text.length())
			throw new DbsException(error+"\n"+text.substring(0,pos0)+">>>>"+text.substring(pos0)+"<<<<");
		// For example, with text "ab+cd" and pos0 = pos = 2 the parts are "ab", "+" and "cd",
		// shown as ab>>>>+<<<<cd after "at character 3."
		String part1=text.substring(0,pos0);
		String part2=text.substring(pos0,pos+1);
		String part3=text.substring(pos+1);
		throw new DbsException(error+"\n"+part1+">>>>"+part2+"<<<<"+part3);
	}
}
