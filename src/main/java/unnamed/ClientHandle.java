/*
 * Sends one client's outgoing messages on a dedicated thread. send puts a message on the queue,
 * and the thread started by the constructor takes each message and writes it to the socket.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * ClientHandle sends the queued messages to a remote client
 * on its own thread.
 */
public class ClientHandle implements Runnable {
    public static final String TAG = "ThreadOut";
    public static int threadCount = 1;


    public int id;

    public boolean stopped;

    public MessageQueue queue;

    public NetConnection connection;

    public Thread thread;


    public ClientHandle(Socket socket) {
        // Ids come from a static counter that starts at 1 and rises by one per handle.
        id = threadCount;
        threadCount++;
        connection = new NetConnection(socket);
        queue = new MessageQueue();
        thread = new Thread(this, TAG + ":" + this.hashCode());
        stopped = false;
        thread.start();
    }


    public void run() {
        ControlMessage message;
        while (!stopped) {
            message = queue.take();
            try {
                // A send error is only logged, and the loop goes on to the next message.
                connection.send(message);
            } catch (IOException e) {
                LogWriter.shared.log("ThreadOut." + id + ": problems with sending!: " + e, 2);
            }
        }
    }


    public synchronized void send(ControlMessage message) {
        queue.put(message);
    }


    public synchronized void stop() {
        System.out.flush();
        // The loop checks stopped only after take returns, and the wakeup added to the queue gives
        // take an element to return.
        stopped = true;
        queue.addWakeup();
    }
}
