/*
 * Starts a licensed TCP server for client programs. main checks the arguments, opens the log and
 * verifies the license. It then binds the port, picks the password mode, registers with a remote
 * host and starts the server thread. run creates one shared CommThread, DbThread, ProtocolListener
 * and UserRegistry, then accepts clients in a loop. Each socket gets a ClientHandle for outgoing
 * messages and an IncomingThread for incoming ones. The static password settings must be set
 * before start(), because run passes their values to the DbThread once.
 */
package mellatix.tango.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import unnamed.AgentConnection;
import unnamed.Client;
import unnamed.ClientHandle;
import unnamed.CommThread;
import unnamed.DbThread;
import unnamed.IncomingThread;
import unnamed.LicenseManager;
import unnamed.LogWriter;
import unnamed.ProtocolListener;
import unnamed.UserRegistry;

/**
 * TangoServer that allows the clients (written using the TangoClient library) to connect to it.
 * Every connected client is served by its own threads.
 */
public final class TangoServer extends Thread implements Client {

    public static final String NAME = "TangoServer";
    public static final String VERSION = "2.0.2.1";

    /**
     * Set by main before start(), since run() hands these values to the DbThread only when it
     * builds it.
     */
    public static boolean passwordsEnabled = false;
    public static String passwordFile = null;

    /**
     * Holds the port actually bound, not the one requested: with 0 the socket picks a free port
     * and getLocalPort reports it, e.g. 0 in, 51234 out.
     */
    public int port;
    public ServerSocket serverSocket;


