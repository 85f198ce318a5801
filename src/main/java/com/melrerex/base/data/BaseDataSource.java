/*
 * Base for cached data sources: subclasses supply the cache file and the JSON mapping, and this
 * class does the raw file I/O. Loads and saves create the file and its parent directories when
 * missing. Any exception is logged rather than thrown.
 */
package com.melrerex.base.data;

import com.melrerex.logger.Logger;
import com.melrerex.base.utils.FileUtil;

import java.io.File;

public abstract class BaseDataSource<T> {
	
	public abstract void loadCacheFromDisk();

	public abstract void saveCacheToDisk();

	public abstract File getCacheFile();

	public abstract int numberOfObjects();

	public abstract Object getObjectAtIndex(int aIndex);

	/**
	 * Only deletes the file; subclasses decide whether in-memory data is cleared too.
	 */
	public void deleteCacheFile() {
		File cacheFile = getCacheFile();
		if (cacheFile != null && cacheFile.exists()) {
			FileUtil.safelyDelete(cacheFile);
		}
	}

	protected String loadStringFromDisk() {
		File cacheFile = getCacheFile();
		if (cacheFile == null) {
			return null;
		}
		try {
			if (!cacheFile.exists()) {
				cacheFile.getParentFile().mkdirs();
				cacheFile.createNewFile();
			}
			String result = FileUtil.Read(cacheFile.getAbsolutePath());

			// An empty file yields null, so subclasses treat it the same as a failed read.
			if (!result.equals("")) {
				return result;
			}
		} catch (Exception e) {
			Logger.getInstance().error(e);
		}
		return null;
	}

	protected void saveStringToDisk(String aString) {
		File cacheFile = getCacheFile();
		if (cacheFile == null) {
			return;
		}
		try {
			if (!cacheFile.exists()) {
				cacheFile.getParentFile().mkdirs();
				cacheFile.createNewFile();
			}

			FileUtil.Write(cacheFile.getAbsolutePath(), aString);
		} catch (Exception e) {
			Logger.getInstance().error(e);
		}
	}
}
