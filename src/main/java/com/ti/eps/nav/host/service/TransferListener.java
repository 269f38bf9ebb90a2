package com.ti.eps.nav.host.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accepts legacy transfer requests on a local TCP port: a client sends one transaction XML
 * (UTF-8) and closes its output, and gets back the result XML of {@link NavTransfer}. The
 * listener looks at its keep-listening flag once a second.
 */
public class TransferListener extends Thread {

    private static final Logger log = Logger.getLogger(TransferListener.class.getName());

    private final int port;
    private volatile boolean keepListening = true;

    public TransferListener(int port) {
        super("TransferListener:" + port);
        this.port = port;
        setDaemon(true);
    }

    public void setKeepListening(boolean keepListening) {
        this.keepListening = keepListening;
    }

    public void run() {
        // Backlog of 5, bound to the loopback address (getByName(null)), so only clients on this
        // machine can connect.
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(null))) {
            // The one-second accept timeout is what lets the loop notice setKeepListening(false);
            // without it, accept would block until the next client.
            server.setSoTimeout(1000);
            while (keepListening) {
                try (Socket client = server.accept()) {
                    // Requests are served one at a time on this thread, so a slow client holds up
                    // the next one.
                    handle(client);
                } catch (SocketTimeoutException e) {
                    // look at the flag again
                } catch (IOException e) {
                    log.log(Level.WARNING, "legacy transfer request on port " + port + " failed", e);
                }
            }
        } catch (IOException e) {
            log.log(Level.WARNING, "legacy transfer listener on port " + port + " failed", e);
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until the client closes its output, holding the whole request in memory.
        for (int n; (n = in.read(buf)) != -1; ) {
            request.write(buf, 0, n);
        }
        String result = new NavTransfer().doTransaction(request.toString("UTF-8"));
        OutputStream out = client.getOutputStream();
        // A null result sends no bytes, so the client sees only the close.
        out.write(result == null ? new byte[0] : result.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
