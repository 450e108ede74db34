/*
 * Keeps one TCP connection to an address and port, opening it on demand and handing its input
 * stream to a SocketReader run on an executor. Incoming bytes reach onData, which gathers them in
 * a ReceiveBuffer and passes each frame the parser extracts to onFrame, which subclasses override.
 * Writes are serialized by writeLock, and opening and closing by connectLock. disconnect closes
 * the socket, interrupts any connect thread and shuts the executor down; the next openSocket
 * creates a fresh executor.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketConnection implements AddressSettable {

	private static Log log = LogFactory.getLog(SocketConnection.class);

	// Socket Internals
	private InetAddress address;
	private final int port;

	// Integrations
	private final FrameParser parser;

	// Framebuffer
	private final ReceiveBuffer frameBuffer = new ReceiveBuffer();

	/**
	 * Held while opening or closing, so two threads can't create sockets at once.
	 */
	private final Object connectLock = new Object();
	// Sockets
	private volatile Socket socket = null;
	private volatile InputStream inputStream;
	private volatile OutputStream outputStream;
	private final Object writeLock = new Object();

	private volatile boolean threadStarted = false;
	/**
	 * shutdownNow in disconnect and closeSocket ends it, so openSocket checks it and recreates it.
	 */
	private volatile ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * The background connect thread. closeSocket interrupts it and clears threadStarted.
	 */
	private Thread th;

	public SocketConnection(InetAddress address, int port, FrameParser parser) {
		super();

		this.address = address;
		this.port = port;
		this.parser = parser;
	}

	private Socket getSocket() {
		return socket;
	}

	private void setSocket(Socket socket) {
		this.socket = socket;
	}

	public final InetAddress getAddress() {
		return address;
	}

	/**
	 * With no open stream yet (no socket, or one still connecting), the bytes are neither sent nor
	 * queued; a background thread is started to connect, and threadStarted prevents starting another
	 * while it is set.
	 */
	public final void send(byte[] bytes) {
		try {
			if (outputStream != null) {
				writeFrame(bytes);
			} else {
				if (!threadStarted) {
					threadStarted = true;

					th = new Thread(() -> {
						tryConnect();
						threadStarted = false;
					});
					th.setName("SocketCreator-" + th.getId());
					th.start();
				}
			}
		} catch (Exception iox) {
			// Any failure from writeFrame is rethrown as an unchecked exception.
			throw new RuntimeException(iox);
		}
	}

	/**
	 * If the stream turned null because the connection closed in the meantime, this disconnects
	 * instead of writing, and a failure during that disconnect becomes an IOException.
	 */
	private void writeFrame(byte[] bytes) throws IOException {
		synchronized (writeLock) {
			if (outputStream != null) {
				outputStream.write(bytes);
				outputStream.flush();
			} else {
				try {
					disconnect();
				} catch (Throwable e) {
					throw new IOException("Failed write frame internal", e);
				}
			}
		}
	}

	/**
	 * Connects on the calling thread first, so a socket that can't open surfaces as
	 * ProtocolException. A failed write disconnects rather than throwing.
	 */
	public final void sendSafely(byte[] bytes) {
		ensureConnected();
		try {
			writeFrame(bytes);
		} catch (IOException e) {
			disconnect();
		}
	}

	/**
	 * Returns false on any connect failure, and true when already connected.
	 */
	public final boolean tryConnect() {
		boolean success = true;

		try {
			ensureConnected();
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	private void ensureConnected() {
		connect();
	}

	public final void connect() {
		synchronized (connectLock) {
			// Only a null socket is reopened. closeSocket always sets it to null, and
			// isDisconnected checks more states than this.
			if (socket == null) {
				openSocket();
			}
		}
	}

	private void openSocket() {
		String description = getDescription();

		try {
			InetSocketAddress socketAddress = new InetSocketAddress(address, port);
			socket = new Socket();
			// The connect can block for up to 5000 ms while connectLock is held, so other connect
			// and close calls wait for it.
			socket.connect(socketAddress, 5000);

			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

			// Each reader gets a random id and this socket's stream. closeConnection compares that
			// stream to tell whether the caller is the current reader.
			SocketReader socketReader = new SocketReader(UUID.randomUUID().toString(), this, inputStream);
			// A previous disconnect shuts the executor down
			if (executor.isShutdown()) {
				executor = Executors.newCachedThreadPool();
			}
			executor.submit(socketReader);
		} catch (IOException ex) {
			// Resets the half-open socket to null, so the next connect tries again from scratch.
			closeSocket();
			throw new ProtocolException("Could not open socket to " + description, ex);
		}

	}

	private void disconnect() {
		// socket is checked outside connectLock, and closeSocket checks it again inside.
		if (socket != null) {
			synchronized (connectLock) {
				closeSocket();
			}
		}

		// The executor is shut down even when no socket was open, which stops any reader still
		// running.
		executor.shutdownNow();
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// No error for closing
			} finally {
				// Cleared in finally, so send sees no stream and starts a reconnect even if close
				// failed.
				socket = null;
				outputStream = null;
			}
		}

		if (th != null) {
			try {
				th.interrupt();
			} catch (Throwable e) {
				// No error for closing
			} finally {
				th = null;
				threadStarted = false;
			}
		}

		executor.shutdownNow();
	}

	/**
	 * Used in error messages: host address and port, plus " localport: " and the local port once a
	 * socket exists.
	 */
	final String getDescription() {
		StringBuilder builder = new StringBuilder();
		// Host valid
		if (address != null) {
			builder.append(address.getHostAddress());
		} else {
			builder.append("<NULL ip>");
		}

		builder.append(':');
		builder.append(port);
		if (socket != null) {
			builder.append(" localport: ");
			builder.append(socket.getLocalPort());
		}
		return builder.toString();
	}

	public final void shutdown() {
		disconnect();
	}

	/**
	 * Called by a reader as it ends; only the reader of the current socket closes it, so a reader
	 * still ending after a reconnect leaves the new socket open.
	 */
	final void closeConnection(InputStream input) {
		synchronized (connectLock) {
			if (input == inputStream) {
				disconnect();
			}
		}
	}

	public final boolean isDisconnected() {
		boolean result = false;
		// Any of these five states counts as disconnected, including a null socket.
		if ((socket == null) || (socket.isClosed()) || (socket.isInputShutdown()) || (socket.isOutputShutdown())
				|| (!socket.isConnected())) {
			result = true;
		}
		return result;
	}

	/**
	 * A frame can span several reads, so bytes pile up and extraction repeats until the parser
	 * returns null, which leaves any partial frame in the buffer.
	 */
	final void onData(byte[] data, int length, long receiveTime) {
		// Add to buffer and try parse
		frameBuffer.append(data, length);
		byte[] nextFrameBytes;

		while ((nextFrameBytes = parser.extractFrame(frameBuffer)) != null) {
			onFrame(nextFrameBytes, receiveTime);
		}
	}

	/**
	 * Receives frames
	 *
	 * @param bytes
	 * @param receiveTime
	 */
	protected void onFrame(byte[] bytes, long receiveTime) {
	}

	/**
	 * Does nothing while no address has been set. A new host address drops the connection and
	 * reconnects on the calling thread, while the same host only replaces the field. The argument
	 * must not be null.
	 */
	@Override
	public final void setAddress(InetAddress address) {
		InetAddress currentAddress = this.address;
		if (currentAddress != null) {
			this.address = address;
			if (!currentAddress.getHostAddress().equals(address.getHostAddress())) {
				disconnect();
				tryConnect();
			}
		}
	}

	/**
	 * Starts the same connect thread that send starts, but does not set threadStarted first.
	 */
	private void startThread() {
		th = new Thread(() -> {
			tryConnect();
			threadStarted = false;
		});
		th.setName("SocketCreator-" + th.getId());
		th.start();
	}

	/**
	 * Throws IllegalStateException while no socket exists.
	 */
	public final InetSocketAddress getLocalSocketAddress() {
		if (socket != null) {
			return (InetSocketAddress) socket.getLocalSocketAddress();
		}
		throw new IllegalStateException("socket not opened");
	}

}
