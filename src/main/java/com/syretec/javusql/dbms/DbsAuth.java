/*
 * Table-level user and privilege checks, stored in two ordinary tables of the same database.
 * dbs_users holds MD5 hashes of user names and passwords. dbs_privileges holds one row per
 * grantee, table and privilege name. createUser, alterUser and dropUser change these tables by
 * running SQL text on the statement's session. checkAuth must run whenever either table appears or
 * disappears, because it sets the table references and prepared fast queries that hasAuth,
 * authUser, isUser and getPrivileges read. grant and revoke first use the caller's Connection to
 * check for the admin option, then insert or delete privilege rows. Connection caches the
 * privilege masks merged for one logged-in user.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.Str;
import com.syretec.javusql.query.DbsASLStatement;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javux.util.SortMap;
import com.syretec.javux.util.code.Md5;

/**
 * Authentication system. The access is authorized on table level. The privileges are:
 * select, insert, update, delete, all. Privileges may be assigned to user or to all users.
 */
public class DbsAuth
{
    /**
     * Bit flags that are ORed into Privilege masks, e.g. select|update = 5; 255 covers every bit,
     * so an op of 255 passes a (mask & op) == op test only when an 'all privileges' row was read.
     */
    public static int PRIV_SELECT = 1;
    public static int PRIV_INSERT = 2;
    public static int PRIV_UPDATE = 4;
    public static int PRIV_DELETE = 8;
    public static int PRIV_ALL_PRIVILEGES = 255;
    
    private DbsDatabase database;
    /**
     * userTable is set or cleared only by checkAuth; while it is null, hasAuth reports that no
     * authentication system exists.
     */
    DbsTable userTable;
    DbsTable privTable;
    /**
     * userFQ uses dbs_users' primary index with one parameter, the user hash; its rows are
     * user_hash, pass_hash, user_name.
     */
    DbsFastQuery userFQ;
    /**
     * privFQ uses dbs_privileges' primary index with two parameters, grantee hash and table name;
     * column 2 of its rows is privilege_type and column 3 is is_grantable.
     */
    DbsFastQuery privFQ;
    
    private DbsDatabase database() { return database; }
    
    public DbsAuth(DbsDatabase db)
    {
        database = db;
    }
    
    /**
     * Create missing tables (dbs_users, dbs_privileges), create user.
     */
    public synchronized void createUser(DbsASLStatement stat) throws DbsException
    {
        // The first user created also creates both tables and receives 'all privileges' with grant
        // option on the pseudo-table 'dbs', which stands for database-wide rights; the current
        // connection then switches to that user's identity.
        if (!hasAuth())
        {
            stat.session.execute("create table dbs_privileges ("
                + "grantee_hash char(32) not null,"
                + "table_name varchar(1024) not null,"
                + "privilege_type varchar(40) not null,"
                + "is_grantable boolean not null,"
                + "grantee varchar(1024),"       //  For user name identification purpose only.
                + "primary key(grantee_hash, table_name, privilege_type, is_grantable))");
            
            String st = "insert into dbs_privileges values('"
                + stat.userName.getHashId() + "','dbs', 'all privileges', true, "
                + literal(stat.userName.id) + ")";
            stat.session.execute(st);

            stat.session.execute("create table dbs_users ("
                + "user_hash char(32) not null,"
                + "pass_hash char(32) not null,"
                + "user_name varchar(1024),"      //  For user name identification purpose only.
                + "primary key(user_hash, pass_hash))");

            stat.ldc.auth = new Connection(stat.userName);
        }
            
        // Duplicates are detected by user hash alone, so a second createUser for the same name
        // fails even when the password differs.
        if (checkUserExists(stat))
            throw new DbsException(EX.AUTH, 1001, "User already exists.");

        // Only hashes are used as keys; user_name keeps the plain name purely so a reader can
        // identify the row.
        String st = "insert into dbs_users values('"
            + stat.userName.getHashId() + "','"
            + stat.password.getHashId() + "',"
            + literal(stat.userName.id) + ")";
        stat.session.execute(st);
    }

    private static String literal(String s)
    {
        // Doubles embedded quotes, so O'Neil becomes 'O''Neil'; a null name becomes the unquoted
        // SQL null.
        return s == null ? "null" : ("'" + Str.replace(s, "'", "''") + "'");
    }
    
