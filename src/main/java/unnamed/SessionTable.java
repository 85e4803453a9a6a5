package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class SessionTable
{
	/////////////////////////////////////////////////////////////////////////////////////
	// CLASS FIELDS

	/**
	 * The name used for logging
	 */

	public static final String SESSION_TABLE_NAME="ComSessionTable";

	/////////////////////////////////////////////////////////////////////////////////////
	// INSTANCE FIELDS

	/**
	 * This hashtable maps the session ID (int) -> Session
	 */

	public Hashtable sessions;

	/**
	 * This is a hashtable (id->id) to speedup accessing a certain Session struct by a certain applicationID
	 */

	public Hashtable applicationSessions;

	/////////////////////////////////////////////////////////////////////////////////////
	// INSTANCE CONSTRUCTORS

	/*
	 * Constructor. Initializes hashtables for sessions and applications.
	 */

	public SessionTable()
	{
		sessions=new Hashtable();
		applicationSessions=new Hashtable();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS

	/*
	 * Adds a new, empty session to the sessionTable
	 */

	public void addSession(int session_id)
	{
		Session session=new Session();
		Integer key=new Integer(session_id);

		// An existing session is kept; a duplicate id is only logged.
		if (!sessions.containsKey(key))
		{
			try
			{
				sessions.put(key,session);
			}
			catch (Exception e)
			{
				LogWriter.shared.log(SESSION_TABLE_NAME+".addSession(): session parameter invalid, cannot add"+e,2);
				e.printStackTrace(LogWriter.shared);
			}
		}
		else LogWriter.shared.log(SESSION_TABLE_NAME+".addSession(): session "+key+" already exist, cannot add",2);
	}

	/*
	 * Adds an application to an existing session.
	 */

	public void addApplication(int session_id, ClientHandle connection, int application_id)
	{
		Integer key=new Integer(session_id);
		Integer applicationKey=new Integer(application_id);

		Session session=(Session)sessions.get(key);
		if (session!=null)
		{
			LogWriter.current.log(SESSION_TABLE_NAME+".addApplication(): application "+application_id+"added to session "+session_id,2);
			// The application is added to the session even if its id is already mapped elsewhere.
			session.addApplication(connection,application_id);
			// add the application to the list of applications hashtable
			if (!applicationSessions.containsKey(applicationKey))
				applicationSessions.put(applicationKey,key);
		} else LogWriter.shared.log(SESSION_TABLE_NAME+".addApplication(): session "+session_id+" does not exist, cannot add",2);
	}

	/////////////////////////////////////////////////////////////////////////////////////

	/*
	 * Finds the session an application belongs to, null if none.
	 */

	private Session findSession(int application_id)
	{
		Integer applicationKey=new Integer(application_id);

		Integer session_id = null;
		Session session=null;
		session_id=(Integer)applicationSessions.get(applicationKey);
		if (session_id!=null) session=(Session)sessions.get(session_id);
		else LogWriter.shared.log(SESSION_TABLE_NAME+".findSession(): application "+application_id+" does not exist, cannot find session",2);

		return session;
	}

	/*
	 * Removes an application from its session
	 * Does not throw exceptions 
	 */

	public void removeApplication(int application_id)
	{
		Integer applicationKey=new Integer(application_id);

		// A missing mapping is logged inside findSession and logged again below.
		Session session=findSession(application_id);
		if (session!=null)
		{
			session.removeApplication(application_id);
			applicationSessions.remove(applicationKey);
		}
		else LogWriter.shared.log(SESSION_TABLE_NAME+".removeApplication(): application "+application_id+" does not exist",2);
	}

	/*
	 * Removes a session, takes a session_id
	 * Does not throw exceptions 
	 */

	public void removeSession(int session_id)
	{
		Integer key=new Integer(session_id);

		// Removing the session also removes the application-id links it reports, so findSession
		// does not return a stale session.
		Session session=(Session)sessions.remove(key);
		if (session!=null)
		{
			// drop the application -> session mappings of the removed session
			Enumeration apps=session.getApplicationIds();
			while (apps.hasMoreElements())
				applicationSessions.remove(apps.nextElement());
		} else LogWriter.current.log("ComSessionTable.removeSession(): sesion "+session_id+" does not exist!",2);
	}

	/*
	 * Delivers a message to the session of the message's application,
	 * logs if that application is unknown.
	 */

	// NOTE: ONLY RECEIVING A APPLICATIONMESSAGE
	public synchronized void dispatch(ControlMessage message)
	{
		// Every message must be an ApplicationMessage; any other type throws ClassCastException
		// and is not caught here.
		ApplicationMessage app_message=(ApplicationMessage)message;
		// gets the id-application from the message
		int application_id=app_message.getAid();
		Session session=findSession(application_id);

		if (session!=null) session.broadcast(message);
		else LogWriter.shared.log(SESSION_TABLE_NAME+".putMessage(): application "+application_id+" does not exist!",2);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DEBUG METHODS

	/*
	 * List sessions to the log.
	 */

	public void listSessions()
	{
		Enumeration list=sessions.keys();
		// Keys and elements are walked in step, which relies on the table not changing during the
		// listing.
		Enumeration sess=sessions.elements();

		LogWriter.current.log(SESSION_TABLE_NAME+": Table of sessions:",2);
		while (list.hasMoreElements())
		{
			LogWriter.current.log("Sesssion "+list.nextElement()+" *****************",2);
			Session s=(Session)sess.nextElement();
			s.listApplications();
		}
	}

}
