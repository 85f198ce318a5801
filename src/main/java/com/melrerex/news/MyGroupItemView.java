/*
 * Renders one entry of a user's activity feed as a row: the constructor inflates the row layout
 * and caches its child views, and setActivity fills them from an LZActivity. setActivity first
 * resets the shared parts (picture hidden, row tap made a no-op), then runs every action block
 * whose condition holds. Each block sets the intro verb, the marker icon, the content line's text
 * and style, the picture, and where a tap on the row leads. Because the blocks are separate ifs, a
 * later matching block overwrites what an earlier one set.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZActivity;
import com.melrerex.topic.CiyuanTopicDetailActivity;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * setActivity may be called again on the same instance, so it resets anything an earlier entry may
 * have changed.
 */
public class MyGroupItemView extends LinearLayout {
	
	private TextView nicknameTextView;
	private TextView timeTextView;
	private TextView contentTextView;
	private RoundedImageView avatorImageView;
	private ImageView picImageView;
	private TextView introTextView;
	private ImageView markIconImageView;
	/**
	 * Row-wide tap target; its listener is replaced on every setActivity call and decides which
	 * screen opens.
	 */
	private View backgroundView;
	private Context context;
	
	public MyGroupItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated with a null parent, so the layout's root attributes are not applied; the
		// MATCH_PARENT params on the next line size it instead.
		View view = LayoutInflater.from(context).inflate(R.layout.new_my_group, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Must run after addView, since findViewById searches this view's children.
		init();
	}
	private void init() {
		initViews();
	}
	private void initViews() {
		nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		avatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		picImageView = (ImageView) findViewById(R.id.iv_pic);
		introTextView = (TextView) findViewById(R.id.tv_intro);
		markIconImageView = (ImageView) findViewById(R.id.iv_mark_icon);
		backgroundView = findViewById(R.id.v_background);
		timeTextView = (TextView) findViewById(R.id.tv_time);
	}
	/**
	 * Replaces any listener from a previous entry with one that does nothing, so a row whose
	 * blocks set no target does not open the earlier entry's screen. Examples are a liked post
	 * with a null author, or an action that no block matches.
	 */
	private void reSetClickListener() {
		backgroundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	/**
	 * Used when there is no picture to show: requests no URL with transparent for all three
	 * drawables, then hides the view.
	 */
	private void loadTransparentraPic() {
		ImageCacheManager.getInstance().getImage(null, picImageView, R.color.transparent, R.color.transparent, R.color.transparent);
		picImageView.setVisibility(View.GONE);
	}
	
	/**
	 * The action and the user are both read before any check, so neither may be null.
	 */
	public void setActivity(final LZActivity lzActivity) {
		nicknameTextView.setText(lzActivity.getUser().getNickName());
		// Hidden up front; only blocks that load an image make it visible again.
		picImageView.setVisibility(View.GONE);
		String action = lzActivity.getAction();
		timeTextView.setText(DateUtil.timeDistanceString(Long.valueOf(lzActivity.getTime())));
		// Must come before the action blocks, because they install their own listeners and this
		// call would wipe them.
		reSetClickListener();
		if (action.equals("like") && lzActivity.getPost() != null) {
			introTextView.setText("点赞了");
			// With no author the picture is cleared and no tap target is set, so the row keeps the
			// no-op listener while the content line shows the deleted-account text.
			if (lzActivity.getPost().getAuthor()==null) {
				loadTransparentraPic();
			}else {
				if (TextUtils.isEmpty(lzActivity.getPost().getImgeUrl())) {
					loadTransparentraPic();
				}else {
					picImageView.setVisibility(View.VISIBLE);
					ImageCacheManager.getInstance().getImage(lzActivity.getPost().getImgeUrl(), picImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
				}
				backgroundView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only this post tap logs readpost; the other post and comment taps open
						// the same screen without an event.
						MobclickAgent.onEvent(context, "readpost");
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("pid", Long.valueOf(lzActivity.getPost().getId()));
						context.startActivity(intent);
					}
				});
			}
			contentTextView.setText(lzActivity.getPost().getAuthor()==null?"此号已被删除":lzActivity.getPost().getAuthor().getNickName() + "的帖子");
			markIconImageView.setImageResource(R.drawable.red_heart);
			// Every block except the topic one restores hint colour, no background and zero
			// padding, undoing the white text, shape background and 10/5 padding that the
			// followed-topic block applies.
			contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
			contentTextView.setBackgroundDrawable(null);
			contentTextView.setPadding(0, 0, 0, 0);
		}
		
