/*
 * Reads one table as a leaf query. connectTable takes the connection for tbPrefix, sets the locks,
 * opens the table iterator and takes its row. consumeWhere moves into this query the conditions
 * that depend only on it and hands them to the iterator, and reset and next then walk the rows
 * that pass them. connectTable must run before consumeWhere and next, which use ti. Releasing is
 * split: closeConnection frees the schema lock and the iterator, and clearDbLock frees the
 * database lock.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsDataConnection;
import com.syretec.javusql.dbms.DbsSession;
import com.syretec.javusql.dbms.DbsTableIterator;
import com.syretec.javusql.expressions.DbsExpression;
import com.syretec.javusql.expressions.DbsExpressionVector;

import java.util.Vector;

public class DbsTableQuery extends DbsQuery {
	public String tbPrefix,tbName;
	public DbsDataConnection connection;
	public DbsTableIterator ti;

	void connectTable(DbsSession session, DbsDMLStatement s) throws DbsException{
		connection=session.getConnection(tbPrefix);
		connection.setDbSchLocks(s);
		ti=connection.getTableIterator(tbName);
		// On a missing table, both locks are released before the throw, so the failed query holds
		// neither.
		if(ti==null){
			connection.clrSchLock(s);
			connection.clrDbLock();
			throw new DbsException(EX.TABLE_QUERY, 1001,
					"Table "+tbName+" not exists.");
		}
		row=ti.getRow();
	}
	public void closeConnection(DbsDMLStatement s)throws DbsException {
		if(connection!=null)connection.clrSchLock(s);
		if(ti!=null)ti.close();
	}
	public void clearDbLock()throws DbsException {
		if(connection!=null)connection.clrDbLock();
	}
	public void getAll(int what, Vector vRet){
		// 2 = tables, 3 = queries; a table query counts as both
		if(what==2 || what==3)
			vRet.addElement(this);
	}
	public DbsNamespace prepareNamespaces() throws DbsException{
		return DbsNamespace.create(corName, this, true,null,null);
	}
	public void clearNamespaces(){}
	public void prepareSetRefs(DbsNamespaceVector nsv)throws DbsException{
		where.prepareSetRefs(nsv);
	}
	public void prepareAfterRefs()throws DbsException{
		where.prepareAfterRefs();
	}
	public void prepareQuery(DbsDMLStatement s) throws DbsException{
	}
	public void prepareWhere() throws DbsException{	}
	public void consumeWhere(DbsExpressionVector ev) throws DbsException{
		// Removes items from ev while iterating over it; i-- makes the loop check the element that
		// shifted into slot i. E.g. [a,b,c] with a dependent: a moves, i returns to 0, and b is
		// checked next.
		for(int i=0;i<ev.size();i++){
			DbsExpression expr=ev.elementAt(i);
			if(expr.isQueryDependent(this)){
				where.addElement(expr);
				ev.removeElementAt(i);i--;}
		}
		ti.consumeWhere(this, where);
	}
	public void reset() throws DbsException{
		// Setting rownum back to 0 makes the next call to next rewind the iterator.
		rownum=0;
	}
	/**
	 * Only the first call after reset rewinds the iterator; rows that fail where are skipped, so
	 * false means the table is exhausted.
	 */
	public boolean next() throws DbsException{
		rownum++;
		if(rownum==1)ti.reset();
		while(ti.next()){
			if(where.checkWhere())return true;
		}
		return false;
	}			
	public void outer() throws DbsException{
		row.setOuter();
	}
}
