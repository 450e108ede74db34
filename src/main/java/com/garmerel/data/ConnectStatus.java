/*
 * Lists the six outcomes a connection attempt is reported with.
 */
package com.garmerel.data;

public enum ConnectStatus {
	INTERNAL_ERROR,
	CONNECTED,
	FAILED_PROFILE_VEHICLE_ROM_MISMATCH,
	UNABLE_TO_CONNECT,
	COMM_FAILURE,
	UPGRADE_REQD;
}
