/*
 * Renders the author header of a news item: avatar, nickname, relative creation time and a follow
 * button. `setNews` binds one `LZNews` and can be called again on the same view, so it skips
 * reloading an avatar whose URL has not changed, unless `clearMemory` has since cleared the bitmap
 * and set `needReload`. Tapping the avatar opens the author's info card. Tapping follow calls
 * `UserManager`; on success it updates the shared `LZUser`, hides the button and announces the new
 * follow state through `EventBus` and a broadcast, and shows a push-tips popup the first time.
 */
package com.melrerex.erciyuan.News.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.push.PopupPushTips;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

public class NewsItemHeadView extends LinearLayout implements ClearMemoryObject {

	private LZNews news;
	private RelativeLayout headUserInfoRelativeLayout;
	private RoundedImageView userAvatarRoundedImageView;
	private TextView userNameTextView;
	private TextView newsCreateTimeTextView;
	private GradientDrawable managerShape;
	private Context context;
	private RelativeLayout follow;

	private LZUser user;

	private boolean showLevel = false;

	/**
	 * URL last requested into the avatar view; `setNews` compares it with the new author's URL so
	 * rebinding the same author does not fetch the image again.
	 */
	String lastAvatarUrl = "";
	/**
	 * Set by `clearMemory` after the bitmap is dropped, so the next `setNews` reloads the avatar
	 * even when the URL matches `lastAvatarUrl`.
	 */
	private boolean needReload;

	public NewsItemHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflated without attaching so it can be added with explicit
		// `MATCH_PARENT`/`WRAP_CONTENT` params.
		View view = LayoutInflater.from(context).inflate(R.layout.news_item_head_two_point_zero_view, this, false);
		this.addView(view, lp);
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
		headUserInfoRelativeLayout = (RelativeLayout) findViewById(R.id.rl_head_user_info);
		userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		newsCreateTimeTextView = (TextView) findViewById(R.id.tv_news_create_time);
		follow = (RelativeLayout) findViewById(R.id.layout_follow);
		
		
		// The avatar is made square; this must run after the text views are looked up, because
		// `calculateAvatarSize` measures them.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userAvatarRoundedImageView.getLayoutParams();
		lp.width = lp.height = calculateAvatarSize();
		userAvatarRoundedImageView.setLayoutParams(lp);

