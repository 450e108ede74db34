/*
 * Four task states: pending, running, success and fail.
 */
package com.garmerel.data;

public enum TaskRequestStatus {
    PENDING,
    RUNNING,
    SUCCESS,
    FAIL
}
