/*
 * Keeps one process-wide in-memory list of users, which InserMessageRunnable checks before it
 * queries the database. Entries are added when a database lookup finds a user, and this enum never
 * removes them.
 */
package com.melrerex.erciyuan.IM.insertmessage;

import android.support.annotation.Nullable;

import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;

/**
 * Desc:插入消息用户缓存列表,如果缓存中有用户信息,那么直接去获取,不用再查询一次数据,这里放入了大缓存列表中
 */

public enum InsertMessageCacheUser {
    INSTANCE;

    private ArrayList<LZUser> cacheUsers = new ArrayList<LZUser>();

    public ArrayList<LZUser> getCacheUsers() {
        return cacheUsers;
    }


    /**
     * 加入缓存列表
     */
    public void addCacheUser(@Nullable LZUser user) {
        if (user == null) {
            return;
        }
        cacheUsers.add(user);
    }


    /**
     * 获取缓存中数据
     */
    public LZUser getUserInCacheUserByUserId(long userId) {
        // A linear scan returns the first entry with a matching id, so a later duplicate of the
        // same id is never returned.
        for (int position = 0; position < cacheUsers.size(); position++) {
            if (cacheUsers.get(position).getId() == userId) {
                return cacheUsers.get(position);
            }
        }

        return null;
    }
}
