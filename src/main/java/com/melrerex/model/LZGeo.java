/*
 * A place made of longitude, latitude and an address, with no setters; Gson fills it through the
 * no-argument constructor, and code can build one with the three-value one.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A place: longitude, latitude and its address, as a post carries it.
 */
public class LZGeo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("longitude")
	private double longitude;
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("address")
	private String address;

	/**
	 * Lets Gson create an instance before filling its fields.
	 */
	public LZGeo() {
	}

	/**
	 * Takes longitude before latitude; swapping the two arguments compiles but swaps the
	 * coordinates.
	 */
	public LZGeo(double longitude, double latitude, String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}
}
