package com.melrerex.model;

/**
 * A folder of pictures on the device: its path, how many pictures it holds and the first of them.
 */
public class LZAlbum {
	private final String pathName;
	private final int fileCount;
	private final String firstImagePath;

	public LZAlbum(String pathName, int fileCount, String firstImagePath) {
		this.pathName = pathName;
		this.fileCount = fileCount;
		this.firstImagePath = firstImagePath;
	}

	public String getPathName() {
		return pathName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
}
