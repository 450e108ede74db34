/*
 * Tracks whether a vehicle is attached over an ENET link and publishes it through static fields
 * read across the agent. startTasks runs three one-second jobs on a three-thread pool.
 * DiscoveryTask looks for a 169.254.x.x link-local address. VinDetectTask, while an adapter is
 * present and no vehicle is known, queries the gateway for ECU info and builds the Endpoint.
 * BroadcastTask announces the VIN. detectEnetVehicle and VinDetectTask share the instance lock,
 * and adapterInfo stays cached until a failed detection clears it.
 */
package com.garmerel.agent.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class VehicleSession {

	private static Logger log = Logger.getLogger(VehicleSession.class.getName());

	/**
	 * Start of the current stretch without an adapter; null while an adapter is present or once
	 * the stretch has been reset.
	 */
	private Date noAdapterSince;

	/**
	 * Set once a missing vehicle has been reported and diagnostics aborted, so that this happens
	 * only once per loss.
	 */
	private boolean vehicleDropped;

	private boolean noneReported;

	private boolean presentReported;
	
	private boolean discoveringReported;

	
	/**
	 * Cached gateway answer, reused by fetchAdapterInfo until a failed detection sets it back to
	 * null.
	 */
	public static EcuInfo adapterInfo;
	public static boolean enetPresent;

	/**
	 * The attached vehicle, or null; this is the field that the server connector and the broadcast
	 * poll.
	 */
	public static Endpoint vehicle;

	public static String pendingVin;

	public static boolean simulated;

	public static String simulatedVin;

	public static boolean isSimulated() {
		return simulated;
	}

	/**
	 * Three threads, one for each task scheduled in startTasks.
	 */
	private final ScheduledExecutorService scheduler =  Executors.newScheduledThreadPool(3);

	public final void startTasks() {
		scheduler.scheduleAtFixedRate(new DiscoveryTask(), 0, 1, TimeUnit.SECONDS);
		scheduler.scheduleAtFixedRate(new VinDetectTask(), 0, 1, TimeUnit.SECONDS);
		scheduler.scheduleAtFixedRate(new BroadcastTask(), 0, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Clears the published adapter state under the class monitor.
	 */
	public static void reset() {
		synchronized (VehicleSession.class) {
			adapterInfo = null;
			enetPresent = false;
			vehicle = null;
		}
	}
	
	/**
	 * shutdownNow interrupts running tasks and cancels every scheduled repeat.
	 */
	private void stop() {
		try {
			scheduler.shutdownNow();
		} catch(Throwable t) {}
	}

	class DiscoveryTask implements Runnable {

		private VehicleSession owner;

		DiscoveryTask() {
			owner = VehicleSession.this;
		}

		public void run() {
			owner.detectEnetVehicle();
		}


	}

	/**
	 * Checks for a link-local (169.254.x.x) ENET adapter and updates the presence state.
	 * @return whether an ENET adapter is present
	 */

	public final synchronized boolean detectEnetVehicle() {
		// In simulation an adapter always counts as present, and no address scan is done.
		if (simulated) {
			enetPresent = true;
			return true;
		}
		if (!discoveringReported){
			log.info(MessageBundle.getMessage("vehicle.enet.discovering"));
			discoveringReported = true;
		}

		List<String> adapters = NetworkAddresses.getLocalAddresses();

		// Counts local addresses starting with "169.254.", the link-local range that the adapter
		// connection produces.
		long linkLocalCount = adapters.stream().filter(s -> {
			if (StringUtils.startsWithIgnoreCase(s, "169.254.")) return true;
			else return false;
		}).count();

		if (linkLocalCount == 0) {
			// no adapter
			if (vehicle != null) {
				log.info(MessageBundle.getMessage("vehicle.disconnected",vehicle.getVin()));
				vehicle = null;
				log.info(MessageBundle.getMessage("vehicle.obd.dropped"));				
				vehicleDropped = true;
				noneReported = false;
				discoveringReported = false;
				presentReported = false;
				noAdapterSince = null;
			} else 
			if (noAdapterSince == null) {
				if (!discoveringReported){
					log.info(MessageBundle.getMessage("vehicle.enet.discovering"));
					discoveringReported = true;
				}
				noAdapterSince = new Date();
			} else {
				// The "no adapter" message waits for 60 seconds without one; a stretch starting at
				// 10:00:00 first reports on a check after 10:01:00, and only once.
				if (DateUtils.addSeconds(noAdapterSince, 60).before(new Date())) {
					if (!noneReported) {
						log.info(MessageBundle.getMessage("vehicle.enet.none"));
						noneReported = true;
					}
				}
			}
			enetPresent = false;
		} else {
			// adapters found
			if (!enetPresent){
				if (!presentReported) {
					log.info(MessageBundle.getMessage("vehicle.enet.present"));
					presentReported = true;
				}
			}
			enetPresent = true;
		}
		return enetPresent;
	}

	class VinDetectTask implements Runnable {

		private VehicleSession owner;

		VinDetectTask() {
			owner = VehicleSession.this;
		}

		public void run() {
			// Runs under the same lock as detectEnetVehicle, so the discovery task cannot change the
			// vehicle and its flags between the checks and the updates here.
			synchronized (owner) {
				// A detection runs only with an adapter present and no vehicle known, and not
				// while a flash or a running log writer holds the link.
				if (vehicle != null || !enetPresent || DiagService.isFlashing() || 
						(DiagService.getLogWriter() != null && DiagService.getLogWriter().isRunning()))
					return;

				try {
					if (!simulated) {
						EcuInfo info = fetchAdapterInfo();
						
						// The adapter is checked again after the possibly slow gateway query, so
						// that a vehicle is published only if the link is still there.
						boolean ok = owner.detectEnetVehicle();

						if (info != null && StringUtils.isNotEmpty(info.getEcuName()) && ok) {

							Endpoint newVehicle = new NetworkVehicle(info.getVin(), "DIAGADR", InetAddress.getByName(info.getHost()));
							if (vehicle == null) {
								log.info(MessageBundle.getMessage("vehicle.connected", newVehicle.getVin()));
								log.info(MessageBundle.getMessage("agent.up"));
							}
							vehicle = newVehicle;
							
							// Nulling the settings makes ServerConnector fetch new ones for this
							// vehicle.
							ServerConnector.agentConfig = null;
						} else {
							// Clearing the cache makes the next tick query the gateway again,
							// instead of reusing an answer without an ECU name.
							adapterInfo = null; // try again
						}
					} else {
						// SIMULATED MODE
						Endpoint newVehicle = new NetworkVehicle(simulatedVin, "DIAGADR10", Inet4Address.getByName("127.0.0.1"));
						if (vehicle == null) {
							log.info(MessageBundle.getMessage("vehicle.sim.connected", newVehicle.getVin()));
						}
						vehicle = newVehicle;
					}
				} catch (Throwable t) {
					// Any failure while building the endpoint leaves no vehicle published.
					vehicle = null;
				}

				if (vehicle == null) {
					if (!owner.vehicleDropped) {
						log.info(MessageBundle.getMessage("vin.not.detected"));					
						DiagService.abortDiagnostics(DiagService.DiagState.READY);
						owner.vehicleDropped = true;
					}
				} else {
					owner.vehicleDropped = false;
				}
			}

		}

		/**
		 * The DiscoveryTask class monitor serializes gateway scans, so a cached answer is returned
		 * without scanning again. The scanner is cleared and closed in finally, and a failed scan
		 * leaves adapterInfo null.
		 */
		private static EcuInfo fetchAdapterInfo() {

			synchronized (DiscoveryTask.class) {
				if (adapterInfo == null) {

					GatewayScanner scanner = new GatewayScanner();
					try {
						adapterInfo = scanner.getActiveEcu();
					} catch (Throwable t) {

					} finally {
						scanner.clearDevices();
						scanner.close();
					}
				}
				return adapterInfo;
			}	
		}
	}

}