		userAvatarRoundedImageView.setOnClickListener(openUserInfoClickListener);
		follow.setOnClickListener(followOnClickListener);
	}

	/**
	 * Avatar size matches the height of the name and time lines plus padding;
	 * falls back to a share of the screen width if that can't be measured.
	 */
	private int calculateAvatarSize() {
		// Example: if `dipToPx(3)` is 9, the name is 48 px tall, the time is 36 px and the gap is
		// 6, the size is 48 + 6 + 36 + 18 = 108.
		int wh = UIHelper.dipToPx(3);
		try {
			int h1 = UIHelper.getTextviewWidthAndHeight(userNameTextView)[1];
			int h2 = UIHelper.getTextviewWidthAndHeight(newsCreateTimeTextView)[1];
			int gap = UIHelper.dipToPx(2);
			return h1 + gap + h2 + wh * 2;
		}catch (Exception e) {
			// On a 1080 px wide screen the fallback is (int) 117.288 = 117.
			return (int) (UIHelper.getScreenWidthPix(context) * 0.1086f);
		}
	}
	
	/**
	 * 设置爆料数据
	 * 
	 * @param news
	 */
	public void setNews(LZNews news) {
		this.news = news;
		if (news.getUser() != null) {
			this.user = news.getUser();
			// A null or empty nickname shows as an empty name rather than failing.
			String nick = !TextUtils.isEmpty(news.getUser().getNickName()) ? news.getUser().getNickName() : "";
			userNameTextView.setText(nick);

			// The image is fetched only when the URL differs or a reload was forced; the same
			// default drawable serves as placeholder and error image. Recording the URL and
			// clearing the flag afterwards makes later binds of this author skip the fetch.
			if (!ToolUtil.isStringEquals(lastAvatarUrl, news.getUser().getAvatarUrl()) || needReload) {
				ImageCacheManager.getInstance().getImage(news.getUser().getAvatarUrl(), userAvatarRoundedImageView, R.drawable.default_146px_light,
						R.drawable.default_146px_light, R.drawable.default_146px_light);
				lastAvatarUrl = news.getUser().getAvatarUrl();
				needReload = false;
			}

			userAvatarRoundedImageView.setShowCertificationIcon(news.getUser().isCertificate(), 15);
			// The follow button appears only for authors not already followed.
			follow.setVisibility(user.isFollowed() ? View.GONE : View.VISIBLE);

		} else {
			// Without an author, avatar clicks become no-ops and the follow button is hidden.
			// Clearing `lastAvatarUrl` makes the next real author always load; passing a null URL
			// shows the default drawable.
			user = null;
			userNameTextView.setText("");
			follow.setVisibility(View.GONE);
			lastAvatarUrl = "";
			ImageCacheManager.getInstance().getImage(null, userAvatarRoundedImageView, R.drawable.default_146px_light,
					R.drawable.default_146px_light, R.drawable.default_146px_light);
		}
		String createTime = null;
		// The formatted time is computed once from `getCreatedAt` and cached on the news object,
		// so later binds reuse the stored string.
		if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
			createTime = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
			news.setTimelineFormatCreateTime(createTime);
			newsCreateTimeTextView.setText(createTime);
		} else {
			newsCreateTimeTextView.setText(news.getTimelineFormatCreateTime());
		}

	}

	private OnClickListener openUserInfoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (user == null)
				return;
			InfoCardManager.openUserCard(getContext(), user.getId());
		}
	};

	/**
	 * Returns the square size set in `initViews`, or 0 once `clearMemory(true)` has released the
	 * avatar view.
	 */
	public int getAvatarWidth() {
		if (userAvatarRoundedImageView != null && userAvatarRoundedImageView.getLayoutParams() != null)
			return userAvatarRoundedImageView.getLayoutParams().width;
		return 0;
	}

	private OnClickListener followOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When `loginIfVistor` returns true, the visitor case has been handled and no follow
			// request is made.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(getContext()))
				return;
			UserManager.getInstance().followUser(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

				@Override
				public void onResponse(boolean isSuccess) {
					if (isSuccess) {
						UIHelper.ToastGoodMessage("关注成功");
						// The shared `LZUser` is marked followed, so a later `setNews` with this
						// user also keeps the button hidden.
						user.setFollowed(true);
						follow.setVisibility(View.GONE);
						// The state event carries only the user id and the followed flag, so other
						// views showing this user can update; it goes out both on `EventBus` and
						// as a broadcast.
						NewsState newsState = new NewsState(-1);
						newsState.setUserid(user.getId());
						newsState.setFollowed(true);
						EventBus.getDefault().post(new NewsStateHolder(newsState));
						BroadCastUtil.refreshTopicLikeCount(getContext(), newsState);
						// The preference defaults to true and is saved as false right after
						// showing, so the push-tips popup appears once. The view's context must be
						// an `Activity` for this cast.
						if(AppSettings.loadBooleanPreferenceByKey("first_show_push_by_follow", true)){
							PopupPushTips pushTips = new PopupPushTips((Activity)getContext());
							pushTips.showPopupWindow();
							AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow", false);
						}
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					// Only the first error in the response is turned into a tip message.
					UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
				}
			});

		}
	};

	@Override
	public void clearMemory(boolean isRelease) {
		// Clears the avatar bitmap; with `isRelease` the view reference is dropped as well. In
		// both cases `needReload` forces the next `setNews` to fetch the avatar again.
		if (userAvatarRoundedImageView != null) {
			userAvatarRoundedImageView.setImageBitmap(null);
			if (isRelease)
				userAvatarRoundedImageView = null;
			needReload = true;
		}
	}

}
