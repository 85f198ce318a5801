/*
 * Builds one row of a notification list by inflating a layout into this LinearLayout and filling
 * it from either an LZNotification or an LZLikeNotification. The constructor finds the child views
 * once. setNotification then resets the row and hands it to a per-type setter chosen by the type
 * string; each setter sets the avatar, the row click, the avatar click and sometimes the picture
 * and manager icon. setLikeNotification fills the same views for likes on a comment or a post. A
 * "commented" notification leaves its comment in replyComment, which the reply button passes to
 * the OnReplyListener. If inflation runs out of memory, the view fields stay null and both fill
 * methods return without changing anything.
 */
package com.melrerex.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZLikeNotification;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.NotificationDisplayData;
import com.melrerex.util.DateUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Row view whose click handlers are replaced on every fill call. Each setter sets both the row
 * listener and the avatar listener, or clears them, so a handler from an earlier notification does
 * not remain on the row.
 */
public class CiyuanNotificationItemView extends LinearLayout {
	private ImageView topicManageImageView;
	private TextView titleTextView;
	private TextView contenTextView;
	private TextView topicNameAndTimeTextView;
	private TextView replyTextView;
	private ImageView pictureImageView;
	private RoundedImageView avatarImageView;
	/**
	 * The constructor's context, kept for starting activities, analytics events and the
	 * memory-pressure broadcast.
	 */
	private Context context;
	private LinearLayout wholeLinearLayout;
	private OnReplyListener onReplyListener;
	/**
	 * Comment set only by the "commented" branch and read by replyClickListener; it is handed to
	 * OnReplyListener.onRely.
	 */
	private LZComment replyComment;
	private static final String ILLEGAL_CONTENT_BASE = "次元成员 %1$s 发布的帖子\"%2$s\"因带有违规内容，已被删除。";
	private static final String MY_ILLEGAL_CONTENT_BASE = "您的帖子\"%1$s\" 因带有违规内容，已被删除。请点击“我的”页面查看《次元社文明规范》";
	/**
	 * Positional format giving "topic | date"; with an empty topic name the text begins with " |
	 * ".
	 */
	private String topicNameAndTimeFormat = "%1$s | %2$s";
	/** 分隔线是否需要左边距*/
	private boolean needDividerMarginLeft = false;
	/** 分隔线需要左边距时的长度*/
	private int dividerMarginLef = 0;
	/** 布局中分隔线原本的左边距*/
	private int defaultDividerMarginLeft = 0;
	/** 分隔线*/
	private View divider;
	/** 头像区域*/
	private RelativeLayout avatarGroupRelativeLayout;

	/**
	 * The layout is inflated with a null parent and then added with MATCH_PARENT (-1) width and
	 * height, so it fills this row. If an OutOfMemoryError occurs, the code broadcasts the
	 * "clearFragment" action and asks for garbage collection. init() is then skipped, which leaves
	 * avatarImageView null so checkIsNotInit() blocks later fills.
	 */
	public CiyuanNotificationItemView(Context context) {
		super(context);
		this.context = context;
		try {
			View rootView = LayoutInflater.from(context).inflate(R.layout.notification_and_like_item, null);
			addView(rootView, new LinearLayout.LayoutParams(-1,-1));
			init();
		} catch (OutOfMemoryError e) {
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
			System.gc();
		}
	}

	private void init() {
		// Precomputes the 70dp inset in pixels that setNeedDividerMarginLeft(true) applies to the
		// divider.
		dividerMarginLef = UIHelper.dipToPx(70);
		initViews();
	}

