/*
 * One page of charge records plus a cursor for the next page. getCursor meets CursorProvider and
 * returns the same value as getNextcursor.
 */
package com.melrerex.model;

import com.melrerex.base.interfaces.CursorProvider;

import java.io.Serializable;
import java.util.List;

public class ChargeRecordData implements CursorProvider, Serializable {

	private List<ChargeRecordInfo> records;
	private String next_cursor;

	@Override
	public String getCursor() {
		return next_cursor;
	}

	/**
	 * Null until it is set or parsed, because no empty-list default is given.
	 */
	public List<ChargeRecordInfo> getRecords() {
		return records;
	}

	public void setRecords(List<ChargeRecordInfo> records) {
		this.records = records;
	}

	public String getNextcursor() {
		return next_cursor;
	}

	public void setNextcursor(String nextcursor) {
		this.next_cursor = nextcursor;
	}

}
