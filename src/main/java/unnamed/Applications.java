/*
 * Keeps a table of running applications as four parallel Vectors: application id, session id, user
 * id and an enabled flag, where one index across all four describes one application.
 * addApplication, removeApplication and removeSession each change all four vectors at the same
 * index, so the vectors stay the same length and stay aligned. Lookups by application id find the
 * index with indexOf on appIds and read the other vectors at that index. Session and user queries
 * scan with indexOf from a moving start position. Missing entries are logged and reported as -1,
 * 0, false or an empty result.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class Applications {
	/**
	 * Index-aligned with sessionIds, userIds and enabledFlags; holds no duplicate ids because
	 * addApplication refuses an id that is already present.
	 */
	public Vector appIds;
	public Vector sessionIds;
	public Vector userIds;
    public Vector enabledFlags;

	public Applications() {
		appIds = new Vector();
		sessionIds = new Vector();
		userIds = new Vector();
        enabledFlags = new Vector();
	}
	
	/**
	 * A new application starts disabled until enableApplication is called. A duplicate application
	 * id is only logged, so the earlier session and user stay as they were.
	 */
	public void addApplication(int inAID, int inSID, int inUID) {
		Integer AID = new Integer(inAID);
		Integer SID = new Integer(inSID);
		Integer UID = new Integer(inUID);
        Boolean enabled = new Boolean(false);

		int i = appIds.indexOf(AID);
		if(i == -1) {
			appIds.addElement(AID);
			sessionIds.addElement(SID);
			userIds.addElement(UID);
            enabledFlags.addElement(enabled);
		} else {
            LogWriter.current.log("Applications: application "+inAID+" already exists, cannot add", 2);
			return;
		}
	}
	
	public Vector getUserApplications(int inUID) {
		Vector ret = new Vector();
		
		Integer UID = new Integer(inUID);
		int i = 0, last = 0;
		
		// Each hit restarts the search one past itself, so every row of the user is collected in
		// table order. For example, userIds [7,3,7] gives the appIds at indexes 0 and 2, then
		// indexOf from 3 returns -1 and ends the loop.
		while(i != -1) {
			i = userIds.indexOf(UID, last);
			last = i + 1;
			
			if(i != -1)
				ret.addElement(appIds.elementAt(i));
		}

		if(ret.size() == 0)
            LogWriter.current.log("Applications: user "+inUID+" does not run any application", 2);
		
		return ret;
	}
	
	/**
	 * Same scan as getUserApplications but over sessionIds; the result is an Enumeration over a
	 * newly built Vector.
	 */
	public Enumeration getSessionApplications(int inSID) {
		Vector ret = new Vector();
		
		Integer SID = new Integer(inSID);
		int i = 0, last = 0;
		
		while(i != -1) {
			i = sessionIds.indexOf(SID, last);
			last = i + 1;
			
			if(i != -1)
				ret.addElement(appIds.elementAt(i));
		}

		if(ret.size() == 0)
            LogWriter.current.log("Applications: session empty ", 2);

		return ret.elements();
	}
	
	public int getSession(int inAID) {
		int idx;
		int sid;
		
		Integer AID = new Integer(inAID);
		idx = appIds.indexOf(AID);
		if(idx != -1)
			sid = ((Integer)sessionIds.elementAt(idx)).intValue();
		else {
            LogWriter.current.log("Applications: application "+inAID+" does not exist", 2);
			sid = -1;
		}
		
		return sid;
	}
	
	/**
	 * Returns true only when the removed application was the last one in its session. For example,
	 * with sessions [5,5], removing one row leaves [5] and gives false, and removing the other
	 * then gives true. An unknown id gives false.
	 */
	public boolean removeApplication(int inAID) {
		boolean ret = false;
		
		Integer AID = new Integer(inAID);
		int u = appIds.indexOf(AID);
		if(u != -1) {
			appIds.removeElementAt(u);
			userIds.removeElementAt(u);
            enabledFlags.removeElementAt(u);
			// The session id is read before its own removal so it can be searched for among the
			// remaining rows.
			Integer SID =(Integer) sessionIds.elementAt(u);
			sessionIds.removeElementAt(u);
			if(sessionIds.indexOf(SID) == -1)
				ret = true;
			else
				ret = false;
		} else {
            LogWriter.current.log("Applications: application "+AID+" does not exist", 2);
			ret = false;
		}
	
		return ret;
	}
	
	public void removeSession(int inSID) {
		Integer SID = new Integer(inSID);
		int i = 0, last = 0;
		
		while(i != -1) {
			i = sessionIds.indexOf(SID, last);
			// The search restarts at the same index, not one past it, because removing element i
			// shifts the next row down into position i.
			last = i;
			
			if(i != -1) {
				sessionIds.removeElementAt(i);
				appIds.removeElementAt(i);
				userIds.removeElementAt(i);
                enabledFlags.removeElementAt(i);
			}
		}
	}
	
	public boolean hasUserInSession(int inSID, int inUID) {
		Integer SID = new Integer(inSID);
		int i;
		int last = 0;
		boolean ret = false;
		
		// Scans the session's rows in order and stops at the first row whose user matches, or when
		// indexOf runs out. ret holds only the last comparison, which is true exactly when a match
		// stopped the loop.
		do {
			i = sessionIds.indexOf(SID, last);
			if(i != -1) {
				last = i + 1;
				ret = ((Integer)userIds.elementAt(i)).intValue() == inUID;
			}
		} while(i != -1 && ret == false);
		
		return ret;
	}
	
	/* Returns 0 if the user runs no application in the session */
	public int findApplication(int inSID, int inUID) {
		Integer SID = new Integer(inSID);
		int i;
		int last = 0;
		boolean found = false;
		int ret = 0;
		
		// Same scan as hasUserInSession; the first matching row supplies the application id.
		do {
			i = sessionIds.indexOf(SID, last);
			if(i != -1) {
				last = i + 1;
				found = ((Integer)userIds.elementAt(i)).intValue() == inUID;
				if(found == true)
					ret = ((Integer)appIds.elementAt(i)).intValue();
			}
		} while(i != -1 && found == false);
		
		return ret;
	}
	
	public int getApplicationCount() {
		return appIds.size();
	}
	
	/**
	 * An index out of range is caught and logged, and the method returns 0 instead of throwing;
	 * getUidAt behaves the same way.
	 */
	public int getSessionAt(int idx) {
		Integer sid = new Integer(0);
		
		try {
			sid = (Integer)sessionIds.elementAt(idx);
        } catch(Exception e) {
            LogWriter.current.log("Applications: err "+e, 2);
            e.printStackTrace(LogWriter.shared);
        }
		return sid.intValue();
	}
	
	public int getUidAt(int idx) {
		Integer uid = new Integer(0);
		
		try {
			uid = (Integer)userIds.elementAt(idx);
        } catch(Exception e) {
            LogWriter.current.log("Applications: err "+e, 2);
            e.printStackTrace(LogWriter.shared);
        }
		return uid.intValue();
	}

	public int getUid(int inAID) {
		int idx;
		int uid;
		
		Integer AID = new Integer(inAID);
		idx = appIds.indexOf(AID);
		if(idx != -1)
			uid = ((Integer)userIds.elementAt(idx)).intValue();
		else {
            LogWriter.current.log("Applications: application "+inAID+" does not exist", 2);
			uid = -1;
		}
		
		return uid;
	}

    public void enableApplication(int inAID) {
        Integer AID = new Integer(inAID);
        int idx = appIds.indexOf(AID);

        if(idx != -1) {
            Boolean enabled = new Boolean(true);
            enabledFlags.setElementAt(enabled, idx);
        } else {
            LogWriter.current.log("Applications: application "+inAID+" does not exist", 2);
        }
    }

    /**
     * A bad index is logged and read as not enabled.
     */
    public boolean isEnabledAt(int idx) {
        Boolean isEnabled;

        try {
            isEnabled = (Boolean)enabledFlags.elementAt(idx);
        } catch(Exception e) {
            LogWriter.current.log("Applications: err "+e, 2);
            e.printStackTrace(LogWriter.shared);
            isEnabled = new Boolean(false);
        }

        return isEnabled.booleanValue();
    }

    public boolean isEnabled(int inAID) {
        Integer AID = new Integer(inAID);
        boolean isEnabled = false;

        int idx = appIds.indexOf(AID);

        if(idx != -1) {
            Boolean enabled = (Boolean)enabledFlags.elementAt(idx);
            isEnabled = enabled.booleanValue();
        } else {
            LogWriter.current.log("Applications: application "+inAID+" does not exist", 2);
            isEnabled = false;
        }

        return isEnabled;
    }

	/**
	 * Logs one line per index, reading all four vectors at the same position.
	 */
	public void printApplications() {
        Integer AID;
        Integer UID;
        Integer SID;
        Boolean enabled;
        LogWriter.current.log("***************************", 2);
        LogWriter.current.log("List of applications \n", 2);
		for(int i=0; i<appIds.size(); i++) {
			AID = (Integer)appIds.elementAt(i);
			UID = (Integer)userIds.elementAt(i);
			SID = (Integer)sessionIds.elementAt(i);
            enabled = (Boolean)enabledFlags.elementAt(i);
			LogWriter.current.log("AID "+AID.intValue()+" SID "+SID.intValue()+" UID "+UID.intValue()+" enabled "+enabled, 2);
		}
	}
}
