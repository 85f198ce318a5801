/*
 * One live listing entry; pid is its only int field, and every other value is a String.
 */
package com.obnevel.video.models;

public class LivesResultModel {
	public String id;
	public int pid;
	public String name;
	public String watchingCount;
	public String userPhotoPath;
	public String liveImagePath;
	public String liveName;
	public String liveType;
}
