package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name SupdMessage
 */

public class ClientUpdateMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "SupdMessage";

//----------------------------------------------------------------------

//	collaborators: none
//	instance variables
	public int sid;
	public int at;
	public int uid;
	public int param;
	public String text;

//----------------------------------------------------------------------

//	public constructors

	public ClientUpdateMessage (int p, int s, int a, int u, String t) {
		// The arguments come as (param, sid, at, uid, text), the same order the fields go out on
		// the wire.
		param = p;
		uid = u;
		at = a;
		sid = s;
		// A null t throws NullPointerException here.
		text = new String (t);
		super.type = 7;
	}

	/**
	 * The caller must already have read the tag 7. Fields are read in the order write sends them.
	 */
	public ClientUpdateMessage (DataInputStream input) throws IOException {
		param = input.readInt();
		sid = input.readInt();
		at = input.readInt();
		uid = input.readInt();
		text = input.readUTF();
		super.type = 7;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		output.writeInt(7);
		output.writeInt(param);
		output.writeInt(sid);
		output.writeInt(at);
		output.writeInt(uid);
		// writeUTF throws UTFDataFormatException when text encodes to more than 65535 bytes.
		output.writeUTF(text);
		output.flush();
	}

	public int getUid () {
		return uid;
	}

	public int getSid () {
		return sid;
	}

	public int getParam () {
		return param;
	}

	public int getAt () {
		return at;
	}

	public String getText () {
		return new String (text);
	}

	public String	toString () {
		return (NAME+"[AT="+at+",SID="+sid+",UID="+uid+",PARAM="+param+"]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
