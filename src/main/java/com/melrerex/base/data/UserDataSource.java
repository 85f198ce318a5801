/*
 * Holds one UserData in memory behind a lazily created singleton and stores it as Gson JSON in the
 * file named by cachePath, which starts as USERS. userData is null until setUserData or
 * loadCacheFromDisk sets it. numberOfObjects and getObjectAtIndex dereference it without a check,
 * so one of those two must come first. setCachePath sends later loads and saves to a different
 * file.
 */
package com.melrerex.base.data;

import com.melrerex.data.UserData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.utils.SdcardUtils;

import java.io.File;

public class UserDataSource extends BaseDataSource<LZUser> {
    private static UserDataSource instance;
    private String cachePath;
    private UserData userData;
    public static final String USERS = "users";

    private UserDataSource() {
        this.cachePath = USERS;
    }

    public static UserDataSource getInstance() {
        if (instance == null) {
            synchronized (UserDataSource.class) {
                if (instance == null) {
                    instance = new UserDataSource();
                }
            }
        }
        return instance;
    }

    @Override
    public LZUser getObjectAtIndex(int paramInt) {
        return this.userData.getUserList().get(paramInt);
    }

    @Override
    public int numberOfObjects() {
        return this.userData.getUserList().size();
    }

    @Override
    public void loadCacheFromDisk() {
        String betweenResult = loadStringFromDisk();
        if (betweenResult != null) {
            this.userData = new Gson().fromJson(betweenResult, new TypeToken<UserData>() {
            }.getType());
        } else {
            // A missing cache file resets userData to null rather than keeping what was already in
            // memory.
            this.userData = null;
        }
    }

    @Override
    public void saveCacheToDisk() {
        // Nothing is written when the user list is null or empty, so an emptied list does not
        // overwrite the last saved file.
        if (this.userData != null && this.userData.getUserList() != null && this.userData.getUserList().size() > 0) {
            String gsonString = new Gson().toJson(this.userData, new TypeToken<UserData>() {
            }.getType());
            saveStringToDisk(gsonString);
        }
    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + this.cachePath);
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
        // Changing the path does not move or reload data; it only changes which file the next load
        // or save uses.
        this.cachePath = cachePath;
    }
}
