/*
 * Closes the topic detail screen when the back button is tapped.
 */
package com.melrerex.topic;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    BackClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.finish();
    }

}
