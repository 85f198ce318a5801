/*
 * Plain Serializable holder for the game centre banner: a message, a list of LZPromotion items and
 * a URL. Each accessor stores or returns the reference as given, and the fields stay null until
 * set.
 */
package com.melrerex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏中心绑定数据
 */
public class GameBannerInfo implements Serializable {

    private String gameMessage;

    private List<LZPromotion> lzPromotions;

    private String url;

    public String getGameMessage() {
        return gameMessage;
    }

    public void setGameMessage(String gameMessage) {
        this.gameMessage = gameMessage;
    }

    public List<LZPromotion> getLzPromotions() {
        return lzPromotions;
    }

    public void setLzPromotions(List<LZPromotion> lzPromotions) {
        this.lzPromotions = lzPromotions;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
