package com.melrerex.base.notification.merge;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melrerex.base.bean.LZNotification;
import com.melrerex.base.interfaces.DataFliter;

import java.util.Iterator;
import java.util.List;

/**
 * Filters in place: it removes rejected notifications from the given list and returns that same
 * list. A null list is returned unchanged.
 */
public abstract class MergeNotificationFliter extends DataFliter<LZNotification>{

    @Override
    public List<LZNotification> fliter(List<LZNotification> originalList) {
        if (originalList == null) {
            return originalList;
        }
        Iterator<LZNotification> iterator = originalList.iterator();
        while (iterator.hasNext()) {
            LZNotification notification = iterator.next();
            String type = notification.getType();
            // A null type becomes "" so isNeedType never receives null, as its @NonNull contract
            // requires.
            type=TextUtils.isEmpty(type)?"":type;
            if(!isNeedType(type)){
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
            }
        }
        return originalList;
    }

    protected abstract boolean isNeedType(@NonNull String type);
}