    public synchronized void alterUser(DbsASLStatement stat) throws DbsException
    {
        if (!hasAuth())
            throw new DbsException(EX.AUTH, 1002, "No authentication system.");
        if (!checkUserExists(stat))
            throw new DbsException(EX.AUTH, 1003, "User not exists.");

        String st = "update dbs_users set pass_hash='" + stat.password.getHashId() + "'"
            + " where user_hash='" + stat.userName.getHashId() + "'";
        stat.session.execute(st);    
    }
    
    /**
     * Drop user and privileges.
     */
    public synchronized void dropUser(DbsASLStatement stat) throws DbsException
    {
        if (!hasAuth())
            throw new DbsException(EX.ASL_STATEMENT, 1004, "No authentication system.");

        // No existence check is made here; a hash that matches no rows deletes nothing, and the
        // user's privilege rows are removed as well.
        String st = "delete from dbs_users where user_hash='" + stat.userName.getHashId() + "'";
        stat.session.execute(st);
        
        st = "delete from dbs_privileges where grantee_hash='" + stat.userName.getHashId() + "'";
        stat.session.execute(st);
    }
    
    private boolean checkUserExists(DbsASLStatement stat) throws DbsException
    {
        String st = "select count(*) from dbs_users where user_hash='"
            + stat.userName.getHashId() + "'";
        // count(*) yields exactly one row, so a single next() positions it; the statement is
        // closed before returning.
        DbsDMLStatement statement = stat.session.executeQuery(st);
        statement.next();
        boolean res = (statement.resultRow.colValues[0].getInteger() > 0);
        statement.close();
        return res;
    }
    
    public boolean hasAuth()
    {
        return userTable != null;
    }
    
    /**
     * Check if the given table is the user or privilege table and refresh the references to it.
     */
    public void checkAuth(String table) throws DbsException
    {
        boolean user;
        
        // The assignment inside the test records whether the name is dbs_users; names are compared
        // case-insensitively, and every other table returns at once.
        if (!(user = table.equalsIgnoreCase("dbs_users")) && !table.equalsIgnoreCase("dbs_privileges"))
            return;
        
        DbsTable tbl = (DbsTable)database().tables.get(table);
        if (tbl == null)
        {
            if (user)
            {
                userTable = null;
                userFQ = null;
            }
            else
            {
                privTable = null;
                privFQ = null;
            }
        }
        else
        {
            if (user)
            {
                userTable = tbl;
                // Rebuilding the fast queries here keeps them bound to the table object currently
                // registered in database().tables.
                userFQ = DbsFastQuery.query(userTable, userTable.primaryIndex, 0);
            }
            else
            {
                privTable = tbl;
                privFQ = DbsFastQuery.query(privTable, privTable.primaryIndex, 0, 1);
            }
        }
    }
    
    /**
     * Check if user/password set is correct.
     * 
     * @return <code>true</code> if supplied user/password set is correct or <code>false</code> if a password is not correct.
     */
    public synchronized boolean authUser(Identifier user, Identifier passwd) throws DbsException
    {
        userFQ.params[0].setString(user.getHashId());
        DbsRow row = userFQ.reset();
        // Only the first row found for the user hash is compared; the password hashes are compared
        // ignoring case, and the method returns false for an unknown user or a wrong password.
        if (userFQ.ti.next() && row.colValues[1].getString().equalsIgnoreCase(passwd.getHashId()))
            return true;
        else
            return false;
    }
    
    public synchronized boolean isUser(Identifier user) throws DbsException
    {
        userFQ.params[0].setString(user.getHashId());
        userFQ.reset();
        if (userFQ.ti.next())
            return true;
        else
            return false;
    }
    
    /**
     * Read privileges of the user.
     */
    public synchronized Privilege getPrivileges(Identifier user, String table) throws DbsException
    {
        Privilege res = new Privilege();
        
        // A null or public identifier reads the 'public' rows, and a null table reads the
        // database-wide 'dbs' rows.
        privFQ.params[0].setString((user == null) || user.pub ? "public" : user.getHashId());
        privFQ.params[1].setString(table != null ? table : "dbs");
        DbsRow row = privFQ.reset();
        // The masks are ORed across rows and unknown privilege names are skipped; e.g. select (not
        // grantable) plus update (grantable) gives privilege 5 and adminOption 4.
        while (privFQ.ti.next())
        {
            String p = row.colValues[2].getString();
            boolean ao = row.colValues[3].getBoolean();

            int op;
            if (p.equalsIgnoreCase("select"))
                op = PRIV_SELECT;
            else if (p.equalsIgnoreCase("insert"))
                op = PRIV_INSERT;
            else if (p.equalsIgnoreCase("update"))
                op = PRIV_UPDATE;
            else if (p.equalsIgnoreCase("delete"))
                op = PRIV_DELETE;
            else if (p.equalsIgnoreCase("all privileges"))
                op = PRIV_ALL_PRIVILEGES;
            else
                continue;
            
            res.privilege |= op;
            if (ao)
                res.adminOption |= op;
        }
        
        return res;
    }
    
