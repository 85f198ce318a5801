/*
 * Keeps one in-memory EmoticonData of recently used emoticons, shared through a lazily created
 * singleton, and stores it as Gson JSON in a file under the SD-card cache path. addEmoticon
 * appends an emoticon only when its key is not yet present, so the stored list stays in first-use
 * order with no duplicate keys. getRecentlyEmoticonData hands out a reversed, capped copy of that
 * list. loadCacheFromDisk replaces the whole object when a cached string exists, so emoticons
 * added before it are dropped, and saveCacheToDisk writes the current object back.
 */
package com.melrerex.base.data;

import com.google.gson.Gson;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;
import java.util.Collections;

public class RecentlyEmoticonDataSource extends BaseDataSource<EmoticonData> {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile RecentlyEmoticonDataSource instance;
    private String cachePath;
    private EmoticonData recentlyEmoticonData;

    private static final String EMOTICON_DATA_CACHE = "recentlyEmotionData";

    private RecentlyEmoticonDataSource() {
        this.cachePath = EMOTICON_DATA_CACHE;

        this.recentlyEmoticonData = new EmoticonData();
        recentlyEmoticonData.setName("最近");
        recentlyEmoticonData.setTitle("");
    }

    public static RecentlyEmoticonDataSource getInstance() {
        if (instance == null) {
            synchronized (RecentlyEmoticonDataSource.class) {
                if (instance == null) {
                    instance = new RecentlyEmoticonDataSource();
                }
            }
        }
        return instance;
    }


    @Override
    public Object getObjectAtIndex(int paramInt) {
        // Indexes the stored oldest-first order, not the reversed order that
        // getRecentlyEmoticonData returns, so the two views number their entries differently.
        return recentlyEmoticonData.getEmoticons().get(paramInt);
    }

    @Override
    public int numberOfObjects() {
        return this.recentlyEmoticonData.getEmoticons().size();
    }

    @Override
    public void loadCacheFromDisk() {
        String betweenResult = loadStringFromDisk();
        if (betweenResult != null) {
            // A cached file replaces everything, including the name set in the constructor. With
            // no cached string, the data already in memory is kept.
            recentlyEmoticonData = new Gson().fromJson(betweenResult, EmoticonData.class);
        }
    }

    @Override
    public void saveCacheToDisk() {
        // Nothing is written while the list is null, so the file keeps its previous contents.
        if (this.recentlyEmoticonData != null && this.recentlyEmoticonData.getEmoticons() != null) {
            String gsonString = new Gson().toJson(this.recentlyEmoticonData, EmoticonData.class);
            saveStringToDisk(gsonString);
        }
    }

    @Override
    public File getCacheFile() {
        // The file name is joined by plain string concatenation, so any separator has to come from
        // getCachePath().
        return new File(SdcardUtils.getInstance().getCachePath() + this.cachePath);
    }

    public void addEmoticon(Emoticon emoticon) {

        if (recentlyEmoticonData == null) return;

        boolean isExsit = false;

        for (int i = 0; i < recentlyEmoticonData.getEmoticons().size(); i++) {
            Emoticon element = recentlyEmoticonData.getEmoticons().get(i);
            // Matching is by key alone, and an existing entry keeps its place. With [a, b], adding
            // a again leaves [a, b], so a reused emoticon does not move to the newest end.
            if (element.getKey().equals(emoticon.getKey())) {
                isExsit = true;
            }
        }

        if (!isExsit) {
            recentlyEmoticonData.getEmoticons().add(emoticon);
        }
    }

    /**
     * 返回最新的模型列表
     */
    public EmoticonData getRecentlyEmoticonData() {
        // A copy is returned, reversed and cut to its first ten, so it is always newest first. With
        // 12 entries the result is entries 12 down to 3. The stored list keeps its insertion order.
        EmoticonData newestFirst = new Gson().fromJson(new Gson().toJson(recentlyEmoticonData, EmoticonData.class), EmoticonData.class);
        Collections.reverse(newestFirst.getEmoticons());
        if (newestFirst.getEmoticons().size() > 10) {
            newestFirst.setEmoticons(newestFirst.getEmoticons().subList(0, 10));
        }

        return newestFirst;
    }
}
