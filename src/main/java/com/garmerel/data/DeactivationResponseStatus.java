/*
 * Reports a deactivation result: SUCCESS or one of three failure reasons.
 */
package com.garmerel.data;

public enum DeactivationResponseStatus {
	SUCCESS,
	FAIL_STOCK_FLASH,
	FAIL_REMOVE_ACTIVATION,
	FAIL_NOT_CONNECTED;
}
