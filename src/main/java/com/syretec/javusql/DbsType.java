/*
 * Describes a column or value type as a bit-flag code plus a length and a scale, and derives from
 * them names, schema text, storage and display sizes, JDBC type codes and the common type of two
 * operands. Each base type has its own bit, so the *_KIND masks test membership in a group with a
 * single AND. For INTEGER the length is the byte width, for NUMERIC it is the digit count with
 * scale digits after the point, and for character and binary types it is the declared size. Shared
 * static instances cover the fixed types, and fromJava returns them.
 */
package com.syretec.javusql;

import java.sql.Types;

public class DbsType {
// type values 
  public static final int UNKNOWN  = 0x0000;

// number types and kinds
  public static final int INTEGER = 0x0001;
  public static final int NUMERIC = 0x0002;
  public static final int FLOAT = 0x0004;
  public static final int DOUBLE = 0x0008;
  public static final int NUMBER_KIND = 0x000f;

// boolean kind
  public static final int BOOLEAN = 0x0010;

// char and varying char types and kinds
  public static final int CHAR = 0x0100;
  public static final int VARCHAR = 0x0200;
  public static final int BINARY = 0x0400;

  /**
   * CHAR_KIND covers char and varchar, VARYING_KIND covers varchar and binary, and BYTESTRING_KIND
   * covers all three.
   */
  public static final int CHAR_KIND = VARCHAR | CHAR;
  public static final int VARYING_KIND = VARCHAR | BINARY;
  public static final int BYTESTRING_KIND = CHAR | VARYING_KIND;


// date, time kinds
  public static final int DATE =     0x1000;
  public static final int TIME =     0x2000;
  public static final int DATETIME = 0x4000;
  public static final int DATETIME_FIELDS = 0x8000;
  public static final int TIME_KIND = DATETIME | TIME;
  public static final int DATETIME_KIND = DATETIME_FIELDS | DATETIME;

// interval kinds
  public static final int INTERVAL_DAY    = 0x010000;
  public static final int INTERVAL_SECOND = 0x020000;
  public static final int INTERVAL_KIND = INTERVAL_DAY | INTERVAL_SECOND;

  /**
   * These are non-final and shared with every caller that receives them, so changing a field of
   * one changes it for all users.
   */
  public static DbsType doubleType = new DbsType (DOUBLE);
  public static DbsType floatType = new DbsType (FLOAT);
  public static DbsType tinyintType = new DbsType (INTEGER, 1);
  public static DbsType smallintType = new DbsType (INTEGER, 2);
  public static DbsType integerType = new DbsType (INTEGER, 4);
  public static DbsType bigintType = new DbsType (INTEGER, 8);
  public static DbsType booleanType = new DbsType (BOOLEAN);
  public static DbsType dateType = new DbsType (DATE);
  public static DbsType datetimeType = new DbsType (DATETIME);
  public static DbsType timeType = new DbsType (TIME);
  public static DbsType intervaldayType = new DbsType (INTERVAL_DAY);
  public static DbsType intervalsecondType = new DbsType (INTERVAL_SECOND);
  
  public String typeName () {
    // Integer names follow the byte width; widths other than 1, 2, 4 or 8 fall back to int.
    if (type == INTEGER)
      if (length == 1)
        return "tinyint";
      else if (length == 2)
        return "smallint";
      else if (length == 4)
        return "integer";
      else if (length == 8)
        return "bigint";
      else
        return "int";
    else if (type == NUMERIC)
      return "numeric";
    else if (type == FLOAT)
      return "float";
    else if (type == DOUBLE)
      return "double";
    else if (type == BOOLEAN)
      return "boolean";
    else if (type == CHAR)
      return "char";
    else if (type == VARCHAR)
      return "varchar";
    else if (type == BINARY)
      return "binary";
    else if (type == DATE)
      return "date";
    else if (type == TIME)
      return "time";
    else if (type == DATETIME)
      return "datetime";
    else if (type == INTERVAL_DAY)
      return "interval day";
    else if (type == INTERVAL_SECOND)
      return "interval second";
    else
      return "unknown";
  }
  
  public String getHrSchema () {
    String res = typeName ();
    // Sized types get their length in parentheses: char(10), int(3) for a 3-byte integer,
    // numeric(12) when the scale is 0 and numeric(12,4) otherwise. Tinyint, integer and the other
    // fixed types stay bare.
    if ((type & BYTESTRING_KIND) != 0 ||
        type == INTEGER && (length == 3 || length == 5 || length == 6 || length == 7) ||
        type == NUMERIC && scale == 0)
      res += "(" + String.valueOf (length) + ")";
    else if (type == NUMERIC)
      res += "(" + String.valueOf (length) + "," + String.valueOf (scale) + ")";
    return res;
  }
  
