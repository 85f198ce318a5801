/*
 * Holds one TopicData in memory behind a lazily created singleton and stores it as Gson JSON in
 * the cache file named by cachePath. cachePath starts as HOTTEST_TOPICS. Calling setCachePath with
 * LATEST_TOPICS or RECENT_TOPICS points later loads and saves at another file without changing the
 * data in memory. topicData stays null until setTopicData or loadCacheFromDisk fills it.
 * numberOfObjects and getObjectAtIndex read it directly, so one of those two must run first.
 */
package com.melrerex.base.data;

import com.melrerex.data.TopicData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.model.LZTopic;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class TopicDataSource extends BaseDataSource<LZTopic> {
    private static TopicDataSource instance;
    private String cachePath;
    private TopicData topicData;

    public static final String HOTTEST_TOPICS = "hottest_topics";
    public static final String LATEST_TOPICS = "latest_topics";
    public static final String RECENT_TOPICS = "recent_topics";

    private TopicDataSource() {
        this.cachePath = HOTTEST_TOPICS;
    }

    public static TopicDataSource getInstance() {
        if (instance == null) {
            synchronized (TopicDataSource.class) {
                if (instance == null) {
                    instance = new TopicDataSource();
                }
            }
        }
        return instance;
    }


    @Override
    public LZTopic getObjectAtIndex(int paramInt) {
        return this.topicData.getTopicList().get(paramInt);
    }

    @Override
    public int numberOfObjects() {
        return this.topicData.getTopicList().size();
    }

    @Override
    public void loadCacheFromDisk() {
        String betweenResult = loadStringFromDisk();
        if (betweenResult != null) {
            topicData = new Gson().fromJson(betweenResult, new TypeToken<TopicData>() {
            }.getType());
        } else {
            // A missing cache file clears the data instead of keeping what was in memory, so a
            // failed load leaves nothing to list.
            this.topicData = null;
        }
    }

    @Override
    public void saveCacheToDisk() {
        // A null or empty topic list is never written, so the previous file for the current
        // cachePath stays as it was.
        if (this.topicData != null && this.topicData.getTopicList() != null && this.topicData.getTopicList().size() > 0) {
            String gsonString = new Gson().toJson(this.topicData, new TypeToken<TopicData>() {
            }.getType());
            saveStringToDisk(gsonString);
        }
    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + this.cachePath);
    }

    public TopicData getTopicData() {
        return topicData;
    }

    public void setTopicData(TopicData topicData) {
        this.topicData = topicData;
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * Set this before loadCacheFromDisk or saveCacheToDisk; the next call reads or writes the file
     * this name selects.
     */
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
