package com.melrerex.base.bean;

import com.google.gson.a.b_2;

public class CityFilter {

	@b_2(a = "sex")
	public String sex;

	@b_2(a = "min_age")
	public int minAge;

	@b_2(a = "max_age")
	public int maxAge;

	/**
	 * Defaults are sex "all" and ages 0 through 200; fields not set afterwards keep these.
	 */
	public CityFilter() {
		super();
		sex = "all";
		minAge = 0;
		maxAge = 200;

	}

}
