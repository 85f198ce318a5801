/*
 * Binds one news post into a list row and handles the row's taps. The constructor inflates the
 * layout, sizes the picture views and attaches every click listener once. bindNews is then called
 * for each post: it stores the post in the shared `news` field and fills in the author, rich text,
 * one media view, the topic tag and the like and comment counts. The listeners read `news` when
 * they are tapped, so they always act on the post that was bound last. Like and follow taps change
 * the model and the views locally, and follow also sends the change to other rows.
 */
package com.melrerex.erciyuan.News.holder;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.ads.holder.ViewHolderBase;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.news.HasNewsClickListener;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.widget.popup.PopupPushTips;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CenterImageSpan;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.news.NewsItemFourPicView;
import com.melrerex.news.NewsItmeNinePicView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds every view of one post row. The inflated view is tagged with this holder, so a recycled
 * row can get its holder back from the view.
 */
public class ViewHolderPost extends ViewHolderBase
{
	private Context context;

	private RoundedImageView avatarView;
	// vip标志
	private ImageView vipDiamondView;
	/**
	 * URL of the avatar that was last requested into avatarView, so that rebinding a post by the
	 * same author skips a new image load.
	 */
	private String avatarUrl;
	/**
	 * When true, the next bindNews reloads the avatar even if the URL has not changed; bindNews
	 * clears it after loading.
	 */
	private boolean needReloadAvatar;
	private TextView nameView;
	private RelativeLayout followLayout;
	private TextView contentView;
	private TextView moreView;
	// 图片容器
	private ViewGroup pictureContainer;
	private SelectorImageview singlePictureView;
	// 四宫格
	private NewsItemFourPicView fourPictureView;
	// 九宫格；
	private NewsItmeNinePicView ninePictureView;
	private TextView topicTagView;
	private View topicTagContainer;
	private View likeContainer;
	private SelectedOrUnSelectedImageview likeButton;
	private View commentContainer;
	private TextView likeCountView;
	private TextView commentCountView;

	private ImageView optIconView;
	private View optContainer;

	//视频播放
	public MyJZVideoPlayerStandardForHome videoPlayer;

	private LZNews news;

	/**
	 * Side of the square that the single picture uses when a post gives no image dimensions; it is
	 * set in the constructor.
	 */
	private int pictureWidth = 0;
	/**
	 * Bounds handed to ToolUtil.scaleInSize when the real image size is known.
	 */
	private int timelineMaxWidth = UIHelper.getTimelineResizeMaxWidth();
	private int timelineMaxHeight = UIHelper.getTimelineResizeMaxHeight();

	private GradientDrawable roundBackground;


	public ViewHolderPost(Context context)
	{
		this.context = context;

		// The layout is inflated with no parent, so it is not attached to anything here; the list
		// that uses the holder adds `view` itself.
		view = LayoutInflater.from(context).inflate(R.layout.view_item_post, null, false);
		avatarView = (RoundedImageView)view.findViewById(R.id.iv_avatar);
		vipDiamondView = (ImageView)view.findViewById(R.id.iv_vip_diamond);
		nameView = (TextView)view.findViewById(R.id.tv_name);
		// Instance field initializers run before the constructor body, so the listener fields are
		// already created when they are attached here.
		nameView.setOnClickListener(userCardClickListener);
		followLayout = (RelativeLayout)view.findViewById(R.id.layout_follow);
		contentView = (TextView)view.findViewById(R.id.tv_content);
		moreView = (TextView)view.findViewById(R.id.tv_more);
		pictureContainer = (ViewGroup)view.findViewById(R.id.fl_picture_content);
		pictureContainer.setOnClickListener(detailClickListener);
		singlePictureView = (SelectorImageview) view.findViewById(R.id.iv_picture);
		fourPictureView = (NewsItemFourPicView) view.findViewById(R.id.four_picture);
		ninePictureView = (NewsItmeNinePicView) view.findViewById(R.id.nine_picture);
		topicTagView = (TextView)view.findViewById(R.id.tv_ciyo_tag);
		topicTagContainer = view.findViewById(R.id.view_ciyo_tag);

		likeContainer = view.findViewById(R.id.view_like);
		likeButton = (SelectedOrUnSelectedImageview)view.findViewById(R.id.iv_like);
		commentContainer = view.findViewById(R.id.view_comment);
		likeCountView = (TextView)view.findViewById(R.id.tv_like_num);
		commentCountView = (TextView)view.findViewById(R.id.tv_comment_num);

		optIconView = (ImageView)view.findViewById(R.id.iv_opt);
		optContainer = view.findViewById(R.id.view_opt);

		videoPlayer = (MyJZVideoPlayerStandardForHome)view.findViewById(R.id.home_video);

		likeButton.setNormalPictureResId(R.drawable.ic_like_num_nor_v2);
		likeButton.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);
		likeButton.setHasSelectColor(false);