    public synchronized void grant(DbsASLStatement stat) throws DbsException
    {
        // The caller must hold every requested privilege with admin option, either on this table
        // or database-wide, before any grantee is processed.
        stat.ldc.auth.checkPriv(stat.tableName, stat.session, database(), stat.priv, true);

        for(int i = 0; i < stat.grantee.size(); i++)
        {
            Identifier user = (Identifier)stat.grantee.elementAt(i);
            grantToUser(stat, user);
        }
    }

    private void grantToUser(DbsASLStatement stat, Identifier user) throws DbsException
    {
        // The PUBLIC pseudo-user needs no dbs_users row.
        if (!user.pub && !isUser(user))
            throw new DbsException(EX.AUTH, 1004, "User not exists.");
        
        //  Same privilege?
        Privilege priv = getPrivileges(user, stat.tableName);
        if (priv.privilege == stat.priv)
            return;

        //  Only add new privileges
        int reqPriv = stat.priv == PRIV_ALL_PRIVILEGES ? PRIV_ALL_PRIVILEGES : (stat.priv & ~priv.privilege);
        if (reqPriv == 0)
            return;
        
        //  Add new privileges
        DbsRow row = privFQ.ti.getRow();
        row.colValues[0].setString(user.pub ? "public" : user.getHashId());
        row.colValues[1].setString(stat.tableName == null ? "dbs" : stat.tableName);
        row.colValues[3].setBoolean(stat.withGrantOption);
        row.colValues[4].setString(user.id);
        
        if (reqPriv == PRIV_ALL_PRIVILEGES)
        {
            row.colValues[2].setString("all privileges");
            privFQ.ti.insert(null);
            // After an 'all privileges' row is written, reqPriv is cleared so that no separate
            // rows are added for the individual bits.
            reqPriv = 0;
        }

        if ((reqPriv & PRIV_SELECT) != 0)
        {
            row.colValues[2].setString("select");
            privFQ.ti.insert(null);
        }

        if ((reqPriv & PRIV_INSERT) != 0)
        {
            row.colValues[2].setString("insert");
            privFQ.ti.insert(null);
        }

        if ((reqPriv & PRIV_UPDATE) != 0)
        {
            row.colValues[2].setString("update");
            privFQ.ti.insert(null);
        }
        
        if ((reqPriv & PRIV_DELETE) != 0)
        {
            row.colValues[2].setString("delete");
            privFQ.ti.insert(null);
        }
    }

    public synchronized void revoke(DbsASLStatement stat) throws DbsException
    {
        // Revoking needs the same admin-option check as granting.
        stat.ldc.auth.checkPriv(stat.tableName, stat.session, database(), stat.priv, true);

        for(int i = 0; i < stat.grantee.size(); i++)
        {
            Identifier user = (Identifier)stat.grantee.elementAt(i);
            revokeFromUser(stat, user);
        }
    }
    
    private void revokeFromUser(DbsASLStatement stat, Identifier user) throws DbsException
    {
        privFQ.params[0].setString(user.pub ? "public" : user.getHashId());
        privFQ.params[1].setString(stat.tableName != null ? stat.tableName : "dbs");
        DbsRow row = privFQ.reset();
        
        // Matching rows are deleted while the scan is in progress; an 'all privileges' row is
        // removed only when ALL is revoked, so revoking select alone leaves it in place.
        while(privFQ.ti.next())
        {
            String p = row.colValues[2].getString();
            if (p.equalsIgnoreCase("select") && ((stat.priv & PRIV_SELECT) != 0) ||
                    p.equalsIgnoreCase("insert") && ((stat.priv & PRIV_INSERT) != 0) ||
                    p.equalsIgnoreCase("update") && ((stat.priv & PRIV_UPDATE) != 0) ||
                    p.equalsIgnoreCase("delete") && ((stat.priv & PRIV_DELETE) != 0) ||
                    p.equalsIgnoreCase("all privileges") && (stat.priv == PRIV_ALL_PRIVILEGES))
                privFQ.ti.deleteCurrent();
        }
    }
    
