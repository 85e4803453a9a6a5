/*
 * Drives a live server from TestServer over sockets and checks login answers, the client updates
 * and the log lines the server writes. Update 26 announces each logged-in user and update 27 a
 * user who left. Uids follow login order, starting at 1. awaitLog polls the log because the server
 * writes it from its own threads. The last two tests cover the heartbeat, which pings with
 * DisconnectMessage and expects one back, and application sets, which are forwarded to other users
 * and answered with the sets already stored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.TestServer.TestClient;

/** Login, logout, heartbeat and application sets, over real sockets. */
class LoginTest {

    @TempDir
    Path dir;

    @Test
    void loginWithoutPasswords() throws Exception {
        TestServer server = new TestServer("login", null);
        TestClient alice = server.connect();
        LoginAnswerMessage answer = alice.login("alice", "");
        // The first login gets uid 1 and then a single update 26 about itself.
        assertEquals(1, answer.getUid());
        assertEquals(1, alice.expectUpdate(26).getUid());

        TestClient bob = server.connect();
        assertEquals(2, bob.login("bob", "").getUid());
        // A new user first gets an update for each user already present, then the one about
        // itself.
        ClientUpdateMessage present = bob.expectUpdate(26);
        assertEquals(1, present.getUid());
        assertTrue(present.getText().startsWith("alice#"), present.getText());
        assertEquals(2, bob.expectUpdate(26).getUid());
        String text = alice.expectUpdate(26).getText();
        // The -1 limit keeps trailing empty fields, so the count of six holds even when the last
        // fields are empty.
        String[] fields = text.split("#", -1);
        assertEquals(6, fields.length, text);
        assertEquals("bob", fields[0]);
        // The third field is the client's address as the server sees it, here the loopback
        // address.
        assertEquals("127.0.0.1", fields[2]);

        TestClient again = server.connect();
        answer = again.login("alice", "");
        // A second login under a present name gets uid 0 and the text USER_PRESENT instead of a
        // new uid.
        assertEquals(0, answer.getUid());
        assertEquals("USER_PRESENT", answer.getData());
        server.awaitLog("USER_LOGIN: NAME=alice UID=1", "STATUS=OK");
        // The refused attempt is logged with UID=0 and FAILED_PRESENT.
        server.awaitLog("USER_LOGIN: NAME=alice UID=0", "STATUS=FAILED_PRESENT");
    }

    @Test
    void unknownCodeIsSkipped() throws Exception {
        TestServer server = new TestServer("unknown", null);
        TestClient client = server.connect();
        // Writes a bare code 99 with no body. The login right after it still gets uid 1, so the
        // server reads past the unknown code without losing its place in the stream.
        client.net.output.writeInt(99);
        assertEquals(1, client.login("alice", "").getUid());
    }

    @Test
    void loginWithPasswordFile() throws Exception {
        String file = dir.resolve("passwd").toString();
        PasswdManager passwords = new PasswdManager(file);
        passwords.addEntry("alice", "secret", "Alice Smith", "admin", "555-1234");
        // The file must be written before the server starts, because TestServer hands its path to
        // the server.
        passwords.save();
        TestServer server = new TestServer("password", file);

        TestClient client = server.connect();
        LoginAnswerMessage answer = client.login("alice", "wrong");
        assertEquals(0, answer.getUid());
        assertEquals("INVALID_PASSWORD", answer.getData());
        // An unknown name gets the same INVALID_PASSWORD answer as a wrong password, so the answer
        // does not tell the two cases apart.
        answer = client.login("mallory", "secret");
        assertEquals("INVALID_PASSWORD", answer.getData());
        server.awaitLog("USER_LOGIN: NAME=mallory", "STATUS=FAILED_PASSWORD");

        // The same connection can still log in after refused attempts.
        assertEquals(1, client.login("alice", "secret").getUid());
        // The update text ends with fields three to five of the password entry, and the log
        // carries field three as USRSTAT.
        assertTrue(client.expectUpdate(26).getText().endsWith("#Alice Smith#admin#555-1234"));
        server.awaitLog("USER_LOGIN: NAME=alice UID=1 USRSTAT=Alice Smith", "STATUS=OK");
    }

    @Test
    void logoutAndBrokenConnection() throws Exception {
        TestServer server = new TestServer("logout", null);
        // server.login consumes the login updates, so both clients start with nothing pending.
        TestClient alice = server.login("alice");
        TestClient bob = server.login("bob", alice);

        // An explicit logout sends update 27 with bob's uid to alice and is logged with STATUS=OK.
        bob.send(new LogoutMessage(bob.uid));
        assertEquals(bob.uid, alice.expectUpdate(27).getUid());
        server.awaitLog("USER_LOGOUT: NAME=bob", "STATUS=OK");

        TestClient carol = server.login("carol", alice);
        // Closing the socket without a logout gives alice the same update 27, but the log records
        // CONNECTION_BROKEN.
        carol.close();
        assertEquals(carol.uid, alice.expectUpdate(27).getUid());
        server.awaitLog("USER_LOGOUT: NAME=carol", "STATUS=CONNECTION_BROKEN");
    }

