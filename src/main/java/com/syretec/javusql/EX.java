/*
 * Integer codes for the area of the engine that raised an error. Code such as Dbs and DbsAuth
 * passes one as the first argument of DbsException, followed by a detail number such as 1001 and a
 * message. The codes are grouped by layer into numeric ranges: file 3xxx, database 4xxx, SQL 5xxx,
 * stored query 6xxx–8xxx, grammar 12xxx, expression 20xxx and statement 25xxx.
 */
package com.syretec.javusql;

/**
 * This class defines all exceptions codes used by JavuSQL.
 */
public class EX {
	//  File level
	public static final int FILE = 3100;
	/**
	 * Each value in the listing is at least 100 above the one before it, so a new code fits in any
	 * hundred-sized gap inside its group's range.
	 */
	public static final int FILE_SEGMENT = 3200;
	public static final int FILE_BLOCK = 3300;

	//  Database level
	public static final int DATABASE = 4100;
	/**
	 * Dbs reports its own errors under DBS, further down, rather than under these database-level
	 * codes.
	 */
	public static final int DATACONNECTION = 4200;
	public static final int HEAP = 4500;
	public static final int INDEX = 4600;
	public static final int QUERY = 4700;
	public static final int ROW = 4800;
	public static final int SESSION = 4900;

	//  SQL level
	public static final int SQL = 5100;
	/**
	 * Values in this group skip some hundreds, such as 5200 and 5400, which leaves room for more
	 * SQL-level codes.
	 */
	public static final int FUNCTIONS = 5300;
	public static final int SUBQUERY = 5500;
	public static final int NAMESPACE = 5600;
	public static final int INDEX_METADATA = 5700;
	public static final int DATABASE_URL = 5800;

	//  StoredQuery level
	public static final int SQLBASIC = 6400;
	/**
	 * Within this group the codes rise by 100 from 6400 to 7700, then jump to 8000.
	 */
	public static final int SQLSCL = 6500;
	public static final int SQLDDL = 6600;
	public static final int LOCAL_DC = 6700;
	public static final int CLIENT_DC = 6800;
	public static final int BRIDGE_DC = 6900;
	public static final int LOCAL_TI = 7000;
	public static final int CLIENT_TI = 7100;
	public static final int BRIDGE_TI = 7200;
	public static final int SERVER_CONNECTION = 7300;
	public static final int CLIENT = 7400;
	public static final int TABLE = 7500;
	public static final int CONSTRAINT = 7600;
	public static final int DBS = 7700;
	/**
	 * DbsAuth raises most of its errors with AUTH and detail numbers 1001 to 1004; dropUser uses
	 * ASL_STATEMENT instead.
	 */
	public static final int VARIANT = 8000;
	public static final int AUTH = 8100;

	//  Grammars
	public static final int S_TOKENIZER = 12000;
	/**
	 * The grammar codes run in steps of 100 from 12000 to 12800, one code per grammar.
	 */
	public static final int S_SQLBASIC = 12100;
	public static final int S_SQLDML = 12200;
	public static final int S_SQLDDL = 12300;
	public static final int S_SQLSCL = 12400;
	public static final int S_SQL = 12500;
	public static final int S_SQLDE = 12600;
	public static final int S_SQLSDTP = 12700;
	public static final int S_SQLASL = 12800;

	//  SQL Expressions
	public static final int LIKE = 20100;
	/**
	 * The expression codes start at 20100 and run in steps of 100.
	 */
	public static final int LITERAL = 20200;
	public static final int MATH_EXP = 20300;
	public static final int PARAMETER = 20400;
	public static final int SYS_COLS = 20500;
	public static final int FUNC_SEQ = 20600;
	public static final int FUNC_MATH = 20700;

	//  Statements
	public static final int TOP_LEVEL_QUERY = 25100;
	/**
	 * The statement-level codes run from 25100 to 25800 in steps of 100.
	 */
	public static final int JOIN_QUERY = 25200;
	public static final int QUERY_VECTOR = 25300;
	public static final int UNION_QUERY = 25400;
	public static final int INSERT_QUERY = 25500;
	public static final int TABLE_QUERY = 25600;
	public static final int DDL_STATEMENT = 25700;
	public static final int ASL_STATEMENT = 25800;
}
