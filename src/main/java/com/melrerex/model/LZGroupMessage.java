/*
 * Decides which positions in a message list show a timestamp. A message added with its position
 * becomes a time marker when it is the first, or when DateUtil.isGreaterThan judges its time far
 * enough from the newest marker using timeDistance. isNeedShowTime then reports whether a given
 * position holds a marker.
 */
package com.melrerex.model;

import com.melrerex.util.DateUtil;

import java.util.ArrayList;

public class LZGroupMessage {

	private ArrayList<TimePositionMap> timePositionMaps = new ArrayList<TimePositionMap>();

	// 时间距离
	private int timeDistance = 10;

	private class TimePositionMap {

		private int position;

		private long time;

		public TimePositionMap() {

		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

	}

	public void addMessageAndCreateTimePositionMap(LZMessage lzMessage, int position) {
		TimePositionMap timePositionMap;
		// Each new time is checked against the newest marker, not the previous message, so
		// messages judged close to that marker add nothing; positions are stored as given, so
		// markers must be rebuilt if list positions shift.
		if (timePositionMaps.size() == 0) {
			timePositionMap = new TimePositionMap();
			timePositionMap.setPosition(position);
			timePositionMap.setTime(lzMessage.getTime());
			timePositionMaps.add(timePositionMap);
		} else if (DateUtil.isGreaterThan(getLastTimePositionTime(), lzMessage.getTime(), timeDistance)) {
			timePositionMap = new TimePositionMap();
			timePositionMap.setPosition(position);
			timePositionMap.setTime(lzMessage.getTime());
			timePositionMaps.add(timePositionMap);
		}
	}

	public boolean isNeedShowTime(int position) {
		boolean isNeed = false;
		for (int i = 0; i < timePositionMaps.size(); i++) {
			if (timePositionMaps.get(i).getPosition() == position) {
				isNeed = true;
				break;
			}
		}
		return isNeed;
	}

	private long getLastTimePositionTime() {
		if (timePositionMaps.size() > 0) {
			return timePositionMaps.get(timePositionMaps.size() - 1).getTime();
		} else {
			return 0;
		}
	}

}
