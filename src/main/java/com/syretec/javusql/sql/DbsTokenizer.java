package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javux.util.SortMap;

/**
 * Reads SQL text one token at a time, keeping the cursor in pos. After each getToken, pos sits on
 * the token's last character, so the next read() returns the character that follows it.
 */
public class DbsTokenizer implements SqlConst {
	private static boolean bInit=false;
	
	private static SortMap keywords,functions;
	
	public static class Keyword {
		int id;
		int type;
		
		public Keyword(int id, int type) {
			this.id=id;
			this.type=type;
		}
	}
	
	/**
	 * Every key is lower case, because getWord and function() lower-case their input before
	 * lookup. Words in a multi-word key are joined by a single space, because getWord inserts
	 * exactly one space between the words it reads.
	 */
	private static synchronized void init() {
		if (bInit) return;
		keywords=new SortMap();
		keywords.set("add", new Keyword(1020,512));
		keywords.set("all", new Keyword(41603,640));
		keywords.set("alter", new Keyword(2041,4096));
		// A multi-word key is only reached if each shorter prefix is also a key with bit 0x1000 or
		// 0x2000 set. Here "alter" has type 4096, which is 0x1000.
		keywords.set("alter table", new Keyword(1030,1));
		keywords.set("alter user", new Keyword(1032,33554432));
		keywords.set("and", new Keyword(44801,64));
		keywords.set("any", new Keyword(41602,128));
		keywords.set("as", new Keyword(1035,512));
		keywords.set("asc", new Keyword(1037,512));
		keywords.set("block", new Keyword(1045,8));
		keywords.set("by", new Keyword(1050,512));
		keywords.set("between", new Keyword(42401,64));
		keywords.set("case", new Keyword(1063,512));
		keywords.set("column", new Keyword(1065,512));
		keywords.set("commit", new Keyword(1067,4));
		keywords.set("connect", new Keyword(1070,4096));
		keywords.set("connect to", new Keyword(1075,4));
		keywords.set("constraint", new Keyword(1080,1));
		keywords.set("create", new Keyword(1090,4096));
		keywords.set("create database", new Keyword(1100,4));
		keywords.set("create table", new Keyword(1110,1));
		keywords.set("create user", new Keyword(1112,33554432));
		keywords.set("cross", new Keyword(1114,4096));
		keywords.set("cross join", new Keyword(1115,512));
		keywords.set("current", new Keyword(1116,512));
		keywords.set("database", new Keyword(1120,512));
		keywords.set("default", new Keyword(1125,512));
		keywords.set("delete", new Keyword(1130,2));
		keywords.set("desc", new Keyword(1133,512));
		keywords.set("disconnect", new Keyword(1135,4));
		keywords.set("distinct", new Keyword(1140,512));
		keywords.set("drop", new Keyword(1150,8704));
		keywords.set("drop table", new Keyword(1155,1));
		keywords.set("drop user", new Keyword(1157,33554432));
		keywords.set("else", new Keyword(1160,512));
		keywords.set("end", new Keyword(1165,512));
		keywords.set("escape", new Keyword(42601,64));
		keywords.set("exists", new Keyword(41601,128));
		keywords.set("false", new Keyword(1170,544));
		keywords.set("fetch", new Keyword(2041,4096));
		keywords.set("fetch close", new Keyword(1173,16777216));
		keywords.set("fetch meta", new Keyword(1174,16777216));
		keywords.set("fetch next", new Keyword(1175,16777216));
		keywords.set("fetch schema", new Keyword(1176,16777216));
		keywords.set("foreign", new Keyword(2041,4096));
		keywords.set("foreign key", new Keyword(1178,1));
		keywords.set("from", new Keyword(1180,512));
		keywords.set("grant", new Keyword(1185,33554432));
		keywords.set("group", new Keyword(2041,4096));
		keywords.set("group by", new Keyword(1190,512));
		keywords.set("having", new Keyword(1200,512));
		keywords.set("is", new Keyword(41501,8256));
		keywords.set("is not", new Keyword(41502,64));
		keywords.set("in", new Keyword(41604,64));
		keywords.set("index", new Keyword(1252,1));
		keywords.set("inner", new Keyword(1254,4096));
		keywords.set("inner join", new Keyword(1255,512));
		keywords.set("insert", new Keyword(1260,8704));
		keywords.set("insert into", new Keyword(1265,2));
		keywords.set("join", new Keyword(1275,512));
		keywords.set("left", new Keyword(2041,4096));
		keywords.set("left join", new Keyword(1280,512));
		keywords.set("left outer", new Keyword(2041,4096));
		keywords.set("left outer join", new Keyword(1280,512));
		keywords.set("like", new Keyword(42501,64));
		keywords.set("natural", new Keyword(1295,512));
		keywords.set("null", new Keyword(1300,544));
		keywords.set("not", new Keyword(44701,8327));
		keywords.set("not like", new Keyword(42503,64));
		keywords.set("not between", new Keyword(42403,64));
		keywords.set("on", new Keyword(1310,512));
		keywords.set("order", new Keyword(2041,4096));
		keywords.set("order by", new Keyword(1340,512));
		keywords.set("or", new Keyword(44901,64));
		keywords.set("primary", new Keyword(2041,4096));
		keywords.set("primary key", new Keyword(1363,1));
		keywords.set("references", new Keyword(1364,1));
		keywords.set("revoke", new Keyword(1372,33554432));
		keywords.set("right", new Keyword(2041,4096));
		keywords.set("right join", new Keyword(1365,512));
		keywords.set("right outer", new Keyword(2041,4096));
		keywords.set("right outer join", new Keyword(1365,512));
		keywords.set("rollback", new Keyword(1375,4));
		keywords.set("select", new Keyword(1370,2));
		keywords.set("set", new Keyword(1380,8704));
		keywords.set("set autocommit", new Keyword(1385,4));
		keywords.set("set connection", new Keyword(1386,4));
		keywords.set("set transaction", new Keyword(1387,4));
		keywords.set("shutdown", new Keyword(1390,16777216));
		keywords.set("some", new Keyword(41602,128));
		keywords.set("table", new Keyword(1400,8));
		keywords.set("then", new Keyword(1405,512));
		keywords.set("to", new Keyword(1410,512));
		keywords.set("true", new Keyword(1420,544));
		keywords.set("union", new Keyword(1430,512));
		keywords.set("unique", new Keyword(1440,1));
		keywords.set("unknown", new Keyword(1445,544));
		keywords.set("update", new Keyword(1450,2));
		keywords.set("use", new Keyword(1460,4));
		keywords.set("using", new Keyword(1465,512));
		keywords.set("values", new Keyword(1470,512));
		keywords.set("when", new Keyword(1475,512));
		keywords.set("where", new Keyword(1480,512));

		keywords.set("tinyint", new Keyword(15010,16));
		keywords.set("smallint", new Keyword(15020,16));
		keywords.set("bigint", new Keyword(15030,16));
		keywords.set("int", new Keyword(15040,16));
		keywords.set("integer", new Keyword(15040,16));
		keywords.set("decimal", new Keyword(15050,16));
		keywords.set("dec", new Keyword(15050,16));
		keywords.set("numeric", new Keyword(15050,16));
		keywords.set("float", new Keyword(15060,16));
		// 8208 is 0x2000|16: "double" is a datatype on its own and can also begin "double
		// precision".
		keywords.set("double", new Keyword(15070,8208));
		keywords.set("double precision", new Keyword(15070,16));
		keywords.set("real", new Keyword(15070,16));
		keywords.set("char", new Keyword(15080,8208));
		keywords.set("character", new Keyword(15080,8208));
		keywords.set("varchar", new Keyword(15090,16));
		keywords.set("char varying", new Keyword(15090,16));
		keywords.set("character varying", new Keyword(15090,16));
		keywords.set("binary", new Keyword(15095,16));
		keywords.set("boolean", new Keyword(15100,16));
		keywords.set("date", new Keyword(15110,560));
		keywords.set("time", new Keyword(15120,560));
		keywords.set("datetime", new Keyword(15130,16));
		keywords.set("timestamp", new Keyword(15130,560));
		keywords.set("interval", new Keyword(1270,8752));
		keywords.set("interval day", new Keyword(15140,16));
		keywords.set("interval second", new Keyword(15150,16));
		keywords.set("autoincrement", new Keyword(15160,16));

		keywords.set("current_date", new Keyword(30210,2048));
		keywords.set("current_time", new Keyword(30220,2048));
		keywords.set("current_timestamp", new Keyword(30230,2048));
		keywords.set("rownum", new Keyword(20010,2048));
		keywords.set("dbs_rowptr", new Keyword(20020,2048));
		keywords.set("dbs_parentptr", new Keyword(20050,2048));
		keywords.set("dbs_primaryptr", new Keyword(20060,2048));
		keywords.set("dbs_leftptr", new Keyword(20030,2048));
		keywords.set("dbs_rightptr", new Keyword(20040,2048));
		keywords.set("dbs_color", new Keyword(20070,2048));
		keywords.set("dbs_allocsize", new Keyword(20080,2048));

		functions=new SortMap();
		functions.set("avg", new Keyword(23010,1024));
		functions.set("count", new Keyword(23020,1024));
		functions.set("max", new Keyword(23030,1024));
		functions.set("min", new Keyword(23040,1024));
		functions.set("stddev", new Keyword(23060,1024));
		functions.set("stdev", new Keyword(23060,1024));
		functions.set("sum", new Keyword(23070,1024));
		
		functions.set("abs", new Keyword(26310,1025));
		functions.set("acos", new Keyword(26010,1025));
		functions.set("asin", new Keyword(26020,1025));
		functions.set("atan", new Keyword(26030,1025));
		functions.set("atan2", new Keyword(26040,1026));
		functions.set("bitand", new Keyword(26210,1026));
		functions.set("bitor", new Keyword(26220,1026));
		functions.set("bitxor", new Keyword(26230,1026));
		functions.set("ceil", new Keyword(26330,1025));
		functions.set("ceiling", new Keyword(26330,1025));
		functions.set("cos", new Keyword(26050,1025));
		functions.set("exp", new Keyword(26060,1025));
		functions.set("floor", new Keyword(26340,1025));
		functions.set("ln", new Keyword(26070,1025));
		functions.set("pi", new Keyword(26080,1024));
		functions.set("pow", new Keyword(26100,1026));
		functions.set("power", new Keyword(26100,1026));
		functions.set("sign", new Keyword(26350,1025));
		functions.set("sin", new Keyword(26110,1025));
		functions.set("sqrt", new Keyword(26120,1025));
		functions.set("tan", new Keyword(26130,1025));
		
		functions.set("round", new Keyword(27010,1025));
		functions.set("trunc", new Keyword(27020,1025));
		
		functions.set("ascii", new Keyword(28010,1025));
		functions.set("char_length", new Keyword(28050,1025));
		functions.set("character_length", new Keyword(28050,1025));
		functions.set("chr", new Keyword(28020,1025));
		functions.set("instr", new Keyword(28030,1026));
		functions.set("left", new Keyword(28040,1026));
		functions.set("len", new Keyword(28050,1025));
		functions.set("length", new Keyword(28050,1025));
		functions.set("lower", new Keyword(28060,1025));
		functions.set("lpad", new Keyword(28070,1026));
		functions.set("ltrim", new Keyword(28080,1025));
		functions.set("md5", new Keyword(28085,1025));
		functions.set("replace", new Keyword(28090,1027));
		functions.set("right", new Keyword(28100,1026));
		functions.set("rpad", new Keyword(28110,1026));
		functions.set("rtrim", new Keyword(28120,1025));
		functions.set("substr", new Keyword(28130,1026));
		functions.set("substring", new Keyword(28130,1026));
		functions.set("trim", new Keyword(28140,1025));
		functions.set("upper", new Keyword(28150,1025));
		
		functions.set("coalesce", new Keyword(29030,1025));
		functions.set("decode", new Keyword(29040,1025));
		functions.set("nullif", new Keyword(29050,1026));
		
		functions.set("group_num", new Keyword(29110,1025));
		functions.set("group_row", new Keyword(29120,1025));
		
		functions.set("day", new Keyword(30010,1025));
		functions.set("extract", new Keyword(30090,1026));
		functions.set("hour", new Keyword(30020,1025));
		functions.set("minute", new Keyword(30030,1025));
		functions.set("month", new Keyword(30040,1025));
		functions.set("now", new Keyword(30100,1024));
		functions.set("second", new Keyword(30050,1025));
		functions.set("year", new Keyword(30060,1025));
		functions.set("timezone_hour", new Keyword(30070,1025));
		functions.set("timezone_minute", new Keyword(30080,1025));
		
		functions.set("cast", new Keyword(30410,1024));
		functions.set("to_char", new Keyword(30420,1025));
		functions.set("to_date", new Keyword(30430,1025));
		functions.set("to_integer", new Keyword(30440,1025));
		functions.set("to_timestamp", new Keyword(30450,1025));

		functions.set("currval", new Keyword(30610,1025));
		functions.set("nextval", new Keyword(30620,1025));
		functions.set("setval", new Keyword(30630,1026));
		bInit=true;
	}
	
