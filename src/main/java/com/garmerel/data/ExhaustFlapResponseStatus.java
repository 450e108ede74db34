/*
 * Reports an exhaust flap request result: SUCCESS or one of three failures.
 */
package com.garmerel.data;

public enum ExhaustFlapResponseStatus {
	FAILED_VEHICLE_NOT_FOUND,
	SUCCESS,
	FAILED_NO_LICENSE,
	FAILED_INTERNAL_ERROR;
}
