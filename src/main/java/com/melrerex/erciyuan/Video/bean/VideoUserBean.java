/*
 * Static counterpart of VideoBean for a user's timeline: pages, items, cursor and position live in
 * static fields, and each list is created on its first get. clearAll empties and drops both lists
 * and resets the position, but leaves the cursor.
 */
package com.melrerex.erciyuan.Video.bean;

import com.melrerex.model.LZNews;
import com.melrerex.data.NewsData;

import java.util.ArrayList;
import java.util.List;

public class VideoUserBean {
    public static List<LZNews> lzNewsList;
    public static List<NewsData> newsDataList;
    private static int position = 0;
    public static String currsors;

    public static int getPosition() {
        return position;
    }

    public static String getCurrsor() {
        // An unset cursor reads as an empty string here, not "0" as in VideoBean.
        return currsors == null ? "":currsors;
    }

    public static void setCurrsor(String currsor) {
        VideoUserBean.currsors = currsor;
    }

    public static void setPosition(int position) {
        VideoUserBean.position = position;
    }

    public static List<NewsData> getNewDataList() {
        if(newsDataList == null) newsDataList = new ArrayList<>();
        return newsDataList;
    }

    public static List<LZNews> getLzNewsList() {
        if(lzNewsList == null) lzNewsList = new ArrayList<>();
        return lzNewsList;
    }

    public static void clearAll() {
        if (lzNewsList!= null) lzNewsList.clear();
        if (newsDataList!= null) newsDataList.clear();
        lzNewsList = null;
        newsDataList = null;
        position = 0;

    }

}
