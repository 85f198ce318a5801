/*
 * One row of the all-games page, holding a title, a recommended game, a category list or a hot
 * game, along with the constants that name each row type. getItemType works out the row type from
 * which fields are filled instead of storing it.
 */
package com.melrerex.model;

import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 全部游戏页面数据实体类
 */
public class GameInfo implements Serializable {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_HOT = 3;

    private String title;
    private LZGame recommendGame;
    private List<GameCategoryInfo> categoryList;
    private LZGame hotGame;
    private boolean showDivider;

    public LZGame getRecommendGame() {
        return recommendGame;
    }

    public void setRecommendGame(LZGame recommendGame) {
        this.recommendGame = recommendGame;
    }

    public List<GameCategoryInfo> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<GameCategoryInfo> categoryList) {
        this.categoryList = categoryList;
    }

    public LZGame getHotGame() {
        return hotGame;
    }

    public void setHotGame(LZGame hotGame) {
        this.hotGame = hotGame;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * TYPE_TITLE is returned when StringUtil.noEmpty(title) is true, and also when it is false but
     * all three content fields are empty. Otherwise the first filled field wins, in the order
     * recommendGame, categoryList, hotGame, so a row with both a recommended and a hot game
     * reports TYPE_RECOMMEND.
     */
    public int getItemType() {
        int viewType = TYPE_TITLE;
        if (!StringUtil.noEmpty(this.title)) {
            if (recommendGame != null) {
                viewType = TYPE_RECOMMEND;
            } else if (!ToolUtil.isListEmpty(categoryList)) {
                viewType = TYPE_CATEGORY;
            } else if (hotGame != null) {
                viewType = TYPE_HOT;
            }
        }

        return viewType;
    }
}
