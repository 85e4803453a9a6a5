package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name RansMessage
 */

public class RemoteAnswerMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "RansMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int at;
	public int luid;
	public int ruid;
	public int sid;
	public int answer;

//----------------------------------------------------------------------

//	public constructors

	public RemoteAnswerMessage(int a, int lu, int ru, int s, int an) {
		// The wire order is at, luid, ruid, sid, answer, the same order as these arguments.
		at = a;
		luid = lu;
		ruid = ru;
		sid = s;
		answer = an;
		super.type = 6;
	}

	/**
	 * The caller must already have read the tag 6. luid must be read before ruid, or the two uids
	 * swap places.
	 */
	public RemoteAnswerMessage (DataInputStream input) throws IOException {
		at = input.readInt();
		luid = input.readInt();
		ruid = input.readInt();
		sid = input.readInt();
		answer = input.readInt();
		super.type = 6;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream output) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(6);
		output.writeInt(at);
		output.writeInt(luid);
		output.writeInt(ruid);
		output.writeInt(sid);
		output.writeInt(answer);
		output.flush();
	}

	public int getRuid () {
		return ruid;
	}

	public int getLuid () {
		return luid;
	}

	public int getAt () {
		return at;
	}

	public int getSid () {
		return sid;
	}

	public int getAnswer () {
		return answer;
	}

	public String	toString () {
		return (NAME + "[AT=" + at + ",SID=" + sid + ",lUID=" + luid
			+ ",rUID=" + ruid + ",answ=" + answer + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
