package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

// Server side protocol handler serving one client connection
public class ServerProtocol extends ProtocolBase {
	public static final String protocolName = "ServerProtocol";

	public ClientHandle control;
	public CommThread clients;
	public DbThread state;
	public ProtocolListener listener;
	public int uid;
	public boolean logged;

	public ServerProtocol(
		ClientHandle control,
		CommThread clients,
		DbThread state,
		ProtocolListener listener) {
		this.control = control;
		this.clients = clients;
		this.state = state;
		this.listener = listener;
		this.uid = 0;
		this.logged = false;
	}

	/**
	 * Handles a JOIN request. SID 0 asks for a new session with the caller as master; any other
	 * SID is forwarded to that session's master as a join request, and nothing is added until the
	 * master answers.
	 */
	public void handleJoin(JoinMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleJOIN(" + m + ")",
			2);
		int sid = m.getSid();
		int type = m.getAt();
		// user must be logged in to establish/join session
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleJOIN(): user not logged!",2);
			return;
		}
		// Locking on the shared state makes each check and the update that follows it one step
		// with respect to other connections, which run their own ServerProtocol on the same
		// DbThread.
		synchronized (state) {
			// check if user is already in chosen session
			if (state.getSchema().hasUserInSession(sid, uid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleJOIN(): user already in session!",
					2);
			} else if (sid == 0) {
				// establish new session
				// add new session to statistics	
				int nsid = nextSessionId();
				state.getStatistics().addSession(nsid, type, uid);
				// add new SID to clients table
				clients.getSessionTable().addSession(nsid);
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleJOIN(): new SID="
						+ nsid
						+", type="			
						+ state.getStatistics().getType(nsid),
					2);
				// add new application to schema
				int naid = nextAppId();
				// The application starts disabled. It counts in the session only after the client
				// sends STARTED.
				state.getSchema().addApplication(naid, nsid, uid);
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleJOIN(): added AID="
						+ naid
						+ " to SID="
						+ nsid
						+ " and disabled",
					2);
				// send JOINANS to client
				JoinAnswerMessage mm =
					new JoinAnswerMessage(type, "EMPTY", naid, nsid);
				control.send(mm);
		
			} else {
				// join already established session
				int master = state.getStatistics().getMaster(sid);
				// A master of -1 means the statistics table has no such SID.
				if (master == -1) {
					LogWriter.shared.log(
							"ServerProtocol."
								+ uid
								+ ".handleJOIN(): SID="
								+ sid
								+" does not exist!",
							2);
					return;
				}
				// The answer to this request arrives later through the master's connection, in
				// handleJoinAnswer.
				ClientHandle peer = clients.getThread(master);
				JoinRequestMessage mm = new JoinRequestMessage(type, sid, uid);
				peer.send(mm);
			}
		}
		state.getSchema().printApplications();
		state.getStatistics().listSessions();
	}

	/**
	 * Handles the master's answer to a JOIN request. This connection is the master, and the
	 * message's UID is the requesting user.
	 */
	public void handleJoinAnswer(JoinAckMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleJANS(" + m + ")",
			2);
		int type = m.getAt();
		int sid = m.getSid();
		int ruid = m.getUid();
		int status = m.getAnswer();
		// user must be logged in to establish/join session
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleJANS(): user not logged!",2);
			return;
		}
		synchronized (state) {
			// user must be logged to join session
			if (!state.getCache().isLoggedIn(ruid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleJANS(): UID="
						+ ruid
						+" not logged in!",
					2);
				return;
			}
			// user denied request to join session
			if (status == 29) {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleJANS(): master does not agree",
					2);
				// log session-at INVITE operation...
				LogWriter.current.logSessionJoin(
						state.getUsers().getUserName(ruid), 
									  ruid, 
									  state.getUsers().getUserName(uid), 
									  uid, 
									  type, 
									  sid, 
									  0, 
									  "NI",
									  "FAILED_DENIED",
									  new Date());
				ClientHandle peer = clients.getThread(ruid);
				if (peer != null) {
					peer.send(m);
				} else {
					LogWriter.shared.log(
						"ServerProtocol."
							+ uid
							+ ".handleJANS(): UID="
							+ ruid
							+ " not logged in",
						2);
				}
				return;
			}
			int master = state.getStatistics().getMaster(sid);
			if (master == -1) {
				LogWriter.shared.log(
						"ServerProtocol."
							+ uid
							+ ".handleJANS(): SID="
							+ sid
							+" does not exist!",
						2);
				return;
			}
			// only the master can let users join
			if (master != uid) {
				LogWriter.shared.log("ServerProtocol."+
							uid+".handleJANS(): JANS message send by non-master user!",2);
				return;
			}
			// user can only join once at a time
			if (state.getSchema().hasUserInSession(sid, ruid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleJANS(): UID="
						+ ruid
						+" already in SID="+sid,
					2);
				return;
			}
			// wrong application type
			if (type != state.getStatistics().getType(sid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleJANS(): wrong AT!",
					2);
				return;
			}
			// The AID is taken only after every check has passed, so rejected answers use up no
			// IDs.
			int naid = nextAppId();
			ClientHandle peer = clients.getThread(ruid);
				// add new application to schema
			state.getSchema().addApplication(naid, sid, ruid);
			LogWriter.current.log(
				"ServerProtocol."
					+ uid
					+ ".handleJANS(): AID"
					+ naid
					+ " added to SID="
					+ sid
					+" and disabled",
				2);
			JoinAnswerMessage mm =
								new JoinAnswerMessage(type, "EMPTY", naid, sid);
			// The requester's STARTED later enables this application through its own connection.
			peer.send(mm);
		}
	}

	/**
	 * Enables an application after the client has started it. The session is enabled by the first
	 * started application only.
	 */
	public void handleStarted(StartedMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleSTARTED(" + m + ")",
			2);
		int aid = m.getAid();
		int sid = m.getSid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleSTARTED(): user not logged!",2);
			return;
		}
		synchronized (state) {
			// The SID is taken from the schema, not the message, so a wrong SID in STARTED cannot
			// move the application.
			int sid1 = state.getSchema().getSession(aid);
			// check if such application exists
			if (sid1 == -1) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ this.uid
						+ ".handleSTARTED(): AID="
						+ aid
						+" does not exists!",
					2);
				ClientUpdateMessage cum =
								new ClientUpdateMessage(24, sid, 0, uid, "");
				control.send(cum);
				return;
			}
			// only the owner of the application can start it
			if (state.getSchema().getUid(aid) != uid) {
				LogWriter.shared.log("ServerProtocol."+
					uid+".handleSTARTED(): wrong UID!",2);
				return;
			}
			// enable application here!!!
			state.getSchema().enableApplication(aid);
			// enable session if not enabled yet
			if (!state.getStatistics().isEnabled(sid1)) {
				state.getStatistics().enableSession(sid1);
			}
			// add new SID/AID pair to client table
			clients.getSessionTable().addApplication(sid1, control, aid);
			LogWriter.current.log(
				"ServerProtocol."
					+ uid
					+ ".handleSTARTED(): AID="
					+ aid
					+ " enabled",
				2);
			
			String username = state.getUsers().getUserName(uid);
			
			int type = state.getStatistics().getType(sid1);
				// check if this connection is master
			if (state.getStatistics().getMaster(sid1) == uid) {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleSTARTED(): AID="
						+ aid
						+ " is master",
					2);
				
					// send CU update to all clients
				ClientUpdateMessage mm =
						new ClientUpdateMessage(23, sid1, type, uid, username);
				ClientUpdateMessage mmm =
						new ClientUpdateMessage(25, sid1, type, uid, username);
				broadcastUpdate(mm);
				broadcastUpdate(mmm);
					// log session-at START and session-AT JOIN operations
				LogWriter.current.logSessionStart(username, 
												uid, 
												type, 
												sid1, 
												"OK",
												new Date());
				LogWriter.current.logSessionJoin(username, 
												uid, 
												username, 
												uid, 
												type, 
												sid1, 
												aid, 
												"NI",
												"OK",
												new Date()); 
			} else {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleSTARTED(): AID="
						+ aid
						+ " is not master",
					2);
					// send CU update to all clients
				ClientUpdateMessage mm =
						new ClientUpdateMessage(23, sid1, type, uid, username);
				broadcastUpdate(mm);
					// log session-at JOIN operation
				int master = state.getStatistics().getMaster(sid1);
				LogWriter.current.logSessionJoin(username, 
												uid, 
												state.getUsers().getUserName(master), 
												master, 
												type, 
												sid1,													
												aid, 
												"NI",
												"OK",
												new Date()); 			
			}
		}			
	}


	/**
	 * Finishes an application owned by this user. If the owner is the session master,
	 * finishApplication also closes the whole session.
	 */
	public void handleFinish(FinishMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleFINISH(" + m + ")",
			2);
		int aid = m.getAid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleFINISH(): user not logged!",2);
			return;
		}
		synchronized (state) {
			int ruid = state.getSchema().getUid(aid);
			// application missing or not owned by this user
			if (ruid != uid) {
				if (ruid == -1)
					LogWriter.shared.log("ServerProtocol."+
						uid+".handleFINISH(): AID="
						+aid+
						" does not exist!",2);
				else
					LogWriter.shared.log("ServerProtocol."+
					uid+".handleFINISH(): wrong UID!",2);
                    return;
			}
            // remove application from schema
			finishApplication(aid);
		}
		state.getSchema().printApplications();
		state.getStatistics().listSessions();		
	}
	
	/**
	 * AID -7 goes straight to every other connected client. All other events are queued on the
	 * CommThread for delivery to session peers.
	 */
	public void handleEvent(ApplicationMessage m) {		
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleEVENT(): user not logged!",2);
			return;
		}
		// dispatch the message to session peers
		if (m.getAid() == -7)
			sendControlUpdate(m);
		else
			clients.enqueue(m);	
	}

	/**
	 * Handles a master inviting another logged-in user (rUID) into its session. The invitation is
	 * recorded after the request is sent, and handleRemoteAnswer consumes it.
	 */
	public void handleRemoteJoin(RemoteJoinMessage m) {
	    LogWriter.current.log(
			"ServerProtocol." + uid + ".handleRJOIN(" + m + ")",
			2);
		int type = m.getAt();
		int sid = m.getSid();
		int ruid = m.getRuid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleRJOIN(): user not logged!",2);
			return;
		}
		synchronized (state) {
			// check if session with such SID exists
			if (state.getStatistics().getMaster(sid) == -1) {
				LogWriter.shared.log("ServerProtocol."+
				uid+".handleRJOIN(): SID="+sid+" does not exist!",2);
				return;
			}
			// only master can invite new users
			if (state.getStatistics().getMaster(sid) != uid) {
				LogWriter.shared.log("ServerProtocol."+
							uid+".handleRJOIN(): RJOIN message send by non-master user!",2);
				return;
			}
			// user must be logged to join session
			if (!state.getCache().isLoggedIn(ruid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleRJOIN(): rUID="
						+ ruid
						+" not logged in!",
					2);
					return;
			} 
			// user can only join once at a time
			if (state.getSchema().hasUserInSession(sid, ruid)) {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleRJOIN(): rUID="
						+ ruid
						+" already in SID="+sid,
					2);
					return;
			}
		
			if (type != state.getStatistics().getType(sid)) {
				LogWriter.shared.log(
					"ServerProtocol."
						+ uid
						+ ".handleRJOIN(): wrong AT!",
					2);
				return;
			}
        
			RemoteJoinRequestMessage rj =
				new RemoteJoinRequestMessage(type, sid, uid);
        	
			ClientHandle peer = clients.getThread(ruid);
			peer.send(rj);
			// remember the invitation until the invited user answers it
			state.getStatistics().addInvitation(sid, ruid);
		}	
	}
	
	/**
	 * Handles the invited user's answer. This connection is the invited user (rUID must equal
	 * uid), and LUID names the master who sent the invitation.
	 */
	public void handleRemoteAnswer(RemoteAnswerMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleRANS(" + m + ")",
			2);
		int type = m.getAt();
		int sid = m.getSid();
		int status = m.getAnswer();
		int ruid = m.getRuid();
		int luid = m.getLuid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleRANS(): user not logged!",2);
			return;
		}
		synchronized (state) {
			// check is session with such SID exists
			if (state.getStatistics().getMaster(sid) == -1) {
				LogWriter.shared.log("ServerProtocol."+
									uid+".handleRANS(): SID="+sid+" does not exist!",2);
				return;
			}
			// user must be logged in to establish/join session
			if (!state.getCache().isLoggedIn(luid)) {
				LogWriter.shared.log(
							"ServerProtocol." + uid + ".handleRANS(): UID="+luid+" not logged in!",
							2);
				return;
			}
			// check id RANS message send by master
			if (state.getStatistics().getMaster(sid) != luid) {
				LogWriter.shared.log("ServerProtocol."+
							uid+".handleRANS(): RANS message send by non-master user!",2);
				return;
			}    		    

			if (ruid != uid) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleRANS(): rUID!=UID",
							2);
				return;
			}

			// only an invited user can answer, once for each invitation
			if (!state.getStatistics().removeInvitation(sid, uid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleRANS(): UID="+uid+" not invited to SID="+sid,
							2);
				return;
			}

			// user decline request to join session		
			if (status == 29) {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleRANS(): user does not agree for joining session",
					2);
				// log session-at INVITE operation
				LogWriter.current.logSessionJoin(state.getUsers().getUserName(ruid), 
												ruid, 
												state.getUsers().getUserName(luid), 
												luid, 
												type, 
												sid, 
												0,										 
												"NI",
												"FAILED_REMOTEDENIED", 
												new Date());
				ClientHandle peer = clients.getThread(luid);
				if (peer != null)
					peer.send(m);
				else {
					LogWriter.shared.log(
							"ServerProtocol." + uid + ".handleRANS(): UID="+luid+" not logged in!",
							2);
				}
				return;
			}

			// user can only join once at a time
			if (state.getSchema().hasUserInSession(sid, uid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleRANS(): UID="+uid+" already in SID="+sid,
					2);
				return;
			}

			if (type != state.getStatistics().getType(sid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleRANS(): wrong AT!",
					2);
				return;
			}
			// create new application and send JANS message back to attempted 3-rd party client
			int naid = nextAppId();
        
			state.getSchema().addApplication(naid, sid, uid);
			LogWriter.current.log(
				"ServerProtocol."
					+ uid
					+ ".handleRANS(): AID="
					+ naid
					+ " added to SID="
					+ sid,
				2);
        
			JoinAnswerMessage mm =
				new JoinAnswerMessage(type, "EMPTY", naid, sid);
			control.send(mm);        	
		}        
	}
	
	/**
	 * A session member asks to become master. Nothing changes here; the request is passed to the
	 * current master, whose answer arrives in handleMasterAnswer.
	 */
	public void handleMaster(MasterMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleMASTER(" + m + ")",
			2);
		int sid = m.getSid();                
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleMASTER(): user not logged!",2);
			return;
		}
		synchronized(state) {
			// check if session with such SID exists
			if (state.getStatistics().getMaster(sid) == -1) {
				LogWriter.shared.log("ServerProtocol."+
									uid+".handleMASTER(): SID="+sid+" does not exist!",2);
				return;
			}
			int master = state.getStatistics().getMaster(sid);
        	
			if (master == uid) {
				LogWriter.shared.log("ServerProtocol."+
									uid+".handleMASTER(): already master of SID="+sid+"!",2);				
				return;
			}
        	
			if (!state.getSchema().hasUserInSession(sid, uid)) {
				LogWriter.shared.log("ServerProtocol."+
									uid+".handleMASTER(): not in SID="+sid+"!",2);				
					return;
			}
	            
			ClientHandle peer = clients.getThread(master);
			MasterChangeMessage mm = new MasterChangeMessage(sid, uid);
			peer.send(mm);          
		}
	}
	
	/**
	 * Handles the current master's answer to a master-change request from rUID. Only an agreeing
	 * answer calls changeMaster, and the new master is then announced to all clients with code 25.
	 */
	public void handleMasterAnswer(MasterAnswerMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleMANS(" + m + ")",
			2);
		int status = m.getAnswer();
		int sid = m.getSid();
		int ruid = m.getUid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleMANS(): user not logged!",2);
			return;
		}
		synchronized(state) {
			// check if session with such SID exists
			if (state.getStatistics().getMaster(sid) == -1) {
				LogWriter.shared.log("ServerProtocol."+
						uid+".handleMANS(): SID="+sid+" does not exist!",2);
				return;
			}        	
				// user must be logged in to establish/join session
			if (!state.getCache().isLoggedIn(ruid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleMANS(): UID="+ruid+" not logged in!",
					2);
					return;
			}
			// check if user tried to change master from session he is not part of
			if (!state.getSchema().hasUserInSession(sid, ruid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleMANS(): UID="+ruid+" not in SID="+sid,
					2);
					return;
			}    	
			int master = state.getStatistics().getMaster(sid);
				// check if message was send by master
			if (master != uid) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleMANS(): message send by non-master !",
					2);
				return;
			}	
			// check if user to become new master isn't master already!
			if (master == ruid) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleMANS(): UID="+ruid+" already master of SID="+sid,
					2);
				return;
			}
        	
			if (!state.getCache().isLoggedIn(ruid)) {
				LogWriter.shared.log(
					"ServerProtocol." + uid + ".handleMANS(): UID="+ruid+" not logged in!",
					2);
				return;
			}        
			// master disagreed for change of master
			if (status == 29) {
				LogWriter.current.log(
					"ServerProtocol." + uid + ".handleMANS(): master does not agree for change of master",
					2);
				ClientHandle peer = clients.getThread(ruid);
				if (peer != null)
					peer.send(m);
				else {
					LogWriter.current.log(
					"ServerProtocol." + uid + ".handleMANS(): UID="+ruid+" not logged in!",
					2);        		
				}
				return;
			}
			// in case all is fine
			state.getStatistics().changeMaster(sid, ruid);
			String username = state.getUsers().getUserName(ruid);
			int type = state.getStatistics().getType(sid);
			// change-of-master operation is not logged
				// send CU update to other clients
			ClientUpdateMessage cum =
					new ClientUpdateMessage(25, sid, type, ruid, username);
			broadcastUpdate(cum);        	
		}
	}
		
	/**
	 * Logs a user in. Every refusal answers with UID 0 and returns before logged is set, so the
	 * connection can try again.
	 */
	public void handleLogin(LoginMessage m) {
		LogWriter.current.log(
			"ServerProtocol." + uid + ".handleLOGIN(" + m + ")",
			2);		
		long ct = System.currentTimeMillis();
		String username = m.getUser();
		// retrieve password message field
		String password = m.getPassword();
		// retrieve hostname of client computer and full login time
		String host = connection.getHostName();
		// Time is captured once at entry, so the cached login time is the moment the request
		// arrived, not when the checks finished.
		String logtime = host+" "+new Date(ct).toString();
		// retrieve client IP address
		String ip = connection.getHostAddress();
		if (logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleLOGIN(): user already logged!",2);        	
			return;
		}
		// check if user tries to log in with expired license
		if ((LicenseManager.getInstance().getLicenseType() == 4) && 
			(new GregorianCalendar().after(LicenseManager.getInstance().getExpiryDate()))) {
			LogWriter.current.log(
				"ServerProtocol." + uid + ".handleLOGIN(): license expired!",
				2);
			LoginAnswerMessage la = new LoginAnswerMessage(username, 0, "LICENSE_EXPIRED");
			uid = 0;	
			control.send(la);
			// log attempted user login operation
			LogWriter.current.logUserLogin(username, 
												 uid, 
												 "NONE",
												 host,
												 ip,
												 "FAILED_LICENSE_EXPIRED",
												 new Date());
			return;
		}
		// check if user is prohibited to login because of current
		// user limit, i.e. number of logged users exceeds maximum user limit
		// specified in license		
		synchronized (state) {
			// For license types 2 and 4, getAttempts() is the user limit. With a limit of 5, login
			// is refused once 5 users are present, so at most 5 are ever logged in.
			if (((LicenseManager.getInstance().getLicenseType() == 2)||
				(LicenseManager.getInstance().getLicenseType() == 4)) && 
				(LicenseManager.getInstance().getAttempts() <= state.getUsers().getUserCount())) {
				LogWriter.current.log(
					"ServerProtocol." + uid + ".handleLOGIN(): license limit exceeded!",
					2);
				LoginAnswerMessage la = new LoginAnswerMessage(username, 0, "LIMIT_EXCEEDED");
				uid = 0;	
				control.send(la);
				LogWriter.current.logUserLogin(username, 
												uid, 
												"NONE", 
												host,
												ip,
												"FAILED_LIMIT_EXCEEDED", 
												new Date());			
				return;
			}
        	// check if user is already logged
			int userId = state.getUsers().findUser(username);
			// User names must be unique among logged-in users. A second login under the same name
			// is refused, not replaced.
			if (userId != -1) {
				LogWriter.current.log(
					"ServerProtocol."
						+ uid
						+ ".handleLOGIN(): user already logged!",
					2);
				LoginAnswerMessage la = new LoginAnswerMessage(username, 0, "USER_PRESENT");
				uid = 0;	
				control.send(la);
				// log attempted user login operation
				LogWriter.current.logUserLogin(username, 
												 uid, 
												 "NONE",
												 host,
												 ip,
												 "FAILED_PRESENT",
												 new Date());			
				return;
			} 
		
			
			if (state.getUsers().isPasswdEnabled()) {
				if (!state.getUsers().checkPassword(username, password)) {
					LogWriter.current.log("ServerProtocol.handleLOGIN(): "+
											"user "+username+" tried to log in with invalid password",2);				
					LoginAnswerMessage la = new LoginAnswerMessage(username, 0, "INVALID_PASSWORD");
					uid = 0;	
					control.send(la);
									// log attempted user login operation
					LogWriter.current.logUserLogin(username, 
												 uid, 
												 "NONE",
												 host,
												 ip,
												 "FAILED_PASSWORD",
												 new Date());																					
					return;					
				}
			}
										 								
			// addUser does not return the ID, so the ID is looked up by name right after.
			state.getUsers().addUser(username, " ", " ");
			// proceed with real login
			userId = state.getUsers().findUser(username);
				
			// store new user ID in UID field of protocol
			uid = userId;
			logged = true;
			// The connection is registered before any broadcast below, so this client also
			// receives its own user update from broadcastUpdate.
			clients.addThread(control, uid);

			LoginAnswerMessage la = new LoginAnswerMessage(username, userId, state.getUsers().getPriv(uid));
			control.send(la);
			LogWriter.current.log(
				"ServerProtocol." + uid + ".handleLOGIN(): user logged in with UID=" + uid,
                2);
			// log attempted user login operation
			LogWriter.current.logUserLogin(username, 
												 uid, 
												 state.getUsers().getRealName(username), 
												 host,
												 ip,
												 "OK",
												 new Date());			
			// put user details into cache
			state.getCache().addUser(uid, logtime, ip);
			Applications schema = state.getSchema();
			DbSessions stats = state.getStatistics();        
			// retrieve UIDs of all logged users
			Vector uids = state.getCache().getUserIds();
			// notify user state table to add new user		
			listener.register(uid, this);
			// send CU messages for all present users to just-logged one!
			int size = uids.size();
			for (int i=0; i < size; i++) {
				int _uid = ((Integer)uids.elementAt(i)).intValue();
				String uname = state.getUsers().getUserName(_uid);
				String name = state.getUsers().getRealName(uname);
				if (name == null)
					name = "";            	
				String umode = state.getUsers().getUserModeByName(uname);
				if (umode == null)
					umode = "";
				String phone = state.getUsers().getPhone(uname);
				if (phone == null)
					phone = "";            						            	
				// A user entry has six '#'-separated fields: name, login time, host, real name,
				// mode and phone. Null values become empty strings so the field count stays six.
				String user = state.getUsers().getUserName(_uid)
                                +"#"+state.getCache().getLoginTime(_uid)
             + "#" + state.getCache().getLoginHost(_uid)
             + "#" +name
             +"#" +umode
            + "#" +phone;            	            	            	            	
				// This user is skipped here because the broadcast below already reaches this
				// connection.
				if (_uid != uid) {
					ClientUpdateMessage cum =
						new ClientUpdateMessage(26, 0, 0, _uid, user);
				control.send(cum);
				}
			}
			// update all other clients of new user that just logged in
			String name = state.getUsers().getUserName(uid);
            			
			String individual = state.getUsers().getRealName(name);
			if (individual == null)
				individual = "";            	
			String ind_umode = state.getUsers().getUserModeByName(name);
			if (ind_umode == null)
				ind_umode = "";
			String ind_phone = state.getUsers().getPhone(name);
			if (ind_phone == null)
				ind_phone = "";            						            	
			String user = state.getUsers().getUserName(uid)
								 +"#"+state.getCache().getLoginTime(uid)
		 + "#" + state.getCache().getLoginHost(uid)
		 + "#" +individual
		 +"#" +ind_umode
		+ "#" +ind_phone;          			
			ClientUpdateMessage cum =
						new ClientUpdateMessage(26, 0, 0, uid, user);
			broadcastUpdate(cum);
			// send CU update messages for all active applications 
			int sizex = schema.getApplicationCount();
			// Only enabled applications are reported, matching what the other clients were told
			// when those applications started.
			for (int i=0; i < sizex; i++) {
					// process only enabled messages
				if (schema.isEnabledAt(i)) {
					int asid = schema.getSessionAt(i);
					int auid = schema.getUidAt(i);
					int atype = stats.getType(asid);
					String owner = state.getUsers().getUserName(auid);
					cum = new ClientUpdateMessage(23, asid, atype, auid, owner);
					control.send(cum);
				}
			}					
			// send master notification for all sessions
			int mastersize = stats.getSessionCount();
			for (int i = 0; i < mastersize; i++) {
				int mid = stats.getMasterAt(i);
					// send only info for sessions that have master assigned
				if (mid!= 0) {
					if (stats.isEnabledAt(i)) {
						int sid1 = stats.getSessionIdAt(i);
						int atype1 = stats.getTypeAt(i);
						String owner = state.getUsers().getUserName(mid);
						cum = new ClientUpdateMessage(25, sid1, atype1, mid, owner);
						control.send(cum);
					}
				}
			} 
		}
		// log the login cache
		state.getCache().printParticipants();
	}


    public void handleLogout(LogoutMessage m) {
	    LogWriter.current.log(
			"ServerProtocol." + uid + ".handleLOGOUT(" + m + ")",
			2);	    	    
	    int ruid = m.getUid();
	    if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleLOGOUT(): user not logged!",2);
			return;
		}
	    // A mismatched UID is only logged. The logout still runs for this connection's own uid.
	    if (ruid != uid) {
	    	LogWriter.shared.log("ServerProtocol."+
	    			"handleLOGOUT(): wrong UID!",2);
	    }
		synchronized(state) {
			// 52: regular logout
			disconnect(52);
		}
		// log the login cache
		state.getCache().printParticipants();
	}

	/**
	 * Only marks the user as active with the listener; it does not disconnect anything.
	 */
	public void handleDisconnect(DisconnectMessage m) {
		listener.touch(uid);
	}	

	/**
	 * Relays raw data to the listed users. Runs without the state lock.
	 */
	public void handleRelay(RelayMessage m) {
		byte[] data = m.getData();
		int app = m.getAid();
		int[] uids = m.getUsers();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleRELAY(): user not logged!",2);
			return;
		}
		if (app == -7) {
			for (int i = 0; i < uids.length; i++) {
				// This local uid hides the field for the rest of the loop; inside the loop it
				// means the recipient.
				int uid = uids[i];	
				ClientHandle client = clients.getThread(uid);
				ApplicationMessage mm =
								new ApplicationMessage(-7, data);
				if (client != null)
					client.send(mm);
			}
			return;	
		}
		// The sender must belong to the session of the given AID. Each recipient gets the data
		// tagged with its own AID in that session.
		int sid = state.getSchema().getSession(app);
		if (!state.getSchema().hasUserInSession(sid, uid)) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleRELAY(): not in SID="+sid+"!",2);
			return;
		}
		for (int i = 0; i < uids.length; i++) {
			int uid = uids[i];
			int aid = state.getSchema().findApplication(sid, uid);
			ClientHandle client = clients.getThread(uid);
			ApplicationMessage mm =
							new ApplicationMessage(aid, data);
			if (client != null)
				client.send(mm);			
		}	
	}

	/**
	 * Drops this user's application from a session only while it is still disabled, that is,
	 * joined but never STARTED.
	 */
	public void handleReset(ResetMessage m) {
		int sid = m.getSid();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleRESET(): user not logged!",2);
			return;
		}		
		LogWriter.current.log("ServerProtocol:"+
					" handleRESET message received with SID "+sid,2);
		// remove application from server side state model
		synchronized(state) {
			if (state.getSchema().hasUserInSession(sid, uid)) {
				int aid = state.getSchema().findApplication(sid, uid);
				// enabled application cannot be reset 
				if (state.getSchema().isEnabled(aid)) {
					LogWriter.shared.log("ServerProtocol."+
						uid+".handleRESET(): application "+aid+" already enabled",2);					
					return;	
				}
				finishApplication(aid);
			}
			else {
				LogWriter.shared.log("ServerProtocol."+
					uid+".handleRESET(): user did not launch application"
							,2);
					return;
				}
		}		
	}

	public void handleAppSet(AppSetMessage m) {
		// retrieve UID from received message
		int ruid = m.getUid();
		Vector app = m.getSet();
		if (!logged) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleAPPSET(): user not logged!",2);
			return;
		}		
		if (ruid != uid) {
			LogWriter.shared.log("ServerProtocol."+
				uid+".handleAPPSET(): receivedUID!=UID",2);
			return;
		}		
		LogWriter.current.log("ServerProtocol:"+
					" handleAPPSET message received with UID "+uid,2);
		// The pool is read and the answer sent before the received set is added; addSet runs last.
		synchronized (state) {
			// remember old application set first
			Hashtable old = state.getPool().getSets();
			// forward the received application set to the other clients
			sendControlUpdate(m);
			// send old application sets as new AppSetAnswerMessage
			AppSetAnswerMessage mm = new AppSetAnswerMessage(old);
			control.send(mm);
			// put received application set into app set pool
			state.getPool().addSet(new Integer(uid), app);  		
		}
	}

	////////////////////////////////////////////////////////////////
	// helper methods
	////////////////////////////////////////////////////////////////

	public void finishApplication(int aid) {
  		// retrieve session ID of finished application before closing it
		int sid = state.getSchema().getSession(aid);
  		// retrieve user ID of finished application 
		int fuid = state.getSchema().getUid(aid);
		// retrieve user ID of current session master
		int master = state.getStatistics().getMaster(sid);
			// check if session exists, i.e. if it's not closed yet
		boolean sessionEnabled = state.getStatistics().isEnabled(sid);
	    // Both enabled flags are read before removeApplication, while the application is still in
	    // the schema.
	    boolean appEnabled = state.getSchema().isEnabled(aid);
	    		    
		// A true result, or the master's own application finishing, falls through to closing the
		// whole session.
		boolean removed = state.getSchema().removeApplication(aid);		    		    
		
        // retrieve UID of session master again after removing the application
        master = state.getStatistics().getMaster(sid);
        // retrieve session type
        int type = state.getStatistics().getType(sid);
        ClientUpdateMessage cum = null;           
        
            // check if it is master's application that is closing   
        if ((!removed) && (master != fuid)) {
        	// only this application is finished, the session stays
        	LogWriter.current.log(
					"ServerProtocol.finish(): Application "
						+ aid
						+ " deleted",
					2);
        	// Only enabled applications were announced and placed in the session table, so only
        	// they get a leave log, table removal and a 24 update.
        	if (appEnabled) {
        		if (appEnabled) {
        			LogWriter.current.logSessionLeave(
								 state.getUsers().getUserName(uid), 
								 uid, 
								 state.getUsers().getUserName(master), 
								 master,
								 type, 
								 sid,
								 aid,
								 "NI",
								 "OK",
								 new Date()
								 );
        		}
        		// remove application from session-client table
        		clients.getSessionTable().removeApplication(aid);
        		broadcastUpdate(new ClientUpdateMessage(24, sid, type, uid, ""));
        	}
        } else {
        	// The remaining members are logged before removeSession, while their applications are
        	// still in the schema.
        	if (!removed) {
        			// log session-AT LEAVE for each participant
        			// before removing their applications from schema
        			Enumeration ea = state.getSchema().getSessionApplications(sid);		
        			while (ea.hasMoreElements()) {
        				int aid1 = ((Integer)ea.nextElement()).intValue();
        				// log session-AT LEAVE operation on enabled applications only
        				if (state.getSchema().isEnabled(aid1)){
        					int atuid = state.getSchema().getUid(aid1);
		        			LogWriter.current.logSessionLeave(
								 state.getUsers().getUserName(atuid), 
								 atuid, 
								 state.getUsers().getUserName(master), 
								 master,
								 type, 
								 sid,
								 aid1,
								 "NI",
								 "OK",
								 new Date()
								 );            								 	
        				}
        			}
        	}
			// log session-LEAVE (pairs with session-JOIN/session-TERMINATE)
        if (appEnabled){ 				        	
			LogWriter.current.logSessionLeave(
								 state.getUsers().getUserName(uid), 
								 uid, 
								 state.getUsers().getUserName(master), 
								 master,
								 type, 
								 sid,
								 aid,
								 "NI",
								 "OK",
								 new Date()
								 );
        }								 
			LogWriter.current.log(
					"ServerProtocol.finish(): Session "
						+ sid
						+ " closed",
					2);
			// notify server schema that 
			// session and all its applications should be closed
			state.getSchema().removeSession(sid);
			// also remove session from session statistics table
			state.getStatistics().removeSession(sid);
                // send notification message only for enabled sessions
        	if (sessionEnabled) {
        		// remove closed SID from client table
        		clients.getSessionTable().removeSession(sid);
        		cum = new ClientUpdateMessage(24, sid, type, 0, "");
        		// log session termination
        		LogWriter.current.logSessionTerm(state.getUsers().getUserName(uid),
        										 uid,
        										 type,
        										 sid,
        										 "OK",
        										 new Date());
        		broadcastUpdate(cum);         		
        		return;
        	}	
        }
	}
		
		
	/**
	 * Tears down everything for this connection. Reason 52 is a regular logout, 43 a broken
	 * connection and 53 a timeout; any other value logs no logout record.
	 */
	public void disconnect(int reason) {
		// retrieve all currently active applications for that user		
		Vector apps = state.getSchema().getUserApplications(uid);
		// remove client from thread table
		clients.removeThread(uid);
		// finish all applications launched from that user connection
		for (int i=0; i < apps.size(); i++) {
			int aid = ((Integer)apps.elementAt(i)).intValue();
			finishApplication(aid);
		}
		listener.unregister(uid);
		state.getCache().removeUser(uid);
		logged = false;
		// The name is read before removeUser, which runs last, so every log call here can still
		// resolve the name.
		String username = state.getUsers().getUserName(uid);
		// remove client from application set pool if it has one
		state.getPool().removeSet(new Integer(uid));
		// notify all clients that the user left
		ClientUpdateMessage cum =
						new ClientUpdateMessage(27, 0, 0, uid, username);			
		broadcastUpdate(cum);
				// log user logout					
		switch (reason) {
			case 52:
				LogWriter.current.logUserLogout(
										state.getUsers().getUserName(uid),
										uid,
										"OK",
										new Date());					
				break;
			case 43:
				LogWriter.current.logUserLogout(
										state.getUsers().getUserName(uid),
										uid,
										"CONNECTION_BROKEN",
										new Date());					
				break;
			case 53:
				LogWriter.current.logUserLogout(
										state.getUsers().getUserName(uid),
										uid,
										"TIMEOUT",
										new Date());					
									break;
		}	
		//  remove user from server state		
		state.getUsers().removeUser(uid);								
	}

	/**
	 * Sends to every registered client, including this connection.
	 */
	private void broadcastUpdate(ControlMessage mm) {
		Enumeration threads = clients.getThreads();
		while (threads.hasMoreElements()) {
			ClientHandle client = (ClientHandle) threads.nextElement();
			client.send(mm);
		}
	}

	/**
	 * Same as broadcastUpdate but skips this connection, so the sender does not get its own
	 * message back.
	 */
	private void sendControlUpdate(ControlMessage mm) {
		Enumeration clientsen = clients.getThreads();
		while (clientsen.hasMoreElements()) {
			ClientHandle client = (ClientHandle)clientsen.nextElement();        	
			if (client != control) {
				LogWriter.current.log("ServerProtocol.sendControl(): sending update",2);
				client.send(mm);					
			}
		}
	}

	////////////////////////////////////////////////////////////////
	// protocol-related methods
	////////////////////////////////////////////////////////////////

	public void onIdle() {}

////////////////////////////////////////////////////////////////
// unique ID generators
////////////////////////////////////////////////////////////////  

    public static int nextAid = 1;

    public static int nextSid = 1;

    /**
     * Static and synchronized, so IDs are unique across all connections. Counting starts at 1, so
     * 0 is never returned; past Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static synchronized int nextAppId() {
    	int aid = nextAid;
    	nextAid++;
    	return aid;
    }

    private static synchronized int nextSessionId() {
    	int sid = nextSid;
    	nextSid++;
    	return sid;
    }        

}
