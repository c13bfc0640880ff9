/*
 * Accepts SMTP connections on loopback port 25 and queues the data of each message sent, so a test
 * can take it with received. The constructor binds the socket, which throws if the port can't be
 * had, and starts a daemon accept loop. That loop gives each connection its own daemon thread
 * running serve. close closes the server socket, which makes accept throw and so ends the loop.
 */
package mcmc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An SMTP listener on loopback port 25 that keeps the messages it is sent. */
public class SmtpListener implements AutoCloseable {

    private final ServerSocket server = new ServerSocket(25, 5, InetAddress.getLoopbackAddress());
    /**
     * serve threads add messages to this blocking queue while the test thread waits in poll.
     */
    private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    public SmtpListener() throws IOException {
        start(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    start(() -> serve(s));
                }
            } catch (IOException closed) {
            }
        });
    }

    /**
     * The threads are daemons so that a connection left open doesn't keep the JVM alive.
     */
    private static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.print("220 localhost\r\n");
            out.flush();
            StringBuilder data = null;
            // The flush after each line sends every reply before the next command is read. data is
            // null in command mode and holds the message while DATA is open.
            for (String line; (line = in.readLine()) != null; out.flush()) {
                if (data != null && !line.equals(".")) {
                    data.append(line).append('\n');
                } else if (data != null) {
                    messages.add(data.toString());
                    data = null;
                    out.print("250 accepted\r\n");
                } else if (line.toUpperCase().startsWith("DATA")) {
                    data = new StringBuilder();
                    out.print("354 go on\r\n");
                } else if (line.toUpperCase().startsWith("QUIT")) {
                    // QUIT is answered, but the loop keeps reading until the client closes the
                    // connection.
                    out.print("221 bye\r\n");
                } else {
                    out.print("250 ok\r\n");
                }
            }
        } catch (IOException e) {
        }
    }

    /** The next message's headers and body, or null when none comes. */
    public String received() throws InterruptedException {
        // Returns null when no message arrives within ten seconds.
        return messages.poll(10, TimeUnit.SECONDS);
    }

    public void close() throws IOException {
        server.close();
    }
}
