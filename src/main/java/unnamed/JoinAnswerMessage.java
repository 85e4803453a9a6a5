package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name CommandMessage
 */

public class JoinAnswerMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "CommandMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int at;
	public String param;
	public int aid;
	public int sid;

//----------------------------------------------------------------------

//	public constructors

	public JoinAnswerMessage (int a, String p, int id, int s) {
		at = a;
		sid = s;
		// A null p throws NullPointerException here.
		param = new String(p);
		aid = id;
		super.type = 1;
	}

	/**
	 * The caller must already have read the tag 1. The string sits between at and aid, so this
	 * order must match write exactly.
	 */
	public JoinAnswerMessage (DataInputStream input) throws IOException{
		at = input.readInt();
		param = input.readUTF();
		aid = input.readInt();
		sid = input.readInt();
		super.type = 1;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		output.writeInt(1);
		output.writeInt(at);
		// Throws UTFDataFormatException when param encodes to more than 65535 bytes.
		output.writeUTF(param);
		output.writeInt(aid);
		output.writeInt(sid);
		output.flush();
	}

	public int getAt() {
		return at;
	}

	public int getSid() {
		return sid;
	}

	public String getParam() {
		return new String(param);
	}

	public int getAid() {
		return aid;
	}

	public String toString () {
		return (NAME + "[AT=" + at + ",PARAM=" + param + ",AID=" + aid + ",SID="
			+ sid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
