/*
 * Keeps a single LZUploadInfomationObject, not a list, in a lazily created singleton and stores it
 * as Gson JSON under the fixed name uploadInfomationData in the SdcardUtils cache directory. With
 * no list to index, numberOfObjects reports 0 and getObjectAtIndex returns null for any index, so
 * the object is read and replaced through its getter and setter. It starts as an empty object,
 * becomes null after a load that reads nothing, and is saved whenever it is non-null.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.melrerex.model.LZUploadInfomationObject;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class UploadInfomationDataSource extends BaseDataSource<LZUploadInfomationObject>
{
    private static final String ANNOTATION_CACHE = "uploadInfomationData";
    private static UploadInfomationDataSource instance;
    /**
     * This field has no setter, so the cache file name stays fixed.
     */
    private String cachePath = ANNOTATION_CACHE;
    private LZUploadInfomationObject uploadInfomationObject = new LZUploadInfomationObject();

    public static UploadInfomationDataSource getInstance() {
        if (instance == null) {
            synchronized (UploadInfomationDataSource.class) {
                if (instance == null)
                    instance = new UploadInfomationDataSource();
            }
        }
        return instance;
    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public Object getObjectAtIndex(int index) {
        return null;
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();
        if(json != null)
        {
            Gson gson = new Gson();
            this.uploadInfomationObject = gson.fromJson(json, LZUploadInfomationObject.class);
        }else
        {
            // A later save then writes nothing until setUploadInfomationObject supplies an object.
            this.uploadInfomationObject = null;
        }
    }

    @Override
    public int numberOfObjects() {
        return 0;
    }

    @Override
    public void saveCacheToDisk() {
        if(this.uploadInfomationObject != null)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.uploadInfomationObject, LZUploadInfomationObject.class);
            saveStringToDisk(json);
        }

    }

    // ********** Getter & Setter ******** //

    public LZUploadInfomationObject getUploadInfomationObject() {
        return uploadInfomationObject;
    }

    public void setUploadInfomationObject(LZUploadInfomationObject uploadInfomationObject) {
        this.uploadInfomationObject = uploadInfomationObject;
    }
}
