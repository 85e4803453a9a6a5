package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ComSession is responsible for maintain an application set.
 * This is accomplish with the help of Hashtable applications, which memorize
 * the application IDs of the registered clients linking them with their
 * ClientHandles to be able to reply to their messages.
 **/
public class Session {

    /**
     * The clients in the current session, keyed by application id
     */
    public Hashtable applications;

    public Session() {
        applications = new Hashtable();
    }


    /**
     * A null handle, or an aid already present, is logged and ignored, so the first handle for an
     * aid is kept.
     */
    public void addApplication(ClientHandle cHandle, int aid) {
        if (cHandle == null) {
            LogWriter.current.log("ComSession: thread parameter invalid, cannot add", 2);
            return;
        }

        Integer key = new Integer(aid);
        if (!applications.containsKey(key)) {
            applications.put(key, cHandle);
        } else {
            LogWriter.current.log("ComSession: application already in session, cannot add", 2);
            return;
        }
    }


    /**
     * Removing an unknown aid is only logged.
     */
    public void removeApplication(int aid) {
        Integer key = new Integer(aid);

        if (applications.containsKey(key)) {
            applications.remove(key);
        } else {
            LogWriter.current.log("ComSession: application " + aid + " does not exist, cannot remove",
                                  2);
        }
    }


    /**
     * message must be an ApplicationMessage, or the cast throws. The sender's own aid is skipped.
     * Every other member gets a new message with its own aid and a copy of the data.
     */
    public synchronized void broadcast(ControlMessage message) {
        ApplicationMessage appMsg = (ApplicationMessage) message;

        byte[] data = appMsg.getData();
        int aid = appMsg.getAid();


        Enumeration shareList = applications.keys();
        while (shareList.hasMoreElements()) {
            Integer k = (Integer) shareList.nextElement();
            if (k.intValue() != aid) {
                ApplicationMessage msg = new ApplicationMessage(k.intValue(), data); //this way the application doesn't
                // 'see' itself
                ClientHandle ct = (ClientHandle) applications.get(k);
                ct.send(msg);
            }
        }
    }

    public void listApplications() {
        Enumeration applicationList = applications.keys();
        while (applicationList.hasMoreElements()) {
            Object aID = applicationList.nextElement();
            LogWriter.current.log("AID " + aID, 2);
        }
    }

    public Enumeration getApplicationIds() {
        return applications.keys();
    }

}
