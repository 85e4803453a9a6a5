/*
 * Stores one Vector of application-set data per user id in a Hashtable. The first set added for an
 * id is kept, and later ones are refused with a log line.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// Keeps the application sets of the users, keyed by user id
public class DbPool {

    public Hashtable sets;

    public DbPool() {
        sets = new Hashtable();
    }

    public void addSet(Integer uid, Vector toBeUsed) {

        if (!sets.containsKey(uid)) {
            sets.put(uid, toBeUsed);
        } else {
            LogWriter.current.log("ApplicationSets: user" + uid +
                                  " information already exists, cannot add", 2);
        }
    }

    public Vector getSet(Integer uid) {
        // Returns null when the uid has no set.
        return (Vector) sets.get(uid);
    }


    public Hashtable getSets() {
        return sets;
    }


    public void removeSet(Integer uid) {
        sets.remove(uid);
    }


    public void printSets() {
        LogWriter.current.log("***************************", 2);
        LogWriter.current.log("List of application sets \n", 2);
    }

}
