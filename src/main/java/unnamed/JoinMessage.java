package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name JoinMessage
 */

public class JoinMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "JoinMessage";

//----------------------------------------------------------------------

	//	collaborators: none

	//	instance variables
	public int sid;
	public int at;

	//----------------------------------------------------------------------

	//	public constructors

	public JoinMessage(int a, int s) {
		at = a;
		sid = s;
		super.type = 14;
	}

	/**
	 * The caller must already have read the tag 14. at comes before sid here, although the fields
	 * are declared the other way round.
	 */
	public JoinMessage(DataInputStream input) throws IOException {
		at = input.readInt();
		sid = input.readInt();
		super.type = 14;
	}

	//	public creators: none

	//	public selectors

	public void write(DataOutputStream out) throws IOException {
		// Must stay equal to super.type. The reading constructor expects at and then sid after it.
		out.writeInt(14);
		out.writeInt(at);
		out.writeInt(sid);
		out.flush();
	}

	public int getAt() {
		return at;
	}

	public int getSid() {
		return sid;
	}

	public String toString() {
		return (NAME + "[AT=" + at + ",SID=" + sid + "]");
	}

	//	public modifiers: none

	//	public iterators: none

	//----------------------------------------------------------------------

	//	protected methods: none

	//	private methods: none
}
