/*
 * Renders the header of a topic's detail screen: a cover sized to the screen width, the title, a
 * description that collapses to two lines when longer, a follow button and a row of newest
 * follower avatars. setUpData must run before any click, because every click handler reads the
 * topic field it sets. Follow and unfollow go through TopicManager. On success the view updates
 * the topic's followed flag, redraws the button and broadcasts "topic_focus_change". After a
 * follow it also fetches the logged-in user and inserts their avatar at the front of the row,
 * keeping that view so a later unfollow can remove it.
 */
package com.melrerex.topic;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.SendNewsActivity;
import com.melrerex.user.UserListActivity;
import com.melrerex.user.UserListFragment;

import java.util.List;

public class TopicDetailItemView extends LinearLayout {

	private ImageView topicCoverImageView;
	private TextView topicTitleTextView;
	private TextView topicDescTextView;
	private LinearLayout followLinearLayout;
	private TextView moreFollowerTextView;
	private ImageView expandImageView;
	/**
	 * Null until setUpData is called; the click handlers dereference it.
	 */
	private LZTopic topic;
	private Context context;
	/**
	 * Kept in a field so the listener can unregister itself from inside its own callback.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * The avatar this view inserted for the logged-in user after a follow; it is cleared when an
	 * unfollow succeeds, so only that avatar is ever removed.
	 */
	private View loginFollowerView;

