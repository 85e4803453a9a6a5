package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Checks the state of every registered user each 'interval' milliseconds.
 **/
public class ProtocolListener implements Runnable {
    public static final String TAG = "Timeout";

    public Hashtable entries;

    public Thread thread;

    public int interval;

    public CommThread dispatcher;


    /**
     * The checking thread starts here, so checks begin before the constructor returns. Users
     * registered later are seen on the next pass.
     */
    public ProtocolListener(int interval, CommThread dispatcher) {
        entries = new Hashtable();
        this.dispatcher = dispatcher;
        this.interval = interval;
        thread = new Thread(this);
        thread.start();
    }


    /**
     * uid must be registered, otherwise the lookup yields null and the call throws.
     */
    public void touch(int uid) {
        ((StateEntry) entries.get(new Integer(uid))).setState((byte) 52);
    }


    public void unregister(int uid) {
        entries.remove(new Integer(uid));
    }


    public void register(int uid, ServerProtocol handler) {
        StateEntry se = new StateEntry(handler);
        entries.put(new Integer(uid), se);
    }


    public void run() {
        DisconnectMessage disconnectMsg = new DisconnectMessage();
        int uid;
        StateEntry e;
        Enumeration elements;
        Enumeration keys;

        LogWriter.current.log("Timeout.run()", 2);

        while (true) {
            try {
                // interval is in milliseconds. An interrupt is only logged, so that pass simply
                // runs early.
                Thread.sleep(interval);
            } catch (InterruptedException ex) {
                LogWriter.shared.log("Timeout: interruption: " + ex, 2);
                ex.printStackTrace(LogWriter.shared);
            }

            // Keys and elements are walked in step on a copy of the table, so registrations and
            // removals during the pass cannot put them out of step.
            Hashtable pass = (Hashtable) entries.clone();
            elements = pass.elements();
            keys = pass.keys();

            //check every user 
            while (elements.hasMoreElements()) {
                e = (StateEntry) elements.nextElement();
                uid = ((Integer) keys.nextElement()).intValue();
                // a user who left after the copy was taken is not checked
                if (entries.get(new Integer(uid)) != e) {
                    continue;
                }

                // 52 is the state set by touch()
                if (e.getState() == 52) {
                    dispatcher.sendMessage(uid, disconnectMsg);
                    e.setState((byte) 49);

                } else {
                    LogWriter.current.log("Timeout: user " + uid + " crashed", 2);
                    e.timeOut();
                }
            }
        }
    }
}
