/*
 * Filter settings for a city list. Without JSON overrides they default to sex "all" and ages 0 to
 * 200.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

public class CityFilter {

	/**
	 * all男女都看
	 */
	@SerializedName("sex")
	public String sex = "all";

	@SerializedName("min_age")
	public int minAge = 0;
	@SerializedName("max_age")
	public int maxAge = 200;

}
