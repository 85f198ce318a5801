package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A memo (sticker) package; localFolderName is where the app unpacked it (biaoqing_<package_id>).
 */
public class LZMemo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("package_id")
	private String packageId;
	@SerializedName("name")
	private String name;
	@SerializedName("url")
	private String url;
	@SerializedName("thumbnail_url")
	private String thumbnailUrl;
	@SerializedName("is_new")
	private String isNew;
	private String localFolderName;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getLocalFolderName() {
		// A pack from the server names no folder: it unpacks as the bundled ones do, biaoqing_<package_id>.
		return localFolderName != null ? localFolderName : "biaoqing_" + packageId;
	}

	public void setLocalFolderName(String localFolderName) {
		this.localFolderName = localFolderName;
	}
}
