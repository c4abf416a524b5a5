/*
 * Defines the integer codes shared by the SQL parsers: bit flags that classify tokens and
 * statements, ids the tokenizer reports for word classes, operators, keywords, data types and
 * functions, and codes for expression occurrences. SqlBasic implements it, so its subclasses use
 * the names unqualified. Id groups sit in separate numeric bands: keywords near 1000, word classes
 * near 2000, operators at 3000 and from 40000, data types at 15000, and functions from 20000. Many
 * groups carry FIRST and LAST markers equal to their first and last member, so a range test with
 * both ends inclusive covers the group.
 */
package com.syretec.javusql.sql;

public interface SqlConst {

    /**
     * The TYPE_ values are single-bit flags or unions of them. SqlBasic passes TYPE_LEFT_OPERATOR
     * to the tokenizer to pick how the next token is read.
     */
    public static final int TYPE_DDL =            0x00000001;
    public static final int TYPE_DML =            0x00000002;
    public static final int TYPE_SCL =            0x00000004;
    /**
     * These two flags sit in the high byte, clear of all the low flags, so they can be combined
     * with any of them.
     */
    public static final int TYPE_SDTP =        0x01000000;
    public static final int TYPE_ASL =         0x02000000;
    /**
     * Equals TYPE_DDL | TYPE_DML | TYPE_SCL, that is 1 + 2 + 4 = 7.
     */
    public static final int TYPE_GENERAL =     0x00000007;
    public static final int TYPE_LDDL =           0x00000008;
    public static final int TYPE_DATATYPE =       0x00000010;
    public static final int TYPE_LITERAL =        0x00000020;
    public static final int TYPE_LEFT_OPERATOR =  0x00000040;
    public static final int TYPE_RIGHT_OPERATOR = 0x00000080;
    public static final int TYPE_GENERAL_OPERATOR = 0x00000100;
    /**
     * TYPE_EXPR_OPERATOR is TYPE_LEFT_OPERATOR | TYPE_RIGHT_OPERATOR (0x40 + 0x80 = 0xc0), and
     * TYPE_ALL_OPERATORS adds TYPE_GENERAL_OPERATOR (0xc0 + 0x100 = 0x1c0).
     */
    public static final int TYPE_EXPR_OPERATOR =  0x000000c0;
    public static final int TYPE_ALL_OPERATORS =  0x000001c0;
    public static final int TYPE_SQL =            0x00000200;
    public static final int TYPE_FUNCTION =       0x00000400;
    public static final int TYPE_FLAT_FUNCTION = 0x00000800;
    /**
     * Covers the same four low bits as TYPE_DDL, TYPE_DML, TYPE_SCL and TYPE_LDDL, so it overlaps
     * those flags if held in one value with them.
     */
    public static final int TYPE_FUNC_ARGNUM = 0x0000000f;
    public static final int TYPE_PARTIAL =        0x00001000;
    public static final int TYPE_OPTPARTIAL =     0x00002000;
    /**
     * Equals TYPE_PARTIAL | TYPE_OPTPARTIAL, that is 0x1000 + 0x2000.
     */
    public static final int TYPE_PARTIAL_KIND = 0x00003000;
    /**
     * Sets all 32 bits, which as a Java int is -1.
     */
    public static final int TYPE_ALL =            0xffffffff;
    /**
     * Clears only bit 0x40, so it selects every class except TYPE_LEFT_OPERATOR.
     */
    public static final int TYPE_NORMAL =         0xffffffbf;

    // Word classes
    public static final int ID_EOF =                 0;
    /**
     * ID_EOF is 0, the id checkExtraText requires once a statement is fully read. The other word
     * classes sit in the 2000 band, apart from keyword and operator ids.
     */
    public static final int ID_NUMBER =              2010;
    public static final int ID_FLOAT =               2011;
    public static final int ID_WORD =                2020;
    /**
     * ID_STRING is the only class getAuthIdentifier stores in hashId, when 32 characters long, and
     * the class literalToVariant turns into CHAR or VARCHAR.
     */
    public static final int ID_STRING =              2030;
    public static final int ID_UNKNOWN =             2040;
    public static final int ID_PART =                2041;

    // Operators
    public static final int IDO_LPARENTHESIS =        3010;
    /**
     * The plain punctuation ids fall outside the 40000 to 49999 expression operator band.
     * IDO_COMMA separates GRANT lists and grantees, and IDO_PERIOD joins a qualified name.
     */
    public static final int IDO_RPARENTHESIS =        3020;
    public static final int IDO_COMMA =               3070;
    public static final int IDO_PERIOD =              3080;

