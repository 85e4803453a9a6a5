package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name MasterMessage
 */

public class MasterMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "MasterMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int sid;

//----------------------------------------------------------------------

//	public constructors

	public MasterMessage(int s) {
		sid = s;
		super.type = 8;
	}

	/**
	 * The caller must already have read the tag 8. Only the sid int follows.
	 */
	public MasterMessage(DataInputStream input) throws IOException {
		sid = input.readInt();
		super.type = 8;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		out.writeInt(8);
		out.writeInt(sid);
		out.flush();
	}

	public int getSid() {
		return sid;
	}

	public String toString() {
		return(NAME + "[SID=" + sid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
