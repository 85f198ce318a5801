/*
 * Caches a UserData as Gson JSON in a lazily created singleton, under the file name held in
 * cachePath, which defaults to users. userData starts as null and is filled by loadCacheFromDisk
 * or setUserData. numberOfObjects and getObjectAtIndex need one of those to have produced a
 * non-null object. Loading sets it to null when nothing is read, and saving skips a missing or
 * empty user list.
 */
package com.melrerex.data;

import com.melrerex.base.data.BaseDataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class UserDataSource extends BaseDataSource<LZUser>
{
    public static final String USERS = "users";

    private static UserDataSource instance;
    private String cachePath = USERS;
    private UserData userData;

    public static UserDataSource getInstance() {
        if (instance == null) {
            synchronized (UserDataSource.class) {
                if (instance == null)
                    instance = new UserDataSource();
            }
        }
        return instance;
    }

    private UserDataSource() {

    }

    @Override
    public File getCacheFile() {
        return new File(SdcardUtils.getInstance().getCachePath() + cachePath);
    }

    @Override
    public LZUser getObjectAtIndex(int index) {
        // List.get throws IndexOutOfBoundsException for any index outside 0 to numberOfObjects() -
        // 1.
        return this.userData.getUserList().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = this.loadStringFromDisk();

        if(json != null)
        {
            Gson gson = new Gson();
            // The TypeToken resolves to the same type as UserData.class, as that class takes no
            // type parameters.
            this.userData = gson.fromJson(json, new TypeToken<UserData>(){}.getType());
        }else
        {
            this.userData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        return this.userData.getUserList().size();
    }

    @Override
    public void saveCacheToDisk() {
        // An empty list is never written, so this call cannot replace the cache with an empty user
        // list.
        if(this.userData != null && this.userData.getUserList() != null && this.userData.getUserList().size() > 0)
        {
            Gson gson = new Gson();
            String json = gson.toJson(this.userData,  new TypeToken<UserData>(){}.getType());
            saveStringToDisk(json);
        }
    }

    //************** Getter & Setter ************//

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
