package com.syretec.javusql;

import java.sql.SQLException;

/**
 * NotImplementedException signals that a method within the SQL layer has not been implemented yet.
 */
public class NotImplementedException extends SQLException
{	
    /**
     * As an SQLException it passes through JDBC method signatures without wrapping.
     */
    public NotImplementedException()
    {
        super("Feature not implemented");
    }
}
