/*
 * Reads one client's messages on its own thread and routes each, by type number, to a handler
 * inherited from ServerProtocol. It shares the UserRegistry with the other connections. It joins
 * the connected list on creation and moves to the uid table after a login that sets uid. A read
 * failure or a logout ends the connection through onIdle, which stops the paired ClientHandle and
 * closes the socket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * IncomingThread handles the lifetime of a connection to a remote client.
 * It reads the messages sent by the client and hands each one to its handler.
 **/
public class IncomingThread extends ServerProtocol implements Runnable {
    public static final String TAG = "ThreadIn";

    public Thread thread;

    public UserRegistry registry;

    public boolean closed;


    public IncomingThread(CommThread com, DbThread db, ClientHandle control, Socket socket,
                          ProtocolListener timeout, UserRegistry registry) {
        // The base keeps control, com, db and timeout; the connection assigned next is the one
        // that receive() reads from.
        super(control, com, db, timeout);

        super.connection = new NetConnection(socket);
        thread = new Thread(this);
        this.registry = registry;
        closed = false;
        thread.start();

        this.registry.addConnected(this);
    }


    public void run() {
        LogWriter.current.log("ThreadIn.run()", 2);

        while (!closed) {

            ControlMessage message;

            try {
                // Any IOException, including end of stream, ends this thread; only a nonzero uid
                // gets disconnect(43) before cleanup.
                message = connection.receive();
            } catch (IOException e) {
                LogWriter.shared.log("ThreadIn: broken connection with user " + this.uid + " !: " + e,
                                     3);
                if (uid != 0) {
                    disconnect(43);
                }
                onIdle();
                return;
            }

            if (message != null) {
                int type = message.getType();

                // Type 3 messages are handled before the switch and go straight back to the next
                // read.
                if (type == 3) {
                    handleEvent((ApplicationMessage) message);
                    continue;
                }
                switch (type) {
                case 14:
                    handleJoin((JoinMessage) message);
                    break;
                case 13:
                    handleLogout((LogoutMessage) message);
                    onIdle();
                    break;
                case 11:
                    handleLogin((LoginMessage) message);
                    // If uid is still 0 after handleLogin, the thread stays in the connected list.
                    if (uid != 0) {
                        registry.addUser(uid, this);
                    }
                    break;
                case 51:
                    handleDisconnect((DisconnectMessage) message);
                    break;
                case 6:
                    handleRemoteAnswer((RemoteAnswerMessage) message);
                    break;
                case 50:
                    handleRelay((RelayMessage) message);
                    break;
                case 8:
                    handleMaster((MasterMessage) message);
                    break;
                case 10:
                    handleMasterAnswer((MasterAnswerMessage) message);
                    break;
                case 4:
                    handleRemoteJoin((RemoteJoinMessage) message);
                    break;
                case 2:
                    handleFinish((FinishMessage) message);
                    break;
                case 44:
                    handleStarted((StartedMessage) message);
                    break;
                case 16:
                    handleJoinAnswer((JoinAckMessage) message);
                    break;
                case 58:
                    handleAppSet((AppSetMessage) message);
                    break;
                case 55:
                    handleReset((ResetMessage) message);
                    break;
                default:
                    LogWriter.shared.log("ThreadIn: unrecognized message type!: " + type, 2);
                }
            } else {
                // receive() returns null for a type number it has no class for, and the loop then
                // reads again.
                LogWriter.shared.log("ThreadIn: null message!", 2);
            }
        }
    }


    public void onIdle() {
        // Setting closed ends the run loop after the current message, as after a logout.
        closed = true;

        // The uid is used here before being reset to 0; for a thread that never logged in, the
        // removal from the connected list is the one that applies.
        registry.removeUser(uid, this);

        uid = 0;
        super.control.stop();
        super.connection.close();
    }


}