    /**
     * IDO_EXPR_OPERATOR_FIRST and IDO_EXPR_OPERATOR_LAST (49999) bound every expression operator
     * below, and no operator here takes either value.
     */
    public static final int IDO_EXPR_OPERATOR_FIRST = 40000;
    public static final int IDO_OUTER_JOIN =          40101;
    public static final int IDO_UNARY_MINUS =         40201;
    public static final int IDO_UNARY_PLUS =          40202;

    /**
     * The arithmetic range runs from 41001 to IDO_MINUS at 41302. The first marker lies below
     * IDO_EXPONENT at 41101, so values from 41001 to 41100 match no operator here.
     */
    public static final int IDO_MATH_OPERATOR_FIRST = 41001;
    public static final int IDO_EXPONENT =            41101;
    public static final int IDO_MULTIPLY =            41201;
    public static final int IDO_DIVIDE =              41202;
    public static final int IDO_REMAINDER =           41203;
    public static final int IDO_PLUS =                41301;
    public static final int IDO_MINUS =               41302;
    public static final int IDO_MATH_OPERATOR_LAST =  41302;

    public static final int IDO_CONCAT =              41401;

    public static final int IDO_IS =                  41501;
    public static final int IDO_IS_NOT =              41502;

    public static final int IDO_EXISTS =              41601;
    public static final int IDO_ANY =                 41602;
    /**
     * The same id serves GRANT ALL in SqlASL, where it sets every privilege.
     */
    public static final int IDO_ALL =                 41603;
    public static final int IDO_IN =                  41604;

    /**
     * Negated and plain forms, and the forms with their second part, each get a separate id rather
     * than a shared one with a flag.
     */
    public static final int IDO_BETWEEN =             42401;
    public static final int IDO_BETWEEN_AND =         42402;
    public static final int IDO_NOT_BETWEEN =         42403;
    public static final int IDO_NOT_BETWEEN_AND =     42404;

    public static final int IDO_LIKE =                42501;
    public static final int IDO_LIKE_ESCAPE =         42502;
    public static final int IDO_NOT_LIKE =            42503;
    public static final int IDO_NOT_LIKE_ESCAPE =     42504;
    public static final int IDO_ESCAPE =              42601;

    /**
     * IDO_COMP_OPERATOR_FIRST equals IDO_EQUAL and IDO_COMP_OPERATOR_LAST equals IDO_NOTEQUAL, so
     * an inclusive test on 43601 to 43606 matches exactly the six comparisons.
     */
    public static final int IDO_COMP_OPERATOR_FIRST = 43601;
    public static final int IDO_EQUAL =               43601;
    public static final int IDO_LESS =                43602;
    public static final int IDO_GREATER =             43603;
    public static final int IDO_LESSEQUAL =           43604;
    public static final int IDO_GREATEREQUAL =        43605;
    public static final int IDO_NOTEQUAL =            43606;
    public static final int IDO_COMP_OPERATOR_LAST =  43606;

    /**
     * IDO_NOT, IDO_AND and IDO_OR are the highest ids in the band, just under
     * IDO_EXPR_OPERATOR_LAST.
     */
    public static final int IDO_NOT =                 44701;

    public static final int IDO_AND =                 44801;

    public static final int IDO_OR =                  44901;
    public static final int IDO_EXPR_OPERATOR_LAST =  49999;

