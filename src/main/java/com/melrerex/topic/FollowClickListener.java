/*
 * Handles taps on the follow bar by asking UserManager to check login, passing this listener to a
 * LoginCheckCallback.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.manager.UserManager;

class FollowClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    FollowClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        UserManager.getInstance().checkLogin(new LoginCheckCallback(this));
    }

}
