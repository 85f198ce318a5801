/*
 * Lazily created shared store for a single-video list, fetched feed pages, a paging cursor and a
 * position. clearAll empties both lists, drops them and resets the position, but keeps the cursor.
 */
package com.melrerex.erciyuan.Video.bean;

import com.melrerex.model.LZNews;
import com.melrerex.data.NewsData;

import java.util.ArrayList;
import java.util.List;

public class VideoBean {
    public static VideoBean instance;
    private int position = 0;
    public String currsors;
    public List<LZNews> lzNewsList;
    public List<NewsData> newsDataList;

    public static VideoBean getInstance() {
        if (instance == null) {
            instance = new VideoBean();
        }
        return instance;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCurrsor() {
        // An unset cursor reads as "0", so the first recommended-feed request is sent with that
        // value.
        return currsors == null ? "0":currsors;
    }

    public void setCurrsor(String currsors) {
        this.currsors = currsors;
    }

    public List<NewsData> getNewDataList() {
        if(newsDataList == null) newsDataList = new ArrayList<>();
        return newsDataList;
    }


    public List<LZNews> getLzNewsList() {
        if(lzNewsList == null) lzNewsList = new ArrayList<>();
        return lzNewsList;
    }

    /**
     * The lists are emptied before being dropped, so a caller still holding a list from a getter
     * sees it empty. The getters then create new lists.
     */
    public void clearAll() {
        if (lzNewsList!= null) lzNewsList.clear();
        if (newsDataList!= null) newsDataList.clear();
        lzNewsList = null;
        newsDataList = null;
        position = 0;

    }

}
