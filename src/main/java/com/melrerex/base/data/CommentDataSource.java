/*
 * Lazily created singleton that keeps one CommentData in memory and persists it as Gson JSON in
 * the cache file named by cachePath. commentData is non-null after construction or any load,
 * unless setCommentData passes null. Because of that, numberOfObjects and getObjectAtIndex work
 * before anything is read.
 */
package com.melrerex.base.data;

import com.melrerex.data.NewsDataSource;

import com.google.gson.Gson;
import com.melrerex.base.bean.LZComment;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class CommentDataSource extends BaseDataSource<LZComment>{

	
	private CommentData commentData;
	private String cachePath = COMMENT_CACHE;
	private static final String COMMENT_CACHE = "newsData";
	private static CommentDataSource instance;
	
	public static CommentDataSource getInstance() {
		if (instance==null) {
			synchronized (NewsDataSource.class) {
				if (instance==null) {
					instance = new CommentDataSource();
				}
			}
		}
		return instance;
	}
	private CommentDataSource() {
		commentData = new CommentData();
	}

	@Override
	public File getCacheFile() {
		// Built from cachePath, so setCachePath changes the file read or written here.
		return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
	}

	@Override
	public Object getObjectAtIndex(int aIndex) {
		return commentData.getComments().get(aIndex);
	}
	@Override
	public int numberOfObjects() {
		return commentData.getComments().size();
	}
	@Override
	public void loadCacheFromDisk() {
		String json = loadStringFromDisk();
		if (json != null) {
			commentData = new Gson().fromJson(json, CommentData.class);
		} else {
			// A missing or empty cache file resets commentData to an empty CommentData.
			commentData = new CommentData();
		}
	}
	@Override
	public void saveCacheToDisk() {
		// Nothing is written for an empty list, so emptying comments in memory leaves the cached
		// file as it was. Only deleteCacheFile removes it.
		if (commentData == null || commentData.getComments() == null
				|| commentData.getComments().size() <= 0) {
			return;
		}
		// Serialized with the next_cursor and comments keys taken from CommentData's annotations.
		String json = new Gson().toJson(commentData, CommentData.class);
		saveStringToDisk(json);
	}
	public CommentData getCommentData() {
		return commentData;
	}
	public void setCommentData(CommentData commentData) {
		this.commentData = commentData;
	}
	public String getCachePath() {
		return cachePath;
	}
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
}
