/*
 * Runs sessions over real sockets with alice, bob and carol logged in fresh before each test.
 * startSession builds the common start: alice opens a session and becomes its master, then bob
 * joins with her approval and starts his application. sync sends a STARTED for the unknown aid 0,
 * which the server answers with update 24. Since expect takes the very next message, a sync
 * passing shows the client received nothing else before it. In the JoinAck, RemoteAnswer and
 * MasterAnswer messages these tests send, answer code 1 approves and 29 denies.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.TestServer.TestClient;

/** Sessions over real sockets: start, join, invitation, events, relay, master change, finish. */
class SessionTest {

    static final int AT = 5;
    static final byte[] DATA = {1, 2, 3};

    TestServer server;
    TestClient alice, bob, carol;
    TestClient[] all;
    int sid, aliceAid, bobAid;

    @BeforeEach
    void loginThree() throws Exception {
        server = new TestServer("session", null);
        alice = server.login("alice");
        bob = server.login("bob", alice);
        carol = server.login("carol", alice, bob);
        all = new TestClient[] {alice, bob, carol};
    }

    /** Sends a STARTED for an unknown aid: its update 24 must be the next message. */
    static void sync(TestClient client) throws IOException {
        // Aid 0 belongs to no application, so the only reply is update 24 carrying sid 0.
        client.send(new StartedMessage(0, 0));
        assertEquals(0, client.expectUpdate(24).getSid());
    }

    /** alice starts a session; bob joins it through her and starts his application. */
    void startSession() throws Exception {
        // A JOIN with sid 0 opens a new session, and the answer carries its new sid and alice's
        // aid.
        alice.send(new JoinMessage(AT, 0));
        JoinAnswerMessage answer = alice.expect(JoinAnswerMessage.class);
        sid = answer.getSid();
        aliceAid = answer.getAid();
        alice.send(new StartedMessage(aliceAid, sid));
        for (TestClient client : all) {
            client.expectUpdate(23);
            // Every client, alice included, gets update 23 for the start, then update 25 naming
            // alice as master.
            client.expectUpdate(25);
        }
        // A join to an existing sid goes to the master as a JoinRequest. Bob gets his JoinAnswer
        // only after her approval.
        bob.send(new JoinMessage(AT, sid));
        alice.expect(JoinRequestMessage.class);
        alice.send(new JoinAckMessage(AT, sid, bob.uid, 1));
        bobAid = bob.expect(JoinAnswerMessage.class).getAid();
        bob.send(new StartedMessage(bobAid, sid));
        for (TestClient client : all) {
            // The second start sends update 23 alone, because the master does not change.
            client.expectUpdate(23);
        }
    }

    @Test
    void startingSession() throws Exception {
        alice.send(new JoinMessage(AT, 0));
        JoinAnswerMessage answer = alice.expect(JoinAnswerMessage.class);
        assertEquals(AT, answer.getAt());
        // The answer to a new session carries "EMPTY" as its parameter.
        assertEquals("EMPTY", answer.getParam());
        alice.send(new StartedMessage(answer.getAid(), answer.getSid()));
        for (TestClient client : all) {
            ClientUpdateMessage started = client.expectUpdate(23);
            assertEquals(answer.getSid(), started.getSid());
            assertEquals(AT, started.getAt());
            assertEquals(alice.uid, started.getUid());
            assertEquals(alice.uid, client.expectUpdate(25).getUid());
        }
        server.awaitLog("SESSION_START: NAME=alice", "AT=" + AT + " SID=" + answer.getSid());
        server.awaitLog("SESSION_JOIN: NAME=alice", "AID=" + answer.getAid(), "STATUS=OK");
        // only alice can start her application
        bob.send(new StartedMessage(answer.getAid(), answer.getSid()));
        // Bob's STARTED for alice's aid gets no reply. The next STARTED, for an aid that does not
        // exist, gets update 24 with bob's uid, and because that is his next message, the first
        // STARTED produced nothing.
        bob.send(new StartedMessage(answer.getAid() + 1000, 0));
        assertEquals(bob.uid, bob.expectUpdate(24).getUid());
    }

