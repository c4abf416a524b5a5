/*
 * Supplies the current date, time or timestamp for the function chosen by id. prepareType picks
 * the result type from id, computeValue reads the system clock on each evaluation and stores it
 * through the setter matching that type, and getQueryString renders the function back as its SQL
 * keyword.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.sql.SqlConst;

import java.util.Date;
import java.util.TimeZone;

/**
 *current_date|current_time|current_timestamp
 * */
public class FuncTimeCols extends ExpValueExpression
{

    public FuncTimeCols( int id )
    {
        super( DbsExpression.EXP_TIMECOLS, id );
    }

    public void computeValue() throws DbsException
    {
        long miliseconds = ( new Date() ).getTime();
        //shift to local time unless the type is DATETIME
        if ( value.type.type != DbsType.DATETIME )
        {
            // The offset is taken at the current instant, so any daylight-saving shift in force
            // now is included.
            TimeZone zone = TimeZone.getDefault();
            miliseconds += zone.getOffset( miliseconds );
        }

        // The millisecond count is rebased by DbsVariant's constant before it reaches the setter
        // chosen below.
        miliseconds += DbsVariant.FIRST_MILLISECOND_OF_1970;

        if ( value.type.type == DbsType.DATE )
            value.setDate( miliseconds );
        else if ( value.type.type == DbsType.TIME )
            value.setTime( miliseconds );
        else
            value.setDateTime( miliseconds );
    }

    public DbsType prepareType() throws DbsException
    {
        DbsType result;
        // Any id other than current_date and current_time, current_timestamp included, gets the
        // datetime type.
        if ( id == SqlConst.IDF_CURRENT_DATE )
            result = DbsType.dateType;
        else if ( id == SqlConst.IDF_CURRENT_TIME )
            result = DbsType.timeType;
        else
            result = DbsType.datetimeType;
        return result;
    }

    public String getTmpName()
    {
        String result = null;
        // An unknown id yields a null name.
        if ( id == SqlConst.IDF_CURRENT_DATE )
            result = "current_date";
        else if ( id == SqlConst.IDF_CURRENT_TIME )
            result = "current_time";
        else if ( id == SqlConst.IDF_CURRENT_TIMESTAMP )
            result = "current_timestamp";
        return result;
    }

    public String getQueryString( DbsQuery query ) throws DbsException
    {
        return getTmpName();
    }
}
