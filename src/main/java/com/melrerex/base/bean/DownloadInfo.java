/*
 * Holds the display name and URL of one file to download as a mutable Serializable bean; both
 * fields stay null until their setters are called.
 */
package com.melrerex.base.bean;

import java.io.Serializable;

/**
 * A file the download service fetches.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appName;
	private String downloadUrl;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
