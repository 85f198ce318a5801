/*
 * Turns a tap on the topic's attribute row into opening the matching attribute listing. The label
 * read from the activity's topic picks one of six fixed key and name pairs. Each pair goes through
 * the activity's static openAttributeCircle helper.
 */
package com.melrerex.topic;

import android.text.TextUtils;
import android.view.View;

class AttributeClickListener implements View.OnClickListener
{
    final CiyuanTopicInfoActivity activity;

    AttributeClickListener(CiyuanTopicInfoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // Nothing happens when the topic is missing, its attribute is empty, or the label matches
        // none of the six below.
        if(activity.topic != null && !TextUtils.isEmpty(activity.topic.getAttribute()))
        {
            String attr = activity.topic.getAttribute();
            if(attr.equals("萌"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "meng", "萌次元");
            }
            else if(attr.equals("燃"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "ran", "燃次元");
            }
            else if(attr.equals("宅"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "zhai", "宅次元");
            }
            else if(attr.equals("傲"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "ao", "傲次元");
            }
            else if(attr.equals("贱"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "jian", "贱次元");
            }
            else if(attr.equals("腐"))
            {
                CiyuanTopicInfoActivity.openAttributeCircle(activity, "fu", "腐次元");
            }
        }


    }

}
