/*
 * Abstract per-session data connection, created by the static connect, which parses the URL and
 * picks an implementation by URL type. A non-server session with a local URL gets a DbsLocalDC, a
 * null-type URL yields null, and every other case throws. Subclasses supply DDL, table iteration,
 * transactions, locking, sequences and privilege checks.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DatabaseURL;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsDMLStatement;

import java.util.Properties;

public abstract class DbsDataConnection {
	
	public int type = -1;
	public String alias;
	/**
	 * Package-private and assigned in setSession.
	 */
	DbsSession session;
	
	public static DbsDataConnection connect(String url, Properties param, 
			String aliasName, DbsSession sess) throws DbsException	{
		DbsDataConnection dc = null;
		
		DatabaseURL dburl = new DatabaseURL(url, param);
		dburl.processURL();
		int type = dburl.getType();
		
		// Server sessions are rejected for every URL type, with code 1004 rather than 1003.
		if (! sess.isServerSession) {
			// URL type TYPE_NULL gives no connection, and the caller must expect null.
			if (type == DatabaseURL.TYPE_NULL) {
				return null;
			}
			// TYPE_LOCAL is the only type that gives a local connection; every other type is rejected.
			if (type == DatabaseURL.TYPE_LOCAL) {
				dc = new DbsLocalDC();
			}
			else {
				throw new DbsException(EX.DATACONNECTION, 1003, "Wrong url.");
			}
		} else {
			throw new DbsException(EX.DATACONNECTION, 1004, "Wrong url.");
		}
		
		// Alias and session are stored before connect(dburl) runs, so they are already in place
		// during connecting.
		dc.setSession(aliasName, sess);
		dc.connect(dburl);
		return dc;
	}
	
	public void setSession(String aliasName, DbsSession sess) {
		alias = aliasName;
		session = sess;
	}
	
	abstract void connect(DatabaseURL dburl) throws DbsException;
	abstract void close() throws DbsException;

	public abstract void executeDDL(String ddlStatement) throws DbsException;
	public abstract DbsTableIterator getTableIterator(String tableName) throws DbsException;

	public abstract void commit() throws DbsException;
	
	public abstract void autocommitDML() throws DbsException;
	public abstract void rollback() throws DbsException;
	public abstract void setAutocommit(boolean b) throws DbsException;
	public abstract void setIsolationLevel(int level) throws DbsException;
	
    public abstract void setDbSchLocks(DbsDMLStatement dml) throws DbsException;
    public abstract void clrDbLock() throws DbsException;
    public abstract void clrSchLock(DbsDMLStatement dml) throws DbsException;
    
    public abstract long sequence(int opCode, String seqName, 
			long startValue, long increment) throws DbsException;

	public abstract void checkPrivileges(int priv, String tableName) throws DbsException;
}