	/**
	 * Lookup ignores case; the result is null for an unknown name.
	 */
	public Keyword function(String s) {
		return (Keyword)functions.get(s.toLowerCase());
	}
	
	private int pos,pos0,marked,charmark;
	
	public int id,type;
	
	private int c;
	
	private String text;
	
	private Keyword keyword;
	
	/**
	 * True if the current token's type shares any bit with the mask.
	 */
	public boolean typeOf(int mask) {
		return (type&mask)!=0;
	}
	
	/**
	 * The current token's text, from its first character to the one pos sits on; empty at the end
	 * of the text.
	 */
	public String tokenToFullString() {
		return text.substring(pos0,Math.min(pos+1,text.length()));
	}
	
	public int tokenToInt() throws DbsException {
		try {
			return Integer.parseInt(token.toString());
		} catch (NumberFormatException e) {}
		// throwSyntaxError always throws, so the return below is never reached. 12000+1001 is
		// reported as error 12001.
		throwSyntaxError(12000,1001);
		return 0; //Unreachable Line
	}
	
	public DbsTokenizer() {
		// Starting at -1 makes the first read() return index 0.
		pos=-1;
		pos0=marked=charmark=0;
		id=2040;
		type=c=0;
		init();
		token=new StringBuffer(200);
	}
	
