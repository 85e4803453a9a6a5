package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* has int type NAME ""
 */

public class LoginAnswerMessage extends ControlMessage {

	/**
	 * The NAME of the class.
	 */
	public static final String NAME = "";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public String name;
	public String data;
	public int uid;

//----------------------------------------------------------------------

//	public constructors

	public LoginAnswerMessage(String n, int u, String d) {
		// A null n or d throws NullPointerException here.
		name = new String(n);
		uid = u;
		data = new String(d);
		super.type = 12;
	}

	/**
	 * The caller must already have read the tag 12. The uid int sits between the two strings.
	 */
	public LoginAnswerMessage(DataInputStream input) throws IOException {
		name = input.readUTF();
		uid = input.readInt();
		data = input.readUTF();
		super.type = 12;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(12);
		// Each string goes out as a 2-byte length plus modified UTF-8. More than 65535 encoded
		// bytes throws UTFDataFormatException.
		out.writeUTF(name);
		out.writeInt(uid);
		out.writeUTF(data);
		out.flush();
	}

	public String getName () {
		return new String(name);
	}

	public int getUid() {
		return uid;
	}

	public String getData() {
		return new String(data);
	}

	public String	toString () {
		return ("[" + name + "," + data + ",UID=" + uid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