  public DbsType () {
    type = UNKNOWN;
    length = scale = 0;
  }
  public DbsType (int type) {
    this.type = type;
    length = scale = 0;
  }

  public DbsType (int type, int length) {
    this.type = type;
    this.length = length;
    scale = 0;
  }
  public DbsType (int type, int length, int scale) {
    this.type = type;
    this.length = length; this.scale = scale;
  }
  
// data members
  public int type;
  public int length;
  public int scale;

// get storage length; vl is returned for varying types
  public int getConstLength (int vl) {
    // vl is returned unchanged for VARCHAR and BINARY. NUMERIC takes two bytes beyond its digit
    // count, and unknown types give 0.
    if (type == INTEGER)
      return length;
    else if (type == NUMERIC)
      return length + 2;
    else if (type == FLOAT)
      return 4;
    else if (type == DOUBLE)
      return 8;
    else if (type == CHAR)
      return length;
    else if (type == VARCHAR)
      return vl;
    else if (type == BINARY)
      return vl;
    else if (type == BOOLEAN)
      return 1;
    else if (type == DATE)
      return 3;
    else if (type == TIME)
      return 4;
    else if (type == DATETIME)
      return 7;
    else if (type == INTERVAL_DAY)
      return 3;
    else if (type == INTERVAL_SECOND)
      return 6;
    else
      return 0;
  }
	/**
	 * Byte length of the value's data, or 0 for SQL null and for non-varying types. VARCHAR is
	 * measured in its bytes encoded with charEncoding, so a multi-byte character counts for more
	 * than one.
	 */
	public int getVarLength (DbsVariant val, String charEncoding) throws DbsException {
    if (type == BINARY)
      if (val.isNull())
        return 0;
      else
        return val.getBinary().length;
    else if (type == VARCHAR || type == BINARY)
      if (val.isNull())
        return 0;
      else
        return val.getVarcharBits(charEncoding).length;
    else
      return 0;
	}
  public long getMaxSize () {
    // Upper bound on the stored size: varchar(10) gives 34 and binary(10) gives 14. Fixed types
    // reuse getConstLength, which never reaches its vl argument here because the varying types
    // return above.
    if (type == VARCHAR)
      return length * 3 + 4;
    else if (type == BINARY)
      return length + 4;
    else
      return getConstLength (-1);
  }
  public boolean isVarying () {
    // True for VARCHAR and BINARY; CHAR counts as fixed-width.
    return (type & VARYING_KIND) != 0;
  }
  public int getDisplaySize () {
    if (type == INTEGER)
      return ((length * 8 - 1) * 301  / 1000) + 2;
    else if (type == NUMERIC)
      return length + 2;
    else if (type == FLOAT)
      return 14;
    else if (type == DOUBLE)
      return 24;
    else if ((type & BYTESTRING_KIND) != 0)
      return length;
    else if (type == BOOLEAN)
      return 5;
    else if (type == DATE)
      return 10;
    else if (type == TIME)
      return 8;
    else if (type == DATETIME)
      return 19;
    else if (type == INTERVAL_DAY)
      return 8;
    else if (type == INTERVAL_SECOND)
      return 16;
    else
      return 0;
  }
  /**
   * Picks the type two operands combine to, by fixed priority: datetime, date, time, interval
   * second, interval day, double, float, numeric, integer, boolean, then character types. A match
   * at a fixed-type level returns one of the inputs itself, not a copy.
   */
  public static DbsType preceding (DbsType ht1, DbsType ht2) {
    if (ht1.type == DATETIME)
      return ht1;
    if (ht2.type == DATETIME)
      return ht2;
    if (ht1.type == DATE)
      return ht1;
    if (ht2.type == DATE)
      return ht2;
    if (ht1.type == TIME)
      return ht1;
    if (ht2.type == TIME)
      return ht2;
    if (ht1.type == INTERVAL_SECOND)
      return ht1;
    if (ht2.type == INTERVAL_SECOND)
      return ht2;
    if (ht1.type == INTERVAL_DAY)
      return ht1;
    if (ht2.type == INTERVAL_DAY)
      return ht2;
    if (ht1.type == DOUBLE)
      return ht1;
    if (ht2.type == DOUBLE)
      return ht2;
    if (ht1.type == FLOAT)
      return ht1;
    if (ht2.type == FLOAT)
      return ht2;
    int numb = ht1.type | ht2.type;
    // Two NUMERICs keep the larger integer part and the larger scale. For numeric(10,2) with
    // numeric(8,4), the integer parts are 8 and 4 and the scale is 4, giving numeric(12,4). A
    // NUMERIC paired with any other remaining type returns the NUMERIC operand unchanged.
    if ((numb & NUMERIC) != 0) {
      if (numb == NUMERIC) {
        int maxlen = ht1.length - ht1.scale;
        int len2 = ht2.length - ht2.scale;
        int maxscale = ht1.scale > ht2.scale ? ht1.scale : ht2.scale;
        if (maxlen < len2)
          maxlen = len2;
        return new DbsType (NUMERIC, maxlen + maxscale, maxscale);
      }
      else if (ht1.type == NUMERIC)
        return ht1;
      else
        return ht2;
    }
    else if ((numb & INTEGER) != 0) {
      // Two integers widen to the larger byte width; an integer paired with a boolean or character
      // type wins as it is.
      if (numb == INTEGER)
        return new DbsType (INTEGER, ht1.length > ht2.length ? ht1.length : ht2.length);
      else if (ht1.type == INTEGER)
        return ht1; 
      else
        return ht2;
    }
    // Boolean outranks only character and binary types. Past this point the result takes the
    // larger length and is never CHAR, so char(5) with varchar(20) gives varchar(20).
    if (ht1.type == BOOLEAN)
      return ht1;
    if (ht2.type == BOOLEAN)
      return ht2;
    
    // char kind

    int length = ht1.length > ht2.length ? ht1.length : ht2.length;
    // binary only when both are binary, otherwise varchar
    if (ht1.type == BINARY && ht2.type == BINARY)
      return new DbsType (BINARY, length);
    else
      return new DbsType (VARCHAR, length);
  }

