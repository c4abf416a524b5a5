/*
 * Holds one client's open data connections, tracked both in opening order and by optional alias,
 * with one of them marked current. connect and setConnection move the current pointer, and
 * disconnecting the current one falls back to the earliest remaining connection. SQL text is
 * parsed and run against this session, and commit, rollback, autocommit and isolation changes are
 * applied to every open connection in opening order.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.query.DbsStatement;
import com.syretec.javusql.sql.DbsSql;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DbsSession { 
   public int              sessionId = 0;
   public int              hungOnSessionId = 0;
   public Vector           connections = new Vector();
   public Hashtable        aliases = new Hashtable();
   /**
    * Target when no alias is given; non-null whenever connections is non-empty, since connect sets
    * it, setConnection only stores a non-null result and disconnect reassigns it.
    */
   DbsDataConnection       current; 
   public int              isolationLevel;
   public boolean          isServerSession;
   public boolean          isServerLocalSession;
   public boolean          cleanTemp = true;
   
   public DbsSession() {
      current = null;
      isServerSession = false;
      isServerLocalSession = false;
      isolationLevel = 2; 
   }
   
   public void connect(String url, Properties info, String alias) 
   throws DbsException
   { 
      // A null result means no connection was made; the session is then left unchanged and no
      // error is raised.
      DbsDataConnection ds = DbsDataConnection.connect(url, info, alias, this);
      if (ds == null) { 
         return;
      }
      connections.addElement(ds);
      current = ds;
      if (alias != null) { 
         aliases.put(alias, ds);
      }
   }
   
   public void disconnectCurrent() throws DbsException {
      disconnect(current);
   }

   public void disconnectAll() throws DbsException {
      // Ends because each disconnectCurrent removes one element and repoints current at the first
      // remaining connection.
      while (connections.size() > 0) { 
         disconnectCurrent();
      }
   }
   
   public void disconnect(String alias) throws DbsException {
      DbsDataConnection ds = (DbsDataConnection)aliases.get(alias);
      if (ds == null) { 
         throw new DbsException(
            EX.SESSION, 
            1001,
            "Wrong connection name: " + alias
         );
      }
      disconnect(ds);
   }

   private void disconnect(DbsDataConnection ds) throws DbsException {
      if (ds == null) { 
         return;
      }
      // The connection is unregistered before close, so a failing close still leaves it out of the
      // session.
      connections.removeElement(ds);
      if (ds.alias != null) { 
         aliases.remove(ds.alias);
      }
      if (current == ds) { 
         if (connections.size() == 0) { 
            current = null;
         } else { 
            current = (DbsDataConnection)connections.firstElement();
         }
      }
      ds.close();
   }

   public DbsDataConnection getConnection(String alias) throws DbsException {
      // A null alias selects the current connection; an unknown alias and a missing current
      // connection both yield error 1003.
      DbsDataConnection ds = alias == null ? current : 
         (DbsDataConnection)aliases.get(alias);
      if (ds == null) { 
         throw new DbsException(
            EX.SESSION, 
            1003, 
            "Connection is not open."
         );
      }
      return ds;
   }

   public void setConnection(String alias) throws DbsException {
      current = getConnection(alias);
   }

   public String getCurrentAlias() {
      return current == null ? null : current.alias;
   }

   public void close() throws DbsException { 
      disconnectAll();
      Dbs.dbms.removeSession(this);
   }
      
   protected void finalize() { 
      try {  
         close();
      } catch(DbsException x) {}
   }

   public synchronized DbsStatement execute(String sql) throws DbsException {
      DbsSql parser = new DbsSql();
      DbsStatement stmt;
      // Any failure in parsing or execution rolls back every connection; a rollback error is
      // swallowed so the caller sees the original exception.
      try { 
         stmt = parser.parseQuery(sql);
         stmt.execute(this);
      } catch (DbsException x) { 
         try {  
            rollback();
         } catch (DbsException y) {}
         throw x;
      }
      return stmt;
   }
    
   public DbsDMLStatement executeQuery(String sql) throws DbsException {
      DbsStatement stmt = execute(sql);
      // The statement has already run before this bit test, so a non-query statement takes effect
      // and then error 1004 is raised.
      if ((stmt.type & DbsStatement.TYPE_QUERY) != 0) { 
         return (DbsDMLStatement)stmt;
      }
      throw new DbsException(
         EX.SESSION, 
         1004,
         "No resultset."
      );
   }

   public void commit() throws DbsException {
      // Stops at the first connection whose commit throws, leaving later ones uncommitted.
      for (int i = 0; i < connections.size(); i++) { 
         ((DbsDataConnection)connections.elementAt(i)).commit();
      }
   }

   public void autocommitDML() throws DbsException {
      for (int i = 0; i < connections.size(); i++) { 
         ((DbsDataConnection)connections.elementAt(i)).autocommitDML();
      }
   } 

   public void rollback() throws DbsException {
      for (int i = 0; i < connections.size(); i++) { 
         ((DbsDataConnection)connections.elementAt(i)).rollback();
      }
   }
   
   public void setAutocommit(boolean autocommit) throws DbsException {
      // Pending work is committed first so it is not carried over into the new mode.
      commit();        
      for (int i = 0; i < connections.size(); i++) { 
         ((DbsDataConnection)connections.elementAt(i)).setAutocommit(autocommit);
      }
   } 
   
   public void setIsolationLevel(int isolationLevel) throws DbsException {
      // Commits first, as setAutocommit does; the session value is stored before the connections
      // are updated, so it changes even if one of them fails.
      commit();        
      this.isolationLevel = isolationLevel;
      for (int i = 0; i < connections.size(); i++) { 
         ((DbsDataConnection)connections.elementAt(i)).setIsolationLevel(isolationLevel);
      }
   } 
}
