/*
 * JDBC entry point that registers itself with DriverManager when the class loads and passes
 * accepted URLs to a connection class chosen at construction. The constructor infers a JDBC level
 * from the java.version property. It then loads the jdbc40 connection class when that level is 40,
 * and otherwise, or when that class is absent, the jdbc30 one.
 */
package com.syretec.javusql;

import com.syretec.javusql.driver.AbstractConnection30;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <P>SimpleSQL jdbc driver</P>
 *
 */
public class Driver implements java.sql.Driver {

	private final Class connectionClass;
  
  /**
   * Static and rewritten by every Driver construction; it stays 10 when the java.version property
   * cannot be read.
   */
  public static int JDBC_VERSION;

	public Driver () {
		connectionClass = getConnectionClass ();
	}
	
	private static Class getConnectionClass () {
    // retrieve version
    try {
      JDBC_VERSION = 10;
      String version = System.getProperty ("java.version", "0");
      // This is a plain string comparison: "1.8" and "17" both compare at or above "1.6" and give
      // 40.
      if (version.compareTo ("1.6") >= 0)
        JDBC_VERSION = 40; 
      else if (version.compareTo ("1.4") >= 0)
        JDBC_VERSION = 30; 
      else if (version.compareTo ("1.2") >= 0)
        JDBC_VERSION = 20; 
    }
    catch (SecurityException ex){
    }
    
    Class connectionClass = null;
    String driverPackage = "com.syretec.javusql.driver.";
    if (connectionClass == null && JDBC_VERSION == 40)
      try {
        connectionClass = Class.forName (driverPackage + "jdbc40.Connection40");
      }
      catch (ClassNotFoundException ex) {
      }
    if (connectionClass == null)
      try {
        connectionClass = Class.forName (driverPackage + "jdbc30.Connection30");
      }
      catch (ClassNotFoundException ex) {
      }
		return connectionClass;
	}

	public int getMajorVersion () {
		return JavuSqlVersion.majorVersion;
	}

	public int getMinorVersion () {
		return JavuSqlVersion.minorVersion;
	}

	public Connection connect (String url, Properties info) throws SQLException {
		// Returning null rather than throwing lets DriverManager try its other registered drivers
		// for the URL.
		if (!acceptsURL (url))
			return null;
		
    AbstractConnection30 ret = null;
    try {
      // Creates a new connection object on each call; if instantiation fails, ret stays null and
      // the SQLException below is thrown.
      ret = (AbstractConnection30) connectionClass.newInstance ();
    } catch (InstantiationException ex) {
    } catch (IllegalAccessException ex) {
    }
    if (ret == null) 
      throw new SQLException ("No javusql driver found for JDBC" + JDBC_VERSION);
		ret.connect (url, info);
		return (Connection) ret;
	}

	public boolean acceptsURL (String url) {
    return DatabaseURL.accept (url);
	}

	public DriverPropertyInfo[] getPropertyInfo (String url, Properties info) {
    return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant () {
		return false;
	}

	public Logger getParentLogger () throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException ();
	}

	static {
		try {
			// Runs once when the class is loaded, so loading the class by name is enough to make
			// it available through DriverManager.
			DriverManager.registerDriver (new Driver ());
		} catch (SQLException ex1) {
      System.out.println (ex1);
		}
	}
}
