/*
 * Decides which rows in a chat list show a timestamp. Messages are passed in list order with their
 * positions. The first position is always recorded, and a later one is recorded only when
 * DateUtil.isGreaterThan says its time is far enough, by timeDistance, from the last recorded
 * time. isNeedShowTime then reports whether a position was recorded.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZMessage;

import com.melrerex.base.utils.DateUtil;

import java.util.ArrayList;

public class LZGroupMessage {

	private class TimePositionMap {

		private int position;
		private long time;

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

	/**
	 * Passed as the third argument of DateUtil.isGreaterThan; its unit is whatever that method
	 * uses.
	 */
	private int timeDistance = 10;
	private ArrayList<TimePositionMap> timePositionMaps = new ArrayList<LZGroupMessage.TimePositionMap>();

	/**
	 * Measures the gap from the last recorded time, not from the previous message. For example, a
	 * run of messages each closer than the threshold to the one before stays unmarked until one is
	 * far enough from the last marked message.
	 */
	public void addMessageAndCreateTimePositionMap(LZMessage message, int position) {

		if (timePositionMaps.size() == 0) {

			TimePositionMap timePositionMap = new TimePositionMap();
			timePositionMap.setPosition(position);
			timePositionMap.setTime(message.getTime());
			timePositionMaps.add(timePositionMap);
		} else if (DateUtil.isGreaterThan(getLastTimePositionTime(), message.getTime(), timeDistance)) {

			TimePositionMap timePositionMap = new TimePositionMap();
			timePositionMap.setPosition(position);
			timePositionMap.setTime(message.getTime());
			timePositionMaps.add(timePositionMap);
		}

	}

	/**
	 * Linear scan over the recorded entries; a position never added returns false.
	 */
	public boolean isNeedShowTime(int position) {

		for (int i = 0; i < timePositionMaps.size(); i++) {
			if (timePositionMaps.get(i).getPosition() == position) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 when nothing is recorded, though the add path only calls it once at least one
	 * entry exists.
	 */
	private long getLastTimePositionTime() {
		if (timePositionMaps.size() > 0) {
			return timePositionMaps.get(timePositionMaps.size() - 1).getTime();
		}
		return 0;
	}
}
