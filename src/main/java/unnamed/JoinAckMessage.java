package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name JansMessage
 */

public class JoinAckMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "JansMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int at;
	public int sid;
	public int uid;
	public int answer;

//----------------------------------------------------------------------

//	public constructors

	public JoinAckMessage (int a, int s, int u, int ans) {
		// The wire order is at, sid, uid, answer, the same order as these arguments.
		at = a;
		sid = s;
		uid = u;
		answer = ans;
		super.type = 16;
	}

	/**
	 * The caller must already have read the tag 16. Four ints follow in the order write sends
	 * them.
	 */
	public JoinAckMessage (DataInputStream input) throws IOException {
		at = input.readInt();
		sid = input.readInt();
		uid = input.readInt();
		answer = input.readInt();
		super.type = 16;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(16);
		output.writeInt(at);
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

	public int getAt () {
		return at;
	}

	public int getAnswer () {
		return answer;
	}

	public String toString () {
		return (NAME + "[AT=" + at + ",SID=" + sid + ",UID=" + uid + ",answer="
			+ answer + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
