/*
 * Carries the result of a flash operation: a Status, a message, execution times and a skipped
 * flag, each set through plain setters with no validation.
 */
package com.garmerel.data;

public class FlashResponse {
	private Status status;
	private String message;
	private ExecutionTimes executionTime;
	private boolean skipped;

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped( boolean skipped ) {
		this.skipped = skipped;
	}

	public ExecutionTimes getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime( ExecutionTimes executionTime ) {
		this.executionTime = executionTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage( String message ) {
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus( Status status ) {
		this.status = status;
	}

	/**
	 * Holds progress values such as RUNNING, WAITING and CLEARING_CODES in the same type as
	 * SUCCESS and the FAILED_ outcomes, so one field reports both the current stage and the final
	 * result.
	 */
	public enum Status {
		SUCCESS,
		RUNNING,
		WAITING,
		PENDING,

		FAILED,
		FLASH_COMPLETE,
		CLEARING_CODES,
                RECONNECT_AGENT,
		RESETING_ADAPTS,
		FAILED_TIMEOUT,
		FAILED_FLASH_IN_PROGRESS,
		FAILED_ACTIVATION_NOT_FOUND,
		FAILED_TUNE_VEHICLE_MISMATCH,
		FAILED_BEFORE_WRITE,
		FAILED_INVALID_MAP_DATA,
		FAILED_DURING_WRITE,
		FAILED_NOT_SUPPORTED,
		FAILED_VEHICLE_NOT_FOUND,
		FAILED_ROM_MISMATCH,
		FAILED_FILE_UPLOAD,
		FAILED_INTERNAL_ERROR,
		FAILED_INVALID_FILE,
		FAILED_ENGINE_RUNNING,
		FAILED_IGN_OFF,
	        FAILED_NOT_DCT,
	        FAILED_DCT_CUSTOM_ALREADY,
	        FAILED_NO_LICENSE,
		FAILED_MAP_NOT_READY,
		MAINTENANCE,
		FAILED_CLEARED_MANUALLY
	}


	@Override
	public String toString() {
		// Prints status, message and executionTime only; skipped is not included.
		final StringBuffer sb = new StringBuffer("FlashResponse{");
		sb.append("status=").append(status);
		sb.append(", message='").append(message).append('\'');
		sb.append(", executionTime=").append(executionTime);
		sb.append('}');
		return sb.toString();
	}
}
