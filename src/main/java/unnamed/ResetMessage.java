package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name ResetMessage
 */

public class ResetMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "ResetMessage";

//----------------------------------------------------------------------

//	collaborators: none
//	instance variables
	public int sid;

//----------------------------------------------------------------------

//	public constructors

	public ResetMessage(int id) {
		sid=id;
		super.type=55;
	}

	/**
	 * The caller must already have read the tag 55. Only the sid int follows.
	 */
	public ResetMessage (DataInputStream input) throws IOException {
		sid =input.readInt();
		super.type = 55;
	}

//	public creators: none
//	public selectors

	public void write (DataOutputStream output) throws IOException{
		// Must stay equal to the super.type set in both constructors.
		output.writeInt(55);
		output.writeInt(sid);
		output.flush();
	}

	public int getSid () {
		return sid;
	}



	public String toString() {
		return (NAME+"[SID="+sid+"]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
