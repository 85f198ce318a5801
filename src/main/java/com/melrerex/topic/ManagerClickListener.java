/*
 * Opens the topic manager's user profile from the manager row, logging a "readuser" analytics
 * event first. Nothing happens when the topic or its manager is missing.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;
import com.umeng.analytics.MobclickAgent;

class ManagerClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    ManagerClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if ((activity.topic != null) && (activity.topic.getManager() != null))
        {
            MobclickAgent.onEvent(activity, "readuser");

            ActivityLauncher.startToUserInfoActivity(activity, activity.topic.getManager().getId());
        }
    }

}
