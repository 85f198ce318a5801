/*
 * Holds one page of games parsed by Gson, together with the next-page cursor that getCursor
 * returns for CursorProvider paging.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.CursorProvider;

import java.io.Serializable;
import java.util.List;

public class LZGameData implements CursorProvider, Serializable {

	private String	next_cursor;

	/**
	 * lzGames is read from the JSON key "apps"; games is a separate list, reached only through
	 * getGamesLists and setGamesLists.
	 */
	@SerializedName("apps")
	private List<LZGame>	lzGames;

	private List<LZGame>	games;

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
