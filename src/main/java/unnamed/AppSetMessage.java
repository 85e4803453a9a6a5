package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Carries a uid and a Vector as Java-serialized bytes. After the tag 58 the wire holds the uid, a
 * byte length, then the bytes.
 */
public class AppSetMessage extends ControlMessage {


	public static final String NAME	= "AppSetMessage";

	/**
	 * Sets and their tables hold plain values only: any other class
	 * is refused before it is built.
	 */
	public static final ObjectInputFilter SET_FILTER =
		ObjectInputFilter.Config.createFilter("java.util.Vector;java.util.Hashtable;java.util.Map$Entry;java.lang.*;!*");

//----------------------------------------------------------------------

//	collaborators: none

//	instance variables
	public int uid;
	public Vector set;

//----------------------------------------------------------------------

//	public constructors

	public AppSetMessage (int u, Vector set) {
		uid = u;
		// Shallow clone. Later adds or removes on the caller's Vector do not reach this message,
		// but the elements are shared.
		this.set = (Vector)set.clone();
		super.type = 58;
	}

	/**
	 * The caller must already have read the type tag. The uid is read before the length, the same
	 * order write sends them.
	 */
	public AppSetMessage (DataInputStream input) throws IOException {
		try {
			uid = input.readInt();
			int len = input.readInt();
			byte[] buffer = ApplicationMessage.readData(input, len);
			ByteArrayInputStream byteStream =
				new ByteArrayInputStream(buffer);
			ObjectInputStream objectStream =
				new ObjectInputStream(byteStream);
			// A class outside SET_FILTER makes readObject throw InvalidClassException, an
			// IOException, before any such object is built.
			objectStream.setObjectInputFilter(SET_FILTER);
			set = (Vector) objectStream.readObject();
			super.type = 58;
		}
		catch (ClassNotFoundException e) {
			LogWriter.shared.log(e.getMessage(),2);
		}
	}

//	public creators: none

//	public selectors

	public void write (DataOutputStream output) throws IOException {
		// The set is serialized into memory first because the length has to precede the bytes on
		// the wire.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		// write set object
		objectStream.writeObject(set);
		// get frozen set
		byte[] buffer = byteStream.toByteArray();

		// This tag must stay equal to super.type. The reading constructor expects the uid next,
		// then the length.
		output.writeInt(58);
		output.writeInt(uid);
		output.writeInt(buffer.length);
		// send the set
		output.write(buffer);
		output.flush();
	}

	public int getUid () {
		return uid;
	}

	public Vector getSet() {
		return set;
	}

	public String toString () {
		return (NAME + "[UID=" + uid+",set="+set+"]");
	}

//	public modifiers: none

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