    @Test
    void joiningThroughMaster() throws Exception {
        startSession();
        carol.send(new JoinMessage(AT, sid));
        JoinRequestMessage request = alice.expect(JoinRequestMessage.class);
        assertEquals(AT, request.getAt());
        assertEquals(carol.uid, request.getUid());
        // A master's answer of 29 reaches carol as a JoinAck with 29 and is logged as
        // FAILED_DENIED.
        alice.send(new JoinAckMessage(AT, sid, carol.uid, 29));
        JoinAckMessage denied = carol.expect(JoinAckMessage.class);
        assertEquals(29, denied.getAnswer());
        server.awaitLog("SESSION_JOIN: NAME=carol", "STATUS=FAILED_DENIED");

        // a join of another application type is refused
        carol.send(new JoinMessage(AT, sid));
        alice.expect(JoinRequestMessage.class);
        // An approval naming another application type adds nobody.
        alice.send(new JoinAckMessage(AT + 1, sid, carol.uid, 1));
        // an approval from a user who is not the master adds nobody
        bob.send(new JoinAckMessage(AT, sid, carol.uid, 1));
        // Each sync passing shows that these two approvals sent nothing to bob, alice or carol.
        sync(bob);
        sync(alice);
        sync(carol);
    }

    @Test
    void invitation() throws Exception {
        startSession();
        // An invitation from bob, who is not the master, gets him no reply.
        bob.send(new RemoteJoinMessage(AT, sid, carol.uid));
        sync(bob);
        // an answer to no invitation, naming the master, joins nobody
        carol.send(new RemoteAnswerMessage(AT, alice.uid, carol.uid, sid, 1));
        // Carol gets nothing: neither an invitation from bob nor a reply to her unrequested
        // answer.
        sync(carol);

        alice.send(new RemoteJoinMessage(AT, sid, carol.uid));
        // The master's invitation reaches carol as a request naming alice's uid, and carol's 29
        // returns to alice.
        RemoteJoinRequestMessage request = carol.expect(RemoteJoinRequestMessage.class);
        assertEquals(alice.uid, request.getUid());
        carol.send(new RemoteAnswerMessage(AT, alice.uid, carol.uid, sid, 29));
        assertEquals(29, alice.expect(RemoteAnswerMessage.class).getAnswer());
        server.awaitLog("SESSION_JOIN: NAME=carol", "STATUS=FAILED_REMOTEDENIED");

        alice.send(new RemoteJoinMessage(AT, sid, carol.uid));
        carol.expect(RemoteJoinRequestMessage.class);
        // Approving the invitation gives carol a JoinAnswer for the session and type.
        carol.send(new RemoteAnswerMessage(AT, alice.uid, carol.uid, sid, 1));
        JoinAnswerMessage joined = carol.expect(JoinAnswerMessage.class);
        assertEquals(sid, joined.getSid());
        assertEquals(AT, joined.getAt());
    }

    @Test
    void eventsReachTheSession() throws Exception {
        startSession();
        alice.send(new ApplicationMessage(aliceAid, DATA));
        ApplicationMessage event = bob.expect(ApplicationMessage.class);
        // The event reaches bob under his own aid, not alice's, so the server gives each receiver
        // the aid of its own application.
        assertEquals(bobAid, event.getAid());
        assertArrayEquals(DATA, event.getData());

        // A negative aid is passed on unchanged to bob and to carol, who is outside the session,
        // while alice gets nothing back.
        alice.send(new ApplicationMessage(-7, DATA));
        assertEquals(-7, bob.expect(ApplicationMessage.class).getAid());
        assertEquals(-7, carol.expect(ApplicationMessage.class).getAid());
        sync(alice);
    }

