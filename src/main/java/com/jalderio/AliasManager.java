/*
 * Registers a user id with JPush as both the alias and the only tag, through one lazily created
 * shared instance, and logs the result reported by the asynchronous callback.
 */
package com.jalderio;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melrerex.logger.Logger;

import java.util.HashSet;
import java.util.Set;

public class AliasManager {
	
	public static AliasManager instance;

	public static AliasManager getInstance() {
		if(instance == null) instance = new AliasManager();
		return instance;
	}

	/**
	 * 设置极光推送别名标签
	 * @param userid
	 * @param context
	 */
	public void setAlias(String userid, Context context) {
		// A null id returns at once, so no alias or tag is sent.
		if(userid == null) return;
		Set<String> tagSet = new HashSet<String>();
		if(userid != null) tagSet.add(userid);
		JPushInterface.setAliasAndTags(context, userid, tagSet, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String userid, Set<String> tags) {
				// Code 0 is logged as success, while 6002 and every other code log the same
				// failure text.
				switch (responseCode) {
				case 0:
					Logger.getInstance().debug("JPush", "Set tag and alias success极光推送别名设置成功");
					break;
				case 6002:
					Logger.getInstance().debug("JPush", "Set tag and alias success极光推送别名设置失败");
					break;
				default:
					Logger.getInstance().debug("JPush", "Set tag and alias success极光推送别名设置失败");
					break;
				}
			}
		});
	}
}
