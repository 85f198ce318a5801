/*
 * One page of the game list: the LZGame entries Gson reads from the apps key, plus the cursor for
 * the next page.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏中心列表实体类
 */
public class GameCategoryListData implements GetNextCursorable, Serializable {

    @SerializedName("apps")
    private List<LZGame> gameLists;

    private String next_cursor;

    public List<LZGame> getGameLists() {
        return gameLists;
    }

    public void setGameLists(List<LZGame> gameLists) {
        this.gameLists = gameLists;
    }

    public String getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(String next_cursor) {
        this.next_cursor = next_cursor;
    }

    /**
     * Returns the same next_cursor as getNext_cursor, so paging code that uses GetNextCursorable
     * sees the value read from the next_cursor key.
     */
    @Override
    public String getCursor() {
        return next_cursor;
    }
}
