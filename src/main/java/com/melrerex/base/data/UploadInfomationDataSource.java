/*
 * Keeps one LZUploadInfomationObject and round-trips it as Gson JSON through a fixed cache file
 * under the SD-card cache path. Unlike the list sources, it exposes no items: numberOfObjects
 * returns 0 and getObjectAtIndex returns null. Callers therefore read and replace the object
 * through its getter and setter.
 */
package com.melrerex.base.data;

import com.google.gson.Gson;
import com.melrerex.model.LZUploadInfomationObject;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class UploadInfomationDataSource extends BaseDataSource<LZUploadInfomationObject> {
    private static UploadInfomationDataSource instance;
    private String cachePath;
    private LZUploadInfomationObject uploadInfomationObject;

    private static final String ANNOTATION_CACHE = "uploadInfomationData";

    /**
     * The constructor is public, so calling new creates an instance separate from the one
     * getInstance shares.
     */
    public UploadInfomationDataSource() {
        this.cachePath = ANNOTATION_CACHE;
        this.uploadInfomationObject = new LZUploadInfomationObject();
    }

    public static UploadInfomationDataSource getInstance() {
        if (instance == null) {
            synchronized (UploadInfomationDataSource.class) {
                if (instance == null) {
                    instance = new UploadInfomationDataSource();
                }
            }
        }
        return instance;
    }

    @Override
    public int numberOfObjects() {
        return 0;
    }

    @Override
    public Object getObjectAtIndex(int paramInt) {

        return null;
    }

    @Override
    public void saveCacheToDisk() {
        // A null object is not saved, which leaves any earlier file in place.
        if (this.uploadInfomationObject != null) {
            String gsonString = new Gson().toJson(this.uploadInfomationObject, LZUploadInfomationObject.class);
            saveStringToDisk(gsonString);
        }
    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + this.cachePath);
    }

    @Override
    public void loadCacheFromDisk() {
        String betweenResult = loadStringFromDisk();
        if (betweenResult != null) {
            this.uploadInfomationObject = new Gson().fromJson(betweenResult, LZUploadInfomationObject.class);
        } else {
            // With no cached string the object becomes null, replacing the empty one the
            // constructor made. After such a load, getUploadInfomationObject can return null.
            this.uploadInfomationObject = null;
        }
    }

    public LZUploadInfomationObject getUploadInfomationObject() {
        return uploadInfomationObject;
    }

    public void setUploadInfomationObject(LZUploadInfomationObject uploadInfomationObject) {
        this.uploadInfomationObject = uploadInfomationObject;
    }
}