		// Runs after the liked-post block, so if an entry carries both a post and a comment, this
		// block's texts, picture and listener win.
		if (action.equals("like") && lzActivity.getComment() != null) {
			introTextView.setText("点赞了");
			if (lzActivity.getComment().getImageUrl()!=null && !lzActivity.getComment().getImageUrl().equals("")) {
				picImageView.setVisibility(View.VISIBLE);
				ImageCacheManager.getInstance().getImage(lzActivity.getComment().getImageUrl(), picImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
			}else {
				loadTransparentraPic();
			}
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewsDetailActivity.class);
					// Opens the news item the comment belongs to, passing its id under pid, the
					// same key the post taps use.
					intent.putExtra("pid", lzActivity.getComment().getNews().getId());
					context.startActivity(intent);
				}
			});
			contentTextView.setText(lzActivity.getComment().getUser().getNickName() + "的评论");
			markIconImageView.setImageResource(R.drawable.red_heart);
			contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
			contentTextView.setBackgroundDrawable(null);
			contentTextView.setPadding(0, 0, 0, 0);
		}
		
		// Tells an own post from a repost by whether getReposted() is null.
		if (action.equals("post") && lzActivity.getPost() != null) {
			if (lzActivity.getPost().getReposted() == null) {
				//发帖
				introTextView.setText("发表了");
				// A missing author, a null URL or an empty URL all fall back to no picture.
				if (lzActivity.getPost().getAuthor() == null || lzActivity.getPost().getImgeUrl() == null || lzActivity.getPost().getImgeUrl().equals("")) {
					loadTransparentraPic();
				}else {
					picImageView.setVisibility(View.VISIBLE);
					ImageCacheManager.getInstance().getImage(lzActivity.getPost().getImgeUrl(), picImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
				}
				backgroundView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("pid", Long.valueOf(lzActivity.getPost().getId()));
						context.startActivity(intent);
					}
				});
				markIconImageView.setImageResource(R.drawable.orange_write);
				contentTextView.setText(lzActivity.getPost().getContent());
				contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
				contentTextView.setBackgroundDrawable(null);
				contentTextView.setPadding(0, 0, 0, 0);
			}else {
				//转发
				introTextView.setText("转发了");
				// Checks the reposted post's author and image. A null reposted author shows the
				// deleted-account text in the content line below.
				if (lzActivity.getPost().getReposted().getAuthor() == null || lzActivity.getPost().getReposted().getImgeUrl() == null || lzActivity.getPost().getReposted().getImgeUrl().equals("")) {
					loadTransparentraPic();
				}else {
					picImageView.setVisibility(View.VISIBLE);
					ImageCacheManager.getInstance().getImage(lzActivity.getPost().getReposted().getImgeUrl(), picImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
				}
				// The picture comes from the reposted post, but a tap opens the repost itself by
				// the outer post's id.
				backgroundView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("pid", Long.valueOf(lzActivity.getPost().getId()));
						context.startActivity(intent);
					}
				});
				markIconImageView.setImageResource(R.drawable.green_repost_android);
				contentTextView.setText(lzActivity.getPost().getReposted().getAuthor()==null?"此号已被删除":lzActivity.getPost().getReposted().getAuthor().getNickName() + "的帖子");
				contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
				contentTextView.setBackgroundDrawable(null);
				contentTextView.setPadding(0, 0, 0, 0);
			}
		}
		
		// The only block that styles the content line as a white label on a shape, and the only
		// one opening the topic screen with tid.
		if (action.equals("follow")&&lzActivity.getTopic()!=null) {
			introTextView.setText("入驻了");
			loadTransparentraPic();
			markIconImageView.setImageResource(R.drawable.blue_get_in);
			contentTextView.setText(lzActivity.getTopic().getTitle());
			contentTextView.setTextColor(getResources().getColorStateList(R.color.white));
			contentTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_group_content_shape));
			contentTextView.setPadding(10, 5, 10, 5);
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
					intent.putExtra("tid", Long.valueOf(lzActivity.getTopic().getId()));
					context.startActivity(intent);
				}
			});
		}
		
		// Runs after the topic block, so an entry with both a topic and a followee ends up showing
		// the followee.
		if (action.equals("follow")&&lzActivity.getFollowee()!=null) {
			introTextView.setText("关注了");
			picImageView.setVisibility(View.VISIBLE);
			// The followee's avatar goes into the picture slot, with default_146px_dark as the
			// second of the three drawables where the other blocks pass postal_bg.
			ImageCacheManager.getInstance().getImage(lzActivity.getFollowee().getAvatarUrl(), picImageView, R.drawable.postal_bg, R.drawable.default_146px_dark, R.drawable.postal_bg);
			markIconImageView.setImageResource(R.drawable.person_focus);
			contentTextView.setText(lzActivity.getFollowee().getNickName());
			contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
			contentTextView.setBackgroundDrawable(null);
			contentTextView.setPadding(0, 0, 0, 0);
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "readuser");
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", lzActivity.getFollowee().getId());
					context.startActivity(intent);
				}
			});
		}
		
		// The condition only tests the user, while the block reads the comment and its news item
		// without checks, so these entries need a comment linked to a news item.
		if (action.equals("image_comment")&&lzActivity.getUser()!=null) {
			introTextView.setText("改了");
			if (lzActivity.getComment().getImageUrl()!=null && !lzActivity.getComment().getImageUrl().equals("")) {
				picImageView.setVisibility(View.VISIBLE);
				ImageCacheManager.getInstance().getImage(lzActivity.getComment().getImageUrl(), picImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
			}else {
				loadTransparentraPic();
			}
			backgroundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("pid", lzActivity.getComment().getNews().getId());
					context.startActivity(intent);
				}
			});
			// The post owner is read from the comment's news item, with the deleted-account text
			// when that user is null.
			contentTextView.setText(lzActivity.getComment().getNews().getUser()==null?"此号已被删除":lzActivity.getComment().getNews().getUser().getNickName() + "的帖子");
			markIconImageView.setImageResource(R.drawable.pic_magic_android);
			contentTextView.setTextColor(getResources().getColorStateList(R.color.hint_color));
			contentTextView.setBackgroundDrawable(null);
			contentTextView.setPadding(0, 0, 0, 0);
		}

		// Set for every entry after the action blocks, so a tap on the avatar opens the acting
		// user's profile and logs readuser.
		avatorImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", lzActivity.getUser().getId());
				context.startActivity(intent);
			}
		});
		// Loaded last, passing the default avatar selector for all three drawables.
		ImageCacheManager.getInstance().getImage(lzActivity.getUser().getAvatarUrl(), avatorImageView, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector, R.drawable.default_avatar_selector);

	}
}
