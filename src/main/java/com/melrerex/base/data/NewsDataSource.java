/*
 * Lazily created singleton that holds a NewsData and persists it as Gson JSON in the newsData file
 * under the SdcardUtils cache directory. The constructor sets an empty NewsData. Loading from a
 * missing or empty file sets it to null, so numberOfObjects and getObjectAtIndex then need
 * setNewsData or a successful load first.
 */
package com.melrerex.base.data;

import com.melrerex.data.NewsData;

import com.google.gson.Gson;
import com.melrerex.model.LZNews;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class NewsDataSource extends BaseDataSource<LZNews>{
	private static final String NEWSDATA_CACHE = "newsData";
	private NewsData newsData;
	private String cachePath = NEWSDATA_CACHE;
	private static NewsDataSource instance;
	
	public static NewsDataSource getInstance() {
		if (instance==null) {
			synchronized (NewsDataSource.class) {
				if (instance==null) {
					instance = new NewsDataSource();
				}
			}
		}
		return instance;
	}
	private NewsDataSource() {
		newsData = new NewsData();
	}

	@Override
	public File getCacheFile() {
		return new File(SdcardUtils.getInstance().getCachePath() + NEWSDATA_CACHE);
	}

	@Override
	public Object getObjectAtIndex(int aIndex) {
		return newsData.getNewsList().get(aIndex);
	}
	@Override
	public int numberOfObjects() {
		return newsData.getNewsList().size();
	}
	@Override
	public void loadCacheFromDisk() {
		String ss = loadStringFromDisk();
		if (ss != null) {
			// Replaces the in-memory data wholesale with whatever the file holds.
			newsData = new Gson().fromJson(ss, NewsData.class);
		} else {
			newsData = null;
		}
	}
	@Override
	public void saveCacheToDisk() {
		// An empty or missing news list is not saved, so the last non-empty cache stays on disk.
		if (newsData == null || newsData.getNewsList() == null
				|| newsData.getNewsList().size() <= 0) {
			return;
		}
		String ss = new Gson().toJson(newsData, NewsData.class);
		saveStringToDisk(ss);
	}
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
