/*
 * Keeps the recently used emoticons as one EmoticonData in a lazily created singleton, stored as
 * Gson JSON in the SdcardUtils cache directory. addEmoticon appends emoticons whose key is not yet
 * present, so the stored list runs from oldest to newest. getRecentlyEmoticonData trims the list
 * to the last ten and returns a copy with the newest first. Unlike the other data sources, a load
 * that reads nothing keeps the current data.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.util.SdcardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RecentlyEmoticonDataSource extends BaseDataSource<EmoticonData> {
    private static final String EMOTICON_DATA_CACHE = "recentlyEmotionData";
    /**
     * volatile makes sure a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile RecentlyEmoticonDataSource instance;
    private String cachePath = EMOTICON_DATA_CACHE;
    private EmoticonData recentlyEmoticonData = new EmoticonData();

    public static RecentlyEmoticonDataSource getInstance() {
        if (instance == null) {
            synchronized (RecentlyEmoticonDataSource.class) {
                if (instance == null)
                    instance = new RecentlyEmoticonDataSource();
            }
        }
        return instance;
    }

    /**
     * Sets the label and empty title on the initial object only; a successful load replaces the
     * whole object, so those values then come from the JSON.
     */
    private RecentlyEmoticonDataSource() {
        recentlyEmoticonData.setName("最近");
        recentlyEmoticonData.setTitle("");
    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public Object getObjectAtIndex(int index) {
        return recentlyEmoticonData.getEmoticons().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();
        if (json != null) {
            Gson gson = new Gson();
            this.recentlyEmoticonData = gson.fromJson(json, EmoticonData.class);
        }
    }

    @Override
    public int numberOfObjects() {
        return this.recentlyEmoticonData.getEmoticons().size();
    }

    @Override
    public void saveCacheToDisk() {
        if (this.recentlyEmoticonData != null && this.recentlyEmoticonData.getEmoticons() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(this.recentlyEmoticonData, EmoticonData.class);
            saveStringToDisk(json);
        }
    }

    // **************方法***********************//

    public void addEmoticon(Emoticon emoticon){
        // Does nothing when no data is held. An emoticon whose key is already in the list is
        // neither added nor moved to the end, so using it again does not make it newer. Keys are
        // compared with equals, and nothing here limits the length.
        if (recentlyEmoticonData!=null){
            boolean exist=false;
            for (int i=0;i< recentlyEmoticonData.getEmoticons().size();i++){
                Emoticon em=recentlyEmoticonData.getEmoticons().get(i);
                if (em.getKey().equals(emoticon.getKey())){
                    exist=true;
                }
            }
            if (!exist){
                recentlyEmoticonData.getEmoticons().add(emoticon);
            }
        }
    }

    /**
     * The trim below is the only cap on the list, so between calls addEmoticon can grow it past
     * ten, and a save in that time writes all of them.
     */
    public EmoticonData getRecentlyEmoticonData(){
        // 如果数据超过10条，取最新的10条数据
        if (recentlyEmoticonData.getEmoticons().size()>10){
            // The last 10 entries are the latest additions and are kept in their stored order. With
            // 12 entries, the kept 10 are the former indices 2 up to 11. The stored list then
            // becomes a copy of those entries.
            int size = recentlyEmoticonData.getEmoticons().size();
            recentlyEmoticonData.setEmoticons(new ArrayList<>(recentlyEmoticonData.getEmoticons().subList(size-10,size)));
        }
        // A reversed copy is returned, so it is always newest first and the stored order stays.
        EmoticonData newestFirst = recentlyEmoticonData.clone();
        Collections.reverse(newestFirst.getEmoticons());    // 反转list
        return newestFirst;
    }
}
