package unnamed;

/**
 * has int uid name IntUID
 */

public class IntUid {

//----------------------------------------------------------------------
	/**
	 * The name of the class.
	 */
	public static final String NAME	= "IntUID";

//----------------------------------------------------------------------

//	collaborators: none
//	instance variables
	public int uid;

//----------------------------------------------------------------------

//	public constructors

	public IntUid (int id) {
		uid = id;
	}

	/**
	 * The uid is 0 when none is given.
	 */
	public IntUid () {
		uid = 0;
	}

//	public creators: none
//	public modifiers and selectors

	public void setUid (int u) {
		// The uid is mutable, so every holder of this object sees a change made through setUid.
		uid = u;
	}

	public int getUid () {
		return uid;
	}

	public String toString() {
		return (NAME+"[UID="+uid+"]");
	}

//	public iterators: none

//----------------------------------------------------------------------

//	protected methods: none
//	private methods: none
}
