/*
 * Sends taps on the member scroll view and follower avatars to openTopicAction, the same as the
 * member row.
 */
package com.melrerex.topic;

import android.view.View;

class TopicClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    TopicClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.openTopicAction();
    }

}
