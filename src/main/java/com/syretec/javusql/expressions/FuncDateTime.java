/*
 * Evaluates now and the functions that take one field from a date-time argument: day, hour,
 * minute, month, second, year, and the time zone hour and minute. prepareType maps each id to a
 * fixed numeric or datetime type. computeValue reads the argument's DateTimeFields once and stores
 * the field that the id selects.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.sql.SqlConst;

import java.util.Date;

public class FuncDateTime extends ExpArgFunction {

    public FuncDateTime(int id, DbsExpression arg1) {
        super(DbsExpression.EXP_FUNC_DATETIME, id, arg1, null, null);
    }

    public DbsType prepareType() throws DbsException { 
        // extract and year give smallint, now gives datetime, second gives double, and every other
        // id gives tinyint.
        return id == SqlConst.IDF_TIME_EXTRACT
            ? DbsType.smallintType 
            : id == SqlConst.IDF_TIME_NOW
            ? DbsType.datetimeType
            : id == SqlConst.IDF_TIME_SECOND
            ? DbsType.doubleType
            : id == SqlConst.IDF_TIME_YEAR
            ? DbsType.smallintType
            : DbsType.tinyintType;
    }
    
    public void computeValue() throws DbsException {
        if (id == SqlConst.IDF_TIME_NOW) { 
            // Epoch milliseconds are shifted by FIRST_MILLISECOND_OF_1970 into the time base that
            // setDateTime takes. now reads no argument, so it returns before arg1 is touched.
            long stamp = new Date().getTime() + DbsVariant.FIRST_MILLISECOND_OF_1970;
            value.setDateTime(stamp);
            return;
        }            
        DbsVariant      v = arg1.getValue();
        // A null argument gives a null result for every field.
        if (v.isNull()) { 
            value.setNull();
            return;
        } 
        DbsVariant.DateTimeFields dt = v.getDateTimeFields();
        // Stays 0 when the id matches none of the branches below, so such an id yields integer 0.
        int value2 = 0;
        if (id == SqlConst.IDF_TIME_DAY){
            value2 = dt.day;
        } else if (id == SqlConst.IDF_TIME_HOUR){
            value2 = dt.hour;
        } else if (id == SqlConst.IDF_TIME_MINUTE){
            value2 = dt.minute;
        } else if (id == SqlConst.IDF_TIME_MONTH){
            value2 = dt.month;
        } else if (id == SqlConst.IDF_TIME_SECOND){
            // Milliseconds become the fraction: 12 s and 345 ms give 12.345.
            value.setDouble((double)dt.second + (double)dt.millisecond/1000) ;
            return; // floating-point value
        } else if (id == SqlConst.IDF_TIME_YEAR){
            value2 = dt.year;
        } else if (id == SqlConst.IDF_TIME_TIMEZONE_HOUR) {
            // Splitting by 60 treats tz as minutes. Integer division and remainder truncate toward
            // zero, so -330 gives hour -5 and minute -30.
            value2 = dt.tz/60;
        } else if (id == SqlConst.IDF_TIME_TIMEZONE_MINUTE) {
            value2 = dt.tz%60;
        }
        value.setInteger(value2);
    }
    
    public String getFuncName() { 
        if (id == SqlConst.IDF_TIME_DAY) { 
            return "day";
        } else if (id == SqlConst.IDF_TIME_EXTRACT) { 
            return "extract";
        } else if (id == SqlConst.IDF_TIME_HOUR) { 
            return "hour";
        } else if (id == SqlConst.IDF_TIME_MINUTE) { 
            return "minute";
        } else if (id == SqlConst.IDF_TIME_MONTH) { 
            return "month";
        } else if (id == SqlConst.IDF_TIME_NOW) { 
            return "now";
        } else if (id == SqlConst.IDF_TIME_SECOND) { 
            return "second";
        } else if (id == SqlConst.IDF_TIME_YEAR) { 
            return "year";
        } else if (id == SqlConst.IDF_TIME_TIMEZONE_HOUR) { 
            return "timezone_hour";
        } else if (id == SqlConst.IDF_TIME_TIMEZONE_MINUTE) { 
            return "timezone_minute";
        } else { 
            return null;
        }
    }
}
