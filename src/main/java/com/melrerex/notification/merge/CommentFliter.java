/*
 * Keeps only notifications whose type is exactly "commented"; an empty type is rejected.
 */
package com.melrerex.notification.merge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class CommentFliter extends MergeNotificationFliter {

    @Override protected boolean isNeedType(@NonNull String type) {
        return !TextUtils.isEmpty(type) && "commented".equals(type);
    }
}
