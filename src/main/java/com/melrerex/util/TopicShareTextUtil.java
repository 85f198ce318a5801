/*
 * Turns a topic id found in clipboard share text into a delayed jump to that topic's detail page.
 */
package com.melrerex.util;


import com.melrerex.base.tool.ToolUtil;
import android.content.Context;
import android.text.TextUtils;

import com.melrerex.erciyuan.ErCiYuanApp;

/**
 * 检测剪切板中是否有次元分享内容，如果有就进入这个次元
 * 
 *
 */
public class TopicShareTextUtil {
	
	/**
	 * 检查是否有新的次元分享内容
	 */
	public static void operateShareText(Context context) {
		//检查剪切板里面是否有内容
		String topicId_string = ToolUtil.isClipboardHasShareTopicTextRetureTopicId(context);
		long topicId = 0;
		try {
			topicId = Long.valueOf(topicId_string);
		} catch (Exception e) {
			//不做处理，以上赋值出错足以
		}
		// Proceeds only for a parsed nonzero id that is not the current topic; a failed parse
		// leaves topicId at 0, so it is skipped here.
		if (!TextUtils.isEmpty(topicId_string) && topicId != 0 && ErCiYuanApp.getInstance().getCurrentTopicId() != topicId) {//找到了content
			//清空剪切板的内容
			ToolUtil.copyToClipboard("");

			//延迟进入次元详情页
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topicId, false, null);
		}
	}

}
