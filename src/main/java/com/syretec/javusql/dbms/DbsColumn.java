/*
 * Column flags and column metadata. The constraint flags are distinct bits, so a Meta's
 * constraints field can OR them, e.g. C_NOT_NULL|C_PRIMARY_KEY = 6. Both Meta constructors start
 * from C_NONE with autoincrement off. The three-argument constructor also builds the DbsType from
 * a type code and a size.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

public class DbsColumn
{
   public static int C_NONE = 0x0000;
   public static int C_NULL = 0x0001;
   public static int C_NOT_NULL = 0x0002;
   public static int C_PRIMARY_KEY = 0x0004;
   public static int C_UNIQUE = 0x0008;

	public static class Meta
    {
        public String name;
        public DbsType type;
        public DbsVariant def;
        public int constraints;
        public boolean autoincrement;

        public Meta()
        {
            constraints = C_NONE;
            autoincrement = false;
        }        
        
        public Meta(String pname, int dtype, int size)
        {
            name = pname;
            type = new DbsType(dtype, size);
            constraints = C_NONE;
            autoincrement = false;
        }

    }    
}
