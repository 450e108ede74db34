/*
 * Implements DiagConnection on top of an HsfzSocket: a TransportClient wraps the socket and
 * performs the request/response exchanges and the keep-alive schedule, while address, connect and
 * disconnect queries go directly to the socket's SocketConnection. buildFrame is the usual entry
 * point, building a frame with FrameFactory and routing it to sendRequest for functional requests
 * or sendAndReceive for physical ones. Both exchange paths sleep 3000 ms before returning when no
 * response came back.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HsfzConnection implements DiagConnection, AddressSettable {
    private static Log log = LogFactory.getLog(com.garmerel.agent.util.HsfzConnection.class);

    /**
     * Replaces the caller's address as the target when buildFrame is called with functional set.
     */
    private static final byte FUNCTIONAL_ADDRESS = -33;

    /**
     * Used both as the physical-request timeout in buildFrame and as the sleep after an empty
     * response.
     */
    private static final int RESPONSE_TIMEOUT_MS = 3000;

    private final HsfzSocket socket;

    private final GatewayConfig.ConnectionType type;

    private final FrameFactory messageBuilder = new FrameFactory();

    private final TransportClient sender;

    /**
     * pauseAfterSend sleeps only when this is positive; the constructor sets it to -1, so no pause
     * follows an exchange unless it is changed.
     */
    private int pauseMs = -1;


    /**
     * A port of zero or below selects GatewayConfig.DEFAULT_PORT. The socket must exist before the
     * TransportClient that sends through it.
     */
    public HsfzConnection(InetAddress address, int port, GatewayConfig.ConnectionType type) {
        this.type = type;
        if (port <= 0) {
            port = GatewayConfig.DEFAULT_PORT;
        }
        socket = new HsfzSocket(address, port);
        sender = new TransportClient(socket);

        pauseMs = noDelay();
    }

    private static int noDelay() {
        return -1;
    }

    @Override
    public final boolean isSecure() {
        return socket.getTransport().tryConnect();
    }

    @Override
    public final DiagFrame sendAndReceive(DiagFrame request, int timeoutMs) {
        // timeoutMs is passed on as the whole timeout, with option -1.
        return sendAndReceivePending(request, timeoutMs, -1);
    }

    @Override
    public final DiagFrame sendAndReceiveWithTimeout(DiagFrame request, int timeoutMs, int option) {
        return sendAndReceivePending(request, timeoutMs, -1);
    }

    /**
     * A null response is followed by a 3000 ms sleep before null is returned, on top of whatever
     * time the exchange took. IO and interrupt errors are rethrown unchecked.
     */
    @Override
    public final PendingFrame sendAndReceivePending(DiagFrame request, int timeoutMs, int option) {
        try {
            log.debug("SendPhysUDSBLockingEx " + HexFormatter.toHex(request.getBytes()));

            PendingBytesFrame response = sender.exchange(request, timeoutMs, option);
            if (response == null) {
                Thread.sleep(RESPONSE_TIMEOUT_MS);
            }
            pauseAfterSend();

            log.debug("Returning response " + (response != null ? HexFormatter.toHex(response.getBytes()) : "null"));
            return response;
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    private void pauseAfterSend() {
        if (pauseMs > 0) {
            try {
                Thread.sleep(pauseMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns the list from exchangeSimple as is, which may be null or empty; either case first
     * waits 3000 ms.
     */
    @Override
    public final FrameList sendRequest(DiagFrame request) {
        try {
            FrameList responses = sender.exchangeSimple(request);
            if ((responses == null) || responses.isEmpty()) {
                Thread.sleep(RESPONSE_TIMEOUT_MS);
            }
            pauseAfterSend();
            return responses;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean startKeepAlive(long millis) {
        // The keep-alive is sent every 2000 ms whatever millis is, and the result is always true.
        sender.getKeepAlive().schedule(2000);
        return true;
    }

    @Override
    public final boolean stopKeepAlive() {
        sender.getKeepAlive().stop();
        return true;
    }

    /**
     * Stops the keep-alive, waits pauseMs, then schedules it again with millis as the interval,
     * cast to int. If interrupted during the wait, the keep-alive stays stopped and the interrupt
     * is rethrown unchecked.
     */
    @Override
    public final void setTimeouts(long millis, long pauseMs) {
        sender.getKeepAlive().stop();
        try {
            Thread.sleep(pauseMs);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        sender.getKeepAlive().schedule((int) millis);
    }

    public final void connect() {
        socket.getTransport().connect();
    }

    @Override
    public final String getStatusText() {
        InetAddress address = socket.getTransport().getAddress();
        if (address != null) {
            return address.getHostAddress();
        }
        return "null";
    }

    @Override
    public final void setAddress(InetAddress ip) {
        socket.getTransport().setAddress(ip);
    }

    /**
     * Closes the sender and waits 100 ms; close and interrupt errors are ignored, so reset never
     * throws these.
     */
    @Override
    public final void reset() {
        try {
            sender.close();
            Thread.sleep(100);
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final boolean isDisconnected() {
        return socket.getTransport().isDisconnected();
    }

    /**
     * With functional set, the frame goes to FUNCTIONAL_ADDRESS as a one-to-many request and the
     * result is what findBySource picks for the caller's address; otherwise it is a physical
     * request to address with a 3000 ms timeout.
     */
    @Override
    public final DiagFrame buildFrame(byte address, OutgoingMessage message, boolean functional) {
        byte targetAddress = functional ? FUNCTIONAL_ADDRESS : address;
        DiagFrame frame = messageBuilder.createFrame(targetAddress, message);
        if (functional) {
            FrameList responses = sendRequest(frame);
            return responses.findBySource(address);
        }
        return sendAndReceive(frame, RESPONSE_TIMEOUT_MS);
    }


    @Override
    public final GatewayConfig.ConnectionType getType() {
        return type;
    }

    /**
     * Opens a separate short-lived probe connection to the current address and blocks about a
     * second; see StatusProbe.
     */
    public final int getProbedStatus() {
        InetAddress addr = socket.getTransport().getAddress();
        return StatusProbe.probeStatus(addr);
    }

    @Override
    public String toString() {
        InetAddress addr = socket.getTransport().getAddress();
        return "Java-HSFZ@" + (addr != null ? addr.getHostAddress() : "null");
    }


    @Override
    public final InetSocketAddress getRemoteAddress() {
        return socket.getTransport().getLocalSocketAddress();
    }
}
