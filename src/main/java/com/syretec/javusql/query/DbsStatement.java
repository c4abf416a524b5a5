/*
 * Abstract base for all executable statements; subclasses set type to one of these codes and carry
 * out the work in execute.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsSession;

public abstract class DbsStatement {

	/**
	 * Family bases are 0x1000 (query), 0x10000 (DML), 0x20000 (DDL) and 0x40000 (SCL); members are
	 * made by adding a small offset to the base.
	 */
	public static final int	TYPE_QUERY=0x1000;
	public static final int	TYPE_DML=0x10000;
	/**
	 * 0x10000+0x1000+0x10 = 0x11010, so SELECT carries both the DML and the query base; DELETE is
	 * 0x10110 and UPDATE is 0x10210.
	 */
	public static final int TYPE_SELECT=TYPE_DML+TYPE_QUERY+0x10;
	public static final int TYPE_DELETE=TYPE_DML+0x110;
	public static final int TYPE_UPDATE=TYPE_DML+0x210;
	public static final int TYPE_INSERT=TYPE_DML+0x400;
	public static final int TYPE_DDL=0x20000;
	public static final int TYPE_CREATE_TABLE=TYPE_DDL+0x1;
	public static final int TYPE_DROP_TABLE=TYPE_DDL+0x2;
	public static final int TYPE_ALTER_TABLE=TYPE_DDL+0x4;
	/**
	 * ALTER TABLE sub-codes are plain sequence numbers, and 0x5 overlaps the bits of 0x1 and 0x4,
	 * so DDL codes must be compared with ==, not bit-masked.
	 */
	public static final int TYPE_AT_ADD_COLUMN=TYPE_DDL+0x5; 
	public static final int TYPE_AT_DROP_COLUMN=TYPE_DDL+0x6; 
	public static final int TYPE_AT_ADD_CONSTRAINT=TYPE_DDL+0x7; 
	public static final int TYPE_AT_DROP_CONSTRAINT=TYPE_DDL+0x8; 
	public static final int TYPE_SCL=0x40000;
	public static final int TYPE_CONNECT=TYPE_SCL+0x1;
	public static final int TYPE_DISCONNECT=TYPE_SCL+0x2;
	public static final int TYPE_COMMIT=TYPE_SCL+0x3;
	public static final int TYPE_ROLLBACK=TYPE_SCL+0x4;
	public static final int TYPE_SET_AUTOCOMMIT=TYPE_SCL+0x5;
	public static final int TYPE_SET_CONNECTION=TYPE_SCL+0x6;
	public static final int TYPE_SET_TRANSACTION=TYPE_SCL+0x7;
	public static final int TYPE_SDTP=0x100001;
	public static final int TYPE_CREATE_USER=0x200001;
	public static final int TYPE_ALTER_USER=0x200002;
	public static final int TYPE_DROP_USER=0x200003;
	public static final int TYPE_GRANT=0x200004;
	public static final int TYPE_REVOKE=0x200005;

	/**
	 * Starts at 0, which equals none of the constants above until a subclass assigns it.
	 */
	public int type;
	public long rowsAffected;

	public DbsStatement(){
		type=0;
		rowsAffected=0;
	}
	public abstract void execute(DbsSession session)throws DbsException;	
}