    // Keywords
    public static final int IDK_ADD =                 1020;
    /**
     * Keyword ids run from 1020 to 1480. Several are named for two words, such as IDK_CREATE_TABLE
     * and IDK_GROUP_BY, next to one-word ids such as IDK_CREATE. SqlASL dispatches on
     * IDK_CREATE_USER, IDK_ALTER_USER, IDK_DROP_USER, IDK_GRANT and IDK_REVOKE.
     */
    public static final int IDK_ALTER_TABLE =         1030;
    public static final int IDK_ALTER_USER =         1032;
    public static final int IDK_AS =                  1035;
    public static final int IDK_ASC =                 1037;
    public static final int IDK_BLOCK =               1045;
    public static final int IDK_BY =                  1050;
    public static final int IDK_BETWEEN =             1060;
    public static final int IDK_CASE =                1063;
    public static final int IDK_COLUMN =              1065;
    public static final int IDK_COMMIT =              1067;
    public static final int IDK_CONNECT =             1070;
    public static final int IDK_CONNECT_TO =          1075;
    public static final int IDK_CONSTRAINT =          1080;
    public static final int IDK_CREATE =              1090;
    public static final int IDK_CREATE_DATABASE =     1100;
    public static final int IDK_CREATE_TABLE =        1110;
    public static final int IDK_CREATE_USER =        1112;
    public static final int IDK_CROSS =               1114;
    public static final int IDK_CROSS_JOIN =          1115;
    public static final int IDK_CURRENT =             1116;
    public static final int IDK_DATABASE =             1120;
    public static final int IDK_DEFAULT =             1125;
    public static final int IDK_DELETE =              1130;
    public static final int IDK_DESC =                1133;
    public static final int IDK_DISCONNECT =          1135;
    public static final int IDK_DISTINCT =            1140;
    public static final int IDK_DROP =                1150;
    public static final int IDK_DROP_TABLE =          1155;
    public static final int IDK_DROP_USER =          1157;
    public static final int IDK_ELSE =                1160;
    public static final int IDK_END =                 1165;
    public static final int IDK_FALSE =               1170;
    public static final int IDK_FETCH_CLOSE =         1173;
    public static final int IDK_FETCH_META =          1174;
    public static final int IDK_FETCH_NEXT =          1175;
    public static final int IDK_FETCH_SCHEMA =        1176;
    public static final int IDK_FOREIGN_KEY =         1178;
    public static final int IDK_FROM =                1180;
    public static final int IDK_GRANT =               1185;
    public static final int IDK_GROUP_BY =            1190;
    public static final int IDK_HAVING =              1200;
    public static final int IDK_IN =                  1250;
    public static final int IDK_INDEX =               1252;
    public static final int IDK_INNER =               1254;
    public static final int IDK_INNER_JOIN =          1255;
    public static final int IDK_INSERT =              1260;
    public static final int IDK_INSERT_INTO =         1265;
    public static final int IDK_INTERVAL =            1270;
    public static final int IDK_JOIN =                1275;
    public static final int IDK_LEFT_JOIN =           1280;
    public static final int IDK_NATURAL =             1295;
    public static final int IDK_NULL =                1300;
    public static final int IDK_ON =                  1310;
    public static final int IDK_OPEN =                1320;
    public static final int IDK_OPEN_DATABASE =       1325;
    public static final int IDK_ORDER =               1330;
    public static final int IDK_ORDER_BY =            1340;
    public static final int IDK_PRIMARY =             1360;
    public static final int IDK_PRIMARY_KEY =         1363;
    public static final int IDK_REFERENCES =          1364;
    public static final int IDK_RIGHT_JOIN =          1365;
    public static final int IDK_SELECT =              1370;
    public static final int IDK_REVOKE =              1372;
    public static final int IDK_ROLLBACK =            1375;
    public static final int IDK_SET =                 1380;
    public static final int IDK_SET_AUTOCOMMIT =      1385;
    public static final int IDK_SET_CONNECTION =      1386;
    public static final int IDK_SET_TRANSACTION =     1387;
    public static final int IDK_SHUTDOWN =            1390;
    public static final int IDK_TABLE =               1400;
    public static final int IDK_THEN =                1405;
    public static final int IDK_TO =                  1410;
    public static final int IDK_TRUE =                1420;
    public static final int IDK_UNION =               1430;
    public static final int IDK_UNIQUE =              1440;
    /**
     * IDK_UNKNOWN (1445) differs from the word class ID_UNKNOWN (2040). getLiteral takes only the
     * keyword as a literal, and literalToVariant gives it the BOOLEAN type.
     */
    public static final int IDK_UNKNOWN =             1445;
    public static final int IDK_UPDATE =              1450;
    public static final int IDK_USE =                 1460;
    public static final int IDK_USING =               1465;
    public static final int IDK_VALUES =              1470;
    public static final int IDK_WHEN =                1475;
    public static final int IDK_WHERE =               1480;

    // Data types
    public static final int IDD_TINYINT =             15010;
    public static final int IDD_SMALLINT =            15020;
    public static final int IDD_BIGINT =              15030;
    public static final int IDD_INTEGER =             15040;
    public static final int IDD_NUMERIC =             15050;
    public static final int IDD_FLOAT =               15060;
    public static final int IDD_DOUBLE =              15070;
    public static final int IDD_CHAR =                15080;
    public static final int IDD_VARCHAR =             15090;
    public static final int IDD_BINARY =              15095;
    public static final int IDD_BOOLEAN =             15100;
    /**
     * IDD_DATE, IDD_TIME and IDD_DATETIME double as token ids that getLiteral expects before a
     * string literal.
     */
    public static final int IDD_DATE =                15110;
    public static final int IDD_TIME =                15120;
    public static final int IDD_DATETIME =            15130;
    /**
     * getLiteral picks IDD_INTERVAL_DAY or IDD_INTERVAL_SECOND after an INTERVAL keyword and
     * passes it to literalToVariant as the literal type.
     */
    public static final int IDD_INTERVAL_DAY =        15140;
    public static final int IDD_INTERVAL_SECOND =     15150;
    public static final int IDD_AUTOINCREMENT =       15160;

