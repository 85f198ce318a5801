/*
 * Tracks three user tasks with counters kept in AppSettings preferences. Inviting friends and
 * following topics each count calls and act once, on the fifth call: a broadcast or a TopicManager
 * mission. Daily sign-in completes its mission at most once per day, with days starting at 0:30
 * local time.
 */
package com.melrerex.base.utils;

import android.content.Context;
import android.content.Intent;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.News.manager.TopicManager;

import java.util.Date;

public class AppSettingValueUtil
{
    //邀请好友完成操作
    public static void inviteFriendCountOperation(Context context)
    {
        // After the stored count reaches 5, later calls compute 6, which matches neither branch,
        // so nothing is saved or broadcast again.
        int inviteFriendCount = AppSettings.loadIntegerPreferenceByKey("inviteFriendCount", 0);
        inviteFriendCount += 1;

        if (inviteFriendCount == 5)
        {
            Intent intent = new Intent();
            intent.setAction("inviteFriendDone");
            context.sendBroadcast(intent);
            AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", inviteFriendCount);
        }
        else if(inviteFriendCount < 5)
        {
            AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", inviteFriendCount);
        }
    }


    //每天签到,以当天0:30为界

    public static void everyDaySignInOperation()
    {
        long lastSignInTime = AppSettings.loadLongPreferenceByKey("lastSignTime", 0);
        Date date = new Date();
        // Only hours and minutes are reset, so the seconds and milliseconds of now remain in the
        // boundary.
        date.setHours(0);
        date.setMinutes(30);
        if (date.getTime() > System.currentTimeMillis())
        {
            // Before 0:30 today the boundary moves back a day; at 0:10 it becomes yesterday's
            // 0:30.
            date.setDate(date.getDate() - 1);
        }
        // The latest 0:30 local time already passed, in seconds, must be later than the stored sign-in time; both
        // sides are whole seconds.
        if (date.getTime()/1000 > lastSignInTime)
        {
            TopicManager.getInstance().completeMission("signin");
            AppSettings.saveLongPreferenceByKey("lastSignTime", System.currentTimeMillis() / 1000);
        }
    }

    //关注任务,关注5个话题 ,完成后不再计数
    public static void followTopicOperation()
    {
        int followTopicCount = AppSettings.loadIntegerPreferenceByKey("followTopicCount", 0);
        followTopicCount ++;
        // As with invites, only the fifth call completes the mission.
        if (followTopicCount == 5)
        {
            TopicManager.getInstance().completeMission("follow_topic");
            AppSettings.saveIntegerPreferenceByKey("followTopicCount",followTopicCount);
        }
        else if(followTopicCount < 5)
        {
            AppSettings.saveIntegerPreferenceByKey("followTopicCount", followTopicCount);
        }


    }

}
