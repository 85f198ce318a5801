/*
 * Base for the type filters: fliter removes from the given list, in place, every notification
 * whose type the subclass rejects, and returns that same list. A null list is returned as null.
 */
package com.melrerex.notification.merge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melrerex.base.interfaces.ListFilter;
import com.melrerex.base.bean.LZNotification;

import java.util.Iterator;
import java.util.List;

public abstract class MergeNotificationFliter extends ListFilter<LZNotification> {

    @Override public List<LZNotification> fliter(List<LZNotification> notificationList) {
        if (null != notificationList) {
            Iterator<LZNotification> it = notificationList.iterator();
            while (it.hasNext()) {
                LZNotification notification = it.next();
                // A null or empty type is passed as "" to respect @NonNull. Removing through the
                // iterator avoids a ConcurrentModificationException.
                if (!isNeedType(TextUtils.isEmpty(notification.getType()) ? "" : notification.getType())) it.remove();
            }
        }
        return notificationList;
    }

    /**
     * 判断通知type是否是需要的类型
     */
    protected abstract boolean isNeedType(@NonNull String type);
}
