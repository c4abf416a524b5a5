/*
 * Carries the settings of a parsed session-control statement and, on execute, sends the session
 * the one call that matches the inherited type code.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DatabaseURL;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsSession;

import java.util.Properties;

public class DbsSCLStatement extends DbsStatement {
	public Properties p;
	/**
	 * all and current are set false in the constructor, and autocommit starts false, so SET
	 * AUTOCOMMIT turns it off unless the parser sets it.
	 */
	public boolean all,current,autocommit=false;
	public int transactionIsolation=0;
	public String alias,	fileName;

	public DbsSCLStatement(){
		p=new Properties();
		all=false;
		current=false;
	}
	/**
	 * A type that matches none of these codes does nothing.
	 */
	public void execute(DbsSession session) throws DbsException {
		if(type==TYPE_CONNECT)connect(session);
		else if(type==TYPE_DISCONNECT)disconnect(session);
		else if(type==TYPE_COMMIT) session.commit();
		else if(type==TYPE_ROLLBACK) session.rollback();
		else if(type==TYPE_SET_AUTOCOMMIT) session.setAutocommit(autocommit);
		else if(type==TYPE_SET_CONNECTION) session.setConnection(alias);
		else if(type==TYPE_SET_TRANSACTION) session.setIsolationLevel(transactionIsolation);
	}
	private void connect(DbsSession session)throws DbsException {
		// Stores the prefixed name back in fileName, so later reads of the field see the prefixed
		// form.
		fileName=DatabaseURL.addPrefix(fileName);
		session.connect(fileName,p,alias);
	}
	private void disconnect(DbsSession session)throws DbsException {
		// Checked in priority order (current, then alias, then all); if none of them is set,
		// nothing is disconnected.
		if(current) 
			session.disconnectCurrent();
		else if(alias!=null)
			session.disconnect(alias);
		else if(all)
			session.disconnectAll();
	}
}
