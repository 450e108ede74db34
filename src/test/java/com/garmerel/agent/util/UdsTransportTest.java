package com.garmerel.agent.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TransportClient against an ECU (0x12) that answers each request with scripted frames. Every
 * deadline also carries the client's fixed 850 ms allowance, so with the default P2 of 50 ms a
 * first answer must come within 900 ms, and after a response-pending answer (7F xx 78) the
 * next one within P2* (default 5000 ms) + 850 ms.
 */
public class UdsTransportTest {

    private static final String ROUTINE = "F4 12 31 01 0F 0C 00";
    private static final String ROUTINE_DONE = "12 F4 71 01 0F 0C 00";

    /** Each send plays the next script: entries "ms:hex", ms counted from the send. */
    private static class ScriptedEcu implements DataLink {
        private final Deque<String[]> scripts = new ArrayDeque<String[]>();
        private volatile ReceivedListener receiver;
        private Thread playing;

        void answer(String... frames) {
            scripts.add(frames);
        }

        @Override
        public long send(byte[] data) {
            final String[] script = scripts.poll();
            final long sent = System.nanoTime();
            if (script != null) {
                Thread ecu = new Thread(() -> {
                    try {
                        for (String step : script) {
                            String[] parts = step.split(":");
                            long due = sent + Long.parseLong(parts[0]) * 1000000L;
                            long wait = (due - System.nanoTime()) / 1000000L;
                            if (wait > 0) {
                                Thread.sleep(wait);
                            }
                            receiver.handleReceived(HexUtil.hexToBytes(parts[1]), System.nanoTime());
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
                ecu.setDaemon(true);
                ecu.start();
                playing = ecu;
            }
            return sent;
        }

        /** Waits until the last script has sent all its frames, late ones included. */
        void finish() throws InterruptedException {
            if (playing != null) {
                playing.join();
            }
        }

        @Override
        public void sendKeepAlive() {
        }

        @Override
        public void setReceiver(ReceivedListener listener) {
            this.receiver = listener;
        }

        @Override
        public void close() {
        }
    }

    private ScriptedEcu ecu;
    private TransportClient client;

    @Before
    public void connect() {
        ecu = new ScriptedEcu();
        client = new TransportClient(ecu);
    }

    @After
    public void disconnect() throws Exception {
        client.close();
    }

    private PendingBytesFrame send(String hex) throws Exception {
        return client.exchange(new BytesFrame(hex), 10000, -1);
    }

    @Test
    public void responsePendingExtendsTheWaitToP2Star() throws Exception {
        ecu.answer("1500:" + ROUTINE_DONE);
        assertNull(send(ROUTINE));
        ecu.finish();

        ecu.answer("100:12 F4 7F 31 78", "1500:" + ROUTINE_DONE);
        PendingBytesFrame done = send(ROUTINE);
        assertNotNull(done);
        assertArrayEquals(HexUtil.hexToBytes(ROUTINE_DONE), done.getBytes());
        assertEquals(1, done.getPendingCount());
    }

    @Test
    public void sessionControlAnswerSetsTheTimings() throws Exception {
        // P2 = 0x07D0 = 2000 ms, P2* = 0x000A = 10 x 10 ms
        ecu.answer("10:12 F4 50 03 07 D0 00 0A");
        assertNotNull(send("F4 12 10 03"));

        // within the new P2 of 2000 ms
        ecu.answer("1500:" + ROUTINE_DONE);
        assertArrayEquals(HexUtil.hexToBytes(ROUTINE_DONE), send(ROUTINE).getBytes());

        // after the pending answer only P2* = 100 ms (+ 850) is left
        ecu.answer("100:12 F4 7F 31 78", "1500:" + ROUTINE_DONE);
        assertNull(send(ROUTINE));
    }
}
