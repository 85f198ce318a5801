/*
 * Shows one news item as a row with cover image, text, author avatar and name, and topic title,
 * and opens the news detail screen on tap. The constructor inflates the layout and looks up the
 * views. setNews then fills them from an LZNews and installs the click handler, so taps do nothing
 * until setNews has been called.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

public class ColumnNewsItemView extends LinearLayout {
	private Context context;
	private RoundedImageView newsCoverRoundedImageView;
	private TextView contentTextView;
	private RoundedImageView userAvatarRoundedImageView;
	private TextView userNameTextView;
	private TextView topicTextView;

	private LZNews news;

	public ColumnNewsItemView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.column_news_item_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {
		newsCoverRoundedImageView = (RoundedImageView) findViewById(R.id.riv_news_cover);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
		userNameTextView = (TextView) findViewById(R.id.user_name);
		topicTextView = (TextView) findViewById(R.id.tv_topic);
	}

	private void initData() {

	}

	/**
	 * news must not be null, since its getters are called at once. The text is cleared when the
	 * reason is empty, but name and topic are written only when present. A reused view therefore
	 * keeps the previous item's name, topic or avatar when the new item lacks them.
	 */
	public void setNews(LZNews news) {
		this.news = news;
		if (!TextUtils.isEmpty(news.getReason())) {
			contentTextView.setText(news.getReason());
		} else {
			contentTextView.setText("");
		}

		if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getAvatarUrl())) {
			ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(news.getUser().getAvatarUrl(),
					(int) (20 * Define.DENSITY), (int) (20 * Define.DENSITY), userAvatarRoundedImageView,
					R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}

		if (news.getUser() != null && !TextUtils.isEmpty(news.getUser().getNickName())) {
			userNameTextView.setText(news.getUser().getNickName());
		}

		if (news.getTopic() != null && !TextUtils.isEmpty(news.getTopic().getTitle())) {
			topicTextView.setText(news.getTopic().getTitle());
		}

		if (TextUtils.isEmpty(news.getImageUrl())) {
			newsCoverRoundedImageView.setImageResource(R.drawable.topic_no_cover);
		} else {
			// Sizes are scaled by screen density: at a Define.DENSITY of 2.0, the cover is
			// requested at 230 by 140 pixels and the avatar at 40 by 40.
			ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(news.getImageUrl(),
					(int) (115 * Define.DENSITY), (int) (70 * Define.DENSITY), newsCoverRoundedImageView,
					R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
		}

		// The listener is replaced on every setNews call and reads the news field at tap time.
		// Items without a user are ignored; for the rest, the analytics event is logged before the
		// detail screen opens by id.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ColumnNewsItemView.this.news.getUser() == null) {
					return;
				}
				MobclickAgent.onEvent(context, "readpost");
				ActivityLauncher.startToNewsDetailActivity(context, ColumnNewsItemView.this.news.getId(), false);
			}
		});

	}

}
