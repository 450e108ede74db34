package com.garmerel.agent.util;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one connection accepted by a {@link PortListener}. The handler owns the socket and closes
 * it when done.
 */
public interface ConnectionHandler {

    void handle(Socket client) throws IOException;
}