    @Test
    void heartbeatDropsSilentUsers() throws Exception {
        TestServer server = new TestServer("heartbeat", null, 300);
        TestClient alice = server.connect();
        alice.login("alice", "");
        TestClient bob = server.connect();
        bob.login("bob", "");

        // alice answers every ping; bob stays silent and is dropped at the pass after his ping
        ClientUpdateMessage update = null;
        // Alice answers each ping, a DisconnectMessage, with one of her own. The loop ends at the
        // first update with code 27.
        while (update == null || update.getParam() != 27) {
            ControlMessage message = alice.net.receive();
            if (message instanceof DisconnectMessage) {
                alice.send(new DisconnectMessage());
            } else {
                update = (ClientUpdateMessage) message;
            }
        }
        assertEquals(bob.uid, update.getUid());
        server.awaitLog("USER_LOGOUT: NAME=bob", "STATUS=TIMEOUT");
        boolean pinged = false;
        try {
            // Reads bob's socket until the server closes it, or until the five-second read timeout
            // throws. Either way, bob must have seen at least one ping before being dropped.
            while (true) {
                pinged |= bob.net.receive() instanceof DisconnectMessage;
            }
        } catch (IOException closed) {
            assertTrue(pinged);
        }
        // alice, who answers, stays through the next passes
        for (int pass = 0; pass < 2; pass++) {
            alice.expect(DisconnectMessage.class);
            alice.send(new DisconnectMessage());
        }
    }

    @Test
    void applicationSets() throws Exception {
        TestServer server = new TestServer("appset", null);
        TestClient alice = server.login("alice");
        TestClient bob = server.login("bob", alice);

        Vector<String> chat = new Vector<>();
        chat.add("chat");
        // Bob sends a set under alice's uid. He gets no reply, since his next message must be
        // alice's forwarded set.
        bob.send(new AppSetMessage(alice.uid, chat));
        alice.send(new AppSetMessage(alice.uid, chat));
        AppSetMessage forwarded = bob.expect(AppSetMessage.class);
        assertEquals(alice.uid, forwarded.getUid());
        assertEquals(chat, forwarded.getSet());
        // Alice's answer lists sets stored for other users. It is empty, so nothing was stored for
        // bob.
        assertTrue(alice.expect(AppSetAnswerMessage.class).getSetTable().isEmpty());

        Vector<String> draw = new Vector<>();
        draw.add("draw");
        bob.send(new AppSetMessage(bob.uid, draw));
        assertEquals(draw, alice.expect(AppSetMessage.class).getSet());
        Hashtable<?, ?> stored = bob.expect(AppSetAnswerMessage.class).getSetTable();
        assertEquals(1, stored.size());
        // Bob's answer holds only alice's set, keyed by her uid, and not his own.
        assertEquals(chat, stored.get(alice.uid));
    }

    /** A serializable class that is no plain value. */
    static class Shape implements Serializable {
    }

    @Test
    void setsOfOtherClassesOrLengthsEndTheConnection() throws Exception {
        TestServer server = new TestServer("appsetcheck", null);
        TestClient alice = server.login("alice");
        TestClient bob = server.login("bob", alice);
        TestClient carol = server.login("carol", alice, bob);

        Vector<Object> set = new Vector<>();
        set.add(new Shape());
        // A set holding a Shape ends alice's connection, which is logged as broken.
        alice.send(new AppSetMessage(alice.uid, set));
        server.awaitLog("USER_LOGOUT: NAME=alice", "STATUS=CONNECTION_BROKEN");
        Hashtable<Integer, Object> table = new Hashtable<>();
        table.put(bob.uid, new Shape());
        // An answer table holding a Shape likewise ends bob's connection.
        bob.send(new AppSetAnswerMessage(table));
        server.awaitLog("USER_LOGOUT: NAME=bob", "STATUS=CONNECTION_BROKEN");

        // a length past what arrives takes memory only for what arrives
        carol.net.output.writeInt(58);
        carol.net.output.writeInt(carol.uid);
        carol.net.output.writeInt(Integer.MAX_VALUE);
        // Closing before any element arrives ends the read at end of stream, which is logged as a
        // broken connection.
        carol.close();
        server.awaitLog("USER_LOGOUT: NAME=carol", "STATUS=CONNECTION_BROKEN");
    }
}
