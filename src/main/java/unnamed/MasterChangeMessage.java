package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name MaskMessage
 */

public class MasterChangeMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "MaskMessage";

//----------------------------------------------------------------------

//collaborators: none
//instance variables
	public int sid;
	public int uid;

//----------------------------------------------------------------------

//	public constructors

	public MasterChangeMessage (int s, int u) {
		sid = s;
		uid = u;
		super.type = 9;
	}

	/**
	 * The caller must already have read the tag 9. sid is read before uid, matching write.
	 */
	public MasterChangeMessage (DataInputStream input) throws IOException {
		sid = input.readInt();
		uid = input.readInt();
		super.type = 9;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(9);
		output.writeInt(sid);
		output.writeInt(uid);
		output.flush();
	}

	public int getUid () {
		return uid;
	}

	public int getSid () {
		return sid;
	}

	public String toString () {
		return (NAME + "[UID=" + uid + ",SID=" + sid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