  public int getJavaType () {
    // Integer widths 3 and 4 map to INTEGER and anything over 4 to BIGINT. Intervals and unknown
    // types fall through to Types.OTHER.
    if (type == INTEGER) {
      if (length == 1)
        return Types.TINYINT;
      else if (length == 2)
        return Types.SMALLINT;
      else if (length <= 4)
        return Types.INTEGER;
      else
        return Types.BIGINT;
    } else if (type == NUMERIC)
      return Types.NUMERIC;
    else if (type == FLOAT)
      return Types.FLOAT;
    else if (type == DOUBLE)
      return Types.DOUBLE;
    else if (type == BOOLEAN)
      return Types.BOOLEAN;
    else if (type == CHAR)
      return Types.CHAR;
    else if (type == VARCHAR)
      return Types.VARCHAR;
    else if (type == BINARY)
      return Types.VARBINARY;
    else if (type == DATE)
      return Types.DATE;
    else if (type == TIME)
      return Types.TIME;
    else if (type == DATETIME)
      return Types.TIMESTAMP;
    return Types.OTHER;
  }
  
  /**
   * Returns null for unmapped JDBC types. size and digits are used only for numeric, char, varchar
   * and binary; VARBINARY, which getJavaType reports for binary, maps back to it. The fixed types
   * return the shared static instances.
   */
  public static DbsType fromJava (int type, int size, int digits) {
    DbsType dbsType = null;
    if (type == Types.TINYINT)
      dbsType = tinyintType;
    else if (type == Types.SMALLINT)
      dbsType = smallintType;
    else if (type == Types.INTEGER)
      dbsType = integerType;
    else if (type == Types.BIGINT)
      dbsType = bigintType;
    else if (type == Types.FLOAT)
      dbsType = floatType;
    else if (type == Types.DOUBLE || type == Types.REAL)
      dbsType = doubleType;
    else if (type == Types.NUMERIC || type == Types.DECIMAL)
      dbsType = new DbsType (NUMERIC, size, digits);
    else if (type == Types.CHAR)
      dbsType = new DbsType (CHAR, size);
    else if (type == Types.VARCHAR || type == Types.LONGVARCHAR)
      dbsType = new DbsType (VARCHAR, size);
    else if (type == Types.BINARY || type == Types.LONGVARBINARY)
      dbsType = new DbsType (BINARY, size);
    else if (type == Types.BOOLEAN || type == Types.BIT)
      dbsType = booleanType;
    else if (type == Types.TIMESTAMP)
      dbsType = datetimeType;
    else if (type == Types.DATE)
      dbsType = dateType;
    else if (type == Types.TIME)
      dbsType = timeType;
    else if (type == Types.VARBINARY)
      dbsType = new DbsType (BINARY, size);
    return dbsType;
  }
}
