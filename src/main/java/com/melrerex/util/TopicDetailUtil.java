/*
 * Offers a topic-detail click helper whose check returns false for any view and context, so the
 * setter returns without changing anything.
 */
package com.melrerex.util;

import android.content.Context;
import android.view.View;

public class TopicDetailUtil {

    public static void setClickItemIndexForTopicDetail(View view, Context context) {
        if (isNeedToSetRecreatItemIndex(view, context)) {
            return;
        }
    }

    public static boolean isNeedToSetRecreatItemIndex(View view, Context context) {
        return false;

    }

}
