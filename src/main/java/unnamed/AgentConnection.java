package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The AgentConnection holds all info concerning a connection with the Agent
 */
public class AgentConnection
{

	////////////////////////////
	// CLASS FIELDS

	/**
	 * The name of the agent, used for logging
	 */
	public static final String AGENT_NAME="TangoMetaAgent";

	/**
	 * The wrapper to the socket to talk with the agent
	 */
	public Socket socket;

	/**
	 * The writing part of the socket
	 */
	public DataOutputStream output;

	/**
	 * The reading part of the socket
	 */
	public DataInputStream input;

	/**
	 * The heartbeat timer
	 */
	public HeartbeatTimer heartbeat;

	/**
	 * The client that owns this connection
	 */
	public Client client;

	////////////////////////////
	// PUBLIC METHODS

	/**
	 * The constructor
	 *
	 * @param client the client that owns this connection
	 * @param host the host to connect to
	 * @param port the port to connect
	 * @throws IOException if it couldn't connect
	 */
	public AgentConnection(Client client, String host, int port) throws IOException
	{
		// The owning client is required; a null client raises an Error rather than an IOException.
		if (client==null) throw new Error("null client");
		this.client=client;

		try
		{
			// The connection is only a reachability check: the socket is closed at once and the
			// streams are not set here.
			socket=new Socket(host,port);
			// log the connection
			LogWriter.current.log(AGENT_NAME+".Connected to: "+socket,2);
			// disconnect immediately
			socket.close();
		} catch (IOException ioe)
		{
			// Any connect failure is reported with the host and port only; the cause is dropped.
			throw new IOException("cannot connect to "+host+":"+port);
		}
	}

	/**
	 * Stops the heartbeat and closes the streams
	 */
	public void close()
	{
		// close all
		heartbeat.stop();
		try
		{
			input.close();
			output.close();
		} catch (IOException ioe)
		{
			// do nothing, just trying to close all alive resources
		}
	}

	/**
	 * Sends a byte array message to the Agent
	 * it writes the length (an integer) then the bytes
	 *
	 * @param data the byte array to send
	 */
	public void send(byte[] data)
	{
		try
		{
			// length prefix, then the bytes
			output.writeInt(data.length);
			output.write(data);
			output.flush();
		} catch (IOException ioe)
		{
			// Send failures are logged and not rethrown, so callers cannot tell that a send
			// failed.
			LogWriter.shared.log(AGENT_NAME+".send(): "+ioe,2);
		}
	}

	/**
	 * Use to obtain a string representation for the object.
	 * Will describe the host and port of the agent connection
	 *
	 * @return a string representing this Agent
	 */
	public String toString()
	{
		// Needs the socket from the constructor; host name lookup may block.
		String address=socket.getInetAddress().getHostName();
		int port=socket.getPort();
		return AGENT_NAME+"["+address+":"+port+"]";
	}
}
