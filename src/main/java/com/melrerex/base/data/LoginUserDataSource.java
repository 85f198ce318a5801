/*
 * Lazily created singleton that keeps the LZUser in loginUser. It persists that user as Gson JSON
 * in login_user, inside the app's internal files directory rather than the SdcardUtils cache used
 * by the other sources. numberOfObjects always reports one, and getObjectAtIndex returns that user
 * for any index, possibly null.
 */
package com.melrerex.base.data;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZUser;

import java.io.File;

public class LoginUserDataSource extends BaseDataSource<LZUser> {

	public static final String LOGIN_USER_CACHE = "login_user";
	private static LoginUserDataSource instance;
	private LZUser loginUser;

	public static LoginUserDataSource getInstance() {
		if (instance == null) {
			synchronized (LoginUserDataSource.class) {
				if (instance == null) {
					instance = new LoginUserDataSource();
				}
			}
		}
		return instance;
	}

	@Override
	public File getCacheFile() {
		return new File(ErCiYuanApp.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator) + LOGIN_USER_CACHE);
	}

	@Override
	public Object getObjectAtIndex(int index) {
		return loginUser;
	}

	@Override
	public void loadCacheFromDisk() {
		String json = loadStringFromDisk();
		if (json != null) {
			// A missing or empty file leaves any user already in memory unchanged.
			loginUser = new Gson().fromJson(json, LZUser.class);
		}
	}

	@Override
	public void saveCacheToDisk() {
		if (loginUser == null) {
			return;
		}
		String json = new Gson().toJson(loginUser, LZUser.class);
		saveStringToDisk(json);
	}

	@Override
	public int numberOfObjects() {
		return 1;
	}

	@Override
	public void deleteCacheFile() {
		super.deleteCacheFile();
		// Also clearing the in-memory user keeps a later saveCacheToDisk from writing it back.
		loginUser = null;
	}
	
	/**
	 * Replaces the held user and writes it to disk at once.
	 */
	public void saveCacheToDisk(@NonNull LZUser loginUser){
		this.loginUser = loginUser;
		saveCacheToDisk();
	}

	public LZUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LZUser loginUser) {
		this.loginUser = loginUser;
	}

}
