/*
 * Holds a sex filter and an age range, mapped by Gson to sex, min_age and max_age. The constructor
 * sets them to "all" and 0 to 200.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

public class CityFilter {

	@SerializedName("sex")
	public String sex;

	@SerializedName("min_age")
	public int minAge;

	@SerializedName("max_age")
	public int maxAge;

	public CityFilter() {
		super();
		sex = "all";
		minAge = 0;
		maxAge = 200;

	}

}
