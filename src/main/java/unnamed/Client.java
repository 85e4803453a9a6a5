package unnamed;

/**
 * The owner of an agent connection. TangoServer implements it; the agent connection and its
 * heartbeat timer only hold it, so it has no members.
 */
public interface Client {
}
