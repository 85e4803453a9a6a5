package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name RaskMessage
 */

public class RemoteJoinRequestMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "RaskMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int at;
	public int sid;
	public int uid;

//----------------------------------------------------------------------

//	public constructors

	public RemoteJoinRequestMessage (int a, int s, int u) {
		// The argument order (at, sid, uid) is also the wire order.
		at = a;
		sid = s;
		uid = u;
		super.type = 5;
	}

	/**
	 * The caller must already have read the tag 5. Three ints follow in the order write sends
	 * them.
	 */
	public RemoteJoinRequestMessage (DataInputStream input) throws IOException {
		at = input.readInt();
		sid = input.readInt();
		uid = input.readInt();
		super.type = 5;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream output) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(5);
		output.writeInt(at);
		output.writeInt(sid);
		output.writeInt(uid);
		output.flush();
	}

	public int getAt() {
		return at;
	}

	public int getSid() {
		return sid;
	}

	public int getUid() {
		return uid;
	}

	public String	toString () {
		return (NAME + "[AT=" + at + ",SID=" + sid + ",UID=" + uid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
