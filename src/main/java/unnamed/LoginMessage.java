package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name LoginMessage
 */

public class LoginMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "LoginMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public String user;
	public String password;

//----------------------------------------------------------------------

//	public constructors

	public LoginMessage(String name, String passw) {
		// A null name or passw throws NullPointerException here.
		user = new String(name);
		password = new String(passw);
		super.type = 11;
	}

	/**
	 * The caller must already have read the tag 11. user is read before password, the order write
	 * sends them.
	 */
	public LoginMessage(DataInputStream input) throws IOException {
		user = input.readUTF();
		password = input.readUTF();
		super.type = 11;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(11);
		// Each string goes out as a 2-byte length plus modified UTF-8. More than 65535 encoded
		// bytes throws UTFDataFormatException.
		out.writeUTF(user);
		out.writeUTF(password);
		out.flush();
	}

	public String getUser() {
		return new String(user);
	}

	public String getPassword() {
		return new String (password);
	}

	public String toString() {
		return(NAME + "[" + user + "," + password + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none

}
