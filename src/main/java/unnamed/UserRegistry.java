/*
 * Tracks every IncomingThread in one of two places: a connected list before login and a uid-keyed
 * table after it. All methods synchronize on the registry, so a move between the two is never seen
 * half done by another thread.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * UserRegistry contains the full lists of all users (with
 * there uids) and 'connected' users (who does not have a uid
 * yet).
 */
public class UserRegistry {
    public static final String TAG = "UserRegistry";


    public Hashtable users;

    public Vector connected;


    public UserRegistry() {
        users = new Hashtable();
        connected = new Vector();
    }


    public synchronized void addConnected(IncomingThread t) {
        connected.addElement(t);
        LogWriter.current.log("UserRegistry user added to connected", 2);
    }


    public synchronized void addUser(int uid, IncomingThread t) {
        Integer UidInt = new Integer(uid);
        connected.removeElement(t);
        LogWriter.current.log("UserRegistry user removed from connected", 2);
        // A second login with the same uid replaces the earlier thread in the table.
        users.put(UidInt, t);
        LogWriter.current.log("UserRegistry user added to users", 2);
    }


    public synchronized void removeUser(int uid, IncomingThread t) {
        Integer UidInt = new Integer(uid);
        // Removes the thread from both places, so this works at either stage; a missing entry
        // shows in the log as null or false.
        Object o = users.remove(UidInt);
        LogWriter.current.log("UserRegistry user removed from users " + o, 2);
        boolean removed = connected.removeElement(t);
        LogWriter.current.log("UserRegistry user removed from connected " + removed, 2);
    }
}
