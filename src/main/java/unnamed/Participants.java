/*
 * Records the users who are logged in, as three parallel Vectors of user id, host string and ip
 * string that share one index per user. Every method is synchronized on the instance, so adding,
 * removing and reading rows do not interleave. A user id can appear only once: a second addUser
 * call for it is logged and ignored. Lookups of an absent user log and return null or false.
 */
package unnamed;

import java.util.Vector;

public class Participants {
	public Vector userIds;
	public Vector hosts;
	public Vector ips;
	
	public Participants() {
		userIds = new Vector();
		hosts = new Vector();
		ips = new Vector();
	}
	
	public synchronized void addUser(int inUID, String host, String ip) {
		Integer UID = new Integer(inUID);
		
		int i = userIds.indexOf(UID);
		if(i == -1) {
			userIds.addElement(UID);
			hosts.addElement(host);
			ips.addElement(ip);
		} else {
            LogWriter.current.log("Participants: user "+inUID+" already logged in from host "+hosts.elementAt(i)+" , cannot add", 2);
			return;
		}
	}
	
	public synchronized void removeUser(int inUID) {
		Integer UID = new Integer(inUID);
		
		int i = userIds.indexOf(UID);
		if(i != -1) {
			userIds.removeElementAt(i);
			hosts.removeElementAt(i);
			ips.removeElementAt(i);
		} else {
            LogWriter.current.log("Participants: user "+inUID+" is not logged in, cannot remove", 2);
			return;
		}
	}
	
	/**
	 * Returns the host string recorded by addUser for this user, or null if the user is not
	 * present.
	 */
	public synchronized String getLoginTime(int inUID) {
		String host = null;
		Integer UID = new Integer(inUID);
		
		int i = userIds.indexOf(UID);
		if(i != -1) {
			host = (String)hosts.elementAt(i);
		} else {
			LogWriter.current.log("Participants: user "+inUID+" is not logged in, cannot get host", 2);
			return null;
		}

		return host;
	}

	/**
	 * Returns the ip string recorded by addUser for this user, or null if the user is not present.
	 */
	public synchronized String getLoginHost(int inUID) {
		String ip = null;
		Integer UID = new Integer(inUID);
		
		int i = userIds.indexOf(UID);
		if(i != -1) {
			ip = (String)ips.elementAt(i);
		} else {
			LogWriter.current.log("Participants: user "+inUID+" is not logged in, cannot get ip", 2);
			return null;
		}

		return ip;
	}

	/**
	 * Returns the internal Vector itself, not a copy, so it reflects later addUser and removeUser
	 * calls.
	 */
	public synchronized Vector getUserIds() {
		return userIds;
	}
	
	public synchronized boolean isLoggedIn(int inUID) {
		return userIds.contains(new Integer(inUID));
	}
	
	public synchronized void printParticipants() {
		Integer UID;
		String host;
		LogWriter.current.log("Participants ****************", 2);
		
		for(int i=0; i<userIds.size(); i++) {
			UID = (Integer)userIds.elementAt(i);
			host = (String)hosts.elementAt(i);
			
			LogWriter.current.log("User "+UID+" host "+host, 2);
		}
	}
}
