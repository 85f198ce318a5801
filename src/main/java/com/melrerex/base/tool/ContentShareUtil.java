/*
 * Reads a topic id from shared text on the clipboard. When the id parses to a non-zero number that
 * differs from ErCiYuanApp's getLastOpenTime(), it empties the clipboard and starts that topic's
 * detail screen after a delay.
 */
package com.melrerex.base.tool;

import android.content.Context;
import android.text.TextUtils;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

public class ContentShareUtil {

    public static void operateShareText(Context context) {
        //检测剪贴板
        String topicId = ToolUtil.isClipboardHasShareTopicTextRetureTopicId(context);

        long topicIdValue = 0;

        try {
            // A null or non-numeric id throws here and leaves topicIdValue at 0, which the check
            // below rejects.
            topicIdValue = Long.valueOf(topicId);
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(topicId) && topicIdValue != 0) {

            if (ErCiYuanApp.getInstance().getLastOpenTime() != topicIdValue) {
                ToolUtil.copyToClipboard("");
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topicIdValue, false, null);
            }

        }
    }
}
