/*
 * An event read by Gson with no setters, so every value is as the server sent it. Start and end
 * arrive as strings that callers must parse themselves. The place appears twice, as poi text and
 * as an address with coordinates. Joining is told by three separate fields (joined, joinerCount
 * and the joiners list) that no code here keeps in step.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.List;

/**
 * An event (schedule) in a topic: when (start and end as "yyyy-MM-dd HH:mm:ss") and where, who
 * made it and who joins.
 */
public class LZSchedule implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("poi")
	private String poi;
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	@SerializedName("creator")
	private LZUser creator;
	/**
	 * Null when the JSON omits it; joinerCount is a separate number, so use it rather than the
	 * list size for the total.
	 */
	@SerializedName("joiners")
	private List<LZUser> joiners;
	@SerializedName("joiner_count")
	private int joinerCount;
	@SerializedName("joined")
	private boolean joined;
	/**
	 * Independent of joined, so a cancelled event can still report joined as true.
	 */
	@SerializedName("cancelled")
	private boolean cancelled;
	@SerializedName("avatar_url")
	private String avatarUrl;
	/**
	 * The id of the post the event belongs to; 0 when the JSON omits it.
	 */
	@SerializedName("post_id")
	private long postId;
	@SerializedName("address")
	private String address;
	/**
	 * Declared latitude first, the reverse of LZGeo's constructor order, though here only getters
	 * reach them.
	 */
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("longitude")
	private double longitude;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPoi() {
		return poi;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public LZUser getCreator() {
		return creator;
	}

	public List<LZUser> getJoiners() {
		return joiners;
	}

	public int getJoinerCount() {
		return joinerCount;
	}

	public boolean isJoined() {
		return joined;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getPostId() {
		return postId;
	}
}
