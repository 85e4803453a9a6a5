/*
 * Keeps a table of sessions as four parallel Vectors: session id, type, master and enabled flag,
 * where one index describes one session. It also keeps a separate list of open invitations.
 * addSession, removeSession and the setters find the session with indexOf and change the vectors
 * at that index, which keeps them aligned. Lookups of an unknown session log and return -1 or
 * false, while the index-based getters do no checking and let Vector throw on a bad index.
 * Invitations are stored as "SID:UID" strings, so they are matched by string equality and are not
 * tied to the session rows.
 */
package unnamed;

import java.util.Vector;

public class DbSessions {
	public static final String DB_SESSIONS_TAG = "DbSessions";
	public Vector types;
	public Vector sessionIds;
	public Vector masters;
    public Vector enabledFlags;
	// "SID:UID" of each invitation that its user has not answered yet
	public Vector invitations;

	public DbSessions() {
		types = new Vector();
		sessionIds = new Vector();
		masters = new Vector();
        enabledFlags = new Vector();
		invitations = new Vector();
	}
	
	/**
	 * A new session starts disabled until enableSession is called. A duplicate session id is only
	 * logged, and the stored type and master stay unchanged.
	 */
	public void addSession(int inSID, int inAT, int inMaster) {
		Integer sid = new Integer(inSID);
		Integer at = new Integer(inAT);
		Integer master = new Integer(inMaster);
        Boolean enabled = new Boolean(false);

		if(sessionIds.indexOf(sid) == -1) {
			sessionIds.addElement(sid);
			types.addElement(at);
			masters.addElement(master);
            enabledFlags.addElement(enabled);
		} else {
            LogWriter.current.log("DbSessions.addSession(): session "+inSID+" already exists!", 2);
			return;
		}
	}
	
	/**
	 * Returns -1 when the session is unknown; getType follows the same rule.
	 */
	public int getMaster(int inSID) {
		Integer sid = new Integer(inSID);
		int idx = sessionIds.indexOf(sid);
		Integer master;
	
		if(idx != -1)
			master = (Integer)(masters.elementAt(idx));
		else {
			master = new Integer(-1);
            LogWriter.shared.log("DbSessions.getMaster(): session "+inSID+" does not exist!", 2);
		}
		
		return master.intValue();
	}
	
	public void removeSession(int inSID) {
		Integer sid = new Integer(inSID);
		int idx = sessionIds.indexOf(sid);
		
		if(idx != -1) {
			sessionIds.removeElementAt(idx);
			types.removeElementAt(idx);
			masters.removeElementAt(idx);
            enabledFlags.removeElementAt(idx);
      	} else {
            LogWriter.shared.log("DbSessions.removeSession(): session "+inSID+" does not exist!", 2);
      	}
	}
	
	/**
	 * Only the master changes; the type and enabled flag at the same index stay as they were.
	 */
	public void changeMaster(int inSID, int inMaster) {
		Integer sid = new Integer(inSID);
		Integer master = new Integer(inMaster);
		int idx = sessionIds.indexOf(sid);
		
		if(idx != -1)
			masters.setElementAt(master, idx);
		else {
	   		LogWriter.shared.log("DbSessions.changeMaster(): session "+sid+" does not exist!", 2);
		}
	}
	
	public void listSessions() {
        Integer sid;
        Integer at;
        Integer master;

		LogWriter.current.log("DbSessions.list():", 2);
		
		for(int i=0; i<sessionIds.size(); i++) {
			sid = (Integer)(sessionIds.elementAt(i));
			at = (Integer)(types.elementAt(i));
			master = (Integer)(masters.elementAt(i));
			
			LogWriter.current.log(" SID="+sid.intValue()+" AT="+at.intValue()+" master="+master.intValue(), 2);
		}
	}
	
	public int getType(int inSID) {
		Integer sid = new Integer(inSID);
		int idx = sessionIds.indexOf(sid);
		Integer type;
	
		if(idx != -1)
			type = (Integer)(types.elementAt(idx));
		else {
			type = new Integer(-1);
			LogWriter.shared.log("DbSessions.getType(): session "+sid+" does not exist!", 2);
		}
		
		return type.intValue();
	}
	
	/**
	 * The *At getters read a row by position, for use with indexes from 0 to getSessionCount()-1.
	 * An index outside that range throws ArrayIndexOutOfBoundsException from Vector.
	 */
	public int getTypeAt(int idx) {
		return ((Integer)(types.elementAt(idx))).intValue();
	}
	
	public int getSessionIdAt(int idx) {
		return ((Integer)(sessionIds.elementAt(idx))).intValue();
	}
	
	public int getMasterAt(int idx) {
		return ((Integer)(masters.elementAt(idx))).intValue();
	}
	
	public int getSessionCount() {
		return sessionIds.size();
	}

    /**
     * Unlike isEnabled, this method neither checks the index nor logs.
     */
    public boolean isEnabledAt(int idx) {
        Boolean isEnabled = (Boolean)(enabledFlags.elementAt(idx));
        return isEnabled.booleanValue();
    }

    public boolean isEnabled(int inSID) {
        Integer sid = new Integer(inSID);
        int idx = sessionIds.indexOf(sid);

        if(idx != -1) {
            Boolean enabled = (Boolean)(enabledFlags.elementAt(idx));
            return enabled.booleanValue();
        } else {
            LogWriter.shared.log("DbSessions.isEnabled(): session "+sid+" does not exist!", 2);
            return false;
        }
    }

    public void enableSession(int inSID) {
        Integer sid = new Integer(inSID);
        int idx = sessionIds.indexOf(sid);

        if(idx != -1) {
            Boolean enabled = new Boolean(true);
            enabledFlags.setElementAt(enabled, idx);
        } else {
            LogWriter.shared.log("DbSessions.enableSession(): session "+sid+" does not exist!", 2);
        }

    }

	/**
	 * The key is the session id, a colon, then the user id; for example, session 12 and user 3
	 * give "12:3". The contains check keeps each pair in the list at most once.
	 */
	public void addInvitation(int inSID, int inUID) {
		String invitation = inSID + ":" + inUID;
		if(!invitations.contains(invitation))
			invitations.addElement(invitation);
	}

	// Returns false when no such invitation is open
	public boolean removeInvitation(int inSID, int inUID) {
		// Vector.removeElement matches with equals, so a freshly built string that is equal to the
		// stored one finds and removes it.
		return invitations.removeElement(inSID + ":" + inUID);
	}
}
