package com.melrerex.base.notification.merge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melrerex.base.tool.ToolUtil;

/**
 * Keeps only notifications whose type ToolUtil.isTopicAffairs accepts; an empty type is always
 * dropped.
 */
public class TopicAffairFliter extends MergeNotificationFliter{


    @Override
    protected boolean isNeedType(@NonNull String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        } else if (ToolUtil.isTopicAffairs(type)) {
            return true;
        }
        else {
            return false;
        }
    }
}