	public TopicDetailItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated without a parent, so the root's own layout params are not applied; the explicit
		// MATCH_PARENT/WRAP_CONTENT params passed to addView take their place.
		View view = LayoutInflater.from(context).inflate(R.layout.topic_detail_item_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		topicTitleTextView = (TextView)findViewById(R.id.tv_title);
		topicDescTextView = (TextView)findViewById(R.id.tv_desc);
		expandImageView = (ImageView)findViewById(R.id.iv_expand);
		topicCoverImageView = (ImageView)findViewById(R.id.iv_cover);
		int width = Define.widthPx;
		// The cover keeps a 5:3 shape, e.g. a 1080 px wide screen gives a 648 px tall cover.
		int height = (int)(width * 0.6);
		topicCoverImageView.getLayoutParams().width = width;
		topicCoverImageView.getLayoutParams().height = height;
		followLinearLayout = (LinearLayout)findViewById(R.id.ll_latest_followers);
		moreFollowerTextView = (TextView)findViewById(R.id.tv_more_followers);
		
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTopicOperationsClick(v);
			}
		};
		
		moreFollowerTextView.setOnClickListener(onClickListener);
		expandImageView.setOnClickListener(onClickListener);
		findViewById(R.id.ll_follow).setOnClickListener(onClickListener);
		findViewById(R.id.ll_create_post).setOnClickListener(onClickListener);
		
		// Collapse long descriptions to two lines and show the expand button
		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Line count is only known after layout, which is why this check runs in a global
				// layout callback rather than in setUpData.
				int lineCount = topicDescTextView.getLineCount();
				if (lineCount > 2) {
					// The listener removes itself before collapsing, so the collapse and the
					// expand button happen once. Text of two lines or fewer leaves it registered,
					// checking again on each layout.
					topicDescTextView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
					topicDescTextView.setMaxLines(2);
			        topicDescTextView.setEllipsize(TextUtils.TruncateAt.END);
			        expandImageView.setVisibility(View.VISIBLE);
				}
			}
		};
		topicDescTextView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/** The follow button's label and icon for the topic's followed state. */
	private void showFollowState() {
		((TextView)findViewById(R.id.tv_follow)).setText(getResources().getString(topic.isFollowed() ? R.string.unfollow : R.string.follow));
		((TextView)findViewById(R.id.tv_follow)).setCompoundDrawablesWithIntrinsicBounds(topic.isFollowed() ? getResources().getDrawable(R.drawable.focus_pink) : getResources().getDrawable(R.drawable.focus_gray), null, null, null);
	}

	/**
	 * A null or empty cover URL hides the cover. A null follower list leaves the follower row's
	 * visibility as it was, and an empty list hides it.
	 */
	public void setUpData(LZTopic topic) {
		this.topic = topic;
		topicTitleTextView.setText(topic.getTitle());
		topicDescTextView.setText(topic.getDescription());
		showFollowState();
		if (topic.getCoverUrl() != null && !topic.getCoverUrl().equals("")) {
			topicCoverImageView.setVisibility(View.VISIBLE);
			ImageCacheManager.getInstance().getImage(topic.getCoverUrl(), topicCoverImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
		}
		else {
			topicCoverImageView.setVisibility(View.GONE);
		}
		// Cleared first so that binding again does not stack avatars on top of the previous
		// topic's.
		followLinearLayout.removeAllViews();
		List<LZUser> followers = topic.getNewestFollowers();
		if (followers != null) {
			if (followers.size() > 0) {
				// The label is formatted with the list size, e.g. three followers pass 3 into the
				// follow_etc string.
				moreFollowerTextView.setText(String.format(getResources().getString(R.string.follow_etc), followers.size()));

				// Each addFollower inserts at index 0, so the last follower in the list ends up
				// leftmost.
				for (LZUser follower : followers) {
					addFollower(follower.getAvatarUrl());
				}
			}
			else {
				findViewById(R.id.ll_followers).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each avatar is a 35 dp square with a 7 dp right margin, e.g. 70 px with a 14 px margin at
	 * density 2.
	 */
	private void addFollower(final String imageUrl) {
		findViewById(R.id.ll_followers).setVisibility(View.VISIBLE);
		ImageView ivFollower = new ImageView(context);
		ivFollower.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams paramsSl = new LayoutParams(Float.valueOf(35 * Define.DENSITY).intValue(), Float.valueOf(35 * Define.DENSITY).intValue());
		paramsSl.setMargins(0, 0, Float.valueOf(7 * Define.DENSITY).intValue(), 0);
		if (imageUrl != null && !imageUrl.equals("")) {
			ImageCacheManager.getInstance().getImage(imageUrl, ivFollower, R.drawable.default_img_org, R.drawable.default_img_org, R.drawable.default_img_org);
		}
		else {
			ivFollower.setImageResource(R.drawable.default_img_org);
		}
		// Drop the last avatar when the new one would overflow the row
		int width = followLinearLayout.getWidth();
		// Width is 0 before the row's first layout, so no trimming happens then. Each slot is 42
		// dp; at density 3 that is 126 px, so a 720 px row holding 5 avatars fails the check (6 ×
		// 126 = 756 > 720) and loses its last child. At most one avatar is dropped per call.
		if (width > 0 && (followLinearLayout.getChildCount() + 1) * Float.valueOf((35 + 7) * Define.DENSITY).intValue() > width) {
			followLinearLayout.removeViewAt(followLinearLayout.getChildCount() - 1);
		}
		// Inserting at index 0 puts the newest avatar first; followTopic relies on this when it
		// reads child 0 as the logged-in user's avatar.
		followLinearLayout.addView(ivFollower, 0, paramsSl);
	}

	/**
	 * Dispatches on the clicked view's id; the handlers are wired to four views in initView.
	 */
	private void onTopicOperationsClick(View v) {
		switch(v.getId()) {
		case R.id.ll_follow:
			followTopic();
			break;
		case R.id.iv_expand:
			// Exactly two rendered lines is taken as collapsed and expands to 100 lines; any other
			// count collapses back to two.
			if (topicDescTextView.getLineCount() == 2) {
				topicDescTextView.setMaxLines(100);
			}
			else {
				topicDescTextView.setMaxLines(2);
			}
			break;
		case R.id.ll_create_post:
			Intent intent = new Intent(context, SendNewsActivity.class);
			intent.putExtra("topic", topic);
			context.startActivity(intent);
			break;
		case R.id.tv_more_followers:
			Intent intent1 = new Intent(context, UserListActivity.class);
			// Opens the user list in PARTICIPATE mode, scoped to this topic through the "tid"
			// extra.
			intent1.putExtra("type", UserListFragment.UserType.PARTICIPATE.type);
			intent1.putExtra("tid", topic.getId());
			context.startActivity(intent1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The branch follows the current flag. In both responses status true means the server call
	 * succeeded, so after an unfollow the flag becomes !status and after a follow it becomes
	 * status. Errors log only the first entry's message and leave the button unchanged.
	 */
	private void followTopic() {
		if (topic.isFollowed()) {
			TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
				
				@Override
				public void onResponse(boolean status) {
					topic.setFollowed(!status);
					showFollowState();
					((TextView)findViewById(R.id.tv_follow)).setSelected(!status);
					if (status) {
						sendFocusBroadcast();
						if (loginFollowerView != null) {
							followLinearLayout.removeView(loginFollowerView);
							loginFollowerView = null;
						}
					}
				}
				
				@Override
				public void onErrorResponse(ErrorData errorData) {
					LZError err = errorData.getErrors().get(0);
					Logger.getInstance().debug(err.getMesssage());
				}
			});
		}
		else {
			TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {
				
				@Override
				public void onResponse(boolean status) {
					topic.setFollowed(status);
					showFollowState();
					((TextView)findViewById(R.id.tv_follow)).setSelected(status);
					if (status) {
						sendFocusBroadcast();
						// Only after a successful follow is the logged-in user's avatar fetched
						// and shown. The view it adds is remembered as loginFollowerView.
						UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
							
							@Override
							public void onResponse(LZUser user) {
								addFollower(user.getAvatarUrl());
								loginFollowerView = followLinearLayout.getChildAt(0);
							}
							
							@Override
							public void onErrorResponse(ErrorData errorData) {
								Logger.getInstance().error(errorData);
							}
						});
					}
				}
				
				@Override
				public void onErrorResponse(ErrorData errorData) {
					LZError err = errorData.getErrors().get(0);
					Logger.getInstance().debug(err.getMesssage());
				}
			});
		}
	}

	/**
	 * Called only after a successful follow or unfollow, carrying the updated topic under the
	 * "topic" extra.
	 */
	private void sendFocusBroadcast() {
		Intent intent = new Intent();
		intent.setAction("topic_focus_change");
		intent.putExtra("topic", topic);
		context.sendBroadcast(intent);
	}
}
