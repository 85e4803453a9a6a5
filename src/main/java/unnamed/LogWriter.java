package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The LogWriter controls log message communication
 *
 * It provides output to the standard output as well as output to a file
 *
 * Producers use the singleton shared to obtain a handle to the current log
 * writer and then send their messages there
 *
 * SERVER_INIT1: VERSION=<version> HOST=<host> IP=<ip> PORT=<port>
 *               STATUS=<status>
 * SERVER_INIT2: PASSWORDS=<passwords> EXPDATE=<expdate>
 *               LIMIT=<limit> TIME=<timestamp>
 * SERVER_INIT3: COMPANY=<company> CONTACT=<contact>
 *
 * USER_LOGIN: NAME=<username> UID=<unique_id> USRSTAT=<user_status>
 *             HOST=<host> IP=<ip> STATUS=<status>
 *             TIME=<timestamp>
 *
 * USER_LOGOUT: NAME=<username> UID=<unique_id> STATUS=<status>
 *              TIME=<timestamp>
 *
 * SESSION_START: NAME=<username> UID=<unique_id> AT=<nr_participants>
 *                SID=<unique_session_id> STATUS=<status> TIME=<timestamp>
 *
 * SESSION_TERM: NAME=<username> UID=<unique_id> AT=<nr_participants>
 *               SID=<unique_session_id> STATUS=<status> TIME=<timestamp>
 *
 * SESSION_JOIN: NAME=<participant_name> UID=<unique_id> MASTER=<master_name>
 *               MUID=<master_unique_id> AT=<nr_participants>
 *               SID=<unique_session_id> AID=<app_id> STATUS=<status> TIME=<timestamp>
 *
 * SESSION_LEAVE: NAME=<participant_name> UID=<unique_id> MASTER=<master_name>
 *                MUID=<master_unique_id> AT=<nr_participants>
 *                SID=<unique_session_id> AID=<app_id> STATUS=<status> TIME=<timestamp>
 *
 * SERVER_REGISTER: HOST=<host> PORT=<port> STATUS=<status>
 *                  TIME=<timestamp>
 */

public class LogWriter extends PrintWriter
{

	/////////////////////////////
	// CLASS FIELDS

	public static LogWriter current=null;
	public static LogWriter shared=null;

	public int level;

	public static final String STATUS_OK="OK";
	public static final String STATUS_FAILED="FAILED";
	public static final String STATUS_LOCAL="LOCAL";
	public static final String STATUS_REMOTE="REMOTE";
	public static final String STATUS_NONE="NONE";
	public static final String STATUS_CONNECTION_BROKEN="CONNECTION_BROKEN";
	public static final String STATUS_FAILED_DENIED="FAILED_DENIED";
	public static final String STATUS_FAILED_REMOTEDENIED="FAILED_REMOTEDENIED";
	public static final String STATUS_FAILED_PRESENT="FAILED_PRESENT";
	public static final String STATUS_TIMEOUT="TIMEOUT";
	public static final String STATUS_FAILED_PASSWORD="FAILED_PASSWORD";
	public static final String STATUS_FAILED_LICENSE_EXPIRED="FAILED_LICENSE_EXPIRED";
	public static final String STATUS_FAILED_LIMIT_EXCEEDED="FAILED_LIMIT_EXCEEDED";
	public static final String STATUS_FAILED_INVALID_LICENSE="FAILED_INVALID_LICENSE";
	public static final String STATUS_FAILED_NO_LICENSE="FAILED_NO_LICENSE";
	public static final String STATUS_FAILED_PORT_BUSY="FAILED_PORT_BUSY";
	public static final String STATUS_FAILED_NO_PASSWDFILE="FAILED_NO_PASSWDFILE";
	public static final String STATUS_FAILED_CANNOT_CONNECT="FAILED_CANNOT_CONNECT";

	public static final String UNLIMITED="UNLIMITED";
	public static final String UNDEFINED="UNDEFINED";

	/////////////////////////////
	// CLASS CONSTRUCTORS

