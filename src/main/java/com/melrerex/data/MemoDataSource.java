/*
 * Keeps one LZMemoData in a lazily created singleton and converts it to and from Gson JSON.
 * loadCacheFromDisk replaces the held object with the parsed JSON, or with null when
 * loadStringFromDisk returns null. saveCacheToDisk serializes the held object and passes the
 * string to saveStringToDisk. numberOfObjects and getObjectAtIndex read the memo list of whatever
 * object is held at the time, so that object and its list must be non-null.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.erciyuan.ErCiYuanApp;

import java.io.File;

public class MemoDataSource extends BaseDataSource<LZMemo>
{
    private static final String MEMODATA_CACHE = "memoData";
    private static MemoDataSource instance;
    private String cachePath = MEMODATA_CACHE;
    private LZMemoData memoData = new LZMemoData();

    /**
     * The lock is taken only while no instance exists, and the second check inside it stops two
     * threads that both saw null from each creating one.
     */
    public static MemoDataSource getInstance() {
        if (instance == null) {
            synchronized (MemoDataSource.class) {
                if (instance == null)
                    instance = new MemoDataSource();
            }
        }
        return instance;
    }

    private MemoDataSource() {

    }

    @Override
    public File getCacheFile() {
        // The file name is appended to the cache directory string as is, with no separator added.
        // The app's own cache folder: the bundled packs are recorded at the app's start, before
        // SdcardUtils has its folders.
        return new File(ErCiYuanApp.getInstance().getCachePath() + cachePath);
    }

    @Override
    public Object getObjectAtIndex(int index) {
        return memoData.getMemos().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();
        if(json != null)
        {
            Gson gson = new Gson();
            this.memoData = gson.fromJson(json, LZMemoData.class);
        }else
        {
            // From here on, numberOfObjects and getObjectAtIndex throw NullPointerException until
            // setMemoData supplies an object.
            this.memoData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        return memoData.getMemos().size();
    }

    @Override
    public void saveCacheToDisk() {
        // Unlike the news, topic and user sources, an empty memo list is still written, so
        // clearing the memos and saving stores an empty list.
        if(this.memoData != null && this.memoData.getMemos() != null)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.memoData, LZMemoData.class);
            saveStringToDisk(json);
        }

    }

    // ****** Getter & Setter ******** //


    public LZMemoData getMemoData() {
        return memoData;
    }

    public void setMemoData(LZMemoData memoData) {
        this.memoData = memoData;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
