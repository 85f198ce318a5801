/*
 * Profile payload: a UserInfoUserModel plus counts and ibFollower, each kept as a String.
 */
package com.obnevel.video.models;

public class UserInfoData {
	public UserInfoUserModel user;
	public String fansCount;
	public String myFollowerCount;
	public String liveduration;
	public String ibFollower;
	public String liveCount;
}
