package com.melrerex.util;

import com.google.gson.Gson;

/**
 * One shared Gson for turning JSON text into objects and back.
 */
public enum GsonUtil {

	INSTANCE;

	private final Gson gson = new Gson();

	public <T> T toObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public String toString(Object object) {
		return gson.toJson(object);
	}
}