    /**
     * Returns the name of the lowest set bit, or 'all privileges' for 255; the name is used only
     * in checkPriv's error message.
     */
    private static String privName(int priv)
    {
        if (priv == PRIV_ALL_PRIVILEGES)
            return "all privileges";
        if ((priv & PRIV_SELECT) != 0)
            return "select";
        if ((priv & PRIV_INSERT) != 0)
            return "insert";
        if ((priv & PRIV_UPDATE) != 0)
            return "update";
        if ((priv & PRIV_DELETE) != 0)
            return "delete";
        return null;
    }
    
    /**
     * Names the user whose hash the privilege and user tables are keyed on; pub marks the PUBLIC
     * grantee.
     */
    public static class Identifier
    {
        public String id;
        public String hashId;
        public boolean pub = false;
        
        public String getHashId()
        {
            // The hash is computed once and cached; a null id yields null and caches nothing.
            if (hashId == null)
            {
                if (id == null)
                    return null;
                hashId = Md5.transform(id);
            }
            return hashId;
        }
    }
    
    /**
     * Accumulated privilege and admin-option bitmasks.
     */
    public static class Privilege
    {
        public int privilege;
        public int adminOption = 0;
        
        public Privilege()
        {
            privilege = 0;
        }
        
        public Privilege add(Privilege b)
        {
            // add returns a new object and leaves both operands unchanged, which lets checkPriv
            // compare the merged result with the cached value.
            Privilege res = new Privilege();
            res.privilege = this.privilege | b.privilege;
            res.adminOption = this.adminOption | b.adminOption;
            return res;
        }
        
        public boolean isEqual(Privilege b)
        {
            return (this.privilege == b.privilege) && (this.adminOption == b.adminOption);
        }
    }
    
    /**
     * Connection to the database.
     */
    public static class Connection
    {
        public Identifier user;
        /**
         * priv caches each table's merged mask under its table name, and general caches the
         * database-wide mask; both are only ever widened by OR.
         */
        SortMap priv;
        Privilege general;

        public Connection(Identifier user)
        {
            this.user = user;
            priv = new SortMap();
            general = new Privilege();
        }
        
        
        /**
         * Check if user has enough privileges on the table.
         */
        public void checkPriv(String table, DbsSession session, DbsDatabase db, int op, boolean ao) throws DbsException
        {
            // When ao is true the admin-option bits are tested instead of the privilege bits; a
            // cached general grant answers without any lookup.
            if (ao)
            {
                if ((general.adminOption & op) == op)
                    return;
            }
            else if ((general.privilege & op) == op)
                return;
            
            if (table != null)
            {
                Privilege t = (Privilege)priv.get(table);
                if (t == null)
                    t = new Privilege();
                if ((ao && ((t.adminOption & op) == op)) ||
                        (!ao && ((t.privilege & op) == op)))
                    return;

                // The cache merges the user's rows and the public rows for the table and is
                // updated only when the result differs.
                Privilege tp = t.add(db.auth.getPrivileges(user, table));
                tp = tp.add(db.auth.getPrivileges(null, table));
                if (!tp.isEqual(t))
                    priv.set(table, tp);
                t = tp;
                
                if ((ao && ((t.adminOption & op) == op)) ||
                        (!ao && ((t.privilege & op) == op)))
                    return;
            }

            // If the table check fails, the database-wide rights of the user and of public are
            // reloaded and merged before the final test.
            general = general.add(db.auth.getPrivileges(user, null));
            general = general.add(db.auth.getPrivileges(null, null));
            if ((ao && ((general.adminOption & op) == op)) ||
                (!ao && ((general.privilege & op) == op)))
                return;

            // For example: "Not enough privileges. Required: INSERT WITH ADMIN OPTION on table:
            // t".
            throw new DbsException(EX.AUTH, 1002, "Not enough privileges. Required: "
                + privName(op).toUpperCase() + (ao ? " WITH ADMIN OPTION" : "")
                + (table == null ? "" : (" on table: " + table)));
        }    
    }
}
