package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * As main items the CommThread has a message queue and a session table
 *
 * The message queue is used to send control messages between the rest
 * of the server and the thread
 *
 * The session table is used to dispatch incoming messages to the
 * corresponding session/applications
 */
public class CommThread extends Thread
{
	/////////////////////////////
	// CLASS FIELDS

	/**
	 * The name of the thread, used for logging
	 */
	public static final String THREAD_NAME="ComThread";

	/////////////////////////////
	// INSTANCE FIELDS

	/**
	 * Contains the hashtable of user_id -> clienthandle
	 */
	public Hashtable threads;

	/**
	 * My message queue, read by this thread
	 */
	public MessageQueue messageQueue;

	/**
	 * Dispatches messages to the sessions
	 */
	public SessionTable sessionTable;

	/////////////////////////////
	// INSTANCE CONSTRUCTORS

	/**
	 * Constructs a new CommThread
	 */
	public CommThread()
	{
		threads=new Hashtable();
		messageQueue=new MessageQueue();
		sessionTable=new SessionTable();
	}

	/////////////////////////////
	// PUBLIC METHODS

	/**
	 * Takes messages from the queue and dispatches them to the session table
	 */
	public void run()
	{
		ControlMessage message;

		LogWriter.current.log("ComThread.run()",2);

		// run forever.
		while (true)
		{
			// Blocks until a message is queued. Messages are dispatched one at a time in arrival
			// order, and the loop never exits.
			message=messageQueue.take();
			sessionTable.dispatch(message);
		}
	}

	/**
	 * Add a thread (clienthandle) to be mapped to a user id. Adds to a Hashtable
	 *
	 * @param handle the clienthandle to add
	 * @param user_id the user id, to set as key.
	 */
	public synchronized void addThread(ClientHandle handle, int user_id)
	{
		Integer key=new Integer(user_id);
		// The first handle for a user id wins; a later one for the same id is ignored, not
		// replaced.
		if (threads.containsKey(key)) {
			LogWriter.current.log("ComThreadaddThread(): user "+user_id+" already added!: ignoring",2);
			return;
		}
		threads.put(key,handle);
		LogWriter.current.log("ComThreadaddThread(): #threads="+threads.size(),2);
	}

	/**
	 * Remove the thread (ClientHandle) mapped to this user id
	 *
	 * @param user_id the user_id to remove
	 */
	public void removeThread(int user_id)
	{
		// Unknown ids are only logged.
		Integer key=new Integer(user_id);
		if (threads.containsKey(key)) {
			threads.remove(key);
			LogWriter.current.log("ComThread.removeThread(): #thread="+threads.size(),2);
			return;
		}
		LogWriter.shared.log("ComThreadremoveThread(): no such thread!: ignoring",2);
	}

	/**
	 * Returns a clienthandle to the user
	 *
	 * @param user_id the user id mapped to the thread returned
	 * @return the corresponding ClientHandle to the user_id. Null if not found!
	 */
	public ClientHandle getThread(int user_id)
	{
		Integer key=new Integer(user_id);
		if (threads.containsKey(key)) {
			return (ClientHandle)threads.get(key);
		} else {
			LogWriter.shared.log("ComThread.getThread(): no such user user!: "+user_id,2);
			return null;
		}
	}

	/**
	 * Send a message to the correspondig client
	 * Not synchronized.
	 *
	 * @param user_id the user to send to
	 * @param message the message to send
	 */
	public void sendMessage(int user_id, ControlMessage message)
	{
		// Runs on the caller's thread; an unknown user is logged by getThread and the message is
		// dropped.
		ClientHandle handle=getThread(user_id);
		if (handle!=null) handle.send(message);
	}

	/**
	 * Enqueue a control message in the message queue.
	 * It is synchronized of course.
	 *
	 * @param message the message to enqueue
	 */
	public synchronized void enqueue(ControlMessage message)
	{
		messageQueue.put(message);
	}

	/**
	 * Returns all iterable elements on the threads mapped to each user.
	 *
	 * @return a Enumeration of all clienthandlers
	 */
	public Enumeration getThreads()
	{
		// Hashtable enumerations do not fail on concurrent change, but they may miss entries that
		// change during the walk.
		return threads.elements();
	}

	/**
	 * Returns my session table
	 *
	 * @return my session table
	 */
	public SessionTable getSessionTable()
	{
		return sessionTable;
	}
}
