package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name MansMessage
 */

public class MasterAnswerMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "MansMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int sid;
	public int uid;
	public int answer;

//----------------------------------------------------------------------

//	public constructors

	public MasterAnswerMessage(int s, int u, int a) {
		// The wire order is sid, uid, answer, the same order as these arguments.
		sid = s;
		uid = u;
		answer = a;
		super.type = 10;
	}

	/**
	 * The caller must already have read the tag 10. Three ints follow in the order write sends
	 * them.
	 */
	public MasterAnswerMessage(DataInputStream input) throws IOException {
		sid = input.readInt();
		uid = input.readInt();
		answer = input.readInt();
		super.type = 10;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		output.writeInt(10);
		output.writeInt(sid);
		output.writeInt(uid);
		output.writeInt(answer);
		output.flush();
	}

	public int getUid () {
		return uid;
	}

	public int getSid () {
		return sid;
	}

	public int getAnswer () {
		return answer;
	}

	public String	toString () {
		// toString prints uid before sid, which is the reverse of the wire order.
		return (NAME + "[UID=" + uid + ",SID=" + sid + ",answ=" + answer
			+ "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none
}