    // Function names
    public static final int IDF_SYS_COLS_FIRST =          20010;
    /**
     * The system column range 20010 to 20080 nests the pointer range IDF_DBS_PTR_FIRST to
     * IDF_DBS_PTR_LAST. IDF_ROWNUM, IDF_DBS_COLOR and IDF_DBS_ALLOCSIZE lie in the outer range
     * only.
     */
    public static final int IDF_ROWNUM =                  20010;
    public static final int IDF_DBS_PTR_FIRST =           20020;
    public static final int IDF_DBS_ROWPTR =              20020;
    public static final int IDF_DBS_LEFTPTR =             20030;
    public static final int IDF_DBS_RIGHTPTR =            20040;
    public static final int IDF_DBS_PARENTPTR =           20050;
    public static final int IDF_DBS_PRIMARYPTR =          20060;
    public static final int IDF_DBS_PTR_LAST =            20060;
    public static final int IDF_DBS_COLOR =               20070;
    public static final int IDF_DBS_ALLOCSIZE =           20080;
    public static final int IDF_SYS_COLS_LAST =           20080;

    /**
     * Aggregate ids run from 23010 to 23070 with no 23050, so a range test must not assume every
     * value between the markers is an id.
     */
    public static final int IDF_AGT_FIRST =               23010;
    public static final int IDF_AVG =                     23010;
    public static final int IDF_COUNT =                   23020;
    public static final int IDF_MAX =                     23030;
    public static final int IDF_MIN =                     23040;
    public static final int IDF_STDDEV =                  23060;
    public static final int IDF_SUM =                     23070;
    public static final int IDF_AGT_LAST =                23070;

    /**
     * IDF_MATH_FIRST to IDF_MATH_LAST (26010 to 26350) spans three sub-ranges, REAL, BIT and N,
     * with unused gaps between them. IDF_ROUND and IDF_TRUNC lie outside it.
     */
    public static final int IDF_MATH_FIRST =              26010;
    public static final int IDF_MATH_REAL_FIRST =         26010;
    public static final int IDF_MATH_ACOS =               26010;
    public static final int IDF_MATH_ASIN =               26020;
    public static final int IDF_MATH_ATAN =               26030;
    public static final int IDF_MATH_ATAN2 =              26040;
    public static final int IDF_MATH_COS =                26050;
    public static final int IDF_MATH_EXP =                26060;
    public static final int IDF_MATH_LN =                 26070;
    public static final int IDF_MATH_PI =                 26080;
    public static final int IDF_MATH_POWER =              26100;
    public static final int IDF_MATH_SIN =                26110;
    public static final int IDF_MATH_SQRT =               26120;
    public static final int IDF_MATH_TAN =                26130;
    public static final int IDF_MATH_REAL_LAST =          26130;

    public static final int IDF_MATH_BIT_FIRST =          26210;
    public static final int IDF_MATH_BITAND =             26210;
    public static final int IDF_MATH_BITOR =              26220;
    public static final int IDF_MATH_BITXOR =             26230;
    public static final int IDF_MATH_BIT_LAST =           26230;

    public static final int IDF_MATH_N_FIRST =            26310;
    public static final int IDF_MATH_ABS =                26310;
    public static final int IDF_MATH_CEILING =            26330;
    public static final int IDF_MATH_FLOOR =              26340;
    public static final int IDF_MATH_SIGN =               26350;
    public static final int IDF_MATH_N_LAST =             26350;

    public static final int IDF_MATH_LAST =               26350;

    public static final int IDF_ROUND =                   27010;
    public static final int IDF_TRUNC =                   27020;

