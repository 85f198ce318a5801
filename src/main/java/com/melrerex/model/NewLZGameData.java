/*
 * Data for the game home page: a GameRecommendInfo read from the column_recommendations key, plus
 * the cursor for fetching the next page.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;

/**
 * 游戏首页数据对象
 */
public class NewLZGameData implements GetNextCursorable, Serializable {

    private String next_cursor;

    @SerializedName("column_recommendations")
    private GameRecommendInfo recommendInfo;

    public String getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(String next_cursor) {
        this.next_cursor = next_cursor;
    }

    /**
     * Returns next_cursor, the same value as getNext_cursor, for paging through GetNextCursorable.
     */
    @Override
    public String getCursor() {
        return next_cursor;
    }

    public GameRecommendInfo getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommendInfo(GameRecommendInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }
}
