package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ControlMessage is the abstract class representing a generic message.
 */
public abstract class ControlMessage {

    /**
     * Subclasses set their wire type code here; -1 means none was set.
     */
    public int type = -1;


    public int getType() {
        return type;
    }


    public abstract void write(DataOutputStream stream) throws IOException;
}
