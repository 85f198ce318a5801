/*
 * Holds two static item lists, each created empty on its first get. clearAll empties both and sets
 * them to null, so the next get creates a new list.
 */
package com.melrerex.erciyuan.Video.bean;

import com.melrerex.model.LZNews;

import java.util.ArrayList;
import java.util.List;

public class VideoPositionBean {
    public static List<LZNews> lzNewsList;
    public static List<LZNews> lzNewsList2;

    public static List<LZNews> getLzNewsList() {
        if(lzNewsList == null) lzNewsList = new ArrayList<>();
        return lzNewsList;
    }

    public static List<LZNews> getLzNewsList2() {
        if(lzNewsList2 == null) lzNewsList2 = new ArrayList<>();
        return lzNewsList2;
    }

    public static void clearAll(){
        if(lzNewsList != null){
            lzNewsList.clear();
            lzNewsList = null;
        }
        if(lzNewsList2 != null){
            lzNewsList2.clear();
            lzNewsList2 = null;
        }
    }
}
