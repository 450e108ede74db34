package com.garmerel.data;

/**
 * Enum containing all possible status for active sound response.
 */
public enum ActiveSoundResponseStatus {
	/**
	 * SUCCESS is the only value without the FAILED_ prefix.
	 */
	FAILED_VEHICLE_NOT_FOUND,
	SUCCESS,
	FAILED_NO_LICENSE,
	FAILED_INTERNAL_ERROR
}
