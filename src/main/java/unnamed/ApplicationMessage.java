package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * ApplicationMessage contains the generic application message (a vector of bytes) that
 * is exchanged among clients (using the Tango server).
 * Depending on the application running on the clients the format of this array of bytes
 * has to be determined by the client programmer.
 */

public class ApplicationMessage extends ControlMessage {
    public static final String TAG = "EventMessage";
    public int aid;
    public int length;
    public byte[] data;


    /**
     * Copies dt, so later changes to the caller's array do not reach this message. dt must not be
     * null.
     */
    public ApplicationMessage(int aid, byte[] dt) {
        this.aid = aid;
        length = dt.length;
        data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = dt[i];
        }
        type = 3;
    }


    public ApplicationMessage(DataInputStream stream) throws IOException {
        aid = stream.readInt();
        length = stream.readInt();
        // readData rejects a negative length before any buffer is allocated.
        data = readData(stream, length);
        type = 3;
    }


    /**
     * Starts with at most 8192 bytes and doubles as data arrives, capped at length. Memory then
     * grows only with bytes really received. For example, length 20000 grows 8192, 16384, 20000.
     * A negative length throws IOException. The other messages read their length fields here too.
     */
    static byte[] readData(DataInputStream stream, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid data length: " + length);
        }
        byte[] buf = new byte[Math.min(length, 8192)];
        int count = 0;
        while (count < length) {
            if (count == buf.length) {
                // The long arithmetic keeps the doubling from overflowing int before the cap
                // applies.
                byte[] grown = new byte[(int) Math.min((long) length, (long) buf.length * 2)];
                System.arraycopy(buf, 0, grown, 0, count);
                buf = grown;
            }
            int n = stream.read(buf, count, buf.length - count);
            // A stream ending before length bytes throws EOFException rather than returning a
            // short array.
            if (n < 0) {
                throw new EOFException();
            }
            count += n;
        }
        return buf;
    }


    /**
     * Writes type 3, aid, length, then the bytes. The stream constructor reads the same fields
     * once receive() has taken the type.
     */
    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(3);
        stream.writeInt(aid);
        stream.writeInt(length);
        stream.write(data, 0, length);
        stream.flush();
    }


    public int getAid() {
        return aid;
    }


    public int getLength() {
        return length;
    }


    public byte[] getData() {
        return data;
    }


    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("EventMessage[AID=");
        buff.append(aid);
        buff.append(",byte[");
        buff.append(length);
        buff.append("]]");
        return buff.toString();
    }
}
