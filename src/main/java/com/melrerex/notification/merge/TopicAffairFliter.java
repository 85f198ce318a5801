/*
 * Lets the merge filter accept only non-empty types that ToolUtil.isTopicAffairs recognises.
 */
package com.melrerex.notification.merge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melrerex.base.tool.ToolUtil;

public class TopicAffairFliter extends MergeNotificationFliter {


    @Override
    protected boolean isNeedType(@NonNull String type) {
        return !TextUtils.isEmpty(type) && ToolUtil.isTopicAffairs(type);
    }
}
