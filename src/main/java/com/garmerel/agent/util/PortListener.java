package com.garmerel.agent.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens on the pool's port and hands each accepted connection to the pool's handler, running at
 * most the pool's worker count of them at once.
 */
public class PortListener {

    private static final Log log = LogFactory.getLog(PortListener.class);

    private final WorkerPool config;

    private ServerSocket serverSocket;

    private ExecutorService executor;

    public PortListener(WorkerPool config) {
        this.config = config;
    }

    public void start() {
        try {
            serverSocket = new ServerSocket(config.getPort());
        } catch (IOException e) {
            throw new RuntimeException("Cannot listen on port " + config.getPort(), e);
        }
        executor = WorkerPool.newFixedNamedPool("forward-" + config.getPort(), config.getWorkers());
        final ServerSocket server = serverSocket;
        final ExecutorService workers = executor;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept(server, workers);
            }
        }, "forward-accept-" + config.getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept(ServerSocket server, ExecutorService workers) {
        while (!server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                // Closed by stop, or the socket failed.
                break;
            }
            workers.execute(new Runnable() {
                public void run() {
                    try {
                        config.getHandler().handle(client);
                    } catch (IOException e) {
                        log.warn("Connection on port " + config.getPort() + " failed: " + e.getMessage());
                    }
                }
            });
        }
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
        }
        if (executor != null) {
            executor.shutdown();
        }
    }
}
