package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * receiver thread of TangoMetaAgent
 */

public class HeartbeatTimer extends Thread {

//----------------------------------------------------------------------

	/**class name to be printed*/
	public static final String RECEIVER_NAME = "Receiver";
	public static final String META_AGENT_NAME = "TangoMetaAgent";

//----------------------------------------------------------------------

//	collaborators
	public DataInputStream input;
	public Client handler;

//----------------------------------------------------------------------

//	public constructors

	public HeartbeatTimer (DataInputStream i, Client h) {
		input = i;
		handler = h;
	}

	public String toString () {
		return (RECEIVER_NAME + "[]");
	}

//----------------------------------------------------------------------

//protectedmethods: none

//public methods
	// reads length-prefixed blocks until the stream ends; the data is discarded
	public void run () {
		// The loop ends only when the peer closes the stream or a read fails. Both cases log and
		// end the thread.
		while (true) {
			try {
				int length=input.readInt();
				// Each block is a 4-byte length followed by that many bytes, so a length of 3
				// consumes 7 bytes in all.
				byte[] buffer=new byte[length];
				input.readFully(buffer);
			}
			catch (EOFException e) {
				// End of stream is taken as the server closing the connection.
				LogWriter.shared.log(META_AGENT_NAME + "." + RECEIVER_NAME
					+ ": Server disconnected!",2);
				break;
			}
			catch (IOException e) {
				LogWriter.shared.log(META_AGENT_NAME + "." + 
					RECEIVER_NAME + ": " + e,2);
				break;
			}
		}
	}
}
