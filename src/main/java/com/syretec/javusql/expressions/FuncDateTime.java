package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

import java.util.Date;

/**
 * Date and time field extraction plus now; every field except second returns an integer.
 */
public class FuncDateTime extends ExpArgFunction {

    public FuncDateTime(int id, DbsExpression arg1) {
        super(260, id, arg1, null, null);
    }

    public DbsType prepareType() throws DbsException { 
        return id == 30090
            ? DbsType.smallintType 
            : id == 30100
            ? DbsType.datetimeType
            : id == 30050
            ? DbsType.doubleType
            : id == 30060
            ? DbsType.smallintType
            : DbsType.tinyintType;
    }
    
    public void computeValue() throws DbsException {
        if (id == 30100) { 
            // The wall-clock time is shifted by FIRST_MILLISECOND_OF_1970 to the epoch that
            // setDateTime expects.
            long stamp = new Date().getTime() + DbsVariant.FIRST_MILLISECOND_OF_1970;
            value.setDateTime(stamp);
            return;
        }            
        DbsVariant      v = arg1.getValue();
        if (v.isNull()) { 
            value.setNull();
            return;
        } 
        DbsVariant.DateTimeFields dt = v.getDateTimeFields();
        int value2 = 0;
        if (id == 30010){
            value2 = dt.day;
        } else if (id == 30020){
            value2 = dt.hour;
        } else if (id == 30030){
            value2 = dt.minute;
        } else if (id == 30040){
            value2 = dt.month;
        } else if (id == 30050){
            // Seconds keep the millisecond part, e.g. 12 s and 345 ms give 12.345.
            value.setDouble((double)dt.second + (double)dt.millisecond/1000) ;
            return; // floating-point value
        } else if (id == 30060){
            value2 = dt.year;
        } else if (id == 30070) {
            // tz is in minutes; integer division and remainder split it, e.g. 330 gives hour 5,
            // minute 30; a negative offset yields both parts negative.
            value2 = dt.tz/60;
        } else if (id == 30080) {
            value2 = dt.tz%60;
        }
        value.setInteger(value2);
    }
    
    public String getFuncName() { 
        if (id == 30010) { 
            return "day";
        } else if (id == 30090) { 
            return "extract";
        } else if (id == 30020) { 
            return "hour";
        } else if (id == 30030) { 
            return "minute";
        } else if (id == 30040) { 
            return "month";
        } else if (id == 30100) { 
            return "now";
        } else if (id == 30050) { 
            return "second";
        } else if (id == 30060) { 
            return "year";
        } else if (id == 30070) { 
            return "timezone_hour";
        } else if (id == 30080) { 
            return "timezone_minute";
        } else { 
            return null;
        }
    }
}
