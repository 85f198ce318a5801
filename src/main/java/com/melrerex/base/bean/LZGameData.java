/*
 * Holds one page of game results decoded by Gson: the JSON "apps" array goes into lzGames, and
 * next_cursor is returned by getCursor for fetching the next page.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZGame;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.List;

public class LZGameData implements GetNextCursorable, Serializable {

	private String next_cursor;

	@SerializedName("apps")
	private List<LZGame> lzGames;

	/**
	 * Has no SerializedName, so Gson fills it from a key named "games"; getGamesLists and
	 * setGamesLists read and write this field, not lzGames.
	 */
	private List<LZGame> games;

	public String getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(String next_cursor) {
		this.next_cursor = next_cursor;
	}

	public List<LZGame> getLzGames() {
		return lzGames;
	}

	public void setLzGames(List<LZGame> lzGames) {
		this.lzGames = lzGames;
	}

	public List<LZGame> getGamesLists() {
		return games;
	}

	public void setGamesLists(List<LZGame> games) {
		this.games = games;
	}

	@Override
	public String getCursor() {
		return next_cursor;
	}
}
