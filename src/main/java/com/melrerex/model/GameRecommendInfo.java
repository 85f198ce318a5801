/*
 * A titled list of LZGame entries that Gson reads from "title" and "games", with no setters.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A titled list of recommended games.
 */
public class GameRecommendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title;
	/**
	 * Null when the JSON has no games field, so check before iterating.
	 */
	@SerializedName("games")
	private List<LZGame> games;

	public String getTitle() {
		return title;
	}

	public List<LZGame> getGames() {
		return games;
	}
}
