/*
 * Parses a jdbc:javusql: or jdbc:simplesql: connection URL into a type, a path and a property map
 * with lower-cased keys, and offers typed getters over those properties. The constructor copies
 * the caller's Properties first and parses the URL second, so query parameters override properties
 * of the same name. An optional filter, shared by all instances through a static field, can reject
 * the parsed URL when processURL is called. buildUrl turns the state back into a jdbc:javusql:
 * string.
 */
package com.syretec.javusql;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class DatabaseURL {
  
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_LOCAL = 0;
  public static final int TYPE_NULL = 3;
  
  /**
   * Static, so one filter applies to every instance; addFilter replaces any earlier one.
   */
  static DatabaseURLFilter filter;
  
  static void addFilter (DatabaseURLFilter filter) {
    DatabaseURL.filter = filter;
  }
  
  /**
   * Does nothing when no filter is set. Otherwise each rejection code becomes a DbsException
   * numbered from EX.DATABASE_URL, and any other code returns normally.
   */
  public void processURL () throws DbsException {
    if (filter == null) return;
    int ret = filter.processURL(this);
    if (ret == DatabaseURLFilter.RESULT_WRONG_URL)
      throw new DbsException (EX.DATABASE_URL, 1001, "Wrong database URL.");
    if (ret == DatabaseURLFilter.RESULT_NOT_AUTH_PATH)
      throw new DbsException (EX.DATABASE_URL, 1003, "Database path not authorized.");
    if (ret == DatabaseURLFilter.RESULT_NOT_AUTH_MODE)
      throw new DbsException (EX.DATABASE_URL, 1002, "Database open mode not authorized.");
  }

  int type = TYPE_UNKNOWN;
  String host;
  int port;
  String path;
  String canonicalPath;
  Properties info = new Properties ();

  public int getType () {
    return type;
  }

  public DatabaseURL (String url, Properties info) {
    if (info != null) {
      Enumeration e = info.keys ();
      while (e.hasMoreElements ()) {
        String key = (String) e.nextElement ();
        String value = info.getProperty (key);
        // Keys are lower-cased so that lookups such as getProperty("user") match however the
        // caller cased them; values are kept as given.
        this.info.put (key.toLowerCase(), value);
      }
    }
    if (url != null)
      parseUrl (url);
  }

  private void parseUrl (String url) {
    // Any URL that is not jdbc:javusql: or jdbc:simplesql: leaves the type UNKNOWN and the path
    // null; scheme and subprotocol are compared case-insensitively.
    type = TYPE_UNKNOWN;
    int colix = url.indexOf (':');
    if (colix == -1)
      return;
    String protocol = url.substring (0, colix).toLowerCase();

    if (!protocol.equals("jdbc"))
      return;
    int colix2 = url.indexOf (':', colix + 1);
    if (colix2 == -1)
      return;
    String subProtocol = url.substring (colix + 1, colix2).toLowerCase();
    if (!subProtocol.equals ("simplesql") && !subProtocol.equals ("javusql"))
      return;
    
    String paramSt;
    // parses path and parameters
    url = url.substring (colix2 + 1);
    // An empty remainder, or a path of "null" in any case, gives TYPE_NULL with path left null.
    // For example, jdbc:javusql:/data/db?user=a&fmode=d gives path /data/db with user=a and
    // fmode=d.
    if (url.length () == 0)
      type = TYPE_NULL;
    else 
      type = TYPE_LOCAL;
    colix = 0;
    while (colix < url.length () && url.charAt (colix)!='?')
      colix++;
    paramSt = url.substring (0, colix);
    if (paramSt.equalsIgnoreCase ("null"))
      type = TYPE_NULL;
    else
      path = paramSt;
    if (colix < url.length ())
      url = url.substring (colix + 1);
    else
      url = "";
    // Each pass takes the text before the next '=' as a lower-cased name and the text up to the
    // next '&' as its value; a trailing segment with no '=' is ignored.
    colix = url.indexOf ('=');
    while (colix != -1) {
      String pname = url.substring (0, colix);
      int pcolix = url.indexOf ('&', colix);
      String pval;
      if (pcolix == -1) {
        pval = url.substring (colix + 1);
        url = "";
      }
      else {
        pval = url.substring (colix + 1, pcolix);
        url = url.substring (pcolix + 1);
      }
      info.put (pname.toLowerCase(), pval);
      
      colix = url.indexOf ('=');
    }
  }
  
  /**
   * Properties enumerate in hash order, so the parameter order here need not match the input. The
   * result is null for TYPE_UNKNOWN.
   */
  public String buildUrl () {
    String params = "";
    Enumeration e = info.keys ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      String value = info.getProperty (key);
      if (params.length () == 0)
        params = "?" + key + "=" + value;
      else
        params += "&" + key + "=" + value;
    }
    String url = null;
    if (type == TYPE_LOCAL)
      url = "jdbc:javusql:" + path + params;
    else if (type == TYPE_NULL)
      url = "jdbc:javusql:null" + params;
    return url;
  }

  public String getHost () {
    return host;
  }

  public int getPort () {
    return port;
  }
  
  public String getPath () {
    return path;
  }
  /**
   * Resolved once and cached. An IOException yields null and leaves the cache empty, so the next
   * call tries again.
   */
  public String getCanonicalPath () {
    if (canonicalPath != null)
      return canonicalPath;
    File path = new File (this.path);
    try {
      canonicalPath = path.getCanonicalPath ();
      return canonicalPath;
    } catch (IOException ex) {
      return null;
    }
  }
  public boolean getCleanTemp () {
    // True unless cleantemp is exactly "false", ignoring case.
    return !info.getProperty ("cleantemp", "true").equalsIgnoreCase ("false");
  }
  public String getUser () {
    return info.getProperty ("user");
  }
  public String getSUser () {
    return info.getProperty ("suser");
  }
  public String getPassword (String system) {
    // Falls back to the given system value when no password property is set.
    return info.getProperty ("password", system);
  }
  public String getSPassword () {
    return info.getProperty ("spassword");
  }
  /**
   * A missing or unparsable ltimeout yields 0.
   */
  public int getLTimeout () {
    int ltimeout = 0;
    try {
      ltimeout = Integer.parseInt (info.getProperty ("ltimeout", "0"));
    } catch (NumberFormatException ex) {
    }
    return ltimeout;
  }
  public void setDefaultLTimeout (int seconds) {
    if (info.getProperty ("ltimeout") != null) return;
    info.put ("ltimeout", String.valueOf (seconds));
  }
  /**
   * True when fmode contains a 'd' anywhere, for example "od".
   */
  public boolean getFileModeDelete () {
    return info.getProperty ("fmode", "").toLowerCase().indexOf ('d') != -1;
  }
  public String getFileMode () {
    // Defaults to "o" when fmode is absent.
    return info.getProperty ("fmode", "o").toLowerCase ();
  }
  public String getFUser () {
    return info.getProperty ("fuser");
  }
  public String getSFUser () {
    return info.getProperty ("sfuser");
  }
  public void setFUser (String user) {
    info.put ("fuser", user);
  }
  /**
   * Leaves the properties unchanged when either fuser or sfuser is already set.
   */
  public void setDefaultFUser (String user) {
    if (info.getProperty ("fuser") != null) return;
    if (info.getProperty ("sfuser") != null) return;
    info.put ("fuser", user);
  }
  public boolean isLocal () {
    return type == TYPE_LOCAL;
  }
  /**
   * A case-insensitive prefix test only; nothing after the prefix is checked.
   */
  public static boolean accept (String url) {
    url = url.toLowerCase();
    if (url.startsWith ("jdbc:javusql:") || 
        url.startsWith ("jdbc:simplesql:"))
      return true;
    return false;
  }
  /**
   * A string that already starts with jdbc, in any case, is returned unchanged, even with another
   * subprotocol.
   */
  public static String addPrefix (String path) {
    if (!path.toLowerCase ().startsWith ("jdbc"))
      return "jdbc:javusql:" + path;
    return path;
  }
}
