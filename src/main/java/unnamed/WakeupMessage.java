package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 *	Message without content, writes nothing
 */

public class WakeupMessage extends ControlMessage{

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "EmptyMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables: none

//----------------------------------------------------------------------

//	public constructors: none

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException{
	}

	/**
	 * write above sends no bytes at all, not even a type tag, and this class sets no type of its
	 * own.
	 */
	public void noop() { }

	public String	toString () {
		return (NAME+"[]");

	}


//	public modifiers: none
//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