    @Test
    void relayReachesListedUsers() throws Exception {
        startSession();
        alice.send(new RelayMessage(aliceAid, new int[] {bob.uid}, DATA));
        // A relay reaches only the listed users, and bob again sees his own aid.
        ApplicationMessage event = bob.expect(ApplicationMessage.class);
        assertEquals(bobAid, event.getAid());
        assertArrayEquals(DATA, event.getData());

        // With a negative aid, the relay reaches carol even though she is outside the session.
        alice.send(new RelayMessage(-7, new int[] {carol.uid}, DATA));
        assertEquals(-7, carol.expect(ApplicationMessage.class).getAid());
        sync(alice);
        sync(bob);

        // a negative count of users ends the connection as broken
        carol.net.output.writeInt(50);
        // Code 50 with aid -7 and a user count of -1 ends carol's connection, which is logged as
        // broken.
        carol.net.output.writeInt(-7);
        carol.net.output.writeInt(-1);
        server.awaitLog("USER_LOGOUT: NAME=carol", "STATUS=CONNECTION_BROKEN");
    }

    @Test
    void masterChange() throws Exception {
        startSession();
        // Bob's request reaches the master as a MasterChange naming him, and her denial with 29
        // goes back to bob.
        bob.send(new MasterMessage(sid));
        assertEquals(bob.uid, alice.expect(MasterChangeMessage.class).getUid());
        alice.send(new MasterAnswerMessage(sid, bob.uid, 29));
        assertEquals(29, bob.expect(MasterAnswerMessage.class).getAnswer());

        bob.send(new MasterMessage(sid));
        alice.expect(MasterChangeMessage.class);
        // An approval sends every client update 25 naming bob as the new master.
        alice.send(new MasterAnswerMessage(sid, bob.uid, 1));
        for (TestClient client : all) {
            assertEquals(bob.uid, client.expectUpdate(25).getUid());
        }
    }

    @Test
    void finishing() throws Exception {
        startSession();
        // Bob finishing his application sends every client update 24 with his uid. After that, a
        // new join from him goes back to alice as a request.
        bob.send(new FinishMessage(bobAid));
        for (TestClient client : all) {
            assertEquals(bob.uid, client.expectUpdate(24).getUid());
        }
        bob.send(new JoinMessage(AT, sid));
        alice.expect(JoinRequestMessage.class);

        // The master finishing ends the session: every client gets update 24 with uid 0 and the
        // sid, and the log records both leave and termination.
        alice.send(new FinishMessage(aliceAid));
        for (TestClient client : all) {
            ClientUpdateMessage terminated = client.expectUpdate(24);
            assertEquals(0, terminated.getUid());
            assertEquals(sid, terminated.getSid());
        }
        server.awaitLog("SESSION_LEAVE: NAME=alice", "SID=" + sid);
        server.awaitLog("SESSION_TERM: NAME=alice", "SID=" + sid);
        // A join to the ended session gets bob nothing, and alice gets no request.
        bob.send(new JoinMessage(AT, sid));
        sync(bob);
        sync(alice);
    }

    @Test
    void resetRemovesOnlyUnstartedApplication() throws Exception {
        startSession();
        carol.send(new JoinMessage(AT, sid));
        alice.expect(JoinRequestMessage.class);
        alice.send(new JoinAckMessage(AT, sid, carol.uid, 1));
        carol.expect(JoinAnswerMessage.class);
        // Carol's application was answered but never started, so a reset removes it and her new
        // join goes to the master again.
        carol.send(new ResetMessage(sid));
        carol.send(new JoinMessage(AT, sid));
        alice.expect(JoinRequestMessage.class);

        // bob's application has started: it stays, so his join is refused as already in session
        bob.send(new ResetMessage(sid));
        bob.send(new JoinMessage(AT, sid));
        // Bob's next message is the sync reply and alice gets no join request, so his join went
        // nowhere.
        sync(bob);
        sync(alice);
    }
}
