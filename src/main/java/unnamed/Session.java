package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ComSession is responsible for maintain an application set.
 * This is accomplish with the help of Hashtable sessions, which memorize
 * the application IDs of the registered clients linking them with their
 * ClientHandles to be able to reply to their messages.
 **/
public class Session {

    /**
     * The clients in the current session, keyed by application id
     */
    public Hashtable sessions;

    public Session() {
        sessions = new Hashtable();
    }


    /**
     * A null handle, or an aid already present, is logged and ignored, so the first handle for an
     * aid is kept.
     */
    public void addSession(ClientHandle cHandle, int aid) {
        if (cHandle == null) {
            LogWriter.current.log("ComSession: thread parameter invalid, cannot add", 2);
            return;
        }

        Integer key = new Integer(aid);
        if (!sessions.containsKey(key)) {
            sessions.put(key, cHandle);
        } else {
            LogWriter.current.log("ComSession: application already in session, cannot add", 2);
            return;
        }
    }


    /**
     * Removing an unknown aid is only logged.
     */
    public void removeSession(int aid) {
        Integer key = new Integer(aid);

        if (sessions.containsKey(key)) {
            sessions.remove(key);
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


        Enumeration shareList = sessions.keys();
        while (shareList.hasMoreElements()) {
            Integer k = (Integer) shareList.nextElement();
            if (k.intValue() != aid) {
                ApplicationMessage msg = new ApplicationMessage(k.intValue(), data); //this way the application doesn't
                // 'see' itself
                ClientHandle ct = (ClientHandle) sessions.get(k);
                ct.send(msg);
            }
        }
    }

    public void listSessions() {
        Enumeration sessionList = sessions.keys();
        while (sessionList.hasMoreElements()) {
            Object aID = sessionList.nextElement();
            LogWriter.current.log("AID " + aID, 2);
        }
    }

    public Enumeration getApplicationIds() {
        return sessions.keys();
    }

}
