package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name FinishMessage
 */

public class FinishMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME = "FinishMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int aid;

//----------------------------------------------------------------------

//	public constructors

	public FinishMessage(int id) {
		aid = id;
		super.type = 2;
	}

	/**
	 * The caller must already have read the tag 2. Only the aid int follows it.
	 */
	public FinishMessage(DataInputStream input) throws IOException {
		aid = input.readInt();
		super.type = 2;
	}

//	public creators: none

//	public selectors

	public void write(DataOutputStream out) throws IOException {
		// Must stay equal to the super.type set in both constructors.
		out.writeInt(2);
		out.writeInt(aid);
		out.flush();
	}

	public int getAid() {
		return aid;
	}

	public String toString() {
		return(NAME + "[AID=" + aid + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none

//	private methods: none
}
