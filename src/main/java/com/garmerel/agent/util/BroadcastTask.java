/*
 * Announces the current vehicle's VIN as a UDP broadcast each time the task runs; VehicleSession
 * schedules it once per second. Each run reads the shared static VehicleSession.vehicle and sends
 * "V:" plus the VIN to the IPv4 broadcast address on port 9876. When no VIN is known, it sends a
 * fixed marker payload instead. Any send failure is swallowed, so the next run simply tries again.
 */
package com.garmerel.agent.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BroadcastTask extends TimerTask {

    private final static Log log = LogFactory.getLog(BroadcastTask.class);

    private boolean sendFailed;
    /**
     * Sent in place of "V:<vin>" whenever no vehicle or no VIN is available.
     */
    private final static byte[] noVinPayload = "VIN_NOT_DETECTED".getBytes(StandardCharsets.UTF_8);

    // announces the detected VIN (or its absence) via UDP broadcast
    @Override
    public void run() {
        String vin = null;
        if (VehicleSession.vehicle != null) {
            vin = VehicleSession.vehicle.getVin();
        }

        if (vin != null) {
            String msg = "V:" + vin;
            byte[] payload = msg.getBytes(StandardCharsets.UTF_8);
            // A new socket for every run, closed by try-with-resources whether or not the send
            // succeeds.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(payload, payload.length,
                        InetAddress.getByName("255.255.255.255"), 9876));
                sendFailed = false;
            } catch (Throwable t) {
                if (!sendFailed) {
                    sendFailed = true;
                }
            }
        } else {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(noVinPayload, noVinPayload.length,
                        InetAddress.getByName("255.255.255.255"), 9876));
            } catch (Throwable t) {
                if (!sendFailed) {
                    sendFailed = true;
                }
            }
        }
    }

}
