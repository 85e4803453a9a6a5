package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name StartedMessage
 */

public class StartedMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "StartedMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int sid;
	public int aid;

//----------------------------------------------------------------------

//	public constructors

	public StartedMessage(int id, int s) {
		// aid comes first in both the arguments and the wire order, although sid is declared
		// first.
		aid = id;
		sid = s;
		super.type = 44;
	}

	/**
	 * The caller must already have read the tag 44. aid is read before sid, matching write.
	 */
	public StartedMessage(DataInputStream input) throws IOException {
		aid = input.readInt();
		sid = input.readInt();
		super.type = 44;
	}

//	public creators:none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		out.writeInt(44);
		out.writeInt(aid);
		out.writeInt(sid);
		out.flush();
	}

	public int getAid() {
		return aid;
	}

	public int getSid() {
		return sid;
	}

	public String toString() {
		return(NAME + "[AID=" + aid + ",SID=" + sid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
