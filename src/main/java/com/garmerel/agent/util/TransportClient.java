package com.garmerel.agent.util;

import java.io.IOException;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exchanges request frames over a DataLink and collects replies per channel; every change to
 * timerGroup and sessionState happens under the timerGroup lock.
 */
public class TransportClient {
    private static final int MAX_RETRIES = 2;
    private static final int MAX_BUFFER_SIZE = 200;
    private static final int MAX_QUEUE_LENGTH = 800;
    private static final int BASE_TIMEOUT = 850;
    private static final int POLL_INTERVAL = 50;
    private static final int BUFFER_RESERVE = 20;
    
    private static final int DEFAULT_TIMEOUT = 10000;
    
    private final TimerScheduler keepAlive;
    private final Timer timer;
    private final TimerGroup timerGroup;
    private DataLink connection;
    private volatile ResponseWaiter sessionState;
    
	private static Log LOG = LogFactory.getLog(TransportClient.class);
	private static Stopwatch.StartTime startTimeRef = Stopwatch.getInstance();

    public TransportClient(DataLink conn) {
        this(conn, BASE_TIMEOUT);
    }

    private TransportClient(DataLink conn, int baseTimeout) {
        connection = conn;
        keepAlive = new TimerScheduler(conn);
        timer = new Timer("UDSTimer");
        timerGroup = new TimerGroup(baseTimeout);
        // Incoming frames are handled on the link's thread through handleFrame, which takes the
        // same lock as the exchange methods.
        connection.setReceiver(this::handleFrame);
        sessionState = new ResponseWaiter();

    }

    private void handleFrame(byte[] msg, long timestamp) {
        // Bytes are signed, so header values above 0x7F come through negative; 80, 81 and 127 all
        // fit below that.
        byte channel = msg[0];
        int serviceId = msg[2];
        boolean isOngoing = serviceId == 80 || serviceId == 81;
		
		synchronized(timerGroup) {
            if (isOngoing) {
                // get new timing parameters
                TimingParams params = null;
                // Shorter frames pass null params. Example: bytes 6-7 of 0x01F4 (500) give p2Star
                // 5000.
                if (msg.length >= 8) {
                    int p2 = HexUtil.readUnsignedShort(msg, 4);
                    int p2Star = HexUtil.readUnsignedShort(msg, 6) * 10;
                    params = new TimingParams(p2, p2Star);
                }
                timerGroup.setChannelParams(channel, params);
            }
            
            // Frames arriving outside a running session still update channel timing above, but are
            // never queued.
            if (!sessionState.isRunning()) return;
            int sessionType = sessionState.getTag();
 
            // negative response 0x7F with code 0x78 (response pending)
            boolean endResponsePending = msg.length >= 5 && msg[2] == 127 && msg[4] == 0x78;
			
            // A response-pending reply only moves the channel's timestamp forward, giving the ECU
            // more time; nothing is stored.
            if (endResponsePending) {
                if (sessionType == 1) {
                    timerGroup.markChannelPending(channel, timestamp);
                } else {
                    timerGroup.markPendingAndSync(channel, timestamp);
                }
            } else {
     			if (sessionType == 1) {
					int pendingCount = timerGroup.acknowledgeChannel(channel, timestamp);
					// A negative count means the channel was idle or late, so the frame is dropped.
					if(pendingCount >= 0)
						sessionState.addFrame(msg, pendingCount);
				}else{
					int pendingCount = timerGroup.acknowledgeAndSync(channel, timestamp);
					if(pendingCount >= 0)
						sessionState.addFrame(msg, pendingCount);
                } 
			}
        }
    }
	
    public final PendingBytesFrame exchange(DiagFrame request, int timeout, int startDelayMillis) throws IOException, InterruptedException {
        return doExchange(request, timeout, startDelayMillis);
    }

    private PendingBytesFrame doExchange(DiagFrame request, int timeout, int startDelayMillis) throws IOException, InterruptedException {
        ensureOpen();
        byte[] message = request.getBytes();
        
        byte channel = message[1];
        // Zero or negative timeouts fall back to 10000.
        timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
        boolean error = true;

        try {
        	// Starting the session and registering the channel in the same locked block as the
        	// send means a reply handled at once already finds both in place.
        	synchronized (timerGroup) {
                sessionState.start(1, timeout);
                long timestamp = connection.send(message);
                timerGroup.startChannel(channel, timestamp, startDelayMillis, timeout);
            }
	
			// start a task to timeout the channel
        	ChannelTimeoutTask task = new ChannelTimeoutTask(timerGroup, sessionState, channel);
			// Runs immediately and then every 10 ms until cancelled.
			timer.scheduleAtFixedRate(task, 0L, 10L);
			try {
				// Cleared just before waiting, so release runs only when start, send or scheduling
				// failed.
				error = false;
				sessionState.await();
			}finally {
				task.cancel();	
			}
		}finally {
			if(error) sessionState.release();
		}

        // Read under the lock because handleFrame writes the buffer while holding it.
        synchronized (timerGroup) {
            return sessionState.peekFirst();
        }

    }

    public final FrameList exchangeSimple(DiagFrame request) throws IOException, InterruptedException {
        ensureOpen();
        byte[] message = request.getBytes();
        boolean error = true;
        try {

        	synchronized (timerGroup) {
                // Session type 2 makes handleFrame use the sync variants and accept replies on
                // every channel started by startAll.
                sessionState.start(2, DEFAULT_TIMEOUT);
                long timestamp = connection.send(message);
                timerGroup.startAll(timestamp, DEFAULT_TIMEOUT);
            }
        
            GlobalTimeoutTask timeoutTask = new GlobalTimeoutTask(timerGroup, sessionState);
            timer.scheduleAtFixedRate(timeoutTask, 0L, 10L);

            try {
				error = false;
				sessionState.await();
			}finally {
				timeoutTask.cancel();
			}
        	
        }finally{
			if(error) sessionState.release();
		}

        synchronized (timerGroup) {
            return sessionState.getBuffer();
        }
    }
    private void ensureOpen() {
        if (connection == null) {
            throw new ProtocolException("socket already closed");
        }
    }
    public final Scheduler getKeepAlive() {
        return keepAlive;
    }


    public final void close() throws IOException {
        keepAlive.close();
        connection.close();
        timer.cancel();
        timer.purge();
        // Wakes any caller still blocked in await once the timer no longer runs timeout tasks.
        sessionState.signal();
        // Later exchanges then fail in ensureOpen.
        connection = null;
    }
}
