/*
 * Keeps the server's user accounts as three parallel Vectors of uid, name and privilege. When
 * passwords are enabled, it also holds a PasswdManager loaded from passwdFile. Uids come from a
 * counter that starts at 1 and only grows, so this object never hands out a removed uid again.
 * Name lookups go through the vectors, while password checks and the extra per-name fields go to
 * the PasswdManager. With passwords off, those field calls return null and checkPassword accepts
 * any password. All public methods are synchronized on the instance.
 */
package unnamed;

import java.util.Vector;

public class Users {
	public static final String USERS_TAG = "Users";
	public Vector uids;
	public Vector names;
	public Vector privileges;
	public PasswdManager passwdManager;
	public int nextUid;
	public boolean passwdEnabled;
	public String passwdFile;

	public Users(boolean passwdEnabled, String passwdFile) {
		uids = new Vector();
		names = new Vector();
		privileges = new Vector();
		
		this.passwdEnabled = passwdEnabled;
		this.passwdFile = passwdFile;
		
		if(this.passwdEnabled == true) {
			try {
				passwdManager = new PasswdManager(this.passwdFile);
			} catch(Exception e) {
				// passwords stay in force: a password manager that fails to load stops the server
				e.printStackTrace(LogWriter.shared);
				System.exit(1);
			}
		} else
			passwdManager = null;
		
		nextUid = 1;
	}
	
	/**
	 * Each call gets a new uid even for a name that is already present, so names may repeat, and
	 * findUser then returns the first one.
	 */
	public synchronized void addUser(String inName, String password, String inPrivilege) {
		int inUid = allocateUid();
		
		Integer uid = new Integer(inUid);
		
		uids.addElement(uid);
		names.addElement(inName);
		privileges.addElement(inPrivilege);
		
		LogWriter.current.log("Users"+"addUser("+inName+"): UID="+inUid, 2);
	}

	public synchronized void removeUser(int inUid) {
		Integer uid = new Integer(inUid);
		int i = uids.indexOf(uid);
		
		if(i == -1) {
			LogWriter.shared.log("Users.removeUser("+inUid+"): no such user!", 2);
			return;
		}
		
		uids.removeElementAt(i);
		names.removeElementAt(i);
		privileges.removeElementAt(i);
		
		LogWriter.current.log("Users.removeUser("+inUid+"): OK", 2);
	}

	public synchronized String getUserName(int inUid) {
		String s = null;
		Integer uid = new Integer(inUid);
		int i = uids.indexOf(uid);
		
		if(i == -1) {
			LogWriter.current.log("Users.getName(): user "+inUid+" does not have an account!", 2);
			s = null;
		} else {
			s = (String)names.elementAt(i);
		}
		
		return s;
	}
	
	public synchronized String getPriv(int inUid) {
		String s = null;
		Integer uid = new Integer(inUid);
		int i = uids.indexOf(uid);
		
		if(i == -1) {
			LogWriter.shared.log("Users.getPriv(): user "+inUid+" does not have an account!", 2);
			s = null;
		} else {
			s = (String)privileges.elementAt(i);
		}
		
		return s;
	}
	
	/**
	 * Compares names with equals and returns the uid at the first match, or -1 when the name is
	 * absent.
	 */
	public synchronized int findUser(String inName) {
		int uid;
		int i = names.indexOf(inName);
		
		if(i == -1) {
			LogWriter.shared.log("Users.getUID(): user "+inName+" does not have an account!", 2);
			uid = -1;
		} else {
			uid = ((Integer)uids.elementAt(i)).intValue();
		}
		
		return uid;
	}

	public synchronized boolean isPasswdEnabled() {
		return passwdEnabled;
	}
	
	/**
	 * Reads the third colon-separated field of the name's password-file entry. The result is null
	 * if the name has no entry or the entry has fewer than four colons.
	 */
	public synchronized String getRealName(String inName) {
		String ret;
		if(isPasswdEnabled() == true)
			ret = passwdManager.getField3(inName);
		else
			ret = null;
		return ret;
	}

	/**
	 * Same as getRealName but for the fourth field; getPhone reads the fifth, which runs to the
	 * end of the line.
	 */
	public synchronized String getUserModeByName(String inName) {
		String ret;
		if(isPasswdEnabled() == true)
			ret = passwdManager.getField4(inName);
		else
			ret = null;
		return ret;
	}

	public synchronized String getPhone(String inName) {
		String ret;
		if(isPasswdEnabled() == true)
			ret = passwdManager.getField5(inName);
		else
			ret = null;
		return ret;
	}

	/**
	 * With passwords disabled, every name and password passes. Otherwise PasswdManager compares
	 * the password against the stored salted or unsalted hash, and a missing name or a null
	 * password fails.
	 */
	public synchronized boolean checkPassword(String name, String password) {
		boolean ret;
		if(isPasswdEnabled() == true)
			ret = passwdManager.verifyPassword(name, password);
		else
			ret = true;
		return ret;
	}
	
	public synchronized int getUserCount() {
		return uids.size();
	}

	/**
	 * Not synchronized itself; addUser is its only caller and already holds the lock. For example,
	 * after three addUser calls, nextUid is 4.
	 */
	private int allocateUid() {
		int nu = nextUid;
		nextUid++;
		return nu;
	}
}
