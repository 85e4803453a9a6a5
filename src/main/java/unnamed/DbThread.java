package unnamed;

public class DbThread extends Thread
{

	/////////////////////////////
	// CLASS FIELDS

	/**
	 * Name of the custom thread
	 */
	public static final String DB_THREAD_NAME="DbThread";

	/////////////////////////////
	// INSTANCE FIELDS

	/**
	 * Applications list
	 */
	public Applications schema=new Applications();

	/**
	 * Participants list
	 */
	public Participants cache=new Participants();

	/**
	 * Holds the users
	 */
	public Users users;

	/**
	 * Holds the session statistics
	 */
	public DbSessions statistics;

	/**
	 * Holds the pool
	 */
	public DbPool pool;

	/////////////////////////////
	// PUBLIC METHODS

	/**
	 * Constructor
	 *
	 * @param useFile passed on to the users
	 * @param passwdFile passed on to the users
	 */
	public DbThread(boolean useFile, String passwdFile)
	{
		// The two settings are passed to Users unchanged.
		users=new Users(useFile, passwdFile);
		statistics=new DbSessions();
		pool=new DbPool();
	}

	/**
	 * The entry point for the DbThread
	 * It only logs that it runs
	 */
	public void run()
	{
		// Returns right after logging, so the thread ends at once; the objects stay usable through
		// the getters.
		LogWriter.current.log("DbThread.run()",2);
	}

	// GETTERS

	/**
	 * @return the applications
	 */
	public synchronized Applications getSchema()
	{
		// The getters are synchronized on this thread object, but the returned objects are shared
		// without further locking.
		return schema;
	}

	/**
	 * @return the participants
	 */
	public synchronized Participants getCache()
	{
		return cache;
	}

	/**
	 * @return the users
	 */
	public synchronized Users getUsers()
	{
		return users;
	}

	/**
	 * @return the session statistics
	 */
	public synchronized DbSessions getStatistics()
	{
		return statistics;
	}

	/**
	 * @return the pool
	 */
	public synchronized DbPool getPool()
	{
		return pool;
	}

}
