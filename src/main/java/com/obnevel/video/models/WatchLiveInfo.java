/*
 * Holds one live's details as strings: the LiveStateData fields except liveStartDate, plus name,
 * userPhotoPath, liveImagePath, message, _created and _modified, so counts such as watchingCount
 * need parsing before arithmetic.
 */
package com.obnevel.video.models;

public class WatchLiveInfo {
	public String id;
	public String liveId;
	public String uid;
	public String name;
	public String userPhotoKey;
	public String userPhotoPath;
	public String liveImagePath;
	public String liveImageKey;
	public String pc_devid;
	public String duration;
	public String livename;
	public String livingStatus;
	public String watchingCount;
	public String watchedCount;
	public String nickname;
	public String playUrl;
	public String httpPalyUrl;
	public String pid;
	public String chatroomID;
	public String prohibiteDate;
	public String liveroomID;
	public String streamID;
	public String roomName;
	public String secretKey;
	public String recordUrl;
	public String _created;
	public String _modified;
	public String message;
	public String living;
}
