package unnamed;

/**
 * Base class holding the connection to a remote client.
 */
public class ProtocolBase {

    /**
     * Assigned by subclasses after construction. IncomingThread sets it in its constructor.
     */
    public NetConnection connection;
}
