/*
 * Ordered list of namespaces used to resolve names, carrying the statement being prepared.
 */
package com.syretec.javusql.query;

import java.util.Vector;

/**
 * vector of namespace pointers
 */
public class DbsNamespaceVector {
	Vector v;
	public DbsDMLStatement ds;

	public DbsNamespaceVector(DbsDMLStatement ds) {
		v = new Vector();
		this.ds = ds;
	}

	/**
	 * Makes a shallow copy, so inserting into the copy leaves the original list unchanged while
	 * the namespaces and the statement stay shared.
	 */
	public DbsNamespaceVector(DbsNamespaceVector nv) {
		v = (Vector) nv.v.clone();
		ds = nv.ds;
	}

	public void insertElementAt(DbsNamespace ns, int index) {
		v.insertElementAt(ns, index);
	}

	public int size() {
		return v.size();
	}

	public DbsNamespace elementAt(int i) {
		return (DbsNamespace) v.elementAt(i);
	}

}
