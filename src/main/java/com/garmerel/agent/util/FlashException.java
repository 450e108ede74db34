/*
 * Unchecked exception that carries a DownloadDone object from the throw site to the catcher,
 * readable through getDownload.
 */
package com.garmerel.agent.util;

import com.garmerel.data.DownloadDone;

public class FlashException extends RuntimeException {
	DownloadDone download;

	public FlashException(DownloadDone download) {
		super();
		this.download = download;
	}

	public final DownloadDone getDownload() {
		return download;
	}

	private void setDownload(DownloadDone download) {
		this.download = download;
	}

	
}
