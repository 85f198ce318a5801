/*
 * One page of weibo results as read from a server response: the previous and next cursors and the
 * total count come from snake_case JSON keys, and the weibo list and user maps from Gson's default
 * field names. Through GetNextCursorable it reports the cursor to ask for the next page with.
 * Serializable lets a page be put in a Bundle or Intent as long as its lists and elements can be
 * serialized too.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class LZWeiboData implements Serializable, GetNextCursorable {

	private static final long serialVersionUID = 784177521847851742L;
	@SerializedName("previous_cursor")
	private int previousCursor;
	@SerializedName("total_number")
	private int totalNumber;
	@SerializedName("next_cursor")
	private int nextCursor;
	/**
	 * Without SerializedName, Gson reads this from the key "weibos" and the next field from
	 * "usersHashMaps".
	 */
	private List<LZWeibo> weibos;
	private List<HashMap<String, String>> usersHashMaps;

	public List<HashMap<String, String>> getUsersHashMaps() {
		return usersHashMaps;
	}

	public void setUsersHashMaps(List<HashMap<String, String>> usersHashMaps) {
		this.usersHashMaps = usersHashMaps;
	}

	public int getPreviousCursor() {
		return previousCursor;
	}

	public void setPreviousCursor(int previousCursor) {
		this.previousCursor = previousCursor;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public int getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(int nextCursor) {
		this.nextCursor = nextCursor;
	}

	public List<LZWeibo> getWeibos() {
		return weibos;
	}

	public void setWeibos(List<LZWeibo> weibos) {
		this.weibos = weibos;
	}

	@Override
	public String getCursor() {
		// The next-page cursor as a decimal string, so a nextCursor of 0 gives "0" and of 25 gives
		// "25".
		return String.valueOf(nextCursor);
	}
}
