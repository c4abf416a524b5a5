/*
 * Holds an ordered list of queries and passes each preparation step on to every element, in list
 * order. getAllQueries and getAllTables have each element append its matching queries, through
 * getAll, into a new vector. Running the queries through reset and next works only when exactly
 * one query is left: with more than one, both calls throw, and with none, reset does nothing and
 * next returns false.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.expressions.DbsExpressionVector;

import java.util.Vector;

public class DbsQueryVector {
	/**
	 * A raw Vector; elementAt casts every element to DbsQuery, so only queries may be stored here.
	 */
	Vector v = new Vector();
	
	/**
	 * Package-private, so only classes in this package create these vectors.
	 */
	DbsQueryVector() {
	}
	public int size(){
		return v.size();
	}
	public DbsQuery elementAt(int i){
		return (DbsQuery)v.elementAt(i);
	}
	public void addElement(DbsQuery q){
		v.addElement(q);
	}
	public DbsQuery firstElement(){
		return  (DbsQuery)v.firstElement();
	}
	public void removeElementAt(int i){
		v.removeElementAt(i);
	}
	public void removeAllElements(){
		v.removeAllElements();
	}
	/**
	 * Appends the other vector's element references, so both vectors then hold the same query
	 * objects.
	 */
	public void addAll(DbsQueryVector qv){
		v.addAll(qv.v);
	}
	/**
	 * Each element decides for itself whether, and which, queries it adds to vRet for the given
	 * kind.
	 */
	public void getAll(int what, Vector vRet){
		for(int i=0;i<v.size();i++)
			elementAt(i).getAll(what,vRet);
	}
	public DbsQueryVector getAllQueries(){
		DbsQueryVector qvRet=new DbsQueryVector();
		getAll(DbsQuery.ALL_QUERIES, qvRet.v);
		return qvRet;
	}
	public DbsQueryVector getAllTables(){
		DbsQueryVector qvRet=new DbsQueryVector();
		getAll(DbsQuery.ALL_TABLES, qvRet.v);
		return qvRet;
	}
	public void prepareNamespaces()throws DbsException{
		for(int i=0;i<v.size();i++)
			elementAt(i).prepareNamespaces();
	}
	public void clearNamespaces(){
		for(int i=0;i<v.size();i++)
			elementAt(i).clearNamespaces();
	}
	public void prepareSetRefs(DbsNamespaceVector nsv)throws DbsException{
		for(int i=0;i<v.size();i++)
			elementAt(i).prepareSetRefs(nsv);
	}
	public void prepareAfterRefs()throws DbsException{
		for(int i=0;i<v.size();i++)
			elementAt(i).prepareAfterRefs();
	}
	public void prepareQuery(DbsDMLStatement s) throws DbsException{
		for(int i=0;i<v.size();i++)
			elementAt(i).prepareQuery(s);
	}	
	void prepareWhere()throws DbsException{
		for(int i=0;i<v.size();i++)
			((DbsQuery)v.elementAt(i)).prepareWhere();
	}
	public void consumeWhere(DbsExpressionVector ev) throws DbsException{
		for(int i=0;i<v.size();i++)
			((DbsQuery)v.elementAt(i)).consumeWhere(ev);
	}
	/**
	 * More than one element means the queries were never reduced to a single query to execute.
	 */
	public void reset() throws DbsException{
		if(v.size()==1)
			elementAt(0).reset();
		if(v.size()>1)
			throw new DbsException(EX.QUERY_VECTOR, 1001,
					"Query not correctly prepared");
	}
	/**
	 * With exactly one element, it yields that query's rows; with none, it yields no rows.
	 */
	public boolean next() throws DbsException{
		if(v.size()==1)
			return elementAt(0).next();
		if(v.size()>1)
			throw new DbsException(EX.QUERY_VECTOR, 1002,
					"Query not correctly prepared");
		return false;
	}
}
