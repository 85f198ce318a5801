/*
 * Holds one watcher's profile and counts, all as strings, so fansCount and liveCount need parsing
 * before arithmetic.
 */
package com.obnevel.video.models;

public class WatchersModel {
	public String uid;
	public String name;
	public String userPhotoPath;
	public String userPhotoKey;
	public String gender;
	public String prov;
	public String city;
	public String area;
	public String fansCount;
	public String myFollowerCount;
	public String liveCount;
	public String text;
	public String living;
	public String ibFollower;
}
