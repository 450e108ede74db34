/*
 * Runs one thread per connection that reads its input stream and passes each chunk, timestamped
 * with System.nanoTime, to SocketConnection.onData until end of stream, a zero-byte read or an
 * IOException. Whatever ends the loop, closeConnection is then called with this reader's stream.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SocketReader extends Thread {
    private static final Log log =
            LogFactory.getLog(SocketReader.class);

    private static int BUFFER_SIZE = 4096;

    private final SocketConnection socket;

    private final InputStream input;

    /**
     * Reused for every read, so onData must copy the first n bytes if it keeps them.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];

    private String creationTrace;

    private Date createdAt;

    public SocketReader(String name, SocketConnection socket, InputStream input) {
        setName(name);
        this.socket = socket;
        this.input = input;
        // Throwing and catching here records the creating call stack and time, used only in the
        // closed-socket log message.
        try {
            throw new Exception();
        } catch (Throwable t) {
            creationTrace = ErrorFormatter.stackTraceOf(t);
            createdAt = new Date();
        }
    }


    @Override
    public void run() {
        try {
            if (socket != null && !socket.isDisconnected()) {
                int n;
                while ((n = input.read(buffer)) >= 0) {
                    if (n == 0) {
                        break;
                    }
                    socket.onData(buffer, n, System.nanoTime());
                }
            }
        } catch (IOException e) {
            log.debug("Socket closed, created on: " + createdAt +
                    ", created by " + creationTrace);
        } finally {
            // The connection is closed on every exit path, unless it has moved on to a new socket.
            if (socket != null) {
                socket.closeConnection(input);
            }
        }
    }

}
