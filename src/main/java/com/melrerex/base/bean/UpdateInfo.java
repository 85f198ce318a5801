/*
 * Describes the newest app release as Gson fills it from the JSON keys on each field; there are no
 * setters, so the values come only from deserialization.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The newest version of the app and where to download it.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("version")
	private String version;
	/**
	 * The integer from version_code, kept beside the version string; Gson leaves 0 when the key is
	 * missing.
	 */
	@SerializedName("version_code")
	private int versionCode;
	@SerializedName("desc")
	private String desc;
	@SerializedName("download_url")
	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDesc() {
		return desc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
