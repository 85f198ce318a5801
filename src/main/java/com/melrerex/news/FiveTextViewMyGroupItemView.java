/*
 * Renders one grouped timeline entry: a header with the acting user's avatar, nickname, relative
 * time and intro label, followed by up to five content rows. The constructor inflates the layout,
 * and initViews gathers the six row text views and the six row avatar views into two parallel
 * lists. setGroupActivity then fills those lists for the entry's type: followed users (5), joined
 * topics (4) or created topics (7). Each filled row gets a TextViewClickListener that opens a user
 * profile or topic detail screen, and the content area's height is recalculated from the number of
 * rows shown.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZGroupActivity;
import com.melrerex.topic.CiyuanTopicDetailActivity;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FiveTextViewMyGroupItemView extends LinearLayout {
	private Context context;
	private LinearLayout contentLinearLayout;
	private TextView nicknameTextView, introTextView, timeTextView;
	private TextView contentTextView1, contentTextView2, contentTextView3, contentTextView4, contentTextView5, contentTextView6;
	private ImageView markIconImageView;
	private RoundedImageView avatorImageView, oneImageView, twoImageView, threeImageView, fourImageView, fiveImageView, sixImageView;
	/**
	 * Row labels collected during the current setGroupActivity call; cleared at its start and cut
	 * to at most TEXT_VIEW_COUNT entries before rows are filled.
	 */
	private List<String> textList = new ArrayList<String>();
	/**
	 * The six row text views in display order; index i here matches index i in
	 * followAvatarImageViews.
	 */
	private List<TextView> views = new ArrayList<TextView>();
	private List<RoundedImageView> followAvatarImageViews = new ArrayList<RoundedImageView>();
	/**
	 * Rows shown per entry; with six row views, the sixth is always hidden because textList holds
	 * at most five labels when rows are filled.
	 */
	private int TEXT_VIEW_COUNT = 5;
	private int wholeLayoutHeight = 240;// 关注用户时内容区的整体高度（dp）
	private int wholeLayoutHeightForSixPic = 230;// 次元标签时内容区的整体高度（dp）
	
	public FiveTextViewMyGroupItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root's layout params are supplied explicitly by
		// addView below.
		View view = inflater.inflate(R.layout.five_textview_my_group_item_view,
				null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Views must be looked up before setGroupActivity runs, since every view field it uses is
		// assigned here.
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
		markIconImageView = (ImageView) findViewById(R.id.iv_mark_icon);
		introTextView = (TextView) findViewById(R.id.tv_intro);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		avatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		
		oneImageView = (RoundedImageView) findViewById(R.id.riv_one);
		twoImageView = (RoundedImageView) findViewById(R.id.riv_two);
		threeImageView = (RoundedImageView) findViewById(R.id.riv_three);
		fourImageView = (RoundedImageView) findViewById(R.id.riv_four);
		fiveImageView = (RoundedImageView) findViewById(R.id.riv_five);
		sixImageView = (RoundedImageView) findViewById(R.id.riv_six);
		
		contentTextView1 = (TextView) findViewById(R.id.tv_content_1);
		contentTextView2 = (TextView) findViewById(R.id.tv_content_2);
		contentTextView3 = (TextView) findViewById(R.id.tv_content_3);
		contentTextView4 = (TextView) findViewById(R.id.tv_content_4);
		contentTextView5 = (TextView) findViewById(R.id.tv_content_5);
		contentTextView6 = (TextView) findViewById(R.id.tv_content_6);
		views.add(contentTextView1);
		views.add(contentTextView2);
		views.add(contentTextView3);
		views.add(contentTextView4);
		views.add(contentTextView5);
		views.add(contentTextView6);
		
		followAvatarImageViews.add(oneImageView);
		followAvatarImageViews.add(twoImageView);
		followAvatarImageViews.add(threeImageView);
		followAvatarImageViews.add(fourImageView);
		followAvatarImageViews.add(fiveImageView);
		followAvatarImageViews.add(sixImageView);
		// 内容区默认高度为240dp
		contentLinearLayout.getLayoutParams().height = (int) (wholeLayoutHeight * Define.DENSITY);
	}
	
	/**
	 * @Title: setGroupActivity
	 * @Description: 设置用户动态信息
	 * @param groupActivity
	 */
	public void setGroupActivity(final LZGroupActivity groupActivity) {
		// Clearing first keeps labels from a previous bind out of this one.
		textList.clear();
		// Long.valueOf converts the stored time before it is formatted as a distance from now.
		timeTextView.setText(DateUtil.timeDistanceString(Long.valueOf(groupActivity.getTime())));
		nicknameTextView.setText(groupActivity.getUser().getNickName());
		int i = 0;
		LZActivity lzActivity = null;
		// 7---创建了几个次元，4---入驻了几个次元，5---关注了几个用户
		switch (groupActivity.getType()) {
		case 5:
			// The count is appended only above five activities, and it counts every activity,
			// including any skipped below for lacking a followee or topic.
			if (groupActivity.getActivities().size() > 5)
				introTextView.setText("关注了"
						+ groupActivity.getActivities().size() + "个用户");
			else
				introTextView.setText("关注了");
			markIconImageView.setImageResource(R.drawable.person_focus);
			// Filled in step with textList, since both are appended only for activities that have
			// a followee.
			List<String> avatarUrlList = new ArrayList<String>();
			for (i = 0; i < groupActivity.getActivities().size(); i++) {
				lzActivity = groupActivity.getActivities().get(i);
				// Activities without a followee are skipped, so a row index follows the number of
				// kept entries, not the activity index.
				if (lzActivity.getFollowee() != null) {
					textList.add(lzActivity.getFollowee().getNickName());
					avatarUrlList.add(lzActivity.getFollowee().getAvatarUrl());
					// The listener slot follows the position in textList, and only the first
					// five slots get one.
					if (textList.size() <= TEXT_VIEW_COUNT) {
						views.get(textList.size() - 1).setOnClickListener(
								new TextViewClickListener(lzActivity, 5));
					}
				}
			}
			// 当集合的长度大于5时，截取前5个
			if (textList.size() > TEXT_VIEW_COUNT)
				textList = textList.subList(0, TEXT_VIEW_COUNT);
			// Walks all six slots so that rows left over from an earlier bind with more entries
			// are hidden.
			for (i = 0; i < views.size(); i++) {
				if (i < textList.size()) {
					views.get(i).setVisibility(View.VISIBLE);
					views.get(i).setText(textList.get(i));
					// Color, background and padding are all reset because a topic bind leaves its
					// chip background and padding on these same views.
					views.get(i).setTextColor(getResources().getColorStateList(R.color.timeline_top));
					views.get(i).setBackgroundDrawable(null);
					views.get(i).setPadding(0, 0, 0, 0);
					followAvatarImageViews.get(i).setVisibility(View.VISIBLE);
					// The avatar URL is read by position i in avatarUrlList, alongside textList entry i.
					ImageCacheManager.getInstance().getImage(
							avatarUrlList.get(i), followAvatarImageViews.get(i), 
							R.drawable.default_avatar_selector, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector);
				} else {
					views.get(i).setVisibility(View.GONE);
					followAvatarImageViews.get(i).setVisibility(View.GONE);
				}
			}
			// Example: three followees at density 2.0 give 480 px minus (int)(36 * 2.0) = 72 px
			// for each of the two missing rows, so 336 px; the per-row size is truncated before
			// multiplying.
			int lessCountForUser = TEXT_VIEW_COUNT - textList.size();
			// 每少一个标签，整体高度减去一行（36dp）
			contentLinearLayout.getLayoutParams().height = (int) (wholeLayoutHeight * Define.DENSITY)
					- (int) (36 * Define.DENSITY) * lessCountForUser;
			break;
		case 4:
			if (groupActivity.getActivities().size() > 5)
				introTextView.setText("入驻了"
						+ groupActivity.getActivities().size() + "个次元");
			else
				introTextView.setText("入驻了");
			markIconImageView.setImageResource(R.drawable.blue_get_in);
			// Topic rows have no avatars, so all six are hidden before the rows are filled.
			setAllFollowAvatarImageViewsGone();
			for (i = 0; i < groupActivity.getActivities().size(); i++) {
				lzActivity = groupActivity.getActivities().get(i);
				if (lzActivity.getTopic() != null) {
					textList.add(lzActivity.getTopic().getTitle());
					if (textList.size() <= TEXT_VIEW_COUNT) {
						views.get(textList.size() - 1).setOnClickListener(
								new TextViewClickListener(lzActivity, 4));
					}
				}
			}
			// 当集合的长度大于5时，截取前5个
			if (textList.size() > TEXT_VIEW_COUNT)
				textList = textList.subList(0, TEXT_VIEW_COUNT);
			for (i = 0; i < views.size(); i++) {
				if (i < textList.size()) {
					views.get(i).setVisibility(View.VISIBLE);
					views.get(i).setText(textList.get(i));
					views.get(i).setTextColor(getResources().getColorStateList(R.color.white));
					views.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.my_group_content_shape));
					// setPadding()的left, top, right,bottom是按照像素来的，而xml布局用dp来标记，所以要乘以dip和px的比例系数；
					views.get(i).setPadding((int)(5 * Define.DENSITY), (int)(2* Define.DENSITY), (int)(5* Define.DENSITY), (int)(2* Define.DENSITY));
				} else {
					views.get(i).setVisibility(View.GONE);
				} 
			}
			int lessCountForTopic = TEXT_VIEW_COUNT - textList.size();
			// Topic layout uses a 230 dp base and 35 dp per missing row; two topics at density 2.0
			// give 460 - 70 * 3 = 250 px.
			contentLinearLayout.getLayoutParams().height = (int) (wholeLayoutHeightForSixPic * Define.DENSITY) - (int) (35 * Define.DENSITY) * lessCountForTopic;
			break;
		// Same steps as case 4, differing only in the intro text.
		case 7:
			if (groupActivity.getActivities().size() > 5)
				introTextView.setText("创建了新次元"
						+ groupActivity.getActivities().size() + "个次元");
			else
				introTextView.setText("创建了新次元");
			markIconImageView.setImageResource(R.drawable.blue_get_in);
			setAllFollowAvatarImageViewsGone();
			for (i = 0; i < groupActivity.getActivities().size(); i++) {
				lzActivity = groupActivity.getActivities().get(i);
				if (lzActivity.getTopic() != null) {
					textList.add(lzActivity.getTopic().getTitle());
					if (textList.size() <= TEXT_VIEW_COUNT) {
						// Created topics reuse listener type 4, so they open the same topic detail
						// screen as joined topics.
						views.get(textList.size() - 1).setOnClickListener(
								new TextViewClickListener(lzActivity, 4));
					}
				}
			}
			// 当集合的长度大于5时，截取前5个
			if (textList.size() > TEXT_VIEW_COUNT)
				textList = textList.subList(0, TEXT_VIEW_COUNT);
			for (i = 0; i < views.size(); i++) {
				if (i < textList.size()) {
					views.get(i).setVisibility(View.VISIBLE);
					views.get(i).setText(textList.get(i));
					views.get(i).setTextColor(getResources().getColorStateList(R.color.white));
					views.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.my_group_content_shape));
					views.get(i).setPadding((int)(5 * Define.DENSITY), (int)(2* Define.DENSITY), (int)(5* Define.DENSITY), (int)(2* Define.DENSITY));
				} else {
					views.get(i).setVisibility(View.GONE);
				}
			}
			int lessCountForCreteTopic = TEXT_VIEW_COUNT - textList.size();
			contentLinearLayout.getLayoutParams().height = (int) (wholeLayoutHeightForSixPic * Define.DENSITY) - (int) (35 * Define.DENSITY) * lessCountForCreteTopic;
			break;
		// Any other type leaves the rows, intro, icon and height as the last bind set them; only
		// the header below is refreshed.
		default:
			break;
		}
		// The header avatar opens the acting user's profile and logs a "readuser" analytics event
		// first.
		avatorImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", groupActivity.getUser().getId());
				context.startActivity(intent);
			}
		});
		ImageCacheManager.getInstance().getImage(
				groupActivity.getUser().getAvatarUrl(), avatorImageView, 
				R.drawable.default_avatar_selector, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector);
	}

	/**
	 * Holds the activity behind one row and the type code that picks the screen onClick opens;
	 * type 5 reads the followee, type 4 the topic.
	 */
	private class TextViewClickListener implements OnClickListener {

		private LZActivity lzActivity;
		private int type = 0;
		public TextViewClickListener(LZActivity lzActivity, int type) {
			this.lzActivity = lzActivity;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Any type other than 5 or 4 makes the click do nothing.
			switch (type) {
			case 5:
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", lzActivity.getFollowee().getId());
				context.startActivity(intent);
				break;
			case 4:
				Intent intentForFollowTopic = new Intent(context, CiyuanTopicDetailActivity.class);
				// The topic id is converted with Long.valueOf and sent under the "tid" extra.
				intentForFollowTopic.putExtra("tid", Long.valueOf(lzActivity.getTopic().getId()));
				context.startActivity(intentForFollowTopic);
				break;

			default:
				break;
			}
		}

	}
	
	// 隐藏六张关注用户头像view
	public void setAllFollowAvatarImageViewsGone() {
		// Loops over all six avatar views; the row text views are left untouched.
		for (int i = 0; i < followAvatarImageViews.size(); i++) {
			followAvatarImageViews.get(i).setVisibility(View.GONE);
		}
	} 
}
