/*
 * Caches a TopicData as Gson JSON in a lazily created singleton, under the file name held in
 * cachePath: hottest topics by default, or the latest or recent topics after setCachePath.
 * topicData starts as null and is filled only by loadCacheFromDisk or setTopicData. Loading sets
 * it to null when nothing is read. saveCacheToDisk writes only when at least one topic is held.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.model.LZTopic;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class TopicDataSource extends BaseDataSource<LZTopic>
{
    public static final String HOTTEST_TOPICS = "hottest_topics";
    public static final String LATEST_TOPICS = "latest_topics";
    public static final String RECENT_TOPICS = "recent_topics";

    private static TopicDataSource instance;
    /**
     * Reassigning this only changes which file getCacheFile names; the held topics are not
     * reloaded or cleared.
     */
    private String cachePath = HOTTEST_TOPICS;
    private TopicData topicData;

    public static TopicDataSource getInstance() {
        if (instance == null) {
            synchronized (TopicDataSource.class) {
                if (instance == null)
                    instance = new TopicDataSource();
            }
        }
        return instance;
    }

    private TopicDataSource() {

    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public LZTopic getObjectAtIndex(int index) {
        return this.topicData.getTopicList().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();
        if(json != null)
        {
            Gson gson = new Gson();
            // With no type parameters on TopicData, the TypeToken yields the same type as
            // TopicData.class.
            this.topicData = gson.fromJson(json, new TypeToken<TopicData>(){}.getType());
        }else
        {
            this.topicData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        // Needs a non-null topicData with a non-null list, otherwise this throws
        // NullPointerException, as getObjectAtIndex does.
        return topicData.getTopicList().size();
    }

    @Override
    public void saveCacheToDisk() {
        if(this.topicData != null && this.topicData.getTopicList() != null && this.topicData.getTopicList().size() > 0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.topicData, new TypeToken<TopicData>(){}.getType());
            saveStringToDisk(json);
        }
    }

    // ****** Getter & Setter ******** //

    public TopicData getTopicData() {
        return topicData;
    }

    public void setTopicData(TopicData topicData) {
        this.topicData = topicData;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
