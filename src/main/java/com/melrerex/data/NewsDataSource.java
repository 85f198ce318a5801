/*
 * Holds a NewsData in a lazily created singleton and converts it to and from JSON with Gson for a
 * cache file in the SdcardUtils cache directory. The held object starts as an empty NewsData.
 * Loading replaces it with the parsed result, or with null when nothing is read. Saving writes it
 * only when it has at least one news item, and the count and index methods read its news list
 * directly.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.melrerex.model.LZNews;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class NewsDataSource extends BaseDataSource<LZNews>
{
    private static final String NEWSDATA_CACHE = "newsData";
    private static NewsDataSource instance;
    private String cachePath = NEWSDATA_CACHE;
    private NewsData newsData = new NewsData();

    public static NewsDataSource getInstance() {
        if (instance == null) {
            synchronized (NewsDataSource.class) {
                if (instance == null)
                    instance = new NewsDataSource();
            }
        }
        return instance;
    }

    private NewsDataSource() {

    }

    @Override
    public File getCacheFile() {
        // Reads and writes cachePath (set by setCachePath), appended directly to the cache directory
        // string.
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public Object getObjectAtIndex(int index) {
        return newsData.getNewsList().get(index);
    }

    @Override
    public int numberOfObjects() {
        return this.newsData.getNewsList().size();
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();
        if(json != null)
        {
            Gson gson = new Gson();
            this.newsData = gson.fromJson(json, NewsData.class);
        }else
        {
            // Leaves newsData null, so numberOfObjects and getObjectAtIndex throw
            // NullPointerException until setNewsData is called.
            this.newsData = null;
        }
    }

    @Override
    public void saveCacheToDisk() {
        // A missing or empty list skips the write entirely, so this call never replaces the cache
        // with an empty list.
        if(this.newsData != null && this.newsData.getNewsList() != null && this.newsData.getNewsList().size() > 0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.newsData, NewsData.class);
            saveStringToDisk(json);
        }
    }

    // *********** Getter & Setter *********** //

    public NewsData getNewsData() {
        return newsData;
    }

    public void setNewsData(NewsData newsData) {
        this.newsData = newsData;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