		// One third of the screen width after two density-scaled margins. Example: a 1080 px
		// screen at density 3 gives (1080 - 267 - 30) / 3 = 261 px.
		pictureWidth = (UIHelper.getScreenWidthPix(context) - (int)(Define.DENSITY * 89) - (int)(Define.DENSITY * 10)) / 3;
		UIHelper.setViewWidthAndHeight(singlePictureView, pictureWidth, pictureWidth);
		// The nine-grid cell uses smaller margins. With the same screen: (1080 - 75 - 30) / 3 =
		// 325 px per cell.
		ninePictureView.setImageWidth((UIHelper.getScreenWidthPix(context) - (int)(Define.DENSITY * 25) - (int)(Define.DENSITY * 10))/3);



		view.setTag(this);
		avatarView.setOnClickListener(userCardClickListener);
		likeContainer.setOnClickListener(likeClickListener);
		singlePictureView.setOnClickListener(detailClickListener);
		moreView.setOnClickListener(detailClickListener);
		commentContainer.setOnClickListener(commentClickListener);
		optIconView.setOnClickListener(shareClickListener);
		optContainer.setOnClickListener(shareClickListener);
		followLayout.setOnClickListener(followClickListener);

		roundBackground = new GradientDrawable();
		roundBackground.setShape(GradientDrawable.RECTANGLE);
		roundBackground.setCornerRadius(Define.DENSITY * 20);
	}


	/**
	 * Can be called again on the same holder with another post. Every field that a bind may change
	 * is set in both branches, so nothing is left over from the previous post.
	 */
	public void bindNews(LZNews news) {
		this.news = news;

		if (news.getUser() != null) {
			LZUser user = news.getUser();
			nameView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());

			// The avatar is reloaded only when the URL differs from the one last requested, or
			// when a reload has been forced.
			if (!ToolUtil.isStringEquals(avatarUrl, user.getAvatarUrl()) || needReloadAvatar) {
				ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
				avatarUrl = user.getAvatarUrl();
				needReloadAvatar = false;
			}

			vipDiamondView.setVisibility(user.isCertificate() ? View.VISIBLE : View.GONE);
			// The follow button is shown only for authors the user does not follow yet. It is also
			// hidden when the post has no author.
			followLayout.setVisibility(user.isFollowed()?View.GONE:View.VISIBLE);
		} else {
			nameView.setText("");
			vipDiamondView.setVisibility(View.GONE);
			followLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(news.getText())) {
			String content = news.getText();

			SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(news.getText());

			//置顶吸顶
			if (news.isInExploreFragment() ? false : news.isSticky()) {
				content = "置顶  " + content;
				mSpannableStringBuilder.insert(0, "置顶  ");
				mSpannableStringBuilder.setSpan(new CenterImageSpan(context, R.drawable.ic_post_top, 1), 0 ,2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// @用户名
			StringUtil.createAtPeopleSpan(content, mSpannableStringBuilder,
					context, false, null);
			// url可点击
			ToolUtil.checkAndSetUrl(content, mSpannableStringBuilder,
					context, false, null);
			// 邀请加入次元可点击
			ToolUtil.checkInviteTopic(content, mSpannableStringBuilder,
					context, context.getResources().getColor(R.color.ciyuan_blue), false, null);

			// LinkMovementMethod makes the clickable spans (mentions, URLs, invites) respond to
			// taps, and the extra touch listener is set next to it.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setOnTouchListener(new LinkMovementMethodOverride());
			contentView.setText(mSpannableStringBuilder);

			contentView.setVisibility(View.VISIBLE);
			contentView.setOnClickListener(detailClickListener);
			ToolUtil.setTextViewLongClickCopyText(contentView);

		}else {
			// The click listener is cleared as well, so a row that is reused for a post with no
			// text does not keep the previous post's handler.
			contentView.setText("");
			contentView.setVisibility(View.GONE);
			contentView.setOnClickListener(null);
		}
		// 50ms后刷新more的显示
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshMoreVisibility(3);
			}
		}, 50);

		// Chooses the media view. Multi-photo posts use the single view for 1 photo, the four grid
		// for 4, and the nine grid for any other count (for example 2, 3 or 7). Posts with one
		// plain image use the single view.
		if (NewsOperateUtil.hasPicture(news)) {

			if(NewsOperateUtil.isWithMultiPhotos(news)) {
				int count = NewsOperateUtil.getNewsPictureSize(news);
				switch (count) {
					case 1:
						showPictureView(100);
						// 多图帖单图时，需加一个查看原图点击。
						singlePictureView.setOnClickListener(new HasNewsClickListener(news, news.getImageUrl(), context,false, 0, 0));
						// The thumbnail list is used when there is one; getFirstUrl gives null for
						// an empty list.
						String url = NewsOperateUtil.hasThumbnail(news) ? getFirstUrl(news.getAnnotation().getThumbnailMultiPhotos()) : getFirstUrl(news.getAnnotation().getMultiPhotos());
						if (NewsOperateUtil.isGif(news, 0)) {
							UIHelper.showDrawableForSelectorImageview(true, singlePictureView, SelectorImageview.gifPlaceholder, 1004);
						}
						// The width and height from the annotation let loadSinglePicture keep the
						// image's proportions.
						loadSinglePicture(url, NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, true), NewsOperateUtil.getImageWidthOrHeightFromAnnotation(news, false));
						break;
					case 4:
						showPictureView(101);
						showFourPictures(NewsOperateUtil.hasThumbnail(news)?news.getAnnotation().getThumbnailMultiPhotos():news.getAnnotation().getMultiPhotos(),false,news);
						break;
					default:
						showPictureView(102);
						showNinePictures(NewsOperateUtil.hasThumbnail(news)?news.getAnnotation().getThumbnailMultiPhotos():news.getAnnotation().getMultiPhotos(),false,news);
						break;
				}
			} else {
				showPictureView(100);
				// Puts back the detail listener, because an earlier multi-photo bind may have
				// replaced it with the full-image listener.
				singlePictureView.setOnClickListener(detailClickListener);
				// Passing 0 × 0 makes loadSinglePicture fall back to the pictureWidth square.
				loadSinglePicture(news.getImageUrl(), 0, 0); // 单图
			}
			pictureContainer.setVisibility(View.VISIBLE);
		} else if(NewsOperateUtil.isVideoPost(news)){//视频帖
			if(NewsOperateUtil.hasVideoCover(news)){
				// 竖版视频用竖向尺寸，否则用横向尺寸
				if(news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()){
					videoPlayer.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(UIHelper.dipToPx(225),UIHelper.dipToPx(300));
					videoPlayer.setLayoutParams(params);
				}else{
					videoPlayer.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(UIHelper.dipToPx(336),UIHelper.dipToPx(189));
					videoPlayer.setLayoutParams(params);

				}

				videoPlayer.setUp(0,news,0);
				videoPlayer.setCallBack(stickCallback,announceCallback,favouriteCallback);

				Glide.with(context).load(news.getAnnotation().getVideoCover()).into(videoPlayer.mThumbImageView);
			}
			showPictureView(103);

			pictureContainer.setVisibility(View.VISIBLE);
		} else {
			// When there is no media, only the container is hidden; its children keep the
			// visibility they had before.
			pictureContainer.setVisibility(View.GONE);
		}

		if (news.getTopic() != null) {
			topicTagContainer.setVisibility(View.VISIBLE);
			topicTagView.setText(news.getTopic().getTitle());
			topicTagView.setOnClickListener(topicClickListener);
		} else {
			topicTagContainer.setVisibility(View.GONE);
		}

		likeButton.setSelectedAndRefresh(news.isLike());
		likeCountView.setText(String.valueOf(news.getLikeCount()));
		commentCountView.setText(String.valueOf(news.getCommentsCount()));
	}


	/**
	 * Shows the "more" link only when the content is cut off at maxLines.
	 */
	private void refreshMoreVisibility(int maxLines) {

		if (ToolUtil.isEllipsized(contentView, maxLines)) {
			moreView.setVisibility(View.VISIBLE);
		} else {
			moreView.setVisibility(View.GONE);
		}
	}


	/**
	 * Flags 100–103 select the single, four-grid, nine-grid or video view. An unknown flag shows
	 * an error toast and changes nothing. Otherwise every other child of pictureContainer is
	 * hidden, which includes the video player when a picture view is shown.
	 */
	private void showPictureView(int flag) {

		View showView = null;
		switch (flag) {
			case 100:
				showView = singlePictureView;
				break;
			case 101:
				showView = fourPictureView;
				break;
			case 102:
				showView = ninePictureView;
				break;
			case 103:
				showView = videoPlayer;
				break;
		}

		if (showView == null) {
			UIHelper.ToastBadMessage("生成图片视图出错");
			return;
		}

		showView.setVisibility(View.VISIBLE);
		for (int i = 0; i < pictureContainer.getChildCount(); i++) {
			if (pictureContainer.getChildAt(i) != showView) {
				if (pictureContainer.getChildAt(i) instanceof SelectorImageview) {
					ImageCacheManager.getInstance().getImage("", (ImageView)pictureContainer.getChildAt(i));
				}
				pictureContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Returns null for a null list or an empty one, and otherwise the first entry.
	 */
	private String getFirstUrl(List<String> urls) {
		if (urls == null) return null;

		if (urls.size() > 0) return urls.get(0);

		return null;
	}


	/**
	 * Starts from the pictureWidth square. Only when both dimensions are positive is the size
	 * replaced by the result of scaleInSize, where element 0 is the width and element 1 the
	 * height. The view is resized before the image is requested.
	 */
	private void loadSinglePicture(String url, int imageWidth, int imageHeight) {
		int loadWidth = pictureWidth;
		int loadHeight = pictureWidth;

		if(imageWidth>0&&imageHeight>0){
			int[] tmp = ToolUtil.scaleInSize(imageWidth, imageHeight,timelineMaxWidth , timelineMaxHeight);

			loadWidth = tmp[0];
			loadHeight = tmp[1];
		}

		UIHelper.setViewWidthAndHeight(singlePictureView, loadWidth, loadHeight);
		ImageCacheManager.getInstance().getOriginalImage(url,
				singlePictureView, R.color.gray, R.color.gray,
				R.color.gray);
	}

	/**
	 * 四宫格视图
	 */
	private void showFourPictures(List<String> photoUrls,boolean fromStork,LZNews news){
		fourPictureView.setPicures(photoUrls,news);

	}

	/**
	 * 多图帖
	 */
	private void showNinePictures(List<String> photoUrls, boolean fromStork,LZNews news){
		ninePictureView.setPictures(photoUrls,news);
	}


	/**
	 * Handed to the video player in bindNews and to the share popup on every share tap; whatever
	 * they hold at that moment is what gets used.
	 */
	private NewsManager.StickCallback stickCallback;
	private NewsManager.StickCallback announceCallback;
	private NewsManager.PostResultCallback favouriteCallback;


	/**
	 * Opens the author's info card. Taps are ignored when no post is bound or the post has no
	 * author.
	 */
	private View.OnClickListener userCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (news == null || news.getUser() == null) {
				return;
			}
			InfoCardManager.openUserCard(context, news.getUser().getId());
		}
	};


	/**
	 * Visitors are sent to log in first. The like or unlike request goes out with no callback, and
	 * the flag, the count and the button animation change at once. Example: a liked post with 5
	 * likes becomes unliked with 4.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 如果是游客，登录后再操作
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}

			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			if (news.isLike()) {
				NewsManager.getInstance().unlikePost(news.getId(),
						(BaseResponseJsonCallBack) null);
				int count = news.getLikeCount() - 1;
				news.setLike(false);
				news.setLikeCount(count);
				likeButton.setSelectedWithAnima(false);
			} else {
				NewsManager.getInstance().likePost(news.getId(),
						(BaseResponseJsonCallBack) null);

				int count = news.getLikeCount() + 1;
				news.setLike(true);
				news.setLikeCount(count);

				likeButton.setSelectedWithAnima(true);
			}
			likeCountView.setText(String.valueOf(news.getLikeCount()));
		}
	};


	/**
	 * Video posts open the video screen with "comment"; other posts open the detail screen
	 * scrolled to the bottom.
	 */
	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}

			if(NewsOperateUtil.isVideoPost(news)){
				videoPlayer.goIntoVideoActivity("comment");
			}else {
				ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(context, news.getId());
			}

		}
	};


	/**
	 * The post view is reported before the screen opens, so it is reported even when
	 * openNewsDetail returns early because the post has no author.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MeasurementEventManager.INSTANCE.reportPostView(news.getId());

			if (NewsOperateUtil.isVideoPost(news)){
				videoPlayer.goIntoVideoActivity();
			}else {
				openNewsDetail();
			}
		}
	};


	/**
	 * The share popup needs an Activity; with any other context the tap does nothing after the
	 * null check.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//分享卡片
			if (news == null) {
				UIHelper.ToastBadMessage(R.string.toast_empty_card);
				return;
			}
			if (context != null && context instanceof Activity) {
				MeasurementEventManager.INSTANCE.reportPostShare(news.getId());

				CiyuanNewsSharePopupHelper popupHelper = new CiyuanNewsSharePopupHelper((Activity) context);
				popupHelper.setAnnounceCallback(announceCallback);
				popupHelper.setStickCallback(stickCallback);
				popupHelper.setFavouriteCallback(favouriteCallback);
				popupHelper.openNewsSharePopup(news);
			}
		}
	};

	private View.OnClickListener topicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (news == null) {
				UIHelper.ToastBadMessage("次元为空");
				return;
			}

			ActivityLauncher.startToCiyuanTopicDetailActivity(v.getContext(), news.getTopic().getId(), false);
		}
	};

	/**
	 * Visitors log in first. The post is captured in clickedNews because the holder may be rebound
	 * before the follow response arrives.
	 */
	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// 如果是游客，登录后再操作
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				return;
			}

			final LZNews clickedNews = news;
			UserManager.getInstance().followUser(String.valueOf(news.getUser().getId()), new BaseManager.OperationCallback() {
				@Override
				public void onResponse(boolean succeeded) {
					// The author is marked as followed on the captured post, but the button is
					// hidden only if this holder still shows that post.
					if(succeeded) {
						UIHelper.ToastGoodMessage("关注成功");
						clickedNews.getUser().setFollowed(true);

						// Besides hiding the local button (if the holder still shows that post),
						// the follow state is posted on EventBus and broadcast so other rows for
						// this user can update.
						if (news == clickedNews) {
							followLayout.setVisibility(View.GONE);
						}
						//设置followUser的是否点击关注 通知全局更新
						NewsState newsState = new NewsState(-1L);
						newsState.setUserid(clickedNews.getUser().getId());
						newsState.setFollowed(true);
						EventBus.getDefault().post(new NewsStateHolder(newsState));
						BroadCastUtil.refreshTopicLikeCount(context, newsState);

						// The push-tip popup appears only on the first successful follow; the
						// stored preference is then set to false.
						if (AppSettings.loadBooleanPreferenceByKey("first_show_push_by_follow", true)) {
							PopupPushTips mPopImageSourceHelper = new PopupPushTips((Activity)context);
							mPopImageSourceHelper.showPopupWindow();

							AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow",false);
						}
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					// Only the first error in the response is turned into a toast.
					UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
				}
			});

		}
	};

	/**
	 * Returns without opening anything when the post has no author; otherwise it logs a "readpost"
	 * event and opens the detail screen.
	 */
	private void openNewsDetail(){
		if (news.getUser() == null)
			return;

		MobclickAgent.onEvent(context, "readpost");
		ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
	}
}
