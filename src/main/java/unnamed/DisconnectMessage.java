package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * has int type name PingMessage
 */

public class DisconnectMessage extends ControlMessage {

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "PingMessage";

//----------------------------------------------------------------------

//	collaborators: none
//	instance variables: none

//----------------------------------------------------------------------

//	public constructors

//----------------------------------------------------------------------

	public DisconnectMessage() {
		// There is no reading constructor because the message has no body. The tag 51 alone is the
		// whole message on the wire, and write must keep it equal to super.type.
		super.type = 51;
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
	output.writeInt(51);
	output.flush();
	}

	public String	toString () {
		return (NAME+"[]");

	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
