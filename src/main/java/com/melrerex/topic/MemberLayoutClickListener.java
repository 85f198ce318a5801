/*
 * Sends taps on the member row to the activity's openTopicAction, which picks the manager screen
 * or the follower screen.
 */
package com.melrerex.topic;

import android.view.View;

class MemberLayoutClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    MemberLayoutClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.openTopicAction();
    }

}
