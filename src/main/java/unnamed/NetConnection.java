/*
 * Wraps one client socket in data streams and converts between bytes on the wire and message
 * objects. Each message begins with a 4-byte big-endian type number. receive reads that number and
 * lets the matching message constructor read the rest. send lets the message write its own type
 * and body. The header variants put a 4-byte uid in front of the message, and the host name and
 * address are captured once at construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Net is responsible for direct communication with remote clients.
 * Through it the network sockets are inter-faced
 *
 **/
public class NetConnection {

    public static final String TAG = "Net";

    public Socket socket;

    public DataInputStream input;

    public DataOutputStream output;

    public String hostName;
    public String hostAddress;


    public NetConnection(Socket socket) {
        this.socket = socket;
        try {
            // Any failure here logs and exits the whole process with status 1, not just this
            // connection.
            input = new DataInputStream(this.socket.getInputStream());
            output = new DataOutputStream(this.socket.getOutputStream());
            hostName = new String(this.socket.getInetAddress().getHostName());
            hostAddress = new String(this.socket.getInetAddress().getHostAddress());

        } catch (Exception e) {
            LogWriter.shared.log("Net exception!: " + e, 1);
            e.printStackTrace(LogWriter.shared);
            System.exit(1);
        }
    }


    public void send(ControlMessage message) throws IOException {
        message.write(output);
    }


    public ControlMessage receive() throws IOException {
        // Blocks until four bytes arrive; end of stream throws EOFException, an IOException that
        // IncomingThread treats as a broken connection.
        int type = input.readInt();
        if (type == 3) {
            return (new ApplicationMessage(input));
        }

        switch (type) {
        case 1:
            return (new JoinAnswerMessage(input));
        case 2:
            return (new FinishMessage(input));
        case 4:
            return (new RemoteJoinMessage(input));
        case 5:
            return (new RemoteJoinRequestMessage(input));
        case 6:
            return (new RemoteAnswerMessage(input));
        case 7:
            return (new ClientUpdateMessage(input));
        case 8:
            return (new MasterMessage(input));
        case 9:
            return (new MasterChangeMessage(input));
        case 10:
            return (new MasterAnswerMessage(input));
        case 11:
            return (new LoginMessage(input));
        case 12:
            return (new LoginAnswerMessage(input));
        case 13:
            return (new LogoutMessage(input));
        case 14:
            return (new JoinMessage(input));
        case 15:
            return (new JoinRequestMessage(input));
        case 16:
            return (new JoinAckMessage(input));
        case 44:
            return (new StartedMessage(input));
        case 50:
            return (new RelayMessage(input));
        case 51:
            // Type 51 has no body, so nothing more is read from the stream.
            return (new DisconnectMessage());
        case 55:
            return (new ResetMessage(input));
        case 58:
            return (new AppSetMessage(input));
        case 59:
            return (new AppSetAnswerMessage(input));
        default:
            // An unknown type is logged, and null is returned to the caller.
            LogWriter.shared.log("Net.receive(): type not implemented!: " + type, 2);
        }
        return null;
    }


    public void sendWithHeader(IntUid uid, ControlMessage msg) throws IOException {
        // Writes the uid as a 4-byte int and then the message with its own type field;
        // receiveWithHeader reads in the same order.
        output.writeInt(uid.getUid());
        msg.write(output);
    }


    public ControlMessage receiveWithHeader(IntUid uid) throws IOException {
        // The uid is returned through the IntUid argument, since the return value carries the
        // message.
        uid.setUid(input.readInt());
        return receive();
    }


    public String getHostName() {
        return hostName;
    }


    public String getHostAddress() {
        return hostAddress;
    }


    public void close() {
        try {
            // Pending output is flushed before the streams close; any exception is logged and not
            // rethrown.
            output.flush();
            input.close();
            output.close();
            socket.close();
        } catch (Exception e) {
            LogWriter.shared.log("Net.close(): exception!: " + e, 2);
            e.printStackTrace(LogWriter.shared);
        }
    }


    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Net[socket=");
        buff.append(socket);
        buff.append("]");
        return (buff.toString());
    }
}