	private void initViews() {
		topicManageImageView = (ImageView) this.findViewById(R.id.iv_topic_manage);
		titleTextView = (TextView) this.findViewById(R.id.tv_title);
		contenTextView = (TextView) this.findViewById(R.id.tv_content);
		topicNameAndTimeTextView = (TextView) this.findViewById(R.id.tv_topic_name_and_time);
		replyTextView = (TextView) this.findViewById(R.id.tv_reply);
		avatarImageView = (RoundedImageView) this.findViewById(R.id.riv_avatar);
		pictureImageView = (ImageView) this.findViewById(R.id.iv_notification_picture);
		wholeLinearLayout= (LinearLayout) this.findViewById(R.id.ll_whole);

		avatarGroupRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_avatar_group);
		divider = this.findViewById(R.id.divider);
		// replyClickListener is a field initializer, which Java runs before the constructor body,
		// so it is already non-null when it is attached here.
		replyTextView.setOnClickListener(replyClickListener);
	}

	/**
	 * Switches the divider's left margin between the 70dp inset and the layout's own margin.
	 * defaultDividerMarginLeft is read from the current params only while it is still zero, so a
	 * nonzero layout margin is recorded once and reused whenever false is passed. The method does
	 * nothing if the divider was never found.
	 */
	public void setNeedDividerMarginLeft(boolean needDividerMarginLeft){
		this.needDividerMarginLeft=needDividerMarginLeft;
		if(divider!=null){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
			if(defaultDividerMarginLeft == 0)
				defaultDividerMarginLeft = layoutParams.leftMargin;
			layoutParams.leftMargin = needDividerMarginLeft ? dividerMarginLef : defaultDividerMarginLeft;
			divider.setLayoutParams(layoutParams);
		}
	}

	/**
	 * avatarImageView serves as the marker for a completed initViews(); it is null when the
	 * constructor's inflation failed.
	 */
	private boolean checkIsNotInit() {
		return avatarImageView == null;
	}

	/*
	 * 隐藏管理员图标
	 */
	private void reSetTopicManagerIcon() {
		topicManageImageView.setVisibility(View.GONE);
	}

	/**
	 * The reply button, manager icon and picture are reset first, then the title and content come
	 * from displayData. Only the type-specific setter may change these views afterwards.
	 * "followed", "reposted" and "invite" show the resource-based unsupported text, and any
	 * unknown type shows an upgrade prompt. An OutOfMemoryError while filling only sends the
	 * "clearFragment" broadcast and leaves the row partly filled.
	 */
	public void setNotification(LZNotification notification) {
		try {
			if (checkIsNotInit())
				return;
			replyTextView.setVisibility(View.GONE);
			reSetTopicManagerIcon();
			long time = notification.getTime();
			String type = notification.getType();
			// Produces month and day text only; the time of day and the year are dropped.
			String dateText = DateUtil.timestampToStr(time, "MM月dd日");
			setTopicNameAndTime(notification.getTopic(), dateText);
			setPostPicture(null);
			NotificationDisplayData displayData = notification.getDisplayData();
			titleTextView.setText(displayData.getTitle());
			contenTextView.setText(displayData.getContent());

			if (type.equals("commented")) {
				setCommendTypeView(notification);
			} else if (type.equals("followed")) {
				setUnSupportMessage(getResources().getString(
						R.string.un_support_message));
			} else if (type.equals("reposted")) {
				setUnSupportMessage(getResources().getString(
						R.string.un_support_message));
			} else if (type.equals("mention")) {
				// A comment takes precedence over a post. When both are null, the displayData text
				// set above stays, with an empty avatar and no click.
				if (notification.getComment() != null)
					setMentionViewForCommend(notification);
				else if (notification.getPost() != null)
					setMentionViewForPost(notification);
				else {
					setAvatarView("", false);
					setOnClickListener(null);
					avatarImageView.setOnClickListener(null);
				}
			} else if (type.equals("invite")) {
				setUnSupportMessage(getResources().getString(
						R.string.un_support_message));
			} else if (type.equals("topic_apply")) {
				setTopicApplyView(notification);
			} else if (type.equals("topic_apply_confirm")) {
				setTopicApplyConfirmView(notification);
			} else if (type.equals("schedule_cancelled")) {
				setScheduleCancelledView(notification);
			} else if (type.equals("schedule_about_to_start")) {
				setScheduleAboutStartView(notification);
			} else if (type.equals("topic_kickout")) {
				setTopicKickoutView(notification);
			} else if (type.equals("topic_apply_reject")) {
				setTopicApplyRejectView(notification);
			} else if (type.equals("topic_announcement")) {
				setTopicAnnouncementView(notification);
			} else if (type.equals("become_core_member")) {
				setBecomeCoreMemberView(notification);
			} else if (type.equals("remove_core_member")) {
				setRemoveCoreMemberView(notification);
			} else if (type.equals("my_illegal_post_deleted")) {
				setMyIllegalPostDeletedView(notification);
			} else if (type.equals("illegal_post_deleted")) {
				setIllegalPostDeletedView(notification);
			}else {
				// 不支持当前版本，需要升级版本
				setUnSupportMessage("请升级版本查看此通知");
			}
			// 内容多于一行时头像顶部对齐，否则垂直居中
			contenTextView.post(new Runnable(){
				public void run() {
					if(ToolUtil.getTextViewLineCount(contenTextView)>1){
						LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) avatarGroupRelativeLayout.getLayoutParams();
						params.gravity = Gravity.TOP;
						avatarGroupRelativeLayout.setLayoutParams(params);
					}else{
						LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) avatarGroupRelativeLayout.getLayoutParams();
						params.gravity = Gravity.CENTER_VERTICAL;
						avatarGroupRelativeLayout.setLayoutParams(params);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
		}

	}

	/**
	 * Besides setting up the row, stores the comment for the reply button. The row click opens the
	 * post detail scrolled to this comment's id, and does nothing when the comment has no news.
	 * The manager icon shows only when the commenter's id equals the manager id of the post's
	 * topic; any missing link in that chain hides it.
	 */
	private void setCommendTypeView(LZNotification notification) {
		replyComment = notification.getComment();
		final LZComment comment = notification.getComment();
		if (comment.getNews() != null)
			setPostPicture(comment.getNews());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment.getNews() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, comment.getNews().getId(), comment.getId());
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment == null || comment.getUser() == null)
				{
					UIHelper.ToastBadMessage(R.string.toast_empty_user);
					return;
				}
				InfoCardManager.startUserInfo(context, comment.getUser().getId());
			}
		});
		setAvatarView(comment.getUser().getAvatarUrl(), comment.getUser().isCertificate());
		if(comment.getNews() != null && comment.getNews().getTopic() != null && comment.getNews().getTopic().getManager() != null && comment.getUser()!=null){
			if(comment.getNews().getTopic().getManager().getId() == comment.getUser().getId()){
				topicManageImageView.setVisibility(View.VISIBLE);
			}else{
				topicManageImageView.setVisibility(View.GONE);
			}
		}else{
			topicManageImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the same message into title, content and topic/time, shows the default avatar without
	 * certification and removes both click listeners, so the row cannot be clicked.
	 */
	private void setUnSupportMessage(String message) {
		titleTextView.setText(message);
		contenTextView.setText(message);
		topicNameAndTimeTextView.setText(message);
		setAvatarView("", false);
		setOnClickListener(null);
		avatarImageView.setOnClickListener(null);
	}

	/**
	 * 申请加入次元的通知，显示申请人头像
	 * @param lzNotification
	 */
	private void setTopicApplyView(final LZNotification lzNotification) {
		// Needs the applicant, the applicant's nickname and the topic. With all three present, the
		// row opens the application list for that topic and the avatar opens the applicant's info
		// card. Otherwise all texts are blanked and both clicks removed.
		if(lzNotification.getUser() != null && lzNotification.getUser().getNickName() != null && lzNotification.getTopic() != null){
			setAvatarView(lzNotification.getUser().getAvatarUrl(), lzNotification.getUser().isCertificate());
			setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ActivityLauncher.startToApplicationListActivity(context, lzNotification.getTopic());
				}});
			avatarImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lzNotification.getUser()!=null)
						InfoCardManager.startUserInfo(context, lzNotification.getUser().getId());
				}});
		}else
		{
			titleTextView.setText("");
			contenTextView.setText("");
			topicNameAndTimeTextView.setText("");
			setAvatarView("", false);
			setOnClickListener(null);
			avatarImageView.setOnClickListener(null);
		}
	}

	/**
	 * 申请加入次元已通过的通知，显示次元管理员头像
	 * @param lzNotification
	 */
	private void setTopicApplyConfirmView(final LZNotification lzNotification) {
		// Runs only when the topic has a title; otherwise the texts are blanked and the row click
		// removed. The manager's avatar and certification are used when an avatar URL exists, and
		// an empty avatar without certification is used in every other case.
		if(lzNotification.getTopic() !=null && lzNotification.getTopic().getTitle() != null)
		{
			String avatarUrl ="";
			if(lzNotification.getTopic() !=null && lzNotification.getTopic().getManager() !=null)
			{
				if(lzNotification.getTopic().getManager().getAvatarUrl()!= null){
					avatarUrl += lzNotification.getTopic().getManager().getAvatarUrl();
					boolean isVip = lzNotification.getTopic().getManager().isCertificate();
					setAvatarView(avatarUrl, isVip);
				}else{
					setAvatarView("", false);
				}
			}else{
				setAvatarView("", false);
			}
			setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lzNotification.getTopic() !=null && !TextUtils.isEmpty(lzNotification.getTopic().getTitle()))
					{
						// A private topic that the user does not follow opens the topic info
						// screen instead of its detail. Followed private topics and all public
						// topics open the detail screen by title.
						if(lzNotification.getTopic().isPrivate())
						{
							if(lzNotification.getTopic().isFollowed())
								ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getTitle(), true);
							else
								ActivityLauncher.startToCiyuanTopicInfoActivity(context, lzNotification.getTopic());
						}else
							ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getTitle(),true);
					}
				}});
			avatarImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lzNotification.getTopic() !=null && lzNotification.getTopic().getManager() !=null)
						InfoCardManager.startUserInfo(context, lzNotification.getTopic().getManager().getId());
				}
			});
		}else
		{
			titleTextView.setText("");
			contenTextView.setText("");
			topicNameAndTimeTextView.setText("");
			setAvatarView("", false);
			setOnClickListener(null);
		}
	}

	/**
	 * 活动取消通知，点击进入帖子
	 * @param lzNotification
	 */
	private void setScheduleCancelledView(final LZNotification lzNotification) {
		// The canceller's avatar is shown without a certification icon. The row opens the post
		// linked to the schedule, and the avatar opens the canceller. With no canceller, title and
		// content show a missing-canceller message and both clicks are removed.
		if(lzNotification.getCanceller() != null)
		{
			setAvatarView(lzNotification.getCanceller().getAvatarUrl(), false);
			setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lzNotification.getSchedule() != null)
					{
						MobclickAgent.onEvent(context,"readpost");
						ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getSchedule().getPostId(), false);
					}
				}});
			avatarImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lzNotification.getCanceller() != null)
						InfoCardManager.startUserInfo(context, lzNotification.getCanceller().getId());
				}});
		}else
		{
			titleTextView.setText("缺少取消人消息");
			contenTextView.setText("缺少取消人消息");
			topicNameAndTimeTextView.setText("");
			setAvatarView("", false);
			setOnClickListener(null);
			avatarImageView.setOnClickListener(null);
		}
	}

	/**
	 * 活动即将开始通知，点击进入帖子
	 */
	private void setScheduleAboutStartView(final LZNotification lzNotification) {
		// Falls back to an empty avatar URL when the notification has no creator; the
		// certification icon is never shown here.
		String avatarUrl = "";
		if(lzNotification.getCreator() == null)
			avatarUrl = "";
		else avatarUrl = lzNotification.getCreator().getAvatarUrl();
		setAvatarView(avatarUrl, false);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getSchedule() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getSchedule().getPostId(), false);
				}
			}});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getCreator() !=null)
					InfoCardManager.startUserInfo(context,lzNotification.getCreator().getId());
			}});
	}

	/**
	 * 被移出次元通知，点击进入次元详情
	 * @param lzNotification 
	 */
	private void setTopicKickoutView(final LZNotification lzNotification) {
		String avatarUrl = "";
		boolean isVip = false;
		// The manager avatar is used only when the manager also has a nickname; otherwise the
		// avatar stays empty and uncertified.
		if(lzNotification.getTopic()!=null && lzNotification.getTopic().getManager() != null && lzNotification.getTopic().getManager().getNickName()!= null){
				avatarUrl = lzNotification.getTopic().getManager().getAvatarUrl();
				isVip = lzNotification.getTopic().getManager().isCertificate();
		}
		setAvatarView(avatarUrl, isVip);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic() != null)
				{
					// Opens the topic by id through the privacy helper with false and an empty
					// string, instead of calling ActivityLauncher directly as the core-member
					// setters do.
					TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context,
							lzNotification.getTopic().getId(),false,"");
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic()!=null && lzNotification.getTopic().getManager() != null)
					InfoCardManager.startUserInfo(context, lzNotification.getTopic().getManager().getId());
			}});
	}

	/**
	 * 次元申请被拒绝通知，点击进入次元详情
	 * @param lzNotification 
	 */
	private void setTopicApplyRejectView(final LZNotification lzNotification) {
		String nickName = "";
		String avatarUrl = "";
		boolean isVip = false;
		// Replaces the displayData title with the manager's nickname plus a trailing space, or
		// with an empty string when there is no manager or nickname. The content always becomes
		// the fixed rejection sentence.
		if(lzNotification.getTopic() != null && lzNotification.getTopic().getManager() != null && lzNotification.getTopic().getManager().getNickName() != null){
				nickName = lzNotification.getTopic().getManager().getNickName() + " ";
				avatarUrl = lzNotification.getTopic().getManager().getAvatarUrl();
				isVip = lzNotification.getTopic().getManager().isCertificate();
		}
		String topicTitle ="";
		if(lzNotification.getTopic() != null ){
			topicTitle+=lzNotification.getTopic().getTitle();
		}
		titleTextView.setText(nickName);
		contenTextView.setText("你的申请被拒绝。");
		setAvatarView(avatarUrl, isVip);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic() != null)
				{
					TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context,
							lzNotification.getTopic().getId(),false,"");
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic()!=null && lzNotification.getTopic().getManager()!=null)
					InfoCardManager.startUserInfo(context, lzNotification.getTopic().getManager().getId());
			}});
	}

	/**
	 * 次元公告通知，点击进入帖子
	 * @param lzNotification 
	 */
	private void setTopicAnnouncementView(final LZNotification lzNotification) {
		// The post's picture is shown when the post has an image URL. The avatar is the manager's
		// only when that URL is non-empty. The row opens the post, and the avatar opens the
		// manager.
		setPostPicture(lzNotification.getPost());
		String avatarUrl = "";
		boolean isVip = false;
		if(lzNotification.getTopic() != null  && lzNotification.getTopic().getManager() != null && !TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())){
				avatarUrl += lzNotification.getTopic().getManager().getAvatarUrl();
				isVip = lzNotification.getTopic().getManager().isCertificate();
			
		}
		setAvatarView(avatarUrl, isVip);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getPost() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic() != null && lzNotification.getTopic().getManager() != null)
					InfoCardManager.startUserInfo(context, lzNotification.getTopic().getManager().getId());
			}});
	}

	/*
	 * 评论中提到我的通知，点击进入帖子
	 */
	private void setMentionViewForCommend(final LZNotification lzNotification) {
		// setNotification calls this only when getComment() is non-null. The row opens the post
		// detail positioned at the comment, and does nothing when the comment has no news.
		setPostPicture(lzNotification.getComment().getNews());
		setAvatarView(lzNotification.getComment().getUser().getAvatarUrl(), lzNotification.getComment().getUser().isCertificate());
		//管理员图片
		final LZComment comment = lzNotification.getComment();
		// Same check as in setCommendTypeView: the icon is visible only when the commenter is the
		// manager of the topic that owns the post.
		if(comment.getNews() != null && comment.getNews().getTopic() != null && comment.getNews().getTopic().getManager() != null && comment.getUser()!=null){
			if(comment.getNews().getTopic().getManager().getId() == comment.getUser().getId()){
				topicManageImageView.setVisibility(View.VISIBLE);
			}else
			{
				topicManageImageView.setVisibility(View.GONE);
			}
		}else
		{
			topicManageImageView.setVisibility(View.GONE);
		}
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getComment().getNews() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getComment().getNews().getId(), lzNotification.getComment().getId());
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getComment() !=null && lzNotification.getComment().getUser() !=null)
					InfoCardManager.startUserInfo(context, lzNotification.getComment().getUser().getId());
			}});
	}

	/*
	 * 被取消核心成员通知，点击进入次元
	 */
	private void setRemoveCoreMemberView(final LZNotification lzNotification) {
		String avatarUrl = "";
		boolean isVip = false;
		// The avatar and certification come from the topic manager only when the manager's avatar
		// URL is non-empty.
		if(lzNotification.getTopic() != null  && lzNotification.getTopic().getManager() != null &&   !TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())){
			avatarUrl += lzNotification.getTopic().getManager().getAvatarUrl();
			isVip = lzNotification.getTopic().getManager().isCertificate();
		}
		setAvatarView(avatarUrl, isVip);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic() != null)
				{
					// Opens the topic detail by id with false, bypassing the privacy helper used
					// by the kick-out and reject setters.
					ActivityLauncher.startToCiyuanTopicDetailActivity(context,lzNotification.getTopic().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic()!=null && lzNotification.getTopic().getManager()!=null)
					InfoCardManager.startUserInfo(context,lzNotification.getTopic().getManager().getId());
			}});
	}
	/**
	 * 成为核心成员通知，点击进入次元
	 * @param lzNotification
	 */
	private void setBecomeCoreMemberView(final LZNotification lzNotification) {
		String avatarUrl = "";
		boolean isVip = false;
		// Same manager-avatar rule and topic-detail click as setRemoveCoreMemberView; only the
		// notification type routed here differs.
		if(lzNotification.getTopic() != null  && lzNotification.getTopic().getManager() != null &&   !TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())){
			avatarUrl += lzNotification.getTopic().getManager().getAvatarUrl();
			isVip = lzNotification.getTopic().getManager().isCertificate();
		}
		setAvatarView(avatarUrl, isVip);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic() != null)
				{
					ActivityLauncher.startToCiyuanTopicDetailActivity(context,lzNotification.getTopic().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getTopic()!=null && lzNotification.getTopic().getManager()!=null)
					InfoCardManager.startUserInfo(context,lzNotification.getTopic().getManager().getId());
			}});
	}
	/*
	 * 帖子中提到我的通知，点击进入帖子
	 */
	private void setMentionViewForPost(final LZNotification lzNotification) {
		setPostPicture(lzNotification.getPost());
		// setNotification calls this only with a non-null post and no comment. The post author's
		// avatar and certification are used, falling back to an empty avatar without certification
		// when the post has no user.
		setAvatarView(lzNotification.getPost().getUser() == null? "":lzNotification.getPost().getUser().getAvatarUrl(), lzNotification.getPost().getUser() == null ? false : lzNotification.getPost().getUser().isCertificate());
		//管理员图片
		if(lzNotification.getPost().getTopic() != null && lzNotification.getPost().getTopic().getManager() != null && lzNotification.getPost().getUser()!=null){
			if(lzNotification.getPost().getTopic().getManager().getId() == lzNotification.getPost().getUser().getId()){
				topicManageImageView.setVisibility(View.VISIBLE);
			}else{
				topicManageImageView.setVisibility(View.GONE);
			}
		}else
		{
			topicManageImageView.setVisibility(View.GONE);
		}
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getPost() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getPost() != null && lzNotification.getPost().getUser() !=null)
					InfoCardManager.startUserInfo(context, lzNotification.getPost().getUser().getId());
			}});
	}

	/**
	 * 我的违规帖子被删除通知，显示删除人头像
	 * @param lzNotification
	 */
	private void setMyIllegalPostDeletedView(final LZNotification lzNotification) {
		// The deleter's avatar, without certification, is shown for the user's own deleted post.
		// The row still opens the post by id.
		String avatarUrl = getDeleterAvatarUrl(lzNotification);
		setAvatarView(avatarUrl,false);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getPost() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getDeleter() != null){
					InfoCardManager.startUserInfo(context, lzNotification.getDeleter().getId());
				}
			}
		});
	}

	/**
	 * 违规帖子被删除通知，显示删除人头像
	 * @param lzNotification
	 */
	private void setIllegalPostDeletedView(final LZNotification lzNotification) {

		// Same display and clicks as setMyIllegalPostDeletedView; the two types differ only in
		// which server type string routes here.
		String avatarUrl = getDeleterAvatarUrl(lzNotification);
		setAvatarView(avatarUrl,false);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getPost() != null)
				{
					MobclickAgent.onEvent(context,"readpost");
					ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
				}
			}
		});
		avatarImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(lzNotification.getDeleter() != null){
					InfoCardManager.startUserInfo(context, lzNotification.getDeleter().getId());
				}
			}
		});
	}

	/**
	 * Returns an empty string when there is no deleter or the deleter's nickname is empty.
	 */
	private String getDeleterNickName(LZNotification lzNotification) {
		String nickName = "";
		if(lzNotification.getDeleter()!=null && !TextUtils.isEmpty(lzNotification.getDeleter().getNickName()) ){
			nickName = lzNotification.getDeleter().getNickName();
		}
		return nickName;
	}

	/**
	 * Returns an empty string when there is no deleter or the deleter's avatar URL is empty, so
	 * setAvatarView never receives null from here.
	 */
	private String getDeleterAvatarUrl(LZNotification lzNotification) {
		String avatarUrl = "";
		if(lzNotification.getDeleter()!=null && !TextUtils.isEmpty(lzNotification.getDeleter().getAvatarUrl()) ){
			avatarUrl = lzNotification.getDeleter().getAvatarUrl();
		}

		return avatarUrl;
	}

	/**
	 * A like on a comment takes precedence over a like on a post, and a like with neither falls
	 * back to the upgrade prompt. The title is the liker's nickname plus a space, followed by a
	 * subtitle that starts with its own space. For example, the nickname "A" becomes "A", then two
	 * spaces, then the subtitle.
	 */
	public void setLikeNotification(final LZLikeNotification lzLikeNotification) {
		if (checkIsNotInit())
			return;
		final int TYPE_LIKE_COMMENT = 3;
		final int TYPE_LIKE_POST = 4;
		int type = -1;
		String dateText = DateUtil.timestampToStr(lzLikeNotification.getTime(),
				"MM月dd日");
		if (lzLikeNotification.getComment() != null)
			type = TYPE_LIKE_COMMENT;
		else if (lzLikeNotification.getPost() != null)
			type = TYPE_LIKE_POST;
		setPostPicture(null);
		// The liker is read for every type, including the fallback, so the liker must be present.
		String title = lzLikeNotification.getLiker().getNickName() + " ";
		switch (type) {
			case TYPE_LIKE_COMMENT:
				String subTitle = " 赞了你";
				String contentTitle = title+subTitle;
				titleTextView.setText(contentTitle);
				String commentContent = lzLikeNotification.getComment().getContent();
				contenTextView.setText(commentContent);

				setPostPicture(lzLikeNotification.getComment().getNews());
				// to detail
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A comment without news makes the row tap do nothing.
						if (lzLikeNotification.getComment().getNews() == null)
							return;
						MobclickAgent.onEvent(context,"readpost");
						ActivityLauncher.startToNewsDetailActivity(context, lzLikeNotification.getComment().getNews().getId(), false);
					}
				});
				//管理员图片
				if(lzLikeNotification.getComment() != null && lzLikeNotification.getComment().getNews() != null && lzLikeNotification.getComment().getNews().getTopic() != null && lzLikeNotification.getComment().getNews().getTopic().getManager() != null){
					// For likes, the manager icon compares the liker's id, not the comment
					// author's, with the manager of the post's topic.
					if(lzLikeNotification.getComment().getNews().getTopic().getManager().getId() == lzLikeNotification.getLiker().getId()){
						topicManageImageView.setVisibility(View.VISIBLE);
					}else{
						topicManageImageView.setVisibility(View.GONE);
					}
				}else{
					topicManageImageView.setVisibility(View.GONE);
				}

				// set topic, date
				setTopicNameAndTime(lzLikeNotification.getComment().getTopicName(), dateText);
				break;

			case TYPE_LIKE_POST:
				subTitle = " 赞了你的帖子";
				contentTitle = title+subTitle;
				titleTextView.setText(contentTitle);
				String postContent = lzLikeNotification.getPost().getContent();
				contenTextView.setText(postContent);

				// A throwaway LZNews used only to pass the post's image URL into setPostPicture,
				// which takes an LZNews.
				LZNews news = new LZNews();
				news.setImageUrl(lzLikeNotification.getPost().getImgeUrl());
				setPostPicture(news);
				// to detail
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						MobclickAgent.onEvent(context,"readpost");
						// The post id arrives as a string. It is trimmed and parsed to a long at
						// click time, so it must hold a decimal number or parseLong throws.
						ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(lzLikeNotification.getPost().getId().trim()), false);
					}
				});
				//管理员图片
				if(lzLikeNotification.getPost() != null && lzLikeNotification.getPost().getTopic() != null && lzLikeNotification.getPost().getTopic().getManager() != null){
					if(lzLikeNotification.getPost().getTopic().getManager().getId() == lzLikeNotification.getLiker().getId()){
						topicManageImageView.setVisibility(View.VISIBLE);
					}else{
						topicManageImageView.setVisibility(View.GONE);
					}
				}else
				{
					topicManageImageView.setVisibility(View.GONE);
				}
				// set topic, date
				setTopicNameAndTime(lzLikeNotification.getPost().getTopic(), dateText);
				break;

			default:
				// Hides the manager icon that an earlier like might have left visible, then clears
				// texts, avatar and clicks.
				reSetTopicManagerIcon();
				setUnSupportMessage("请升级版本查看此通知");
				break;
		}

		// set avatar
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context,"readuser");
				InfoCardManager.startUserInfo(context, lzLikeNotification.getLiker().getId());
			}
		});
		ImageCacheManager.getInstance().displayImage(lzLikeNotification.getLiker().getAvatarUrl(),
				avatarImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
				R.drawable.default_146px_dark);
		avatarImageView.setShowCertificationIcon(lzLikeNotification.getLiker().isCertificate(),
				15);
	}

	/**
	 * A null topic or title gives an empty topic name, so the row shows " | " followed by the
	 * date.
	 */
	private void setTopicNameAndTime(LZTopic topic, String dateText) {

		String topicName = "";
		if(topic != null && topic.getTitle() != null){
			topicName += topic.getTitle();
		}
		topicNameAndTimeTextView.setText(String.format(
				topicNameAndTimeFormat, topicName, dateText));
	}

	private void setTopicNameAndTime(String topicName, String dateText) {

		topicNameAndTimeTextView.setText(String.format(
				topicNameAndTimeFormat, topicName, dateText));
	}

	/**
	 * A non-empty image URL shows a 50dp by 50dp thumbnail. Otherwise the image view is cleared
	 * through showImage(null) and hidden, so a picture from an earlier fill is not left behind.
	 */
	private void setPostPicture(LZNews data) {
		if (data != null && !TextUtils.isEmpty(data.getImageUrl())) {
			pictureImageView.setVisibility(View.VISIBLE);
			ImageCacheManager.getInstance().displaySizedImage(
					data.getImageUrl(), UIHelper.dipToPx(50),
					UIHelper.dipToPx(50), pictureImageView,
					R.drawable.hui, R.drawable.hui, R.drawable.hui);
		} else {
			ImageCacheManager.getInstance().showImage(null, pictureImageView);
			pictureImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置头像和认证图标
	 */
	private void setAvatarView(String avatar, boolean showCertification) {
		// All three drawable arguments are the same light default; the certification icon is drawn
		// at size 15 when showCertification is true.
		ImageCacheManager.getInstance().displayImage(avatar, avatarImageView,R.drawable.default_146px_light,
				R.drawable.default_146px_light, R.drawable.default_146px_light);
		avatarImageView.setShowCertificationIcon(showCertification,15);
	}

	/**
	 * Forwards the stored comment only when both replyComment and a listener are set; otherwise a
	 * tap on the reply button does nothing.
	 */
	private OnClickListener replyClickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (null != replyComment && onReplyListener!=null) {
				onReplyListener.onRely(replyComment);
			}
		}
	};
	public OnReplyListener getOnReplyListener() {
		return onReplyListener;
	}
	public void setOnReplyListener(OnReplyListener onReplyListener) {
		this.onReplyListener = onReplyListener;
	}

	/**
	 * 评论回复状态改变监控
	 */
	public interface  OnReplyListener {
		/**
		 * 通知隐藏评论框
		 */
		public void onHideCommentBoxView();
		/**
		 * 回复
		 * @param comment
		 * */
		public void onRely(LZComment comment);
	}
}
