/*
 * Fills a ResourceItemView according to a news item's type string, and adds a thin footer to a
 * ListView to act as a bottom divider.
 */
package com.melrerex.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melrerex.model.LZNews;
import com.melrerex.news.detail.ResourceItemView;

public class SetViewUtil {

	/**
	 * Returns the matched type, or an empty string when the type is null or unknown. In that case
	 * the view is hidden.
	 */
	public static String setResourceItemView(ResourceItemView reourceView, LZNews news) {
		String  resType = "";
		if (news.getType() != null && news.getType().equals("resource")) {
			// A resource news item is always shown, with no null check on its data.
			reourceView.setNews(news);
			reourceView.setVisibility(View.VISIBLE);
			resType = "resource";
		} else if (news.getType() != null && news.getType().equals("group_chat")) {
			// For group chat, voting and schedule, the setter is called even when its data is
			// null. The view is shown only if that data is non-null.
			reourceView.setGroupChat(news.getGroupChatData(), news);
			reourceView.setVisibility(news.getGroupChatData() != null ? View.VISIBLE : View.GONE);
			resType = "group_chat";
		} else if (news.getType() != null && news.getType().equals("voting")) {
			reourceView.setVoting(news.getVoting(), news, null);
			reourceView.setVisibility(news.getVoting() != null ? View.VISIBLE : View.GONE);
			resType = "voting";
		} else if (news.getType() != null && news.getType().equals("schedule")) {
			reourceView.setSchedule(news.getSchedule(), news, null);
			reourceView.setVisibility(news.getSchedule()!= null ? View.VISIBLE : View.GONE);
			resType = "schedule";
		} else {
			reourceView.setVisibility(View.GONE);
		}
		 return resType;
	}
	
	public static void setListViewBottomDivider(final Context context,
			ListView lv) {
		View bottomDividerView = new View(context);
		// The height of 1 is in pixels, not dp, so the line does not scale with screen density.
		bottomDividerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				1));
		lv.addFooterView(bottomDividerView);
	}
}
