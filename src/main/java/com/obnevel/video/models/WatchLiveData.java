/*
 * Pairs the WatchLiveInfo for one live with its WatchersListData page.
 */
package com.obnevel.video.models;

public class WatchLiveData {
	public WatchLiveInfo liveInfo;

	public WatchersListData watcherResult;
}
