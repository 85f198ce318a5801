/*
 * Asks TopicManager to unfollow the activity's topic by id, passing an UnfollowCallback that wraps
 * this listener. The topic id is read at tap time.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.manager.TopicManager;

class UnfollowClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    UnfollowClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        TopicManager.getInstance().unfollowTopic(activity.topic.getId(), new UnfollowCallback(this));
    }

}
