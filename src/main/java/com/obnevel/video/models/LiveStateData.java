/*
 * Holds one live room's state; every field, counts and dates included, is a String, so
 * watchingCount or duration need parsing before arithmetic, and playUrl and httpPalyUrl are
 * separate fields.
 */
package com.obnevel.video.models;

public class LiveStateData {
	public String id;
	public String liveId;
	public String uid;
	public String liveImageKey;
	public String pc_devid;
	public String userPhotoKey;
	public String duration;
	public String liveStartDate;
	public String nickname;
	public String watchingCount;
	public String watchedCount;
	public String playUrl;
	public String httpPalyUrl;
	public String living;
	public String liveroomID;
	public String livename;
	public String streamID;
	public String recordUrl;
	public String secretKey;
	public String pid;
	public String chatroomID;
	public String prohibiteDate;
	public String roomName;
	public String livingStatus;
}