    public static final int IDF_TEXT_FIRST =              28010;
    public static final int IDF_TEXT_ASCII =              28010;
    public static final int IDF_TEXT_CHR =                28020;
    public static final int IDF_TEXT_INSTR =              28030;
    public static final int IDF_TEXT_LEFT =               28040;
    public static final int IDF_TEXT_LENGTH =             28050;
    public static final int IDF_TEXT_LOWER =              28060;
    public static final int IDF_TEXT_LPAD =               28070;
    public static final int IDF_TEXT_LTRIM =              28080;
    /**
     * IDF_TEXT_MD5 (28085) sits between LTRIM and REPLACE, so it falls inside the text range.
     */
    public static final int IDF_TEXT_MD5 =                28085;
    public static final int IDF_TEXT_REPLACE =            28090;
    public static final int IDF_TEXT_RIGHT =              28100;
    public static final int IDF_TEXT_RPAD =               28110;
    public static final int IDF_TEXT_RTRIM =              28120;
    public static final int IDF_TEXT_SUBSTRING =          28130;
    public static final int IDF_TEXT_TRIM =               28140;
    public static final int IDF_TEXT_UPPER =              28150;
    public static final int IDF_TEXT_LAST =               28150;

    /**
     * The CASE range 29010 to 29050 also covers COALESCE, DECODE and NULLIF. IDF_GROUP_NUM and
     * IDF_GROUP_ROW lie above it.
     */
    public static final int IDF_CASE_FIRST =              29010;
    public static final int IDF_CASE_SEARCHED =           29010;
    public static final int IDF_CASE_SIMPLE =             29020;
    public static final int IDF_CASE_COALESCE =           29030;
    public static final int IDF_CASE_DECODE =             29040;
    public static final int IDF_CASE_NULLIF =             29050;
    public static final int IDF_CASE_LAST =               29050;

    public static final int IDF_GROUP_NUM =               29110;
    public static final int IDF_GROUP_ROW =               29120;

    /**
     * The field range 30010 to 30080 nests inside the time range, which ends at IDF_TIME_NOW
     * (30100) and also holds IDF_TIME_EXTRACT. IDF_CURRENT_DATE and the two after it form a
     * separate range.
     */
    public static final int IDF_TIME_FIRST =              30010;
    public static final int IDF_TIME_FIELD_FIRST =        30010;
    public static final int IDF_TIME_DAY =                30010;
    public static final int IDF_TIME_HOUR =               30020;
    public static final int IDF_TIME_MINUTE =             30030;
    public static final int IDF_TIME_MONTH =              30040;
    public static final int IDF_TIME_SECOND =             30050;
    public static final int IDF_TIME_YEAR =               30060;
    public static final int IDF_TIME_TIMEZONE_HOUR =      30070;
    public static final int IDF_TIME_TIMEZONE_MINUTE =    30080;
    public static final int IDF_TIME_FIELD_LAST =         30080;
    public static final int IDF_TIME_EXTRACT =            30090;
    public static final int IDF_TIME_NOW =                30100;
    public static final int IDF_TIME_LAST =               30100;

    public static final int IDF_TIME_COLS_FIRST =         30210;
    public static final int IDF_CURRENT_DATE =            30210;
    public static final int IDF_CURRENT_TIME =            30220;
    public static final int IDF_CURRENT_TIMESTAMP =       30230;
    public static final int IDF_TIME_COLS_LAST =          30230;

    /**
     * IDF_CAST (30410) lies below IDF_CAST_FIRST (30420), so it is not matched by the CAST_FIRST
     * to CAST_LAST range.
     */
    public static final int IDF_CAST =                    30410;
    public static final int IDF_CAST_FIRST =              30420;
    public static final int IDF_CAST_TO_CHAR =            30420;
    public static final int IDF_CAST_TO_DATE =            30430;
    public static final int IDF_CAST_TO_INTEGER =         30440;
    public static final int IDF_CAST_TO_TIMESTAMP =       30450;
    public static final int IDF_CAST_LAST =               30450;

    /**
     * Sequence ids, 30610 to 30630, are the highest function ids.
     */
    public static final int IDF_SEQ_FIRST =               30610;
    public static final int IDF_SEQ_CURRVAL =             30610;
    public static final int IDF_SEQ_NEXTVAL =             30620;
    public static final int IDF_SEQ_SETVAL =              30630;
    public static final int IDF_SEQ_LAST =                30630;

    // Expression special operator occurrences
    public static final int EXP_SELECT = 1;
    /**
     * The EXP_ codes 1 to 7 are distinct small values, far below any token id here, so they can't
     * be confused with one.
     */
    public static final int EXP_WHERE  = 2;
    public static final int EXP_IN     = 3;
    public static final int EXP_JOIN   = 4;
    public static final int EXP_HAVING = 5;
    public static final int EXP_ORDER  = 6;
    public static final int EXP_VALUES = 7;
}
