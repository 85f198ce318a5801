/*
 * Lazily created singleton that holds an LZMemoData and persists it as Gson JSON in the file
 * cachePath (default memoData) under the SdcardUtils cache directory. It starts with an empty
 * LZMemoData. A load from a missing or empty file sets memoData to null, so numberOfObjects and
 * getObjectAtIndex then need setMemoData or a successful load first.
 */
package com.melrerex.base.data;

import com.google.gson.Gson;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class MemoDataSource extends BaseDataSource<LZMemo>{


	private LZMemoData memoData;

	private String cachePath = MEMODATA_CACHE;
	private static final String MEMODATA_CACHE = "memoData";
	private static MemoDataSource instance;
	
	public static MemoDataSource getInstance() {
		if (instance==null) {
			synchronized (MemoDataSource.class) {
				if (instance==null) {
					instance = new MemoDataSource();
				}
			}
		}
		return instance;
	}

	private MemoDataSource() {
		memoData = new LZMemoData();
	}

	@Override
	public void loadCacheFromDisk() {
		String ss = loadStringFromDisk();
		if (ss != null) {
			memoData = new Gson().fromJson(ss, LZMemoData.class);
		} else {
			memoData = null;
		}

	}

	@Override
	public void saveCacheToDisk() {
		// An empty memo list is still written; only a null holder or a null list is skipped.
		if (memoData == null || memoData.getMemos() == null) {
			return;
		}
		String ss = new Gson().toJson(memoData, LZMemoData.class);
		saveStringToDisk(ss);
	}

	@Override
	public File getCacheFile() {
		// Reads cachePath on each call, so setCachePath affects the next load, save or delete.
		return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
	}

	@Override
	public int numberOfObjects() {
		return memoData.getMemos().size();
	}

	@Override
	public Object getObjectAtIndex(int aIndex) {
		return memoData.getMemos().get(aIndex);
	}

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
