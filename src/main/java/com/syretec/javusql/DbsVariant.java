/*
 * Holds one SQL value of a declared DbsType and converts it between Java forms: long, BigDecimal,
 * float, double, boolean, text, bytes, date and time milliseconds, and intervals. The bitmask set
 * is both the NULL flag (0 means NULL) and a cache: setters start it again from the declared
 * type's bit, and conversion getters such as getInteger or getString store their result in the
 * matching field and OR in that field's bit, so a later read skips the work. Dates and times are
 * milliseconds counted from day 0 of the Gregorian calendar; constructDateTime builds them from
 * parsed text, datetimeToFields splits them into DateTimeFields, and the format methods print
 * those fields. DATETIME values are kept in UTC and shown in the default time zone. The static
 * strConcat, compare and negate combine two variants by converting through the same getters.
 */
package com.syretec.javusql;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.TimeZone;

public class DbsVariant
{
   /**
    * Declared type; type.type is the bit code that every setter checks and every conversion
    * dispatches on, while length and scale bound char, binary and numeric values.
    */
   public DbsType type;
   /**
    * Several bits can be on at once: the declared type's bit plus one bit per cached conversion.
    * The mask 0x7000 used below spans the date, time and datetime bits of this list.
    */
   int set; //1=int, 2=num, 4=float, 8=double, 16=bool, 256=char, 512=varchar, 1024=binary
            //4096=date, 8192=time, 16384=datetime, 32768=datetime fields, 65536=interval day, 131072=interval second
   long intValue;
   BigDecimal numValue;
   float floatValue;
   double doubleValue;
   boolean boolValue;
   /**
    * Milliseconds since day 0 for DATE, TIME and DATETIME. DATETIME is stored as UTC; setDate
    * keeps DATE on a whole-day multiple and setTime keeps TIME within one day, e.g. 12:30 is
    * 45000000.
    */
   long timeValue;
   /**
    * Milliseconds for both interval types: INTERVAL_DAY holds days times DAY_FACTOR and
    * INTERVAL_SECOND seconds times SECOND_FACTOR, so 2 days is 172800000.
    */
   long intervalValue;
   /**
    * The value itself for char types, and the cached text form of other types once getString or
    * setNumeric has run.
    */
   String stringValue;
   /**
    * Reused from call to call; valid only while bit DATETIME_FIELDS is set.
    */
   DateTimeFields timeFieldsValue;
   /**
    * Raw bytes for BINARY, or the cached encoded form of char text under bit BINARY.
    */
   byte[] byteValue;

   /**
    * Each factor builds on the one declared before it: 1000 ms per second, 60000 per minute,
    * 3600000 per hour and 86400000 per day. DAY_FACTOR is long, so products with it are computed
    * in long.
    */
   public static int SECOND_FACTOR = 1000;
   private static int MINUTE_FACTOR = 60 * SECOND_FACTOR;
   private static int HOUR_FACTOR = 60 * MINUTE_FACTOR;
   public static long DAY_FACTOR = 24 * HOUR_FACTOR;
   private static long YN4 = 1461; //days in 4 years
   /**
    * A century has 24 leap days, not 25, because its last year is leap only once in 400 years.
    */
   private static long YN100 = 36524; //days in 100 years
   private static long YN400 = 146097; //days in 400 years
   /**
    * Zero-based day of year on which each month starts in a common year, January at index 0;
    * LEAP_FIRST_DAYS is one higher from March on.
    */
   private static int[] FIRST_DAYS = {0,  31,  59,  90, 120, 151, 181, 212, 243, 273, 304, 334};
   private static int[] LEAP_FIRST_DAYS = {0,  31,  60,  91, 121, 152, 182, 213, 244, 274, 305, 335};
   /**
    * Last millisecond of 9999-12-31. It is the day count of the years 1 to 9999 times
    * DAY_FACTOR, minus 1, and it bounds every stored date and time.
    */
   private static long MAX_DATETIME = (365*9999+9999/4-9999/100+9999/400)*DAY_FACTOR-1;
   /**
    * Milliseconds from day 0 to the start of 1970: constructDateTime counts 719162 days for that
    * point, times 86400000. Subtracting it turns a stored value into Java epoch milliseconds for
    * TimeZone.getOffset.
    */
   public static long FIRST_MILLISECOND_OF_1970 = 62135596800000L;


   /**
    * Calendar fields of one timeValue, filled by datetimeToFields; the defaults describe day 0 at
    * 00:00:00.000.
    */
   public static class DateTimeFields
   {
      public int year = 1;
      public int month = 1;
      public int day = 1;
      public int hour = 0;
      public int minute = 0;
      public int second = 0;
      public int millisecond = 0;
      public int tz = 0; //minutes
   }

   /**
    * A new variant is NULL; numValue, stringValue, byteValue and timeFieldsValue stay null until a
    * setter or a conversion fills them.
    */
   public DbsVariant(DbsType type)
   {
      this.type = type;
      this.set = 0;
      this.intValue = 0;
      this.floatValue = 0;
      this.doubleValue = 0;
      this.boolValue = false;
      this.timeValue = 0;
      this.intervalValue = 0;
   }

   public final boolean isNull()
   {
      return (this.set == 0);
   }

   /**
    * Only the bitmask is cleared and the old field values stay in place; the conversion getters
    * return 0, false or null because they test isNull first.
    */
   public final void setNull()
   {
      this.set = 0;
   }

   /**
    * Shallow copy. Byte arrays and BigDecimal are shared. timeFieldsValue is not copied, so the
    * DATETIME_FIELDS bit is dropped and the fields are computed again when needed.
    */
   public void copyFrom(DbsVariant other)
   {
      this.type = other.type;
      this.set = other.set & ~DbsType.DATETIME_FIELDS;
      this.byteValue = other.byteValue;
      this.stringValue = other.stringValue;
      this.intValue = other.intValue;
      this.numValue = other.numValue;
      this.floatValue = other.floatValue;
      this.doubleValue = other.doubleValue;
      this.boolValue = other.boolValue;
      this.timeValue = other.timeValue;
      this.intervalValue = other.intervalValue;
   }

   /**
    * Converts other into this variant's declared type by reading other through the getter that
    * matches the target and passing the result to the matching setter, so the target's own length,
    * scale and range checks apply. A getter that cannot convert throws DbsException, which passes
    * through.
    */
   public void setValue(DbsVariant other) throws DbsException
   {
      if (other.isNull()) { this.setNull(); return; } //protected afterwards

      if (this.type.type == DbsType.INTEGER) this.setInteger(other.getInteger());
      else if (this.type.type == DbsType.NUMERIC) this.setNumeric(other.getNumeric());
      else if (this.type.type == DbsType.FLOAT) this.setFloat(other.getFloat());
      else if (this.type.type == DbsType.DOUBLE) this.setDouble(other.getDouble());
      else if ((this.type.type & DbsType.CHAR_KIND) != 0) this.setCharString(other.getString());
      else if (this.type.type == DbsType.BINARY) this.setBinary(other.getBinary());
      else if (this.type.type == DbsType.BOOLEAN) this.setBoolean(other.getBoolean());
      else if (this.type.type == DbsType.DATETIME) this.setDateTime(other.getDateTime());
      else if (this.type.type == DbsType.DATE) this.setDate(other.getDate());
      else if (this.type.type == DbsType.TIME) this.setTime(other.getTime());
      else if (this.type.type == DbsType.INTERVAL_DAY) this.setInterval(other.getInterval(false));
      else if (this.type.type == DbsType.INTERVAL_SECOND) this.setInterval(other.getInterval(true));
      else this.setNull();
   }

