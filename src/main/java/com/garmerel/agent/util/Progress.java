package com.garmerel.agent.util;

/**
 * This class is a progress util.
 */
public class Progress implements ProgressListener {
	private static Progress instance;
	private int total;
	private int progress;
	private String message;

	// An instance is created here but never stored in the field.
	static {
		new Progress();
	}

	private static void initialize() {
	}

	public Progress() {
		// -1 marks total and progress as not yet reported, shown as "-1/-1".
		this.total = -1;
		this.progress = -1;
		this.message = null;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final void setTotal(int total) {
		this.total = total;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setFinished(boolean flag) {
	}

	public String toString() {
		// Example: progress 40, total 100, message "done" gives "40/100 done".
		return this.progress + "/" + this.total + (this.message != null ? " " + this.message : "");
	}
}
