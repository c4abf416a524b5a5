/*
 * Product name and version constants; the two version strings and the major/minor integers all
 * describe release 2.1, so they change together.
 */
package com.syretec.javusql;

/**
 * Current version of the JavuSQL.
 */
public class JavuSqlVersion 
{	
    public static final String productName = "JavuSQL";
    public static final String productVersion = "2.1.0";
    public static final String APP_VERSION = "2.1.0";
    public static final int majorVersion = 2;
    public static final int minorVersion = 1;
}
