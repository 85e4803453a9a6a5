package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * After the tag 50 the wire holds the aid, the user count, one int per user, the data length, then
 * the data bytes.
 */
public class RelayMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "GroupEventMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int aid;
	public int[] users;
	public byte[] data;
	public int dataLength;

//----------------------------------------------------------------------

//	public constructors

	public RelayMessage(int a, int[] u, byte[] input) {
		aid = a;
		dataLength = input.length;
		data = new byte[dataLength];
		users = new int[u.length];
		// Both arrays are copied, so later changes to the caller's arrays do not reach this
		// message.
		for(int i=0; i<dataLength; i++) data[i] = input[i];
		for(int i=0; i<u.length; i++) users[i] = u[i];
		super.type = 50;
	}

	public RelayMessage (DataInputStream input) throws IOException {
		aid = input.readInt();
		int userlen = input.readInt();
		// the ids arrive as bytes first, so memory grows only with what is really received
		if (userlen < 0 || userlen > Integer.MAX_VALUE / 4)
			throw new IOException("invalid user count: " + userlen);
		// The bound above keeps userlen * 4 from overflowing. For example, 3 users read 12 bytes.
		byte[] ids = ApplicationMessage.readData(input, userlen * 4);
		users = new int[userlen];
		// ByteBuffer is big-endian by default, the byte order writeInt uses, so each 4 bytes give
		// back the int that was sent.
		ByteBuffer.wrap(ids).asIntBuffer().get(users);
		dataLength = input.readInt();
		data = ApplicationMessage.readData(input, dataLength);
		super.type = 50;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		output.writeInt(50);
		output.writeInt(aid);
		output.writeInt(users.length);
		for(int i=0; i<users.length; i++) output.writeInt(users[i]);
		output.writeInt(dataLength);
		// Only the first dataLength bytes of data are sent. The first constructor sets dataLength
		// to input.length.
		output.write(data, 0, dataLength);
		output.flush();
	}

	public int getAid () {
		return aid;
	}

	public int getDataLength () {
		return dataLength;
	}

	public byte[] getData () {
		return data;
	}

	public int[] getUsers () {
		return users;
	}

	public String toString () {
		return (NAME + "[AID=" + aid + ",byte[" + dataLength
					+ "],user[" + users.length + "]]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none

}
