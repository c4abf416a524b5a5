package com.syretec.javusql.dbms;

import com.syretec.javusql.DatabaseURL;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.file.DbsSegment;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Database Management System. This class is a facade to all kinds of databases used by JavuSQL.
 */
public class Dbs 
{
    //  List of active database sessions
    public Vector sessions = new Vector();
    /**
     * Kept in step with sessions by addSession and removeSession; maps the Integer session id to
     * its session.
     */
    Hashtable sessionIds;
        
    //  List of database paths currently open.
    //  Hashtable contains elements dbPaths[path] = open database.
    public Hashtable dbPaths = new Hashtable();

    //  Last assigned DbsSession Id
    int lastId;

    Vector hungSessions = new Vector();

    //  Restricted access to file system on server
    public String basePath;
    
	//  Database management system instance (singleton).
    public static Dbs dbms = new Dbs();

	DbsSegment cacheListHead;
	DbsSegment cacheListTail;
	long cacheFree;
    
    public Dbs()
    {
    	sessionIds = new Hashtable();
    	lastId = 0;
    	// Cache budget in bytes: 10*1024*1024 = 10485760.
    	cacheFree = 10*1024*1024;
    }
    
    /**
     * Open database (or reuse an already open one) and add the session to it.
     * 
     * @return Database instance.
     */
    public synchronized DbsDatabase openDatabase(DatabaseURL url, DbsSession session) throws DbsException
    {
        DbsDatabase res = null;
        String path = url.getPath();
        
        //  Get open database or create a new one
        res = (DbsDatabase)dbPaths.get(path);

        //  Open database
        if (res == null)
        {
            String fileMode = url.getFileMode();
            boolean auth = false;

            // A non-local server session may not use modes 'c', 'v' or 'd' and is always subject
            // to the base path check.
            if (session.isServerSession && !session.isServerLocalSession)
            {
                if ((fileMode.indexOf('c') != -1) || (fileMode.indexOf('v') != -1) || (fileMode.indexOf('d') != -1))
                    throw new DbsException(EX.DBS, 1002, "Database open mode not authorized.");
                auth = true;
            }
            if ((url.getFUser() != null) || (url.getSFUser() != null))
                auth = true;

            String fpath = url.getCanonicalPath();
            if (fpath == null)
                throw new DbsException(EX.DBS, 1004, "Wrong database path.");
            //  The path must lie inside the base directory, not merely begin with its text.
            if (auth && (basePath != null) && (!fpath.toLowerCase().startsWith(
                    basePath.endsWith(File.separator) ? basePath : basePath + File.separator)))
                throw new DbsException(EX.DBS, 1005, "Database path not authorized.");

            // Replacing 'd' with a space keeps the mode string the same length.
            String openMode = fileMode.replace('d', ' ');    //  Delete directory parameter, only for server.
            int lTimeout = url.getLTimeout();
            
            res = new DbsDatabase();
            res.open(path, openMode, lTimeout);
            dbPaths.put(path, res);
        }
        // A reused database gets the new session too; closeDatabase counts these.
        res.addSession(session);
        
        return res;
    }

    /**
     * Close database.
     * 
     * @param db Database to be closed.
     * @param session Database session
     */
    public synchronized void closeDatabase(DbsDatabase db, DbsSession session)
    {
        db.removeSession(session);
        // The last session closes the database and frees its path, so the next open creates a new
        // instance.
        if (db.countSessions() == 0)
        {
            dbPaths.remove(db.dbPath);
            db.close();
        }
    }
    
    public synchronized void addSession(DbsSession session)
    {
		// Generate a sessionId that is not used by any other session
    	int i;
		// Ids start at 1 and wrap back to 1 on overflow; 0 is never assigned, so hungOnSessionId 0
		// means not waiting. Ids still in use are skipped.
		do
		{
	    	++this.lastId;
	    	if (this.lastId < 0)
	    		this.lastId = 1;
			for(i = 0; i < this.sessions.size(); i++)
			{
			    DbsSession ses = (DbsSession)this.sessions.elementAt(i);
				if (ses.sessionId == this.lastId)
					break;
			}
		}
		while (i != this.sessions.size());

		session.sessionId = this.lastId;
        sessions.addElement(session);
    	sessionIds.put(new Integer(session.sessionId), session);
    }

    public synchronized void removeSession(DbsSession session)
    {
        sessions.removeElement(session);
    	sessionIds.remove(new Integer(session.sessionId));
    }

    /**
     * @param sessionId ID of searched session.
     * 
     * @return Database session with given ID.
     */
    public synchronized DbsSession findSession(int sessionId)
    {
    	return (DbsSession)sessionIds.get(new Integer(sessionId));    	
    }

    /**
     * Synchronize a session on another session's id.
     * 
     * @throws DbsException When session synchronization is cyclic.
     */
    public synchronized void detectDeadlock(DbsSession synchronize, int hungOn) throws DbsException
    {
    	// Follows the chain of sessions each is waiting on; if it leads back to the caller,
    	// waiting would be cyclic. Example: A waits on B and B on A, so A's request throws.
    	int hungOnSessionId = hungOn;
    	for(;;)
    	{
    		DbsSession ses = findSession(hungOnSessionId);
    		if (ses == synchronize)
    		{
    			throw new DbsException(EX.DBS, 1001, "Deadlock detected while waiting for resource.");
    		}
    		if (ses.hungOnSessionId == 0)
    			break;
    		hungOnSessionId = ses.hungOnSessionId;
		}

		// Recorded only after the chain proved acyclic.
		synchronize.hungOnSessionId = hungOn;		
	}

	public synchronized void cacheAddSegment(DbsSegment seg)
	{
		// Evicts from the head, the oldest added, until the segment fits. A segment larger than
		// the whole budget empties the list and leaves cacheFree negative.
		cacheReleaseSpace(seg.data.length);
		if (cacheListTail != null)
			cacheListTail.cacheNext = seg;
		seg.cachePrevious = cacheListTail;
		cacheListTail = seg;
		seg.cacheNext = null;
		if (cacheListHead == null)
			cacheListHead = seg;
		cacheFree -= seg.data.length;
	}

	private void cacheReleaseSpace(int size)
	{
		while ((cacheFree < size) && (cacheListHead != null))
		{
            DbsSegment head = cacheListHead;
			cacheReleaseSegment(head);
		}
	}
	
	/**
	 * The segment must currently be in the list, otherwise its size is added back twice.
	 */
	public synchronized void cacheReleaseSegment(DbsSegment seg)
	{
		if (seg.cachePrevious == null)
			cacheListHead = seg.cacheNext;
		else
			seg.cachePrevious.cacheNext = seg.cacheNext;
		if (seg.cacheNext == null)
			cacheListTail = seg.cachePrevious;
		else
			seg.cacheNext.cachePrevious = seg.cachePrevious;
		seg.cacheNext = null;
		seg.cachePrevious = null;
		// The segment is handed back to its file only when it still belongs to a block.
		if (seg.block != null)
			seg.block.file().releaseSegment(seg);
		cacheFree += seg.data.length;
	}
}
