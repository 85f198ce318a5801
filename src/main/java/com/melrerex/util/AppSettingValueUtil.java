/*
 * Keeps progress counters for user tasks in AppSettings and reports each task as finished at a
 * threshold. The invite and follow counters raise their completion event only on the call that
 * reaches five, because the stored count never goes above five. Daily sign-in compares the stored
 * time of the last sign-in with the most recent 00:30 local time, and reports at most once after
 * each such boundary.
 */
package com.melrerex.util;

import android.content.Context;
import android.content.Intent;

import com.melrerex.base.define.AppSettings;
import com.melrerex.manager.TopicManager;

import java.util.Date;

public class AppSettingValueUtil {
    
    // 发送邀请好友完成事件
    public static void inviteFriendCountOperation(Context context) {
        // 发送邀请好友的次数
        int inviteFriendCount = AppSettings.getInt("inviteFriendCount", 0);
        // Example: a stored 4 becomes 5, so the broadcast is sent and 5 is saved. Later calls
        // compute 6 and store nothing, so the event fires only once.
        inviteFriendCount++;
        if (inviteFriendCount == 5) {
            // 第五次直接发送task完成广播
            Intent intent = new Intent();
            intent.setAction("inviteFriendDone");
            context.sendBroadcast(intent);
            
            // 存储值
            AppSettings.putInt("inviteFriendCount", inviteFriendCount);
        } else if (inviteFriendCount < 5) {
            // 没有达到5次数只存储次数
            AppSettings.putInt("inviteFriendCount", inviteFriendCount);
        }
    }
    
    // 每日签到
    public static void everyDaySignInOperation() {
        // 判断是否已经签到
        long lastSignTime = AppSettings.getLong("lastSignTime", 0L);
        
        // The threshold is the latest 00:30 already passed, in local time. Seconds and milliseconds
        // of the current time are kept.
        Date date = new Date();
        date.setHours(0);
        date.setMinutes(30);
        // Example: at 00:10 the threshold moves back to 00:30 of the day before. Date is lenient,
        // so day 1 rolls back into the previous month.
        if (date.getTime() > System.currentTimeMillis()) {
            date.setDate(date.getDate() - 1);
        }
        // Both sides are in seconds since the epoch. A missing lastSignTime defaults to 0, so the
        // first call always reports the sign-in.
        if (date.getTime() / 1000 > lastSignTime) {
            // 发送签到
            TopicManager.getInstance().finishTask("signin");
            
            // 存储最后一次签到时间
            AppSettings.putLong("lastSignTime", System.currentTimeMillis() / 1000);
        }
    }
    
    // 关注话题
    public static void followTopicOperation() {
        // 关注话题的次数
        int followTopicCount = AppSettings.getInt("followTopicCount", 0);
        // Same scheme as the invite counter: the task is finished on the fifth call, and the count
        // stays at 5 afterwards.
        followTopicCount++;
        if (followTopicCount == 5) {
            // 进行完成任务的动作
            TopicManager.getInstance().finishTask("follow_topic");
            
            // 存储值
            AppSettings.putInt("followTopicCount", followTopicCount);
        } else if (followTopicCount < 5) {
            // 没有达到5次数只存储次数
            AppSettings.putInt("followTopicCount", followTopicCount);
        }
    }
}
