/*
 * Opens the topic editor for the activity's current topic with request code 10000, whose result
 * onActivityResult reads back.
 */
package com.melrerex.topic;

import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;

class EditClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    EditClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        ActivityLauncher.startToCiyuanTopicEditActivityWithResult(activity, activity.topic, 10000);
    }

}