    /**
     * Binds at once, so a port in use fails here with IOException, which main records as
     * FAILED_PORT_BUSY.
     */
    public TangoServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        this.port = serverSocket.getLocalPort();
    }


    /**
     * Main server loop. Creates the CommThread and DbThread, then waits for connections and
     * creates one IncomingThread for every client that connects. After accepting a new connection and creating a new IncomingThread
     * the control returns to the beginning of the loop.
     */
    public void run() {
        try {
            CommThread com = new CommThread();
            DbThread db = new DbThread(passwordsEnabled, passwordFile);
            // The interval is in milliseconds, so 300000 makes the listener check every registered
            // user once every 300 seconds.
            ProtocolListener timeout = new ProtocolListener(300000, com);
            // One registry shared by every IncomingThread; each moves from its connected list to
            // its uid table on login.
            UserRegistry registry = new UserRegistry();

            // Both threads are started before the first accept, so they are already running when
            // any client's IncomingThread uses them.
            com.start();
            db.start();


            Socket clientSocket;
            ClientHandle control;

            while (true) {
                // accept() waits for the next client. A failed accept is logged and the loop waits
                // for the next one; only a closed server socket leaves the loop.
                try {
                    clientSocket = serverSocket.accept();
                } catch (IOException e) {
                    if (serverSocket.isClosed()) {
                        throw e;
                    }
                    LogWriter.shared.log("accept failed: " + e, 1);
                    continue;
                }
                LogWriter.current.log("accepted connection from: " + describeSocket(clientSocket),
                                      2);
                // The handle starts its own send thread, and the IncomingThread starts its reader
                // and adds itself to the registry, so neither object is kept here.
                control = new ClientHandle(clientSocket);
                new IncomingThread(com, db, control, clientSocket, timeout, registry);
            }
        } catch (Exception e) {
            // Reached when the server socket is closed or setup throws; the thread then ends and
            // no more clients are accepted.
            LogWriter.shared.log("server error: " + e, 1);
            e.printStackTrace(LogWriter.shared);
            return;
        }
    }


    /**
     * Any IOException from the AgentConnection propagates to main, which logs it and still starts
     * the server.
     */
    public void register(String address, int port) throws IOException {
        new AgentConnection(this, address, port);
    }


    /**
     * Formats as [host:port], e.g. [client.lan:40312]; getHostName may perform a reverse DNS
     * lookup.
     */
    public static String describeSocket(Socket socket) {
        return "[" + socket.getInetAddress().getHostName() + ":" + socket.getPort() + "]";
    }


    /**
     * E.g. TangoServer[5000].
     */
    public String toString() {
        return NAME + "[" + port + "]";
    }

    public static void main(String[] args) {
        // Stays -1 only until parsing; each failed step exits before the value can be used.
        int port = -1;
        File passFile;
        String passFileName;
        String lh = null, la = null; //local host and local address
        TangoServer serv = null;

        //check to see if all the required input parameters were specified
        if (args.length < 2) {
            // Fewer than two arguments exits with status 2; the third argument, the password file,
            // is optional.
            System.err.println(NAME + ": incorrect number of parameters!");
            System.err.println(NAME + ": Usage: main(<port#>,<logFile>,[passwordFile])");
            System.exit(2);
        }

        //check to see the port number was formatted correctly
        try {
            port = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            System.err.println(NAME + ": malformed <port#>!");
            System.err.println(NAME + ": Usage: main(<port#>,<logFile>,[passwordFile])");
            System.exit(2);
        }

        //try to open the system log file for writing
        try {
            // The second argument names the log file; status 2 is used for every argument problem,
            // as here.
            LogWriter.openFile(args[1], 0);
        } catch (IOException e) {
            System.err.println(NAME + ": file \"" + args[1] + "\" cannot be open!");
            System.err.println(NAME + ": Usage: main(<port#>,<logFile>,[passwordFile])");
            System.exit(2);
        }

        String rh = "registration.vendor.example"; //remote host
        int rp = 8832; //remote port

        try {
            // If the local host cannot be resolved, both values stay null and are logged that way.
            lh = InetAddress.getLocalHost().getHostName();
            la = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            lh = null;
            la = null;
        }
        try {
            // Failing to create the license manager and an unlicensed result both log a failed
            // init record and exit with status 3, before the port is bound.
            LicenseManager.create();
        } catch (Exception e) {
            LogWriter.shared.logServerInit(
                VERSION,
                lh,
                la,
                port,
                "UNDEFINED",
                "Vendor.example",
                "support@vendor.example",
                "UNDEFINED",
                "UNDEFINED",
                "FAILED_NO_LICENSE",
                new Date());
            System.exit(3);
        }

        if (!LicenseManager.getInstance().isLicensed()) {
            LogWriter.shared.logServerInit(
                VERSION,
                lh,
                la,
                port,
                "UNDEFINED",
                "Vendor.example",
                "support@vendor.example",
                "UNDEFINED",
                "UNDEFINED",
                "FAILED_INVALID_LICENSE",
                new Date());
            System.exit(3);
        }

        String license_expiry = "UNLIMITED";
        String license_conn = "UNLIMITED";
        // License type 4 reports both the expiry date and the attempts count, and type 2 reports
        // only the attempts; any other type leaves both as UNLIMITED.
        if (LicenseManager.getInstance().getLicenseType() == 4) {
            license_expiry = LicenseManager.getInstance().getExpiryDate().getTime().toString();
            license_conn = String.valueOf(LicenseManager.getInstance().getAttempts());
        } else if (LicenseManager.getInstance().getLicenseType() == 2) {
            license_conn = String.valueOf(LicenseManager.getInstance().getAttempts());
        }

        try {
            // Bound after the license checks, so the expiry and attempts values are already known
            // for the FAILED_PORT_BUSY record.
            serv = new TangoServer(port);
        } catch (IOException e) {
            LogWriter.shared.logServerInit(
                VERSION,
                lh,
                la,
                port,
                "UNDEFINED",
                "Vendor.example",
                "support@vendor.example",
                license_expiry,
                license_conn,
                "FAILED_PORT_BUSY",
                new Date());
            System.exit(1);

        }

        //if no password file was specified switch to no passwords mode
        if (args.length < 3) {
            // With no third argument, passwordsEnabled stays false and the init record shows NONE
            // as the password file.
            LogWriter.current.log(NAME + ": no password file specified, switching to 'no passwords' mode",
                                  2);
            LogWriter.current.logServerInit(
                VERSION,
                lh,
                la,
                port,
                "NONE",
                "Vendor.example",
                "support@vendor.example",
                license_expiry,
                license_conn,
                "OK",
                new Date());

        } else {
            passFileName = args[2];
            passFile = new File(passFileName);
            // An existing file turns passwords on; a named file that does not exist is fatal with
            // status 1, unlike an omitted one.
            if (passFile.exists()) {
                LogWriter.current.log(NAME + ": passwords from " + passFileName + " file used", 2);
                passwordsEnabled = true;
                passwordFile = passFileName;
                LogWriter.current.logServerInit(
                    VERSION,
                    lh,
                    la,
                    port,
                    args[2],
                    "Vendor.example",
                    "support@vendor.example",
                    license_expiry,
                    license_conn,
                    "OK",
                    new Date());
            } else {
                LogWriter.shared.log(NAME + ": password file " + passFileName + " does not exist, cannot proceed",
                                     2);
                LogWriter.shared.logServerInit(
                    VERSION,
                    lh,
                    la,
                    port,
                    args[2],
                    "Vendor.example",
                    "support@vendor.example",
                    license_expiry,
                    license_conn,
                    "FAILED_NO_PASSWDFILE",
                    new Date());

                System.exit(1);
            }
        }

        try {
            // A registration failure is only logged; the server still starts below.
            serv.register(rh, rp);
            LogWriter.current.logServerRegister(rh, rp, "OK", new Date());
        } catch (IOException e) {
            LogWriter.shared.logServerRegister(rh, rp, "FAILED_CANNOT_CONNECT", new Date());
            LogWriter.current.log(NAME + ": cannot register at: " + rh + ":" + rp + "!", 2);
        }

        // Starting the thread last ensures run() sees the password settings chosen above.
        serv.start();
    }
}