   /**
    * Parses text into the declared type. For numbers, unparsable text stores 0 rather than
    * failing; numeric text goes through setNumeric, which checks it against the type and keeps
    * the text that getNumericBits writes. Boolean and interval types become NULL.
    */
   public void setString(String value) throws DbsException
   {
      if (value == null) { this.setNull(); return; } //protected afterwards

      if (this.type.type == DbsType.INTEGER)
      {
         // Unparsable text, including a number beyond the long range, stores 0 and the variant is
         // still marked non-NULL at the end.
         try { this.intValue = Long.parseLong(value); } //overflow?
         catch (NumberFormatException e) { this.intValue = 0; }
      }
      else if (this.type.type == DbsType.NUMERIC)
      {
         // Only parse errors fall back to 0; a value too long for the type raises DbsException
         // from setNumeric, which is not caught here.
         try { this.setNumeric(new BigDecimal(value)); } //format?
         catch (NumberFormatException e) { this.setNumeric(new BigDecimal(0)); }
      }
      else if (this.type.type == DbsType.FLOAT)
      {
         try { this.setFloat(Float.parseFloat(value)); } //format?
         catch (NumberFormatException e) { this.floatValue = 0; }
      }
      else if (this.type.type == DbsType.DOUBLE)
      {
         try { this.setDouble(Double.parseDouble(value)); } //format?
         catch (NumberFormatException e) { this.doubleValue = 0; }
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         // Text is stored here without the length check that setCharString applies.
         this.stringValue = value;
      }
      else if (this.type.type == DbsType.BINARY)
      {
         try { this.byteValue = value.getBytes(getCharEncoding()); }
         catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1048, "Unsupported Encoding "+e.toString()); }
      }
      else if (this.type.type == DbsType.DATETIME) this.timeValue = this.parseDateTime(value, true);
      else if (this.type.type == DbsType.DATE) this.timeValue = this.parseDateTime(value, false);
      else if (this.type.type == DbsType.TIME) this.timeValue = this.parseDateTime(value, false);
      else { this.setNull(); return; }
      // Resetting set to the type's bit drops every cache bit, including VARCHAR from setNumeric;
      // getString then rebuilds the same text from numValue.
      this.set = this.type.type;
   }

   /**
    * Builds and caches the text form. Bit VARCHAR marks stringValue valid, so a second call returns
    * it directly.
    */
   public String getString()
   {
      if (this.isNull()) return null;
      if ((this.set & DbsType.CHAR_KIND) != 0) return this.stringValue;

      if (this.type.type == DbsType.INTEGER)
      {
         this.stringValue = String.valueOf(this.intValue);
      }
      else if (this.type.type == DbsType.NUMERIC)
      {
         this.stringValue = this.numValue.toString();
      }
      else if (this.type.type == DbsType.FLOAT)
      {
         this.stringValue = String.valueOf(this.floatValue);
      }
      else if (this.type.type == DbsType.DOUBLE)
      {
         this.stringValue = String.valueOf(this.doubleValue);
      }
      else if (this.type.type == DbsType.BINARY)
      {
         // ISO8859_1, as setString and getBinary use, maps each byte to one char.
         this.stringValue = new String(this.byteValue, Charset.forName(getCharEncoding()));
      }
      else if (this.type.type == DbsType.BOOLEAN)
      {
         this.stringValue = this.boolValue ? "true" : "false";
      }
      else if (this.type.type == DbsType.DATE)
      {
         // DATE and TIME text is computed without a zone shift and DATETIME text in the default
         // zone; milliseconds are left out of every time text.
         this.stringValue = this.formatDate();
      }
      else if (this.type.type == DbsType.TIME)
      {
         this.stringValue = this.formatTime();
      }
      else if (this.type.type == DbsType.DATETIME)
      {
         this.stringValue = this.formatDateTime();
      }
      else if (this.type.type == DbsType.INTERVAL_SECOND)
      {
         // Intervals print whole units only: 90000 ms as INTERVAL_SECOND gives "90", and 36 hours
         // as INTERVAL_DAY gives "1".
         this.stringValue = String.valueOf(this.intervalValue/SECOND_FACTOR);
      }
      else if (this.type.type == DbsType.INTERVAL_DAY)
      {
         this.stringValue = String.valueOf(this.intervalValue/DAY_FACTOR);
      }

      this.set |= DbsType.VARCHAR;
      return this.stringValue;
   }

   /**
    * Calls getString for its caching effect, then reads stringValue; the text passes through
    * Str.replace from "'" to "''" and is wrapped in single quotes. NULL gives a Java null.
    */
   private String getQuotedString()
   {
      if (this.getString() == null) return null;
      return "'"+Str.replace(this.stringValue, "'", "''")+"'";
   }

   /**
    * Renders the value as an SQL literal: text and binary quoted, DATETIME in UTC with an explicit
    * +00:00 offset so parseDateTime reads it back with no local shift, DATE and TIME quoted, and
    * numbers, booleans and intervals bare.
    */
   public String getQueryString()
   {
      if ((this.type.type & DbsType.BYTESTRING_KIND) != 0) return this.getQuotedString();

      else if (this.type.type == DbsType.DATETIME)
      {
         //getString does timezone transformation already
         return "'"+this.formatDateTimeGMT()+"'";
      }
      else if (this.type.type == DbsType.DATE || this.type.type == DbsType.TIME)
      {
         return "'"+this.getString()+"'";
      }
      else return this.getString();
   }

   /**
    * Each typed setter accepts only its own declared type and throws otherwise; changes of type go
    * through setValue or the getters.
    */
   public void setInteger(long value) throws DbsException
   {
      if (this.type.type != DbsType.INTEGER) throw new DbsException(EX.VARIANT, 1007, "Data processing error.");
      this.set = this.type.type;
      this.intValue = value;
   }

   /**
    * Converts and caches under bit INTEGER. Text that is not a plain integer, such as "2.5", gives
    * 0; floating values are cut toward zero, so -2.9 gives -2; intervals give whole days or
    * seconds. The date and time types throw 1018.
    */
   public long getInteger() throws DbsException
   {
      if (this.isNull()) return 0;
      if ((this.set & DbsType.INTEGER) != 0) return this.intValue;

      // Cleared first so that a failed text parse leaves 0, which is then cached like a real
      // result.
      this.intValue = 0;
      if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         try { this.intValue = Long.parseLong(this.getString()); }
         catch (NumberFormatException e) {}
      }
      else if (this.type.type == DbsType.NUMERIC)
      {
         this.intValue = this.numValue.longValue();
      }
      else if (this.type.type == DbsType.FLOAT)
      {
         this.intValue = (long)this.floatValue; //round?
      }
      else if (this.type.type == DbsType.DOUBLE)
      {
         this.intValue = (long)this.doubleValue; //round?
      }
      else if (this.type.type == DbsType.BOOLEAN)
      {
         this.intValue = this.boolValue ? 1 : 0;
      }
      else if (this.type.type == DbsType.INTERVAL_DAY)
      {
         this.intValue = this.intervalValue/DAY_FACTOR;
      }
      else if (this.type.type == DbsType.INTERVAL_SECOND)
      {
         this.intValue = this.intervalValue/SECOND_FACTOR;
      }
      else throw new DbsException(EX.VARIANT, 1018, "Can not convert "+this.type.getHrSchema()+" to integer");

      this.set |= DbsType.INTEGER;
      return this.intValue;
   }

   public void setNumeric(BigDecimal value) throws DbsException
   {
      if (this.type.type != DbsType.NUMERIC) throw new DbsException(EX.VARIANT, 1008, "Data processing error.");
      if (value == null) { this.setNull(); return; }
      // Extra fraction digits are truncated, not rounded. Then the digit count, without the '.',
      // '-' and the '0' before the point of a fraction, must fit type.length. For example,
      // -12.345 at scale 2 gives "-12.34", which counts 4 digits, and 0.25 counts 2.
      value = value.setScale(this.type.scale, BigDecimal.ROUND_DOWN);

      String strValue = value.toString();
      int strLen = strValue.length();
      if (this.type.scale > 0) strLen --; //plus '.'
      if (value.signum() < 0) strLen --; //minus '-'
      if (this.type.scale > 0 && value.abs().compareTo(BigDecimal.ONE) < 0) strLen --; //zero before '.'
      // For example, 123.456 into numeric(4,2) becomes 123.45, counts 5 digits and throws 1026.
      if (strLen > this.type.length) throw new DbsException(EX.VARIANT, 1026, "Can not assing numeric("+String.valueOf(strLen)+","+String.valueOf(this.type.scale)+") to "+this.type.getHrSchema());

      // The text form is cached together with the value, with bit VARCHAR, because getNumericBits
      // reads stringValue directly.
      this.stringValue = strValue;
      this.set = this.type.type | DbsType.VARCHAR;
      this.numValue = value;
   }

   /**
    * Converts and caches under bit NUMERIC; unparsable text gives 0 and intervals give whole days
    * or seconds.
    */
   public BigDecimal getNumeric() throws DbsException
   {
      if (this.isNull()) return null;
      if ((this.set & DbsType.NUMERIC) != 0) return this.numValue;

      // Floating values convert through their decimal text, so 0.29 stays 0.29.
      if (this.type.type == DbsType.FLOAT)
      {
         this.numValue = new BigDecimal(Float.toString(this.floatValue));
      }
      else if (this.type.type == DbsType.DOUBLE)
      {
         this.numValue = BigDecimal.valueOf(this.doubleValue);
      }
      else if (this.type.type == DbsType.INTEGER)
      {
         this.numValue = BigDecimal.valueOf(this.intValue);
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         try { this.numValue = new BigDecimal(this.getString()); }
         catch (NumberFormatException e) { this.numValue = new BigDecimal(0); }
      }
      else if (this.type.type == DbsType.BOOLEAN)
      {
         this.numValue = new BigDecimal(this.boolValue ? 1 : 0);
      }
      else if (this.type.type == DbsType.INTERVAL_DAY)
      {
         this.numValue = BigDecimal.valueOf(this.intervalValue/DAY_FACTOR);
      }
      else if (this.type.type == DbsType.INTERVAL_SECOND)
      {
         this.numValue = BigDecimal.valueOf(this.intervalValue/SECOND_FACTOR);
      }
      else throw new DbsException(EX.VARIANT, 1019, "Can not convert "+this.type.getHrSchema()+" to numeric");

      this.set |= DbsType.NUMERIC;
      return this.numValue;
   }

   /**
    * Reverses getNumericBits: the bytes are decoded with the platform default charset, the padding
    * is trimmed and the value goes through setNumeric's scale and length checks. Text that
    * BigDecimal cannot parse throws NumberFormatException rather than DbsException.
    */
   public void setNumericBits(byte[] value) throws DbsException
   {
      String strValue = new String(value);
      this.setNumeric(new BigDecimal(strValue.trim()));
   }

   public byte[] getNumericBits() throws DbsException
   {
      if (this.type.type != DbsType.NUMERIC) throw new DbsException(EX.VARIANT, 1015, "Data type error.");
      // The width allows type.length digits plus a sign and a decimal point. Shorter text is
      // right-padded with spaces; a negative fraction at full scale, e.g. "-0.25" in
      // numeric(2,2), is one byte over and leaves out the '0' before the point.
      int len = this.type.length +2;
      // stringValue is read without calling getString; setNumeric always writes it together with
      // numValue. For example, numeric(5,2) holding 12.50 has width 7 and yields "12.50" plus two
      // spaces.
      String text = this.stringValue;
      if (text.length() > len) text = "-" + text.substring(2);

      byte[] result = null;
      try
      {
         result = text.getBytes(getCharEncoding());
         if (result.length < len)
         {
            //pad with spaces up to the full width
            byte[] reuslt2 = new byte[len];
            System.arraycopy(result, 0, reuslt2, 0, result.length);
            DArrayFuns.fill(reuslt2, (byte)' ', result.length, len-result.length);
            result = reuslt2;
         }
      }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1047, "Unsupported Encoding "+e.toString()); }
      return result;
   }

   /**
    * NaN and the infinities are stored as 0 rather than rejected.
    */
   public void setFloat(float value) throws DbsException
   {
      if (this.type.type != DbsType.FLOAT) throw new DbsException(EX.VARIANT, 1010, "Data processing error.");
      this.set = this.type.type;
      this.floatValue = value;
      if (Float.isNaN(this.floatValue) || Float.isInfinite(this.floatValue)) this.floatValue = 0; //null? Error(code,sqlstate)?
   }

   /**
    * Converts and caches under bit FLOAT. NUMERIC goes through getDouble, which caches the double
    * as well; intervals divide in long arithmetic first, so 36 hours as INTERVAL_DAY gives 1.0.
    */
   public float getFloat() throws DbsException
   {
      if (this.isNull()) return 0;
      if ((this.set & DbsType.FLOAT) != 0) return this.floatValue;

      if (this.type.type == DbsType.NUMERIC)
      {
         this.floatValue = (float)this.getDouble();
      }
      else if (this.type.type == DbsType.DOUBLE)
      {
         this.floatValue = (float)this.doubleValue;
      }
      else if (this.type.type == DbsType.INTEGER)
      {
         this.floatValue = this.intValue;
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         try { this.floatValue = Float.parseFloat(this.getString()); }
         catch (NumberFormatException e) { this.floatValue = 0; }
      }
      else if (this.type.type == DbsType.BOOLEAN)
      {
         this.floatValue = this.boolValue ? 1 : 0;
      }
      else if (this.type.type == DbsType.INTERVAL_DAY)
      {
         this.floatValue = this.intervalValue/DAY_FACTOR;
      }
      else if (this.type.type == DbsType.INTERVAL_SECOND)
      {
         this.floatValue = this.intervalValue/SECOND_FACTOR;
      }
      else throw new DbsException(EX.VARIANT, 1020, "Can not convert "+this.type.getHrSchema()+" to float");

      if (Float.isNaN(this.floatValue) || Float.isInfinite(this.floatValue)) this.floatValue = 0; //null? Error(code,sqlstate)?
      this.set |= DbsType.FLOAT;
      return this.floatValue;
   }

   /**
    * Takes an IEEE 754 single-precision bit pattern; a pattern for NaN or an infinity ends up as 0
    * through setFloat.
    */
   public void setFloatBits(int bits) throws DbsException
   {
      float value = Float.intBitsToFloat(bits);
      this.setFloat(value);
   }

   /**
    * Reads floatValue directly, not through getFloat.
    */
   public int getFloatBits() throws DbsException
   {
      if (this.type.type != DbsType.FLOAT) throw new DbsException(EX.VARIANT, 1027, "Data type error.");

      return Float.floatToIntBits(this.floatValue);
   }

   public void setDouble(double value) throws DbsException
   {
      if (this.type.type != DbsType.DOUBLE) throw new DbsException(EX.VARIANT, 1011, "Data processing error.");
      this.set = this.type.type;
      this.doubleValue = value;
      if (Double.isNaN(this.doubleValue) || Double.isInfinite(this.doubleValue)) this.doubleValue = 0; //null? Error(code,sqlstate)?
   }

   /**
    * Converts and caches under bit DOUBLE, with the same rules as getFloat: unparsable text gives
    * 0, booleans give 1 or 0, intervals give whole units, and NaN or infinity becomes 0.
    */
   public double getDouble() throws DbsException
   {
      if (this.isNull()) return 0;
      if ((this.set & DbsType.DOUBLE) != 0) return this.doubleValue;

      if (this.type.type == DbsType.FLOAT)
      {
         this.doubleValue = this.floatValue;
      }
      else if (this.type.type == DbsType.INTEGER)
      {
         this.doubleValue = this.intValue;
      }
      else if (this.type.type == DbsType.NUMERIC)
      {
         this.doubleValue = this.numValue.doubleValue();
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         try { this.doubleValue = Double.parseDouble(this.getString()); }
         catch (NumberFormatException e) { this.doubleValue = 0; }
      }
      else if (this.type.type == DbsType.BOOLEAN)
      {
         this.doubleValue = this.boolValue ? 1 : 0;
      }
      else if (this.type.type == DbsType.INTERVAL_DAY)
      {
         this.doubleValue = this.intervalValue/DAY_FACTOR;
      }
      else if (this.type.type == DbsType.INTERVAL_SECOND)
      {
         this.doubleValue = this.intervalValue/SECOND_FACTOR;
      }
      else throw new DbsException(EX.VARIANT, 1021, "Can not convert "+this.type.getHrSchema()+" to double");

      if (Double.isNaN(this.doubleValue) || Double.isInfinite(this.doubleValue)) this.doubleValue = 0; //null? Error(code,sqlstate)?
      this.set |= DbsType.DOUBLE;
      return this.doubleValue;
   }

   /**
    * Takes an IEEE 754 double-precision bit pattern; the result goes through setDouble and its NaN
    * handling.
    */
   public void setDoubleBits(long bits) throws DbsException
   {
      double value = Double.longBitsToDouble(bits);
      this.setDouble(value);
   }

   public long getDoubleBits() throws DbsException
   {
      if (this.type.type != DbsType.DOUBLE) throw new DbsException(EX.VARIANT, 1028, "Data type error.");

      return Double.doubleToLongBits(this.doubleValue);
   }

   /**
    * The one charset name used by the byte forms of char and binary values and by getNumericBits;
    * Java accepts ISO8859_1 as a name for ISO-8859-1.
    */
   private static String getCharEncoding()
   {
      return "ISO8859_1";
   }

   /**
    * The length is counted in chars against type.length; a null value makes the variant NULL
    * instead of failing.
    */
   public void setCharString(String value) throws DbsException
   {
      if ((this.type.type & DbsType.CHAR_KIND) == 0) throw new DbsException(EX.VARIANT, 1016, "Data processing error.");
      if (value == null) { this.setNull(); return; }

      // For example, "hello" into a type of length 3 throws 1034.
      if (value.length() > this.type.length) throw new DbsException(EX.VARIANT, 1034, "Can not assign char("+value.length()+") to "+this.type.getHrSchema());

      this.set = this.type.type;
      this.stringValue = value;
   }

   /**
    * The raw bytes are kept with bit BINARY so getVarcharBits returns them without re-encoding.
    * setCharString must succeed first, so an over-length value stores nothing.
    */
   public void setVarcharBits(byte[] value, String charset) throws DbsException
   {
      try
      {
         this.setCharString(new String(value,charset));
         // Assigned only after setCharString returns, because setCharString resets set and would
         // otherwise drop the BINARY bit added next.
         this.byteValue = value;
         this.set |= DbsType.BINARY;
      }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1042, "Unsupported Encoding "+e.toString()); }
   }

   /**
    * Once bit BINARY is on, the cached bytes come back whatever charset is passed.
    */
   public byte[] getVarcharBits(String charset) throws DbsException
   {
      if ((this.set & DbsType.BINARY) != 0) return this.byteValue;

      try
      {
         this.byteValue = this.stringValue.getBytes(charset);
         this.set |= DbsType.BINARY;
      }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1044, "Unsupported Encoding "+e.toString()); }

      return this.byteValue;
   }

   /**
    * Works like setVarcharBits with the fixed ISO8859_1 charset; padding spaces in value stay part
    * of the text and count toward the length check.
    */
   public void setCharBits(byte[] value) throws DbsException
   {
      try
      {
         this.setCharString(new String(value,getCharEncoding()));
         this.byteValue = value;
         this.set |= DbsType.BINARY;
      }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1043, "Unsupported Encoding "+e.toString()); }
   }

   /**
    * Gives the fixed-width form: text encoded in ISO8859_1 and right-padded with spaces to
    * type.length, so "ab" in a length-5 type becomes the bytes of "ab" plus three spaces. Bytes
    * stored by setCharBits or setVarcharBits come back as received.
    */
   public byte[] getCharBits() throws DbsException
   {
      if ((this.set & DbsType.BINARY) != 0) return this.byteValue;

      try { this.byteValue = this.stringValue.getBytes(getCharEncoding()); }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1045, "Unsupported Encoding "+e.toString()); }
      if (this.byteValue.length < this.type.length)
      {
         byte result2[] = new byte[this.type.length];
         System.arraycopy(this.byteValue, 0, result2, 0, this.byteValue.length);
         DArrayFuns.fill(result2, (byte) ' ', this.byteValue.length, this.type.length-this.byteValue.length);
         // The padded array becomes the cached byte form, so getBinary and getVarcharBits then
         // return it padded as well.
         this.byteValue = result2;
      }
      this.set |= DbsType.BINARY;
      return this.byteValue;
   }

   public void setBinary(byte[] value) throws DbsException
   {
      if (this.type.type != DbsType.BINARY) throw new DbsException(EX.VARIANT, 1017, "Data processing error.");
      if (value == null) { this.setNull(); return; } //protected afterwards

      // For example, 5 bytes into a binary type of length 4 throws 1035.
      if (value.length > this.type.length) throw new DbsException(EX.VARIANT, 1035, "Can not assign binary("+String.valueOf(value.length)+") to "+this.type.getHrSchema());

      this.set = this.type.type;
      this.byteValue = value;
   }

   /**
    * For char types the text is encoded in ISO8859_1 and cached under bit BINARY, without padding.
    */
   public byte[] getBinary() throws DbsException
   {
      if (this.isNull()) return null;
      if ((this.set & DbsType.BINARY) != 0) return this.byteValue;

      try { this.byteValue = this.stringValue.getBytes(getCharEncoding()); }
      catch (UnsupportedEncodingException e) { throw new DbsException(EX.VARIANT, 1046, "Unsupported Encoding "+e.toString()); }
      this.set |= DbsType.BINARY;
      return this.byteValue;
   }

   public void setBoolean(boolean value) throws DbsException
   {
      if (this.type.type != DbsType.BOOLEAN) throw new DbsException(EX.VARIANT, 1012, "Data processing error.");

      this.set = this.type.type;
      this.boolValue = value;
   }

   public boolean getBoolean() throws DbsException
   {
      if (this.isNull()) return false;
      if ((this.set & DbsType.BOOLEAN) != 0) return this.boolValue;

      // Numbers go through getInteger, so a float 0.5 is cut to 0 and counts as false.
      if ((this.type.type & DbsType.NUMBER_KIND) != 0)
      {
         this.boolValue = (this.getInteger() != 0);
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         this.getString();
         // Text is true for "true" or "yes" in any case, or for a nonzero integer such as "2";
         // "no" or "abc" fail to parse and give false. getInteger is reached only when both word
         // tests fail.
         this.boolValue = ((this.stringValue.equalsIgnoreCase("true") || this.stringValue.equalsIgnoreCase("yes")) || this.getInteger() != 0);
      }
      else throw new DbsException(EX.VARIANT, 1022, "Can not convert "+this.type.getHrSchema()+" to boolean");

      this.set |= DbsType.BOOLEAN;
      return this.boolValue;
   }

   /**
    * Any nonzero byte is true; unlike setBoolean, no type check is made.
    */
   public void setBooleanBits(byte value)
   {
      this.set = this.type.type;
      this.boolValue = (value != 0);
   }

   public byte getBooleanBits() throws DbsException
   {
      if (this.type.type != DbsType.BOOLEAN) throw new DbsException(EX.VARIANT, 1029, "Data type error.");

      return (this.boolValue ? (byte)0x01 : 0);
   }

   public void setDate(long value) throws DbsException
   {
      if (this.type.type != DbsType.DATE) throw new DbsException(EX.VARIANT, 1037, "Data processing error.");

      // Division cuts toward zero, so 90061000 (one day, 1 h 1 min 1 s) becomes 86400000, and a
      // value from -86399999 to -1 becomes 0 and passes the range check.
      value = value/DAY_FACTOR*DAY_FACTOR; //precision
      if (value < 0 || value > MAX_DATETIME) throw new DbsException(EX.VARIANT, 1038, "Can not assign bigint to "+this.type.getHrSchema());

      this.set = this.type.type;
      this.timeValue = value;
   }

   /**
    * A DATE returns as stored. The other date and time types are cut to the start of their day on
    * the stored value with no zone shift, so a DATETIME gives its UTC day; text is parsed without
    * a local zone.
    */
   public long getDate() throws DbsException
   {
      if (this.isNull()) return 0;
      if (this.type.type == DbsType.DATE) return this.timeValue;

      if ((this.type.type & 0x7000) != 0)
      {
         return this.timeValue/DAY_FACTOR*DAY_FACTOR; //precision
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         return this.parseDateTime(this.getString(), false)/DAY_FACTOR*DAY_FACTOR;
      }
      else throw new DbsException(EX.VARIANT, 1023, "Can not convert "+this.type.getHrSchema()+" to datetime");
   }

   /**
    * Takes a day count since day 0, e.g. 719162 for the start of 1970; no type or range check is
    * made.
    */
   public void setDateBits(int value)
   {
      this.timeValue = ((long)value)*DAY_FACTOR;
      this.set = this.type.type;
   }

   public int getDateBits() throws DbsException
   {
      if (this.type.type != DbsType.DATE) throw new DbsException(EX.VARIANT, 1030, "Data type error.");
      return (int)(this.timeValue/DAY_FACTOR);
   }

   public void setTime(long value) throws DbsException
   {
      if (this.type.type != DbsType.TIME) throw new DbsException(EX.VARIANT, 1039, "Data processing error.");

      // Keeps only the time of day; Java's % keeps the sign, so -1 stays -1 and is shifted to
      // 86399999, that is 23:59:59.999.
      value %= DAY_FACTOR;
      if (value < 0) value += DAY_FACTOR;
      if (value < 0 || value > MAX_DATETIME) throw new DbsException(EX.VARIANT, 1040, "Can not assign bigint to "+this.type.getHrSchema());

      this.set = this.type.type;
      this.timeValue = value;
   }

   public long getTime() throws DbsException
   {
      if (this.isNull()) return 0;
      if (this.type.type == DbsType.TIME) return this.timeValue;

      if ((this.type.type & 0x7000) != 0)
      {
         // For a DATETIME this is the UTC time of day.
         return this.timeValue%DAY_FACTOR;
      }
      else if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         // Text with a date keeps only its time of day, as the datetime types do.
         return this.parseDateTime(this.getString(), false)%DAY_FACTOR;
      }
      else throw new DbsException(EX.VARIANT, 1023, "Can not convert "+this.type.getHrSchema()+" to datetime");
   }

   /**
    * Milliseconds within the day, stored as given with no type check.
    */
   public void setTimeBits(int value)
   {
      this.timeValue = value;
      this.set = this.type.type;
   }

   public int getTimeBits() throws DbsException
   {
      if (this.type.type != DbsType.TIME) throw new DbsException(EX.VARIANT, 1031, "Data type error.");
      return (int)(this.timeValue%DAY_FACTOR);
   }

   /**
    * Accepts any of the date and time types across the full range 0 to MAX_DATETIME, so a DATE or
    * TIME set here is not cut to a day or a time of day.
    */
   public void setDateTime(long value) throws DbsException
   {
      if ((this.type.type & 0x7000) == 0) throw new DbsException(EX.VARIANT, 1013, "Data processing error.");

      if (value < 0 || value > MAX_DATETIME) throw new DbsException(EX.VARIANT, 1036, "Can not assign bigint to "+this.type.getHrSchema());

      this.set = this.type.type;
      this.timeValue = value;
   }

   /**
    * Only the datetime family and text convert. Text parses with the default time zone and caches
    * bit DATETIME.
    */
   public long getDateTime() throws DbsException
   {
      if (this.isNull()) return 0;
      // Any date or time bit returns timeValue as stored, so a DATE or TIME gives its own
      // milliseconds unchanged.
      if ((this.set & 0x7000) != 0) return this.timeValue;

      if ((this.type.type & DbsType.CHAR_KIND) != 0)
      {
         this.timeValue = this.parseDateTime(this.getString(), true);
         this.set |= DbsType.DATETIME;
      }
      else throw new DbsException(EX.VARIANT, 1023, "Can not convert "+this.type.getHrSchema()+" to datetime");
      return this.timeValue;
   }

   /**
    * Fills timeFieldsValue from the milliseconds; only a DATETIME is shifted into the default
    * zone, and other types give the fields as stored. The returned object belongs to the variant
    * and later calls fill it again.
    */
   public DateTimeFields getDateTimeFields() throws DbsException
   {
      if (this.isNull()) return null;
      if ((this.set & DbsType.DATETIME_FIELDS) != 0) return this.timeFieldsValue;

      // getDateTime runs first so that text is parsed into timeValue before the split.
      this.getDateTime();
      this.datetimeToFields(this.type.type==DbsType.DATETIME);
      return this.timeFieldsValue;
   }

   /**
    * Raw milliseconds on the timeValue scale, stored without a type or range check.
    */
   public void setDateTimeBits(long value)
   {
      this.timeValue = value;
      this.set = this.type.type;
   }

   /**
    * Accepts an optional date "Y-M-D", then a space, then an optional time "H:M:S" with decimal
    * seconds and an optional "+HH:MM" or "-HH:MM" offset. Missing parts keep day 0 and midnight,
    * so a time alone yields milliseconds within day 0.
    */
   private long parseDateTime(String value, boolean fullFunction) throws DbsException
   {
      int year = 1;
      int month = 1;
      int day = 1;
      int hour = 0;
      int minute = 0;
      int second = 0;
      int millisecond = 0;
      int tz = 0;
      boolean hasTZ = false;

      try
      {
         int ip = value.indexOf('-');
         int col = value.indexOf(':');
         int bk;
         // A '-' counts as the date separator only before the first ':'; after it, it is the
         // offset sign of a time such as "12:00:00-05:00".
         if (ip != -1 && (col == -1 || col > ip))
         {
            year = Integer.parseInt(value.substring(0, ip));

            ip ++;
            bk = value.indexOf('-', ip);
            if (bk == -1) throw new DbsException(EX.VARIANT, 1001, "DateTime format error.");
            month = Integer.parseInt(value.substring(ip, bk));

            ip = bk + 1;
            bk = value.indexOf(' ', ip);
            // Without a space the day runs to the end of the text and no time follows.
            if (bk == -1)
            {
               day = Integer.parseInt(value.substring(ip)); //format?
               value = "";
            }
            else
            {
               day = Integer.parseInt(value.substring(ip, bk));
               value = value.substring(bk+1);
            }
         }
         col = value.indexOf(':');
         if (col != -1)
         {
            hour = Integer.parseInt(value.substring(0, col));

            col ++;
            bk = value.indexOf(':', col);
            if (bk == -1) throw new DbsException(EX.VARIANT, 1002, "DateTime format error.");
            minute = Integer.parseInt(value.substring(col, bk));

            col = bk + 1;
            // The seconds end at the first space, else at the offset sign, else at the end of the
            // text. The '-' sign is searched after the minutes, the '+' sign from the start.
            bk = value.indexOf(' ', col);
            ip = value.indexOf('-', col);
            if (ip == -1) ip = value.indexOf('+');
            if (bk == -1) bk = ip;
            if (bk == -1) bk = value.length();
            // Fractional seconds become milliseconds by truncation: "15.25" gives 15250, so second
            // 15 and millisecond 250.
            double secondd = Double.parseDouble(value.substring(col, bk));
            int secondMS = (int)(secondd*1000);
            second = secondMS/1000;
            millisecond = secondMS%1000;
            if (ip != -1)
            {
               int plusminus = 1;
               if (value.charAt(ip) == '-') plusminus = -1;
               col = ip + 1;
               bk = value.indexOf(':', col);
               if (bk == -1) throw new DbsException(EX.VARIANT, 1041, "DateTime format error.");
               // The offset is kept in milliseconds, e.g. "-05:30" gives -(5*3600000 + 30*60000) =
               // -19800000; constructDateTime subtracts it to reach UTC.
               tz = plusminus * (Integer.parseInt(value.substring(col, bk)) * HOUR_FACTOR+ Integer.parseInt(value.substring(bk+1)) * MINUTE_FACTOR);
               hasTZ = true;
            }
         }
      }
      catch(NumberFormatException e)
      {
         // Any failed number parse, including an empty part as in "12::30", becomes DbsException
         // 1003.
         throw new DbsException(EX.VARIANT, 1003, "DateTime format error.");
      }

      if (year < 1 || year > 9999 || month < 1 || month > 12 || day < 1 || day > 31 ||
          hour < 0 || hour > 23 || minute < 0 || minute > 59 ||
          second < 0 || second > 61 || millisecond < 0 || millisecond > 999) //seconds up to 61 allow leap seconds
         throw new DbsException(EX.VARIANT, 1005, "DateTime format error.");

      // The default zone is applied only for DATETIME parsing, when fullFunction is set and the
      // text carries no offset of its own.
      return constructDateTime(year,month,day,hour,minute,second,millisecond, tz, fullFunction&&!hasTZ);
   }

   /**
    * Counts whole days before the year (365 each plus leap days by the 4, 100 and 400 rule), adds
    * the month start and the day, then the time parts. For the start of 1970, 1969 years are
    * complete: 718685 + 492 - 19 + 4 = 719162 days.
    */
   private long constructDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond, long tz, boolean applyTZ)
   {
      boolean yearLeap = (year%4==0 && (year%100!=0 || year%400==0));
      year --;
      month --;
      day --;
      long yearPlus = (long) (365*year+year/4-year/100+year/400);
      long result = yearPlus+FIRST_DAYS[month];
      // Month is zero-based here, so month >= 2 means March onward, which takes the leap day.
      if (month >= 2 && yearLeap) result += 1;
      result += day;
      // Each time part stays below 86400000 and so within int range; result is already long before
      // the day multiplication.
      result = result*DAY_FACTOR + hour*HOUR_FACTOR + minute*MINUTE_FACTOR + second*SECOND_FACTOR + millisecond;
      // The offset is looked up at the instant reached by reading the local fields as UTC and
      // moving to epoch milliseconds; subtracting it then turns local time into UTC.
      if (applyTZ) tz = TimeZone.getDefault().getOffset(result-FIRST_MILLISECOND_OF_1970);
      result -= tz;
      return result;
   }

   /**
    * Splits timeValue, in milliseconds since 0001-01-01 00:00, into calendar fields using
    * 400/100/4/1-year cycles, then sets bit DATETIME_FIELDS so later formatting reuses the fields.
    */
   private void datetimeToFields(boolean applyTZ)
   {
      if (this.timeFieldsValue == null) this.timeFieldsValue = new DateTimeFields();

      long curDateTime = this.timeValue;

      this.timeFieldsValue.tz = 0;
      // The offset comes in milliseconds, is added to reach local time, then is kept in minutes,
      // so 3600000 becomes 60.
      if (applyTZ)
      {
         TimeZone defaultTZ = TimeZone.getDefault();
         this.timeFieldsValue.tz = defaultTZ.getOffset(curDateTime-FIRST_MILLISECOND_OF_1970);
         curDateTime += this.timeFieldsValue.tz;
         this.timeFieldsValue.tz /= MINUTE_FACTOR;
      }

      // Whole days since day 0; the divisions below take off 400-, 100-, 4- and 1-year blocks in
      // turn.
      long bigUnitCount = curDateTime/DAY_FACTOR;

      int yn400 = (int)(bigUnitCount/YN400);
      bigUnitCount %= YN400;
      int yn100 = (int)(bigUnitCount/YN100);
      bigUnitCount %= YN100;

      int yn4 = (int)(bigUnitCount/YN4);
      bigUnitCount %= YN4;

      int years = (int)(bigUnitCount/365);
      bigUnitCount %= 365;

      // Day 719162 holds 4 blocks of 400 years, 3 of 100, 17 of 4 and 1 single year with remainder
      // 0, so 1969 years are complete, the year becomes 1970 and the day of year is 0.
      int year = 400*yn400+100*yn100+4*yn4+years;
      // yn100 or years equals 4 only on the last day of a leap block, day 146096 of a 400-year
      // block or day 1460 of a 4-year block; then the completed-year count is already the calendar
      // year and the zero-based day of year is 365.
      if (yn100 != 4 && years != 4) year ++;
      else bigUnitCount = 365;
      boolean isLeap = (year%4 == 0 && (year%100 != 0 || year%400 == 0));

      //day-of-year correction for the month estimate
      int leapValue = 0;
      if (isLeap)
      {
         if (bigUnitCount >= 60) leapValue = 1;
      }
      else
      {
         if (bigUnitCount >= 59) leapValue = 2;
      }

      // With d the zero-based day of year: common day 58 gives (12*58+6)/367 = 1, February, and
      // day 59 gives (12*61+6)/367 = 2, March; leap day 59 gets no correction and stays in
      // February.
      int month = (int)(12*(bigUnitCount+leapValue)+6)/367;
      int bigUnits = (int)bigUnitCount;
      // The day of month is the day of year minus the month's first day plus 1, e.g. common day 59
      // - 59 + 1 = 1.
      bigUnits += 1-(isLeap?LEAP_FIRST_DAYS[month]:FIRST_DAYS[month]);
      month++;

      this.timeFieldsValue.year = year;
      this.timeFieldsValue.month = month;
      this.timeFieldsValue.day = bigUnits;

      curDateTime %= DAY_FACTOR;
      int hour = (int)(curDateTime/HOUR_FACTOR);
      curDateTime %= HOUR_FACTOR;
      int minute = (int)(curDateTime/MINUTE_FACTOR);
      curDateTime %= MINUTE_FACTOR;
      int second = (int)(curDateTime/SECOND_FACTOR);
      int millisecond = (int)(curDateTime%SECOND_FACTOR);

      this.timeFieldsValue.hour = hour;
      this.timeFieldsValue.minute = minute;
      this.timeFieldsValue.second = second;
      this.timeFieldsValue.millisecond = millisecond;
      this.set |= DbsType.DATETIME_FIELDS;
   }

   private String formatDateString()
   {
      StringBuffer sb = new StringBuffer();
      int year = this.timeFieldsValue.year;
      int month = this.timeFieldsValue.month;
      int bigUnits = this.timeFieldsValue.day;

      // The year is zero-padded to four digits, so year 5 prints as 0005; month and day are padded
      // to two.
      sb.append((year>=1000)?"":(year >= 100?"0":year >= 10?"00":"000"));
      sb.append(year);

      sb.append('-');
      if (month < 10) sb.append('0');
      sb.append(month);
      sb.append('-');
      if (bigUnits < 10) sb.append('0');
      sb.append(bigUnits);

      return sb.toString();
   }

   /**
    * Milliseconds are not written, so 15250 ms into the minute prints as 15 seconds.
    */
   private String formatTimeString()
   {
      int hour = this.timeFieldsValue.hour;
      int minute = this.timeFieldsValue.minute;
      int second = this.timeFieldsValue.second;

      StringBuffer sb = new StringBuffer();
      if (hour < 10) sb.append('0');
      sb.append(hour);
      sb.append(':');
      if (minute < 10) sb.append('0');
      sb.append(minute);
      sb.append(':');
      if (second < 10) sb.append('0');
      sb.append(second);

      return sb.toString();
   }

   private String formatDateTime()
   {
      // Reuses fields cached by an earlier call; for a DATETIME these are local, since
      // formatDateTimeGMT clears its UTC fields again.
      if ((this.set & DbsType.DATETIME_FIELDS) == 0) this.datetimeToFields(true);
      return this.formatDateString()+" "+this.formatTimeString();
   }

   /**
    * The fields cached under DATETIME_FIELDS are local for a datetime, so the UTC fields are
    * computed each time and not kept.
    */
   private String formatDateTimeGMT()
   {
      this.datetimeToFields(false);
      String result = this.formatDateString()+" "+this.formatTimeString()+"+00:00";
      this.set &= ~DbsType.DATETIME_FIELDS;
      return result;
   }

   private String formatDate()
   {
      // DATE and TIME fields are taken without a zone shift, matching getDateTimeFields for these
      // types.
      if ((this.set & DbsType.DATETIME_FIELDS) == 0) this.datetimeToFields(false);
      return this.formatDateString();
   }

   private String formatTime()
   {
      if ((this.set & DbsType.DATETIME_FIELDS) == 0) this.datetimeToFields(false);
      return this.formatTimeString();
   }

   /**
    * The value is in milliseconds for either interval type and is stored as given.
    */
   public void setInterval(long value) throws DbsException
   {
      if ((this.type.type & DbsType.INTERVAL_KIND) == 0) throw new DbsException(EX.VARIANT, 1014, "Data processing error.");
      this.set = this.type.type;
      this.intervalValue = value;
   }

   /**
    * Only numbers convert: the integer part is scaled to milliseconds, e.g. 3 with secondFlag
    * false gives 259200000. Once any interval bit is set, the cached value returns whatever flag
    * is passed.
    */
   public long getInterval(boolean secondFlag) throws DbsException
   {
      if (this.isNull()) return 0;
      if ((this.set & DbsType.INTERVAL_KIND) != 0) return this.intervalValue;

      if ((this.type.type & DbsType.NUMBER_KIND) == 0) throw new DbsException(EX.VARIANT, 1025, "Can not convert "+this.type.getHrSchema()+" to interval");
      this.intervalValue = this.getInteger()*(secondFlag?SECOND_FACTOR:DAY_FACTOR);
      // 131072 and 65536 are the interval second and interval day bits from the list on set.
      this.set |= (secondFlag?131072:65536);
      return this.intervalValue;
   }

   public void setIntervalDayBits(int value)
   {
      this.set = this.type.type;
      // A day count in, stored as milliseconds; DAY_FACTOR is long, so the product is computed in
      // long and does not overflow int.
      this.intervalValue = value*DAY_FACTOR;
   }

   public int getIntervalDayBits() throws DbsException
   {
      if (this.type.type != DbsType.INTERVAL_DAY) throw new DbsException(EX.VARIANT, 1032, "Data type error.");
      // Partial days are cut off, so 36 hours returns 1.
      return (int)(this.intervalValue/DAY_FACTOR);
   }

   public void setIntervalSecondBits(long value)
   {
      this.set = this.type.type;
      // Seconds in, stored as milliseconds, e.g. 90 becomes 90000.
      this.intervalValue = value*SECOND_FACTOR;
   }

   public long getIntervalSecondBits() throws DbsException
   {
      if (this.type.type != DbsType.INTERVAL_SECOND) throw new DbsException(EX.VARIANT, 1033, "Data type error.");
      return this.intervalValue/SECOND_FACTOR;
   }

   /**
    * NULL acts as the empty string unless both sides are NULL. The joined text is parsed into
    * result's declared type by setString, so result need not be a char type.
    */
   public static void strConcat(DbsVariant thisObj, DbsVariant other, DbsVariant result) throws DbsException
   {
      if (thisObj.isNull())
      {
         if (other.isNull()) result.setNull();
         else result.setString(other.getString());
      }
      else if (other.isNull()) result.setString(thisObj.getString());
      else
      {
         result.setString(thisObj.getString()+other.getString());
      }
   }

   /**
    * Returns 1 if only thisObj is NULL and -1 if only other is, so NULL sorts after every value;
    * two NULLs are equal.
    */
   public static int compare(DbsVariant thisObj, DbsVariant other) throws DbsException
   {
      if (thisObj.isNull())
      {
         if (other.isNull()) return 0;
         else return 1;
      }
      else if (other.isNull()) return -1;

      // Binary is compared only when both sides are binary. Binary mixed with text falls into the
      // text branch, because BYTESTRING_KIND includes CHAR_KIND.
      int combType = thisObj.type.type|other.type.type;
      // The branch follows the OR of both type codes, the first match in the order datetime, date,
      // time, interval, number, boolean, text, binary; each side is read through the matching
      // getter. So INTEGER 10 against VARCHAR "9" takes the number branch and gives 1, where text
      // order would give -1.
      if ((combType & DbsType.DATETIME) != 0)
      {
         long thisTime = thisObj.getDateTime();
         long otherTime = other.getDateTime();
         return (thisTime == otherTime ? 0 : (thisTime > otherTime ? 1 : -1));
      }
      else if ((combType & DbsType.DATE) != 0)
      {
         long thisTime = thisObj.getDate();
         long otherTime = other.getDate();
         return (thisTime == otherTime ? 0 : (thisTime > otherTime ? 1 : -1));
      }
      else if ((combType & DbsType.TIME) != 0)
      {
         long thisTime = thisObj.getTime();
         long otherTime = other.getTime();
         return (thisTime == otherTime ? 0 : (thisTime > otherTime ? 1 : -1));
      }
      else if ((combType & DbsType.INTERVAL_KIND) != 0)
      {
         boolean secondFlag = ((combType & DbsType.INTERVAL_SECOND) != 0);
         long thisInterval = thisObj.getInterval(secondFlag);
         long otherInterval = other.getInterval(secondFlag);
         return (thisInterval == otherInterval ? 0 : (thisInterval > otherInterval ? 1 : -1));
      }
      else if ((combType & DbsType.NUMBER_KIND) != 0)
      {
         // Within numbers the widest kind present decides: double, then float, then numeric, then
         // integer.
         if ((combType & DbsType.DOUBLE) != 0)
         {
            double thisValue = thisObj.getDouble();
            double otherValue = other.getDouble();
            return (thisValue == otherValue ? 0 : (thisValue > otherValue ? 1 : -1));
         }
         else if ((combType & DbsType.FLOAT) != 0)
         {
            double thisValue = thisObj.getFloat();
            double otherValue = other.getFloat();
            return (thisValue == otherValue ? 0 : (thisValue > otherValue ? 1 : -1));
         }
         else if ((combType & DbsType.NUMERIC) != 0)
         {
            return thisObj.getNumeric().compareTo(other.getNumeric());
         }
         else
         {
            long thisValue = thisObj.getInteger();
            long otherValue = other.getInteger();
            return (thisValue == otherValue ? 0 : (thisValue > otherValue ? 1 : -1));
         }
      }
      else if ((combType & DbsType.BOOLEAN) != 0)
      {
         boolean thisValue = thisObj.getBoolean();
         boolean otherValue = other.getBoolean();
         // false sorts before true.
         return (thisValue == otherValue ? 0 : (thisValue ? 1 : -1));
      }
      else if ((combType & DbsType.CHAR_KIND) != 0)
      {
         String thisStr = thisObj.getString();
         String otherStr = other.getString();
         //fixed-length char values compare as if blank-padded
         if (thisObj.type.type == DbsType.CHAR && thisStr.length() > otherStr.length())
         {
            otherStr += Str.fill(' ', thisStr.length()-otherStr.length());
         }
         if (other.type.type == DbsType.CHAR && otherStr.length() > thisStr.length())
         {
            thisStr += Str.fill(' ', otherStr.length()-thisStr.length());
         }
         // The comparison ignores case, so "abc" equals "ABC"; after padding, CHAR "ab  " equals
         // VARCHAR "ab".
         return thisStr.compareToIgnoreCase(otherStr);
      }
      else if (combType == DbsType.BINARY)
      {
         byte[] thisBytes = thisObj.getBinary();
         byte[] otherBytes = other.getBinary();
         return DArrayFuns.compareBytes(thisBytes, otherBytes);
      }
      // Any type combination that no branch above covers throws 1006.
      throw new DbsException(EX.VARIANT, 1006, "Data processing error.");
   }

   /**
    * Writes the negation of thisObj into other using other's type. Types that cannot be negated
    * are copied unchanged, and NULL stays NULL.
    */
   public static void negate(DbsVariant thisObj, DbsVariant other) throws DbsException
   {
      if (thisObj.isNull()) { other.setNull(); return; }
      // The target's type picks the branch and thisObj is read through the matching getter, so an
      // INTEGER target negates the truncated integer of a float source.
      if (other.type.type == DbsType.INTEGER) { other.setInteger(- thisObj.getInteger()); return; }

      if (other.type.type == DbsType.FLOAT) { other.setFloat(- thisObj.getFloat()); return; }
      if (other.type.type == DbsType.DOUBLE) { other.setDouble(- thisObj.getDouble()); return; }
      // setNumeric checks the negated value against the target's length and scale again.
      if (other.type.type == DbsType.NUMERIC) { other.setNumeric(thisObj.getNumeric().negate()); return; }
      if ((other.type.type & DbsType.INTERVAL_KIND) != 0)
      {
         // The interval flag follows the target's type, so a number source is scaled to days or
         // seconds before it is negated.
         other.setInterval(- thisObj.getInterval(other.type.type==DbsType.INTERVAL_SECOND));
         return;
      }
      other.setValue(thisObj);
   }
}
