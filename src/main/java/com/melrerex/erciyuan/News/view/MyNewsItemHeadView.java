/*
 * Header row of a news item that shows how long ago the post was created and holds click handlers
 * for opening or following its author. setNews keeps the news and its author in fields that the
 * handlers later read, so it must run before either handler fires. A successful follow is
 * announced both through an EventBus event and through a broadcast.
 */
package com.melrerex.erciyuan.News.view;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.widget.popup.PopupPushTips;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.DateUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

public class MyNewsItemHeadView extends LinearLayout implements ClearMemoryObject {

	private LZNews news;
	private LZUser user;
	private Context context;
	/**
	 * Rounded rectangle whose 20dp corner radius is converted to pixels with the screen density,
	 * e.g. 40px at density 2.
	 */
	private GradientDrawable managerShape;
	private TextView newsCreateTimeTextView;

	public MyNewsItemHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);

		// The layout is inflated without attaching and then added here, so it fills the width and
		// wraps its content's height.
		addView(inflater.inflate(R.layout.my_news_item_head, this, false), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Only the top gets padding, separating this header from whatever sits above it.
		setPadding(0, UIHelper.dipToPx(10), 0, 0);

		init();

	}

	private void init() {
		initViews();
	}

	private void initViews() {
		managerShape = new GradientDrawable();
		managerShape.setShape(GradientDrawable.RECTANGLE);
		managerShape.setCornerRadius(20 * Define.DENSITY);

		// Must run after the inflate above, or the lookup finds nothing.
		newsCreateTimeTextView = (TextView) findViewById(R.id.tv_news_create_time);
	}

	public void setNews(LZNews news) {
		this.news = news;
		if (news.getUser() != null) {
			user = news.getUser();
		} else {
			user = null;
		}

		// The formatted time is cached on the news object, so binding the same item again reuses
		// the string instead of recomputing it.
		if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
			String timeText = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
			news.setTimelineFormatCreateTime(timeText);
			newsCreateTimeTextView.setText(timeText);
		} else {
			newsCreateTimeTextView.setText(news.getTimelineFormatCreateTime());
		}

	}

	private OnClickListener openUserInfoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Visitors are sent to log in instead of seeing the card, and a news item without an
			// author leaves the click doing nothing.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}
			if (user == null) {
				return;
			}
			InfoCardManager.openUserCard(getContext(), user.getId());
		}
	};

	private OnClickListener followOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Visitors are sent to log in, and no follow request is made.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(getContext())) {
				return;
			}
			UserManager.getInstance().followUser(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

				@Override
				public void onResponse(boolean isSuccessful) {
					if (isSuccessful) {
						UIHelper.ToastGoodMessage("关注成功");
						user.setFollowed(true);
						// The state object carries only the author's id and the followed flag, and
						// both the EventBus and the broadcast share it so listening screens can
						// update that author's follow state.
						NewsState newsState = new NewsState(Long.valueOf(-1));
						newsState.setUserid(user.getId());
						newsState.setFollowed(true);
						EventBus.getDefault().post(new NewsStateHolder(newsState));
						BroadCastUtil.refreshTopicLikeCount(getContext(), newsState);

						// The preference defaults to true and is saved as false after the popup,
						// so the push tips appear only after the first successful follow; the cast
						// needs the view's context to be an Activity.
						if (AppSettings
								.loadBooleanPreferenceByKey("first_show_push_by_follow", true)) {
							PopupPushTips popupPushTips = new PopupPushTips((Activity) getContext());
							popupPushTips.showPopupWindow();
							AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow",
									false);
						}
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					// Only the first error in the list is turned into a tip.
					UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
				}
			});
		}
	};

	/**
	 * Nothing is held that needs releasing, so this does nothing.
	 */
	@Override
	public void clearMemory(boolean unBindEvent) {

	}

}
