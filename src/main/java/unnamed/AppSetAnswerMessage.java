/*
 * Carries a table of sets as a type-59 control message. write serializes the Hashtable into a byte
 * array, then sends the type, the array's length and the bytes. The stream constructor starts at
 * the length, so the caller must already have read the type.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class AppSetAnswerMessage extends ControlMessage {


	public static final String NAME	= "AppSetUpdateMessage";

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public Hashtable setTable;

//----------------------------------------------------------------------

//	public constructors

	public AppSetAnswerMessage (Hashtable s) {
		// The shallow clone keeps later adds or removes on the caller's table out of this message.
		setTable = (Hashtable)s.clone();
		super.type = 59;
	}

	public AppSetAnswerMessage (DataInputStream input) throws IOException {
		try {
			int len = input.readInt();
			byte[] buffer = ApplicationMessage.readData(input, len);
			ByteArrayInputStream byteStream =
				new ByteArrayInputStream(buffer);
			ObjectInputStream objectStream =
				new ObjectInputStream(byteStream);
			// The filter must be set before readObject, so refused classes raise an IOException
			// instead of being built.
			objectStream.setObjectInputFilter(AppSetMessage.SET_FILTER);
			// get the Hashtable
			setTable = (Hashtable) objectStream.readObject();
			super.type = 59;
		}
		catch (ClassNotFoundException e) {
			// Only logs, leaving setTable null and type unset.
			LogWriter.shared.log(e.getMessage(),2);
		}
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		// write set Hashtable object
		objectStream.writeObject(setTable);
		// get frozen set Hashtable object
		byte[] buffer = byteStream.toByteArray();

		// The type goes first, ahead of the length the stream constructor reads.
		output.writeInt(59);
		output.writeInt(buffer.length);
		// send the set
		output.write(buffer);
		output.flush();
	}

	public Hashtable getSetTable () {
		return setTable;
	}

	public String toString () {
		return (NAME + "[setTable="+ setTable + "]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
