package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Forwards each accepted connection to the entry's remote host and port, copying
 * bytes both ways until either side closes.
 */
public class ForwardingHandler implements ConnectionHandler {

    private static final Log log = LogFactory.getLog(ForwardingHandler.class);

    private final PortForward target;

    public ForwardingHandler(PortForward target) {
        this.target = target;
    }

    @Override
    public void handle(final Socket client) throws IOException {
        final Socket remote;
        try {
            remote = new Socket(target.getRemoteHost(), target.getRemotePort());
        } catch (IOException e) {
            closeQuietly(client);
            throw e;
        }
        // remote -> client on a second thread, client -> remote on this one.
        WorkerPool.getCachedPool().execute(new Runnable() {
            public void run() {
                pipe(remote, client);
            }
        });
        pipe(client, remote);
    }

    /**
     * Copies until end of stream or an error, then closes both sockets, which also ends the copy
     * in the other direction.
     */
    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException e) {
            log.debug("Forwarding ended: " + e.getMessage());
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
