package unnamed;

/**
 * state storage of a connection
 */

public class StateEntry {

	/**
	 * The name of the class.
	 */
	public static final String NAME	= "StateEntry";

//----------------------------------------------------------------------

//	private utility methods: none
//	collaborators
	public ServerProtocol connection;

//	instance variables
	public byte state = 52;

//----------------------------------------------------------------------

//	public constructors

	/**
	 * constructor - initializes data
	 */
	public StateEntry (ServerProtocol conn) {
		connection	=	conn;
	}

//----------------------------------------------------------------------

	public int getState() {
		// The byte is sign-extended, so a state above 127 reads back negative. For example,
		// (byte)200 reads as -56.
		return state;
	}
	public void setState(byte newstate) {
		state=newstate;
	}

	public void timeOut(){
		// disconnect(53) runs before onIdle.
		connection.disconnect(53);
		connection.onIdle();
	}

	//protected methods: none
	//private methods: none
}
