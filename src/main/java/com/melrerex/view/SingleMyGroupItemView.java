/*
 * Fills a list row (picture, title line, subtitle line and divider) from one of three sources: an
 * activity entry, a news item or a user. setActivity picks what to show by type and also sets the
 * row's click listener, while setNews and setUser fill the same views directly. The post, user and
 * news fields keep what the last call showed. The click listeners read these fields at click time,
 * so a null field turns a click into a toast instead of navigation.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZPost;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

public class SingleMyGroupItemView extends LinearLayout {

	/**
	 * The uppercase %S conversion upper-cases both arguments: for title "abc" and time "3h" the
	 * subtitle reads "ABC | 3H", while characters without case stay as they are.
	 */
	private static final String TOPIC_NAME_POST_CREATE_TIME_BASE = "%1$S | %2$S";
	
	private LZPost post;
	private LZUser user;
	private LZNews news;

	private Context context;

	private RoundedImageView pictureImageView;

	private TextView titleTextView;
	private TextView topicNameManagerTextView;
	
	private View dividerView;
	
	public SingleMyGroupItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.single_my_group_item_view, null);
		addView(view);
		initViews();
	}

	private void initViews() {
		pictureImageView = (RoundedImageView) findViewById(R.id.iv_picture);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		topicNameManagerTextView = (TextView) findViewById(R.id.tv_topic_name_manager);
		
		dividerView = findViewById(R.id.v_divider);
	}
	
	/**
	 * 设置活动信息
	 * 
	 * @param activity
	 */
	public void setActivity(LZActivity activity, int type, boolean isBlank) {
		
		// Reset first so that a row earlier shown as a followed user loses its oval picture; only
		// case 5 turns it on again.
		pictureImageView.setOval(false);

		// Only types 0, 2 and 5 change the row; any other type leaves the views and the click
		// listener as they were.
		switch (type) {
		case 0:// post
			
			if (activity.getPost() != null) {
				
				post = activity.getPost();
				
				String filePath = "";
				if (!TextUtils.isEmpty(activity.getPost().getImgeUrl())) {
					filePath = activity.getPost().getImgeUrl();
				}
				// When isBlank is set, the image URL is empty and only the loading drawable is
				// shown; case 2 ignores isBlank.
				String url = isBlank ? "" : filePath;
				ImageCacheManager.getInstance().displayImage(url, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);	
				
				titleTextView.setText(activity.getPost().getContent() == null ? "" : activity.getPost().getContent());
				
				String title = "";
				long topicId = 0;
				// Title and topic id keep their defaults unless the post has a topic with a
				// non-null title, so a topic without a title keeps id 0.
				if (activity.getPost().getTopic() != null && activity.getPost().getTopic().getTitle() != null) {
					title = activity.getPost().getTopic().getTitle();
					topicId = activity.getPost().getTopic().getId();
				}
				
				long time = 0;
				// A time that is null or not a decimal number leaves time at 0 instead of failing
				// the whole row.
				try {
					time = Long.valueOf(activity.getTime());
				} catch (Exception e) {
				}
				String timeDistanceString = DateUtil.timeDistanceStringForSpeCialYear(time);
				// For topic id 53057, the subtitle is only the relative time, with no topic title.
				if (topicId == 53057l) {
					topicNameManagerTextView.setText(timeDistanceString);
				}else {
					topicNameManagerTextView.setText(String.format(
							TOPIC_NAME_POST_CREATE_TIME_BASE, title, timeDistanceString));
				}
				
			}else {
				post = null;
				setEmptyView();
			}
			// Set in both branches: when post is null, the listener shows the empty-card toast
			// instead of opening a detail screen.
			setOnClickListener(openPostClickListener);
			
			break;
		case 2:// post that is not a repost
			
			// A repost is treated like a missing post: the row is cleared, and clicks give the
			// empty-card toast.
			if (activity.getPost() == null || activity.getPost().getReposted() != null) {
				post = null;
				setEmptyView();
				setOnClickListener(openPostClickListener);
			} else {
				post = activity.getPost();
				
				String filePath = "";
				if (!TextUtils.isEmpty(activity.getPost().getImgeUrl())) {
					filePath = activity.getPost().getImgeUrl();
				}
				ImageCacheManager.getInstance().displayImage(filePath, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);	
				titleTextView.setText(activity.getPost().getContent() == null ? "" : activity.getPost().getContent());
				
				String title = "";
				long topicId = 0;
				if (activity.getPost().getTopic() != null && activity.getPost().getTopic().getTitle() != null) {
					title = activity.getPost().getTopic().getTitle();
					topicId = activity.getPost().getTopic().getId();
				}
				
				long time = 0;
				try {
					time = Long.valueOf(activity.getTime());
				} catch (Exception e) {
				}
				String timeDistanceString = DateUtil.timeDistanceStringForSpeCialYear(time);
				if (topicId == 53057l) {
					topicNameManagerTextView.setText(timeDistanceString);
				}else {
					topicNameManagerTextView.setText(String.format(
							TOPIC_NAME_POST_CREATE_TIME_BASE, title, timeDistanceString));
				}
				setOnClickListener(openPostClickListener);
			}
			
			break;
		case 5:// followed user
			
			// setUser fills the picture, nickname and signature; the oval picture is turned on
			// only when a followee exists.
			if (activity.getFollowee() != null) {
				pictureImageView.setOval(true);
				user = activity.getFollowee();
				setUser(user);
			}else {
				user = null;
				setEmptyView();
			}
			setOnClickListener(openUserCardClickListener);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the post field when clicked, not when registered, so it follows whatever the latest
	 * setActivity call stored.
	 */
	OnClickListener openPostClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (post == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
			}else {
				// The post id string is trimmed and parsed as a long before the detail screen is
				// started.
				ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(post.getId().trim()), false );
			}
		}
	};
	
	OnClickListener openUserCardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (user == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_user);
			}else {
				InfoCardManager.openUserCard(context, user.getId());
			}
		}
	};

	private void setEmptyView() {
		titleTextView.setText("");
		topicNameManagerTextView.setText("");
		ImageCacheManager.getInstance().displayImage(null, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);
	}
	
	/**
	 * 动态信息
	 * 
	 * @param news
	 */
	public void setNews(final LZNews news, boolean isBlank, String keyword) {
		this.news = news;
		
		String filePath = "";
		if (!TextUtils.isEmpty(news.getImageUrl())) {
			filePath = news.getImageUrl();
		}
		ImageCacheManager.getInstance().displayImage(filePath, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);	
		
		// Keyword hits in the text are highlighted with a fixed colour when isBlank is set,
		// otherwise with the news topic's colour; a null text gives an empty title.
		titleTextView.setText(news.getText() == null ? "" : StringUtil.highLightKeyWord(keyword, isBlank?Color.parseColor("#24c7fc"):news.getTopicColor(), news.getText()));
		
		String title = "";
		if (news.getTopic() != null && news.getTopic().getTitle() != null) {
			title = news.getTopic().getTitle();
		}
		
		long time = 0;
		try {
			// As in setActivity, an unparsable creation time falls back to 0.
			time = Long.valueOf(news.getCreatedAt());
		} catch (Exception e) {
		}
		
		String timeDistanceString = DateUtil.timeDistanceStringForSpeCialYear(time);
		
		// Unlike setActivity, news rows have no topic-id exception, so title and time are always
		// both shown.
		topicNameManagerTextView.setText(String.format(
				TOPIC_NAME_POST_CREATE_TIME_BASE, title, timeDistanceString));
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (news == null) {
					UIHelper.ToastBadMessage(R.string.toast_empty_card);
				} else {
					// A news item without a topic passes topic id 0.
					long topicId = news.getTopic()!=null?news.getTopic().getId():0;
					TopicAndNewsPrivacyUtil.delayStartNewsActivity(context,news.getId(), topicId);
				}
			}
		});
	}

	/**
	 * The user must not be null. This method leaves the click listener alone, so outside
	 * setActivity the row keeps whatever listener it had.
	 */
	public void setUser(LZUser user) {
		this.user = user;
		
		String filePath = "";
		if (!TextUtils.isEmpty(user.getAvatarUrl())) {
			filePath = user.getAvatarUrl();
		}
		ImageCacheManager.getInstance().displayImage(filePath, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);	
		
		titleTextView.setText(user.getNickName() == null ? "" : user.getNickName());
		topicNameManagerTextView.setText(user.getSignature() == null ? "" : user.getSignature());
	}

	/**
	 * Shows the same text in both lines and clears the picture; post, user and the click listener
	 * are left unchanged.
	 */
	public void setUnSupport(String text) {
		titleTextView.setText(text);
		topicNameManagerTextView.setText(text);
		
		ImageCacheManager.getInstance().displayImage(null, pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);	
	}

	public void setDividerVisibility(int visibility) {
		dividerView.setVisibility(visibility);
	}
}
