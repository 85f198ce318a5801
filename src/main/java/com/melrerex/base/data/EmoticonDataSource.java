/*
 * Lazily created singleton that holds an EmoticonArrayData and persists it as Gson JSON in the
 * file cachePath (default emotionData) under the SdcardUtils cache directory. The constructor sets
 * an empty EmoticonArrayData. A load from a missing or empty file sets it to null, after which
 * numberOfObjects and getObjectAtIndex need a successful load or setEmoticonArrayData first.
 */
package com.melrerex.base.data;

import com.google.gson.Gson;
import com.melrerex.model.EmoticonArrayData;
import com.melrerex.model.EmoticonData;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class EmoticonDataSource extends BaseDataSource<EmoticonData> {
	private static final String EMOTICON_DATA_CACHE = "emotionData";
	private String cachePath = EMOTICON_DATA_CACHE;

	private static EmoticonDataSource instance;
	private EmoticonArrayData emoticonArrayData;

	public static EmoticonDataSource getInstance() {
		if (instance == null) {
			synchronized (EmoticonDataSource.class) {
				if (instance == null) {
					instance = new EmoticonDataSource();
				}
			}
		}
		return instance;
	}

	private EmoticonDataSource() {
		emoticonArrayData = new EmoticonArrayData();
	}

	@Override
	public void loadCacheFromDisk() {
		String json = loadStringFromDisk();
		if (json != null) {
			emoticonArrayData = new Gson().fromJson(json, EmoticonArrayData.class);

		} else {
			emoticonArrayData = null;
		}
	}

	@Override
	public void saveCacheToDisk() {
		// An empty list is still written, so saving an emptied list overwrites the old file. Only
		// a null holder or a null list is skipped.
		if (emoticonArrayData == null || emoticonArrayData.getEmoticonDatas() == null) {
			return;
		}
		String json = new Gson().toJson(emoticonArrayData, EmoticonArrayData.class);
		saveStringToDisk(json);
	}

	@Override
	public File getCacheFile() {
		// Built from cachePath on each call, so setCachePath takes effect on the next load, save
		// or delete.
		return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
	}

	@Override
	public int numberOfObjects() {
		return emoticonArrayData.getEmoticonDatas().size();
	}

	@Override
	public Object getObjectAtIndex(int aIndex) {
		return emoticonArrayData.getEmoticonDatas().get(aIndex);
	}

	public EmoticonArrayData getEmoticonArrayData() {
		return emoticonArrayData;
	}

	public void setEmoticonArrayData(EmoticonArrayData emoticonArrayData) {
		this.emoticonArrayData = emoticonArrayData;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

}
