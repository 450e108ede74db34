/*
 * Static facade over one shared diagnostic connection. connect returns the cached connection or
 * opens a new one with a 2000 ms keep-alive, and closeConnection stops the keep-alive, resets the
 * connection and clears it. Requests are built from command strings, encoded for a target id by
 * the shared CommandBuilder and sent, and each reply dump is appended to a shared StringWriter
 * that getOutput returns, so output builds up across commands until a close. Command bundles a
 * target code and two strings for one send, and it has reflection helpers that copy String and
 * JAXBElement fields to and from a properties file named after the class.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.bind.JAXBElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends commands over a shared connection and collects their output.
 *
 * Static!
 */
public class VehicleConnection {

	private static Log log;

	static {
		LogFactory.getLog(VehicleConnection.class);
	}

	/**
	 * The connection is reused for sending multiple commands.
	 */
    private static DiagConnection connection;

    /**
     * A single builder instance is shared by every static send path.
     */
    private static CommandBuilder transcoder = new CommandBuilder((byte) -12);

    private static VehicleConnection theSession = new VehicleConnection();

	private static VehicleConnection getInstance() {
		return theSession;
	}


    /**
     * Collects reply dumps across calls; outputWriter creates it lazily and a successful
     * closeConnection sets it to null.
     */
    private static StringWriter output;

    private VehicleConnection() {

    }

    public static DiagConnection connect(Endpoint endPoint) {
    	DiagConnection conn = null;
        // The fast path reads the field without locking, and only a null field leads to the
        // synchronized openConnection; a cached connection is returned even when it is
        // disconnected.
        if ((conn = connection) != null) {
        	return conn;
        }
        return openConnection(endPoint, false );
    }

    private static synchronized DiagConnection openConnection(Endpoint endPoint, boolean reopen) {
        // A null or disconnected connection is closed first and then replaced by a new HSFZ
        // external socket to the endpoint's host address and port.
        if (connection == null || connection.isDisconnected()) {
            closeConnection();
	        new StringBuilder("Opening connection to ").append(endPoint);
	        connection = openSocket(endPoint.getInetAddress().getHostAddress(), endPoint.getPort(), GatewayConfig.ConnectionType.HSFZ_EXTERN);

	        // The new connection gets its keep-alive right away.
	        finishConnection(true, connection);
        }

        return connection;
    }

    public static void closeConnection() {
    	DiagConnection conn = null;
        if ((conn = connection) != null) {
        	// If stopping the keep-alive throws, the method returns early and output is not
        	// cleared, but the finally block still resets the connection and sets it to null.
        	try {
        		finishConnection(false, conn);
        		output = null;
        	} catch (Throwable t) {
        		return;
        	} finally {
        		try {
	        		// Reset failures are swallowed so that the field is cleared even when the
	        		// reset fails.
	        		connection.reset();
        		} catch (Throwable t){
        			// ignored, the connection is dropped anyway
        		}
        		connection = null;
        	}
        }
    }

    /**
     * With extra data a NamedRequest is built. Otherwise a plain BasicPacket is built.
     */
    public static BasicPacket newRequest(String send, String extra) {
    	BasicPacket request;
    	if (extra != null ) {
    		request = new NamedRequest(extra, send, null);
    	} else {
    		request = new BasicPacket(send, null);
    	}
		return request;
	}

    public static BasicPacket newRequest(String command) {
    	return new BasicPacket(command, null);
	}


    /**
     * Each call wraps the same StringWriter in a new PrintWriter; a PrintWriter built on a Writer
     * adds no buffer, so println text reaches output at once.
     */
    private static PrintWriter outputWriter() {
        if (output == null) {
            output = new StringWriter();
        }
        return new PrintWriter(output);
    }

    public static String getOutput() {
        if (output == null) {
            // Empty before any reply has been printed and after a successful close.
            return "";
        }
        return output.toString();
    }

    /**
     * Sends a command to the target and returns the collected output.
     */
	public static String runCommand(byte targetId, Endpoint endPoint, Packet request, boolean isBulkRequest ) {
    	BytesFrame cmd = transcoder.buildCommandTo(targetId, request);
    	byte[] payload = cmd.getBytes();
    	// The second byte of the encoded frame is taken as the destination address.
    	byte dstId = payload[1];
    	// the functional address -33 (0xDF) is answered with several reply frames
    	if ( dstId == -33 ) {
    		// Every returned reply is printed, in the order the list gives them.
    		FrameList replies = connect(endPoint).sendRequest(cmd );
    		for (Iterator iterator = replies.iterator(); iterator.hasNext();) {
    			DiagFrame reply = (DiagFrame) iterator.next();
    			printResponse(reply);
    		}
    	} else {
    		DiagFrame reply;
    		// A null reply adds nothing to the output.
    		if ((reply = connect(endPoint).sendAndReceive(cmd, 2000)) != null) {
    			printResponse(reply);
    		}
    	}
		// Returns all output collected since the last clear, not just this command's replies.
		return getOutput();
	}

    private static void printResponse(DiagFrame reply) {
    	String formatted = reply.dump(-1);
    	outputWriter().println(formatted);
    }

    private static void finishConnection(boolean keepAlive, DiagConnection pending) {
    	if (pending != null) {
    		if (keepAlive) {
    			// true starts the periodic keep-alive on a new connection, and false stops it
    			// before the connection is reset; a null connection is ignored.
    			pending.startKeepAlive(2000L);
    		} else {
    			pending.stopKeepAlive();
    		}
    	}
    }

