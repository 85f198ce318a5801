/*
 * Opens the screen for inviting people to follow the activity's topic when the invite row is
 * tapped. It does nothing while the topic is null.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;

class InviteClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    InviteClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if (activity.topic != null)
        {
            ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(activity, activity.topic);
        }
    }

}
