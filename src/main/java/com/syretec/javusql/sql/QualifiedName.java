/*
 * Plain holder pairing a prefix string with a name; no logic.
 */
package com.syretec.javusql.sql;

public class QualifiedName {
	public String prefix;
	public String name;
}