	public void setText(String s) {
		text=s;
		pos=-1;
		pos0=marked=charmark=0;
		id=2040;
		type=c=0;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * Past the end this returns -1 and leaves c at -1, while pos keeps counting up.
	 */
	int read() {
		pos++;
		if (pos>=text.length()) return (c=-1);
		return (c=text.charAt(pos));
	}

	void unread() {
		pos--;
	}

	void reset() {
		pos=-1;
	}

	void markChar() {
		charmark=pos;
	}

	void unreadMarked() {
		pos=charmark;
	}
	
	void markToken() {
		marked=pos;
	}
	
	void ungetMarked() {
		pos=marked;
	}

	/**
	 * Rewinds so that the next getToken reads the current token again.
	 */
	void ungetToken() {
		pos=pos0-1;
	}
	
	public String getRest() {
		return text.substring(pos+1);
	}
	
	public StringBuffer token;
	
	int getToken() throws DbsException {
		// -65 sets every bit except 0x40, so keywords whose only type bit is 0x40 come back as
		// plain words.
		return getToken(-65);
	}

	int getTokenDatatype() throws DbsException {
		return getToken(16);
	}
	
	int getToken(int tktype) throws DbsException {
		token.setLength(0);
		keyword=null;
		skipNextWsp();
		pos0=pos;
		id=2040; type=0;
		// At end of text the id is 0. It is left at 0 because getOperator runs only while id is
		// 2040.
		if (c==-1) id=0;
		if ((c>=0x41 && c<=0x5A) || (c>=0x61 && c<=0x7A) || c==0x5F)
			id=getWord(tktype);
		else if (0!=(tktype&0x20)) {
			// A leading '.' starts a number only when 0x40 is not requested; otherwise it is left
			// for getOperator.
			if ((c>=0x30 && c<=0x39) || (0==(tktype&0x40) && c==0x2E))
				id=getNumber();
			else if (c==0x22 || c==0x27)
				id=getString();
		}
		if (id==2040)
			id=getOperator(tktype);
		return id;
	}
	
	/**
	 * Reads digits, at most one point and one exponent with an optional sign. "1e-5" and "2.5"
	 * give 2011; "42" gives 2010.
	 */
	int getNumber() {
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
		if (!had_number) { ungetToken(); return 2040; }
		// The loop stops one character past the number; this steps back onto the last digit.
		unread();
		type=32;
		if (had_point)
			return 2011;
		return 2010;
	}

	void skipNextWsp() {
		read();
		skipWsp();
	}
	
	void skipWsp() {
		while (c==0x20 || c==0x09 || c==0x0D || c==0x0A)
			read();
	}
	
	/**
	 * Lower-cases letters on the fly and greedily extends multi-word keywords. For "left outer x",
	 * "left" and "left outer" are prefixes only (4096), "left outer x" is unknown, and the token
	 * falls back to the identifier "left".
	 */
	int getWord(int tktype) throws DbsException {
		boolean alt=true;
		Keyword altkeyword=null;
		int altsize=0;
		// multi-word keywords: keep reading words while the text so far is a keyword prefix
		while (c!=-1) {
			// Adding 0x20 turns 'A'..'Z' into 'a'..'z'.
			if (c>=0x41 && c<=0x5A) c-=0x41-0x61;
			while ((c>=0x61 && c<=0x7A) || (c>=0x30 && c<=0x39) || c==0x5F) {
				token.append((char)c); read();
				if (c>=0x41 && c<=0x5A) c-=0x41-0x61;
			}
			unread();
			keyword=(Keyword)keywords.get(token.toString());
			if (keyword==null) {
				break;
			}
			// A keyword whose type shares no bit with the requested mask ends the scan as a plain
			// word.
			if ( 0==( (keyword.type) &tktype) ) { keyword=null; break; }
			// Without 0x1000 or 0x2000 the keyword cannot begin a longer one, so it is returned as
			// is.
			if ( 0==( (keyword.type) & 0x3000) ) { break; }
			// 0x2000 marks a prefix that is also a keyword by itself. The latest such one is kept
			// as the fallback, with the cursor marked after it.
			if ( 0!=( (keyword.type) & 0x2000 ) ) { markChar(); altkeyword=keyword; }
			else if (altsize==0) { markChar(); altsize=token.length(); }
			keyword=null;
			alt=false;
			token.append(' ');
			skipNextWsp();
		}

		if (keyword!=null) {
			type=keyword.type;
			return keyword.id;
		}
		
		// The scan went past at least one prefix but found no full keyword. The text after the
		// marked word is given back.
		if (!alt) {
			// fall back to the last keyword usable on its own, or to the first word
			unreadMarked();
			if (altkeyword!=null) {
				keyword=altkeyword;
				type=keyword.type;
				return keyword.id;
			}
			token.setLength(altsize);
		}
		return 2020;
	}
	
	/**
	 * Reads a quoted literal. A doubled quote yields one quote character, and literals separated
	 * only by whitespace are joined into one. Unterminated text throws error 12003.
	 */
	int getString() throws DbsException {
		int endquote=c;
		do {
			if (read()==-1)
				throwSyntaxError(12000,1003);
			if (c==endquote) {
				read();
				if (c!=endquote) {
					skipWsp();
					// Whitespace up to the next quote is dropped, so 'ab' 'cd' reads as abcd.
					if (c==endquote) continue;
					unread(); type=32; return 2030;
				}
			}
			token.append((char)c);
		} while (true);
	}
	
	int getOperator(int tktype) throws DbsException {
		token.append((char)c);
		// With 0x100 or 0x40 requested, '*' gets type 320, which is 256|64.
		if (c==0x2A && 0!=( tktype & 0x140 )) { type=320; return 41201; }
		// "(+)" becomes one token. Otherwise a lone '(' is returned and the characters read ahead
		// are given back.
		if (c==0x28 && 0!=( tktype & 0x140 )) {
			read();
			if (c!=0x2B) {unread(); type=256; return 3010; }
			read();
			if (c!=0x29) {unread(); unread(); type=256; return 3010; }
			token.append("+)"); type=320; return 40101;
		}
		if (0!=( tktype&0x100)) {
			type=256;
			switch (c) {
			case 0x28: return 3010;
			case 0x29: return 3020;
			case 0x2C: return 3070;
			}
			type=0;
		}
		if (0!=( tktype&0x40)) {
			type=64;
			switch (c) {
			case 0x2B: return 41301;
			case 0x2D: return 41302;
			case 0x2E: return 3080;
			case 0x2F: return 41202;
			// "==" and "=" give the same id.
			case 0x3D: read(); if (c==0x3D) { token.append((char)c); return 43601; } unread(); return 43601;
			case 0x3E: read(); if (c==0x3D) { token.append((char)c); return 43605; } unread(); return 43603;
			// "<>" and "!=" share id 43606.
			case 0x3C: read(); if (c==0x3D) { token.append((char)c); return 43604; } if (c==0x3E) { token.append((char)c); return 43606; }  unread(); return 43602;
			// A lone '!' or '|' is no operator and ends as 2040.
			case 0x21: read(); if (c==0x3D) { token.append((char)c); return 43606; } unread(); break;
			case 0x25: return 41203;
			case 0x7C: read(); if (c==0x7C) { token.append((char)c); return 41401; } unread(); break;
			case 0x5E: return 41101;
			}
			type=0;
		}
		else {
			type=128;
			switch (c) {
			case 0x2B: return 40202;
			case 0x2D: return 40201;
			}
			type=0;
		}
		return 2040;
	
	}
	
	public void throwSyntaxError(int base, int code) throws DbsException {
		// The position shown is one-based. The current token is wrapped in >>>> <<<<, or the end
		// of text is marked when the token starts past the end.
		String error="Syntax error "+Integer.toString(base+code-1000)+" at character "+Integer.toString(pos0+1)+". ";
		if (pos0>=text.length())
			throw new DbsException(error+"\n"+text.substring(0,pos0)+"->>>[end of text]<<<-");
		if (pos>=text.length())
			throw new DbsException(error+"\n"+text.substring(0,pos0)+">>>>"+text.substring(pos0)+"<<<<");
		String part1=text.substring(0,pos0);
		String part2=text.substring(pos0,pos+1);
		String part3=text.substring(pos+1);
		throw new DbsException(error+"\n"+part1+">>>>"+part2+"<<<<"+part3);
	}
}