    private static HsfzConnection openSocket(String ip, int port, GatewayConfig.ConnectionType type) {
        try {
	        new StringBuilder("Creating connection to ").append(ip).append(" port ").append(port).append(" type ").append(type);
	        InetAddress address = InetAddress.getByName(ip);
	        HsfzConnection result = new HsfzConnection(address, port, type);
	        result.connect();
	        new StringBuilder("Created connection to ").append(ip).append(" port ").append(port).append(" type ").append(type);
	        return result;
        } catch (UnknownHostException exn) {
            // Only a name-resolution failure is converted here, into an unchecked exception that
            // names the ip.
            throw new RuntimeException("Could not parse ip "+ ip);
        }
    }

	public static Packet newFrame(String command) {
		// extra is null, so this always gives a plain BasicPacket.
		return newRequest(command , null);
	}

	public static DiagFrame sendFrame(byte targetId, Packet packet) throws AgentException {
		// The endpoint comes from VehicleSession.vehicle, not from the caller.
		return exchange(targetId, VehicleSession.vehicle, packet);
	}

	/**
	 * In simulated mode the built request is returned as the reply and no connection is used.
	 * Otherwise the call waits up to 60 s. Any failure, including one while building the frame,
	 * becomes AgentException.
	 */
	private static DiagFrame exchange(byte targetId, Endpoint endPoint, Packet packet) throws AgentException {
		DiagFrame reply = null;
		try {
			BytesFrame request = transcoder.buildCommandTo(targetId, packet);
			if (VehicleSession.simulated) {
				return request;
			}
			reply = connect(endPoint).sendAndReceive(request, 60_000);
		} catch (Throwable t) {
			throw new AgentException();
		}
		return reply;
	}

	public static String runAndClose(byte targetId, Endpoint endPoint, String primary, String secondary) {
		try {
			return new Command(targetId, primary, secondary).run(endPoint);
		} finally {
			// The connection is closed whether run returns or throws; the output is read inside
			// run before this close clears it.
			closeConnection();
		}
	}

	public static class Command {
		private String primary;
		private byte code;
		private String secondary;

		public Command(byte code, String primary, String secondary) {
			this.primary = primary;
			this.code = code;
			this.secondary = secondary;
		}

		public Command() {

		}

		public final String run(Endpoint endPoint) {
			return this.sendTo(primary , secondary, endPoint);
		}

		private String sendTo(String primary, String secondary, Endpoint endPoint) {
			// An empty primary sends nothing and only returns the output collected so far; a null
			// primary throws NullPointerException.
			if (primary.length() > 0) {
				BasicPacket request = newRequest(primary , secondary);
				boolean isBulkRequest = false;
				// The string returned here is ignored, because getOutput below reads the same
				// shared buffer.
				runCommand(code, endPoint, request , isBulkRequest );
			}

			return getOutput();

		}

		private static Properties toProperties(Object object) {
			Properties properties = new Properties();

			// Reads only the fields the class itself declares, not inherited ones; null values and
			// types other than String and JAXBElement are skipped.
			for (Field field: object.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				try {
					Object value;
					if ( (value = field.get(object)) != null ) {
						if ( value instanceof String ) {
							// Keys are the simple class name, File.separator and the field name,
							// so Command's primary field gives Command, then the separator, then
							// primary.
							properties.put(fieldKey(object, field), value);
						}
						if ( value instanceof JAXBElement) {
							// A JAXBElement is stored as the toString of the value it wraps.
							properties.put(fieldKey(object, field), ((JAXBElement) value).getValue().toString());
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			return properties;
		}

		private static void loadFields(Object object) {
			Properties properties = new Properties();

			// The file is looked up relative to the working directory.
			String filename = propertiesFileName(object);

			try {
				FileInputStream propertiesStream = new FileInputStream(filename);
				properties.load(propertiesStream);
				propertiesStream.close();
			} catch (FileNotFoundException e) {
				// A missing or unreadable file is only printed, and applyProperties then runs with
				// an empty set, which leaves every field unchanged.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			applyProperties(object, properties);
		}

		private static void applyProperties(Object object, Properties properties) {
			Field[] fields = object.getClass().getDeclaredFields();

			for (Field field: fields ) {
				String key = fieldKey(object, field);
				if ( properties.containsKey(key)) {
					field.setAccessible(true);
					try {
						String value = properties.getProperty(key);

						// String fields are assigned directly.
						if ( field.getType().equals(String.class) ) {
							field.set(object , value);
						}

						if ( field.getType().equals(JAXBElement.class) ) {
							JAXBElement u = null;
							// A JAXBElement field is not replaced: its existing element gets the
							// new value, and a null field stays null.
							if ((u = (JAXBElement) field.get(object)) != null ) {
								u.setValue(value);
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private static void saveFields(Object object) throws IOException {
			String filename = propertiesFileName(object);
			FileOutputStream propertiesStream = new FileOutputStream(filename);
			Properties properties = toProperties(object);
			// The full class name is written as the header comment, and an existing file is
			// overwritten.
			properties.store(propertiesStream, object.getClass().getName());
			propertiesStream.close();
		}

		private static String propertiesFileName(Object object) {
			// Command gives Command.properties.
			return object.getClass().getSimpleName() + ".properties";
		}

		private static String fieldKey(Object object, Field field) {
			return object.getClass().getSimpleName() + File.separator + field.getName();
		}

	}
}