	public static void openFile(String file_name, int level) throws IOException
	{
		// The stream is left open for the lifetime of the writer, and both current and shared
		// point at the new writer.
		FileOutputStream fos=new FileOutputStream(file_name);
		// The previous writer is replaced but not closed.
		current=new LogWriter(fos,level);
		shared=current;
	}

	public static void openStdout(int level) throws IOException
	{
		// Here both current and shared point at a writer on standard output.
		current=new LogWriter(System.out,level);
		shared=current;
	}

	/**
	 * Private: writers are built only by openFile and openStdout, so current and shared always
	 * refer to the same object.
	 */
	private LogWriter(OutputStream os, int level) throws IOException
	{
		// true means autoflush
		super(os,true);
		// Threshold for log and logNoNewline: a message is written only when its level is at or
		// below this value.
		this.level=level;
	}

	public void logServerInit(String version, String host, String ip,
			int port, String passwords, String company, String contact,
			String exp_date, String limit, String status,
			Date date)
	{
		// Writes three lines, with the timestamp only on the second, matching the format in the
		// class comment.
		println("SERVER_INIT1: VERSION="+version+" HOST="+host+" IP="+ip+
				" PORT="+port+" STATUS="+status);
		println("SERVER_INIT2: PASSWORDS="+passwords+" EXPDATE="+exp_date+
				" LIMIT="+limit+" TIME="+date);
		println("SERVER_INIT3: COMPANY="+company+" CONTACT="+contact);
	}

	public void logUserLogin(String name, int uid, String usr_stat, String host,
			String ip, String status, Date date)
	{
		// The host name goes into HOST and the address into IP, as in the class comment.
		println("USER_LOGIN: NAME="+name+" UID="+uid+" USRSTAT="+usr_stat+
				" HOST="+host+" IP="+ip+" STATUS="+status+
				" TIME="+date);
	}

	public void logUserLogout(String name, int uid, String status, Date date)
	{
		println("USER_LOGOUT: NAME="+name+" UID="+uid+" STATUS="+status+" TIME="+date);
	}

	public void logSessionStart(String name, int uid, int at, int sid, String status, Date date)
	{
		println("SESSION_START: NAME="+name+" UID="+uid+" AT="+at+" SID="+sid+
				" STATUS="+status+" TIME="+date);
	}

	public void logSessionTerm(String name, int uid, int at, int sid, String status, Date date)
	{
		println("SESSION_TERM: NAME="+name+" UID="+uid+" AT="+at+" SID="+sid+
				" STATUS="+status+" TIME="+date);
	}

	public void logSessionJoin(String name, int uid, String master_name, int master_uid,
			int at, int sid, int aid, String apphost, String status, Date date)
	{
		println("SESSION_JOIN: NAME="+name+" UID="+uid+" MASTER="+master_name+" MUID="+master_uid+
				" AT="+at+" SID="+sid+" AID="+aid+" STATUS="+status+" TIME="+date);
	}

	public void logSessionLeave(String name, int uid, String master_name, int master_uid,
			int at, int sid, int aid, String apphost, String status, Date date)
	{
		println("SESSION_LEAVE: NAME="+name+" UID="+uid+" MASTER="+master_name+" MUID="+master_uid+
				" AT="+at+" SID="+sid+" AID="+aid+" STATUS="+status+" TIME="+date);
	}

	public void logServerRegister(String host, int port, String status, Date date)
	{
		println("SERVER_REGISTER: HOST="+host+" PORT="+port+" STATUS="+status+" TIME="+date);
	}

	/**
	 * Level filter. With this.level 2, messages at levels 0, 1 and 2 are printed and level 3 is
	 * dropped.
	 */
	public void log(String line, int level)
	{
		if (level<=this.level) {
			println(line);
		}
	}

	/**
	 * Same filter as log, but with no line end, so the next output continues on the same line.
	 */
	public void logNoNewline(String line, int level)
	{
		if (level<=this.level) {
			print(line);
		}
	}
}
