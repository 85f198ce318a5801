/*
 * Lazily created singleton that holds a UserData in memory and persists it as Gson JSON in the
 * file cachePath under the SdcardUtils cache directory. userData starts null, so numberOfObjects
 * and getObjectAtIndex need a prior load or setUserData that left it non-null.
 */
package com.melrerex.base.data;

import com.melrerex.data.UserData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class AtUserDataSource extends BaseDataSource<LZUser>{
	
	public static final String ATUSER = "atusers";
	private static AtUserDataSource instance;
	private UserData userData;
	/**
	 * Changing cachePath redirects later loads, saves and deletes to another file, because
	 * getCacheFile reads it on each call.
	 */
	private String cachePath = ATUSER;
	
	public static AtUserDataSource getInstance() {
		if (instance==null) {
			synchronized (AtUserDataSource.class) {
				if (instance==null) {
					instance = new AtUserDataSource();
				}
			}
		}
		return instance;
	}
	private AtUserDataSource() {
		
	}
	@Override
	public File getCacheFile() {
		return new File(SdcardUtils.getInstance().getCachePath()+cachePath);
	}
	
	@Override
	public Object getObjectAtIndex(int aIndex) {
		return userData.getUserList().get(aIndex);
	}
	
	@Override
	public void loadCacheFromDisk() {
		String json=loadStringFromDisk();
		if (json!=null) {
			// The TypeToken gives Gson the full target type. An unreadable or empty cache file
			// leaves userData null.
			userData=new Gson().fromJson(json, new TypeToken<UserData>() {}.getType());
			
		}else {
			userData=null;
		}
	}
	@Override
	public int numberOfObjects() {
		return userData.getUserList().size();
	}
	@Override
	public void saveCacheToDisk() {
		// An empty or missing user list is not written, so the previous file content stays on
		// disk.
		if (userData==null||userData.getUserList()==null||userData.getUserList().size()<=0) {
			return;
		}
		String json=new Gson().toJson(userData, new TypeToken<UserData>() {}.getType());
		saveStringToDisk(json);
		
	}
	public UserData getUserData() {
		return userData;
	}
	public void setUserData(UserData userData) {
		this.userData = userData;
	}
	public String getCachePath() {
		return cachePath;
	}
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
	
}
