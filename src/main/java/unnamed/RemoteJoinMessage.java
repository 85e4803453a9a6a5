package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name RjoinMessage
 */

public class RemoteJoinMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "RjoinMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int at;
	public int sid;
	public int ruid;

//----------------------------------------------------------------------

//	public constructors

	public RemoteJoinMessage (int a, int s, int r) {
		// The argument order (at, sid, ruid) is also the wire order.
		at = a;
		sid = s;
		ruid = r;
		super.type = 4;
	}

	/**
	 * The caller must already have read the tag 4. Three ints follow in the order write sends
	 * them.
	 */
	public RemoteJoinMessage (DataInputStream input) throws IOException {
		at = input.readInt();
		sid = input.readInt();
		ruid = input.readInt();
		super.type = 4;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(4);
		output.writeInt(at);
		output.writeInt(sid);
		output.writeInt(ruid);
		output.flush();
	}

	public int getAt () {
		return at;
	}

	public int getSid () {
		return sid;
	}

	public int getRuid () {
		return ruid;
	}

	public String	toString () {
		return (NAME + "[AT=" + at + ",SID=" + sid + ",rUID=" + ruid + "]");

	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
