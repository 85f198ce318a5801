/*
 * Wraps the GameCategoryInfo list that Gson fills from the game_categories key; the list stays
 * null when that key is absent.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏分类数据实体类
 */
public class GameCategoryData implements Serializable {

    @SerializedName("game_categories")
    private List<GameCategoryInfo> gameCategoryList;

    public List<GameCategoryInfo> getGameCategoryList() {
        return gameCategoryList;
    }

    public void setGameCategoryList(List<GameCategoryInfo> gameCategoryList) {
        this.gameCategoryList = gameCategoryList;
    }
}
