/*
 * Runs TangoServer's main in a child JVM and checks its exit status and log, then checks register
 * against a local ServerSocket that takes the agent's place. runMain builds a java command from
 * the running JVM's home and from the folder or archive holding TangoServer's classes. It starts
 * the child in the temporary folder, so any licence or log file it uses lies there, and it merges
 * all the child's output into the file "out". As asserted, exit status 2 marks wrong arguments and
 * 3 a missing or refused licence.
 */
package mellatix.tango.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.LogWriter;

class TangoServerTest {

    @TempDir
    Path dir;

    /** Runs main in a child java process in the temporary folder; returns its exit status. */
    private int runMain(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String classes = new File(TangoServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Four fixed words come before the arguments: the java binary, -cp, the class path and the
        // class name. So two arguments give a six-element command.
        String[] command = new String[args.length + 4];
        command[0] = java;
        command[1] = "-cp";
        command[2] = classes;
        command[3] = TangoServer.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Merging the error stream puts the usage text into "out" whichever stream main prints it
        // on. Each run truncates "out", so it holds only the latest run's output.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
            .redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
        // Blocks with no timeout until the child exits.
        return process.waitFor();
    }

    @Test
    void wrongArgumentsExitWithUsage() throws Exception {
        assertEquals(2, runMain("0"));
        // A non-numeric port also gives status 2, and the usage line then read from "out" is this
        // second run's output.
        assertEquals(2, runMain("port", "server.log"));
        assertTrue(Files.readString(dir.resolve("out")).contains("Usage: main(<port#>,<logFile>,[passwordFile])"));
    }

    @Test
    void startStopsWithoutValidLicence() throws Exception {
        // The temporary folder has no licence file yet, so the check logs FAILED_NO_LICENSE.
        assertEquals(3, runMain("0", "server.log"));
        assertTrue(Files.readString(dir.resolve("server.log")).contains("STATUS=FAILED_NO_LICENSE"));

        // A licence file with a single line that the check refuses turns the status into
        // FAILED_INVALID_LICENSE. The log keeps growing across both runs.
        Files.writeString(dir.resolve("license"), "1.2.3.4\n");
        assertEquals(3, runMain("0", "server.log"));
        String log = Files.readString(dir.resolve("server.log"));
        assertTrue(log.contains("STATUS=FAILED_INVALID_LICENSE"), log);
    }

    @Test
    void registrationConnectsToTheAgent() throws Exception {
        // Opens the shared log first, as TestServer does before it creates a server.
        LogWriter.openFile(dir.resolve("server.log").toString(), 0);
        TangoServer server = new TangoServer(0);
        try (ServerSocket agent = new ServerSocket(0)) {
            // register opens a connection to the listening socket, which accept then receives.
            server.register("localhost", agent.getLocalPort());
            try (Socket accepted = agent.accept()) {
                assertTrue(accepted.isConnected());
            }
            int port = agent.getLocalPort();
            // Closing the listener before the second register makes the connection fail, and
            // register reports it as an IOException naming host and port.
            agent.close();
            IOException e = assertThrows(IOException.class, () -> server.register("localhost", port));
            assertEquals("cannot connect to localhost:" + port, e.getMessage());
        } finally {
            // Closes the server's own listening socket whatever the outcome, so the test leaves no
            // port open.
            server.serverSocket.close();
        }
    }
}
