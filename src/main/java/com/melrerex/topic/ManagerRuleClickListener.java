/*
 * Opens a fixed web address in the simple web view screen when the manager rule text is tapped,
 * passing false for both flags.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;

class ManagerRuleClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    ManagerRuleClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        ActivityLauncher.startToSimpleWebviewActivity(activity, "http://api.topics.example/topic/manager_privilege/web", false, false);
    }

}
