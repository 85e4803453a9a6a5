package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name LogoutMessage
 */

public class LogoutMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "LogoutMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int uid;

//----------------------------------------------------------------------

//	public constructors

	public LogoutMessage(int u) {
		uid = u;
		super.type = 13;
	}

	/**
	 * The caller must already have read the tag 13. A single uid int follows.
	 */
	public LogoutMessage(DataInputStream input) throws IOException {
		uid = input.readInt();
		super.type = 13;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		out.writeInt(13);
		out.writeInt(uid);
		out.flush();
	}

	public int getUid() {
		return uid;
	}

	public String toString() {
		return(NAME+"[UID="+uid+"]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none
}
