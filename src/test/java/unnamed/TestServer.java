package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import mellatix.tango.server.TangoServer;

/**
 * Test helper: starts the server behind the licence check as main does after it, and connects
 * clients that write and read the messages through the project's own NetConnection. Its files
 * go into the working directory, which the build sets to target/.
 */
public class TestServer {

    public final Path log;
    public final int port;

    /**
     * Opens the log, creates the LicenseManager from a licence file holding a key the validator
     * refuses, sets the password settings and starts a TangoServer on a free port.
     */
    public TestServer(String name, String passwordFile) throws IOException {
        this(name, passwordFile, 0);
    }

    /**
     * With a heartbeat interval, joins the parts as TangoServer.run does, with that interval for
     * the ProtocolListener in place of run's five minutes.
     */
    public TestServer(String name, String passwordFile, int heartbeat) throws IOException {
        log = Paths.get(name + ".log").toAbsolutePath();
        LogWriter.openFile(log.toString(), 0);
        Files.writeString(Paths.get("license"), "refused-key\n");
        LicenseManager.create();
        // These fields are static, so the last TestServer built sets them for every server in this
        // JVM.
        TangoServer.passwordsEnabled = passwordFile != null;
        TangoServer.passwordFile = passwordFile;
        // 0 keeps TangoServer as built; any other value wires the parts by hand.
        if (heartbeat == 0) {
            TangoServer server = new TangoServer(0);
            port = server.port;
            server.start();
            return;
        }
        // Port 0 lets the system pick a free port, which is read back before the accept thread
        // starts.
        ServerSocket serverSocket = new ServerSocket(0);
        port = serverSocket.getLocalPort();
        CommThread com = new CommThread();
        DbThread db = new DbThread(TangoServer.passwordsEnabled, passwordFile);
        ProtocolListener timeout = new ProtocolListener(heartbeat, com);
        UserRegistry registry = new UserRegistry();
        com.start();
        db.start();
        // The loop ends only when accept throws; the socket is never closed here.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    new IncomingThread(com, db, new ClientHandle(socket), socket, timeout, registry);
                }
            } catch (IOException e) {
                LogWriter.shared.log("test server: " + e, 1);
            }
        });
        // Daemon, so the blocked accept does not keep the JVM alive after the tests.
        accept.setDaemon(true);
        accept.start();
    }

    public TestClient connect() throws IOException {
        return new TestClient(new Socket("localhost", port));
    }

    /**
     * Connects and logs name in without a password, then takes the update 26 that the new client
     * gets for each user and the one each client already present gets for it.
     */
    public TestClient login(String name, TestClient... present) throws IOException {
        TestClient client = connect();
        client.login(name, "");
        // The loop runs one more time than there are present users: one update per present user
        // plus the client's own. For example, login("carol", alice, bob) takes three.
        for (int i = 0; i <= present.length; i++) {
            client.expectUpdate(26);
        }
        for (TestClient other : present) {
            other.expectUpdate(26);
        }
        return client;
    }

    /** Waits up to five seconds for a log line that contains all the parts. */
    public String awaitLog(String... parts) throws Exception {
        // 100 tries, 50 ms apart, give the five seconds. The whole file is reread on each try.
        for (int i = 0; i < 100; i++) {
            for (String line : Files.readAllLines(log)) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        // fail throws; the return only satisfies the return type.
        return fail("no log line with " + String.join(", ", parts));
    }

    /** One test client on its own socket. */
    public static class TestClient {
        public final NetConnection net;
        public int uid;

        public TestClient(Socket socket) throws IOException {
            // A missing message then fails the read after five seconds with SocketTimeoutException
            // instead of hanging the test.
            socket.setSoTimeout(5000);
            net = new NetConnection(socket);
        }

        public void send(ControlMessage message) throws IOException {
            net.send(message);
        }

        /** The next message, which must be of the given class. */
        public <T extends ControlMessage> T expect(Class<T> type) throws IOException {
            ControlMessage message = net.receive();
            if (!type.isInstance(message)) {
                fail("expected " + type.getSimpleName() + ", got " + message);
            }
            return type.cast(message);
        }

        /** The next client update, which must carry the given code. */
        public ClientUpdateMessage expectUpdate(int param) throws IOException {
            ClientUpdateMessage update = expect(ClientUpdateMessage.class);
            if (update.getParam() != param) {
                fail("expected update " + param + ", got " + update + " " + update.getText());
            }
            return update;
        }

        public LoginAnswerMessage login(String name, String password) throws IOException {
            send(new LoginMessage(name, password));
            LoginAnswerMessage answer = expect(LoginAnswerMessage.class);
            // Kept even when the login is refused, in which case it is 0.
            uid = answer.getUid();
            return answer;
        }

        public void close() {
            net.close();
        }
    }
}
