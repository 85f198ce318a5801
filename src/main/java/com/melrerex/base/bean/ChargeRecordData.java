/*
 * Holds one page of charge records together with the cursor for the next page. getCursor and
 * getNextcursor both read the same next_cursor field, so setNextcursor changes what both of them
 * return.
 */
package com.melrerex.base.bean;

import com.melrerex.model.ChargeRecordInfo;

import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.List;

public class ChargeRecordData implements GetNextCursorable, Serializable {
	private List<ChargeRecordInfo> records;

	private String next_cursor;

	public String getCursor() {
		return next_cursor;
	}

	public List<ChargeRecordInfo> getRecords() {
		return records;
	}

	public void setRecords(List<ChargeRecordInfo> records) {
		this.records = records;
	}

	public String getNextcursor() {
		return next_cursor;
	}

	public void setNextcursor(String next_cursor) {
		this.next_cursor = next_cursor;
	}

}
