/*
 * Renders one row of a notification list by inflating a shared item layout and filling its title,
 * content, topic-and-date line, avatar, optional post thumbnail and click targets. Callers bind
 * data through setNotification for general notifications or setLikeNotification for likes.
 * setNotification picks a per-type helper from the notification's type string, and
 * setLikeNotification picks a branch by whether the like carries a comment or a post. Every bind
 * first resets the reply button, the manager badge and the thumbnail, then lets the chosen branch
 * set avatar, badge and listeners. Replies to a comment go out through an OnReplyListener, which
 * reads the comment stored by the last "commented" bind.
 */
package com.melrerex.base.notification;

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
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZLikeNotification;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZNotification;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.NotificationDisplayData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A LinearLayout that wraps the inflated item layout, so one instance can be bound to different
 * notifications one after another.
 */
public class CiyuanNotificationItemView extends LinearLayout {

    private static final String ILLEGAL_CONTENT_BASE = "次元成员 %1$s 发布的帖子\"%2$s\"因带有违规内容，已被删除。";
    private static final String MY_ILLEGAL_CONTENT_BASE = "您的帖子\"%1$s\" 因带有违规内容，已被删除。请点击“我的”页面查看《次元社文明规范》";


    /**
     * 点赞评论
     */
    private static final int TYPE_LIKE_COMMENT = 3;

    /**
     * 点赞帖子
     */
    private static final int TYPE_LIKE_POST = 4;
    /**
     * Kept for launching activities, sending broadcasts and logging analytics events from click
     * handlers and from the out-of-memory path.
     */
    private Context context;
    private ImageView topicManageImageView;
    private TextView titleTextView;
    private TextView contenTextView;
    private TextView topicNameAndTimeTextView, replyTextView;
    private RoundedImageView avatarImageView;
    private ImageView pictureImageView;
    /**
     * Positional format for the topic-and-date line: argument 1 is the topic title and argument 2
     * the date text, so "Art" and "03月15日" give "Art | 03月15日".
     */
    private String topicNameAndTimeFormat = "%1$s | %2$s";
    private RelativeLayout avatarGroupRelativeLayout;
    private LinearLayout wholeLinearLayout;
    private View divider;
    /**
     * Stored by setNeedDividerMarginLeft. Only the margin that setter applies affects layout.
     */
    private boolean needDividerMarginLeft = false;
    /**
     * Indented left margin for the divider, in pixels, filled in init from 70dp.
     */
    private int dividerMarginLef = 0;
    /**
     * The divider's own left margin from the layout, captured on the first call to
     * setNeedDividerMarginLeft while this field is still 0, so the indent can be undone later.
     */
    private int defaultDividerMarginLeft = 0;

    /**
     * The item layout is inflated into a match-parent child and the views are looked up. If
     * inflation runs out of memory, init never runs, so every view field stays null and
     * checkIsNotInit makes later binds do nothing.
     */
    public CiyuanNotificationItemView(Context context) {
        super(context);
        this.context = context;
        try {

            // Inflated with a null parent and then attached with explicit match-parent params, so
            // the root's size comes from the params built below.
            View view = LayoutInflater.from(context).inflate(R.layout.notification_and_like_item, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(view, layoutParams);
            init();
        } catch (OutOfMemoryError e) {
            // On out-of-memory a "clearFragment" broadcast is sent before asking the VM to collect
            // garbage. The receiver of that action is outside this class.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);


            System.gc();
        }
    }

    /**
     * The divider indent has to be converted to pixels before any call to setNeedDividerMarginLeft
     * reads it.
     */
    private void init() {
        dividerMarginLef = UIHelper.dipToPx(70);
        initViews();
    }

    /**
     * Binds every view field by id from the inflated layout. The reply button gets its one
     * listener here. That listener reads replyComment and onReplyListener at click time, so those
     * can change after init.
     */
    private void initViews() {
        topicManageImageView = (ImageView) findViewById(R.id.iv_topic_manage);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contenTextView = (TextView) findViewById(R.id.tv_content);
        topicNameAndTimeTextView = (TextView) findViewById(R.id.tv_topic_name_and_time);
        replyTextView = (TextView) findViewById(R.id.tv_reply);
        avatarImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        pictureImageView = (ImageView) findViewById(R.id.iv_notification_picture);
        wholeLinearLayout = (LinearLayout) findViewById(R.id.ll_whole);
        avatarGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_avatar_group);
        divider = findViewById(R.id.divider);
        // Registered once. The target comment comes from replyComment, which each bind may update.
        replyTextView.setOnClickListener(replyClickListener);
    }

    /**
     * Switches the divider between the 70dp indent and the layout's default margin. It changes
     * nothing if the layout was never inflated.
     */
    public void setNeedDividerMarginLeft(boolean needDividerMarginLeft) {
        this.needDividerMarginLeft = needDividerMarginLeft;
        if (null != divider) {
            LinearLayout.LayoutParams linearLayoutParams;
            linearLayoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
            // A stored value of 0 means the default has not been captured yet. It is read from the
            // live params before they are overwritten below.
            if (defaultDividerMarginLeft == 0) {
                defaultDividerMarginLeft = linearLayoutParams.leftMargin;
            }
            // For example, with 70dp at density 2.0 the indent is 140px when true, and otherwise
            // the captured default is restored.
            linearLayoutParams.leftMargin = needDividerMarginLeft ? dividerMarginLef : defaultDividerMarginLeft;
            divider.setLayoutParams(linearLayoutParams);

        }
    }

    /**
     * True when the constructor's inflation failed. avatarImageView is used as the marker because
     * every view field is assigned together in initViews.
     */
    private boolean checkIsNotInit() {
        return avatarImageView == null;
    }

    /**
     * Hides the topic-manager badge. Branches that compare the author with the topic manager turn
     * it back on.
     */
    private void reSetTopicManagerIcon() {
        topicManageImageView.setVisibility(GONE);
    }

    /**
     * Resets shared widgets, writes the date, topic and server-supplied title and content, then
     * dispatches on the type string to a helper that sets avatar, listeners and sometimes
     * overrides the text. Only OutOfMemoryError is caught here.
     */
    public void setNotification(LZNotification notification) {
        try {
            if (checkIsNotInit()) return;
            // The reply button starts hidden on every bind, and no branch below makes it visible
            // again.
            replyTextView.setVisibility(GONE);
            reSetTopicManagerIcon();
            long time = notification.getTime();
            String type = notification.getType();
            // The date shows month and day only. The timestamp is passed to DateUtil as is.
            String timeText = DateUtil.timestampToStr(time, "MM月dd日");
            setTopicNameAndTime(notification.getTopic(), timeText);
            // Clears any thumbnail left from an earlier bind. Branches about a post set their own
            // picture afterwards.
            setPostPicture(null);
            NotificationDisplayData displayData = notification.getDisplayData();
            // The display data's title and content are the default text. Several branches below
            // overwrite one or both.
            titleTextView.setText(displayData.getTitle());
            contenTextView.setText(displayData.getContent());
            // Types "followed", "reposted" and "invite" all fall into the unsupported-message
            // path. Any type not listed gets the upgrade-prompt text instead.
            if (type.equals("commented")) {
                setCommendTypeView(notification);
            } else if (type.equals("followed")) {
                setUnSupportMessage(getResources().getString(R.string.un_support_message));
            } else if (type.equals("reposted")) {
                setUnSupportMessage(getResources().getString(R.string.un_support_message));
            } else if (type.equals("mention")) {
                // A mention about a comment takes precedence over one about a post. With neither,
                // the avatar is blanked and both click targets are turned off.
                if (notification.getComment() != null) {
                    setMentionViewForCommend(notification);
                } else if (notification.getPost() != null) {
                    setMentionViewForPost(notification);
                } else {
                    setAvatarView("", false);
                    setOnClickListener(null);
                    avatarImageView.setOnClickListener(null);
                }
            } else if (type.equals("invite")) {
                setUnSupportMessage(getResources().getString(R.string.un_support_message));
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
            } else {
                setUnSupportMessage("请升级版本查看此通知");
            }
            // Posted so it runs after the new text has been laid out and its line count is known.
            // Content wrapping onto two or more lines pins the avatar group to the top, and one
            // line centers it vertically.
            contenTextView.post(new Runnable() {

                @Override
                public void run() {
                    if (ToolUtil.getTextViewLineCount(contenTextView) > 1) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) avatarGroupRelativeLayout
                                .getLayoutParams();
                        linearLayoutParams.gravity = Gravity.TOP;
                        avatarGroupRelativeLayout.setLayoutParams(linearLayoutParams);
                    } else {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) avatarGroupRelativeLayout
                                .getLayoutParams();
                        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        avatarGroupRelativeLayout.setLayoutParams(linearLayoutParams);
                    }
                }
            });
        } catch (OutOfMemoryError e) {

            // The same memory-pressure broadcast as in the constructor, but without the explicit
            // collection request.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);

        }
    }

    /**
     * Handles a comment on the user's post. The helper assumes getComment() is non-null. The
     * comment is also stored as replyComment so the reply button can answer it.
     */
    private void setCommendTypeView(LZNotification notification) {
        // replyComment is only set here, so it keeps this comment through later binds of other
        // types until another "commented" notification replaces it.
        this.replyComment = notification.getComment();
        final LZComment comment = notification.getComment();
        if (comment.getNews() != null) {
            setPostPicture(comment.getNews());
        }

        // Tapping the row opens the post at this comment, with the comment id and the "isNews" tag
        // passed to the launcher. Without a post attached the tap does nothing.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (comment.getNews() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, comment.getNews().getId(), comment.getId(), "isNews");
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (comment != null && comment.getUser() != null) {
                    InfoCardManager.openUserCard(context, comment.getUser().getId());
                } else {
                    UIHelper.ToastBadMessage(R.string.toast_empty_user);
                }
            }
        });
        // A missing commenter gives an empty avatar URL and no certification mark.
        setAvatarView(comment.getUser() == null ? "" : comment.getUser().getAvatarUrl(),
                comment.getUser() != null && comment.getUser().isCertificate());
        // The badge stays hidden unless the post, its topic, the topic manager and the commenter
        // are all present.
        if (comment.getNews() == null || comment.getNews().getTopic() == null || comment.getNews().getTopic().getManager() == null
                || comment.getUser() == null) {
            topicManageImageView.setVisibility(GONE);
            return;

        }
        // The badge marks comments written by the topic's own manager, matched by id.
        if (comment.getNews().getTopic().getManager().getId() == comment.getUser().getId()) {
            topicManageImageView.setVisibility(VISIBLE);
        } else {
            topicManageImageView.setVisibility(GONE);
        }
    }

    /**
     * One message fills title, content and the topic-and-date line, the avatar gets an empty URL,
     * and both click targets are cleared so a tap does nothing.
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
     * Handles a join request for a topic. With no applicant, no applicant nickname or no topic,
     * all text is blanked and the row becomes inert.
     */
    private void setTopicApplyView(final LZNotification lzNotification) {
        if (lzNotification.getUser() == null || lzNotification.getUser().getNickName() == null || lzNotification.getTopic() == null) {
            titleTextView.setText("");
            contenTextView.setText("");
            topicNameAndTimeTextView.setText("");
            setAvatarView("", false);
            setOnClickListener(null);
            avatarImageView.setOnClickListener(null);
            return;
        }
        setAvatarView(lzNotification.getUser().getAvatarUrl(), lzNotification.getUser().isCertificate());
        // The row opens the pending-applications list for the topic. The avatar opens the
        // applicant's user card.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startToApplicationListActivity(context, lzNotification.getTopic());
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getUser() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getUser().getId());
            }
        });
    }

    /**
     * Handles a join request that was accepted. It needs a topic with a title, otherwise the text
     * is blanked and the row click is cleared. The avatar shows the topic manager when a manager
     * avatar URL is present.
     */
    private void setTopicApplyConfirmView(final LZNotification lzNotification) {
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getTitle() == null) {
            titleTextView.setText("");
            contenTextView.setText("");
            topicNameAndTimeTextView.setText("");
            setAvatarView("", false);
            setOnClickListener(null);
            return;
        }
        if (lzNotification.getTopic().getManager() == null || lzNotification.getTopic().getManager().getAvatarUrl() == null) {
            setAvatarView("", false);
        } else {
            boolean certificate = lzNotification.getTopic().getManager().isCertificate();
            setAvatarView(lzNotification.getTopic().getManager().getAvatarUrl(), certificate);
        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The topic title is checked again at tap time because the detail screen below is
                // opened by title, not by id.
                if (lzNotification.getTopic() == null || TextUtils.isEmpty(lzNotification.getTopic().getTitle())) {
                    return;
                }
                // A private topic the user does not follow opens the topic info screen. Any
                // followed or public topic opens the detail screen by title.
                if (lzNotification.getTopic().isPrivate()) {
                    if (lzNotification.getTopic().isFollowed()) {
                        ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getTitle(), true);
                    } else {
                        ActivityLauncher.startToCiyuanTopicInfoActivity(context, lzNotification.getTopic());
                    }
                } else {
                    ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getTitle(), true);
                }
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * Handles a cancelled schedule. The canceller is required: without one, the title and content
     * show a missing-canceller message and both click targets are cleared.
     */
    private void setScheduleCancelledView(final LZNotification lzNotification) {
        if (lzNotification.getCanceller() != null) {
            // The certification mark is always off for the canceller, whatever the user data
            // holds.
            setAvatarView(lzNotification.getCanceller().getAvatarUrl(), false);
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lzNotification.getSchedule() == null) {
                        return;
                    }
                    MobclickAgent.onEvent(context, "readpost");
                    // The tap target is the post tied to the schedule, found through its post id.
                    ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getSchedule().getPostId(), false);
                }
            });
            avatarImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lzNotification.getCanceller() == null) {
                        return;
                    }
                    InfoCardManager.openUserCard(context, lzNotification.getCanceller().getId());
                }
            });
        } else {
            titleTextView.setText("缺少取消人消息");
            contenTextView.setText("缺少取消人消息");
            topicNameAndTimeTextView.setText("");
            setAvatarView("", false);
            setOnClickListener(null);
            avatarImageView.setOnClickListener(null);
        }
    }

    /**
     * Handles a schedule that is about to start. The avatar is the creator's, empty when there is
     * no creator, with no certification mark. The row opens the schedule's post like the cancelled
     * case.
     */
    private void setScheduleAboutStartView(final LZNotification lzNotification) {
        setAvatarView(lzNotification.getCreator() == null ? "" : lzNotification.getCreator().getAvatarUrl(), false);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getSchedule() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getSchedule().getPostId(), false);
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getCreator() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getCreator().getId());
            }
        });
    }

    /**
     * Handles removal from a topic. The manager's avatar is used only when the manager has a
     * nickname. The row opens the topic through the privacy helper by topic id.
     */
    private void setTopicKickoutView(final LZNotification lzNotification) {
        String avatarPath = "";
        boolean certificate = false;
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null || lzNotification.getTopic().getManager().getNickName() == null) {
            avatarPath = "";
            certificate = false;
        } else {
            avatarPath = lzNotification.getTopic().getManager().getAvatarUrl();
            certificate = lzNotification.getTopic().getManager().isCertificate();
        }
        setAvatarView(avatarPath, certificate);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null) {
                    return;
                }
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, lzNotification.getTopic().getId(), false, "");
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    // 管理员拒绝申请者的申请
    private void setTopicApplyRejectView(final LZNotification lzNotification) {
        // Unlike most branches, this one overwrites the server title with the manager's nickname
        // plus a space, or an empty title, and puts a fixed rejection sentence in the content.
        String titleText = "";
        String avatarPath = "";
        boolean certificate = false;
        // The same nickname check as the kick-out case decides both the title and the avatar.
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null || lzNotification.getTopic().getManager().getNickName() == null) {
            titleText = "";
            avatarPath = "";
            certificate = false;

        } else {
            titleText = lzNotification.getTopic().getManager().getNickName() + " ";
            avatarPath = lzNotification.getTopic().getManager().getAvatarUrl();
            certificate = lzNotification.getTopic().getManager().isCertificate();
        }
        String topicName = lzNotification.getTopic() == null ? "" : lzNotification.getTopic().getTitle();
        titleTextView.setText(titleText);
        String contentString = "你的申请被拒绝。";
        contenTextView.setText(contentString);
        setAvatarView(avatarPath, certificate);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null) {
                    return;
                }
                TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, lzNotification.getTopic().getId(), false, "");
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * Handles a topic announcement. The picture comes from the announcement post. The avatar is
     * the topic manager's only when that avatar URL is non-empty. The row opens the post by id.
     */
    private void setTopicAnnouncementView(final LZNotification lzNotification) {
        setPostPicture(lzNotification.getPost());
        String avatarPath = "";
        boolean certificate = false;
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null
                || TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())) {
            avatarPath = "";
            certificate = false;
        } else {
            avatarPath = lzNotification.getTopic().getManager().getAvatarUrl();
            certificate = lzNotification.getTopic().getManager().isCertificate();
        }
        setAvatarView(avatarPath, certificate);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getPost() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * set mention view for commend
     *
     * @param lzNotification
     */
    private void setMentionViewForCommend(final LZNotification lzNotification) {
        // Only reached when getComment() is non-null, so comment fields are read directly. The
        // post picture is taken from the comment's post.
        setPostPicture(lzNotification.getComment().getNews());
        setAvatarView(lzNotification.getComment().getUser() == null ? "" : lzNotification.getComment().getUser().getAvatarUrl(),
                lzNotification.getComment().getUser() != null && lzNotification.getComment().getUser().isCertificate());
        LZComment mLZComment = lzNotification.getComment();
        // The same manager-badge rule as for comments: it is shown only when the mentioning
        // commenter is the topic manager.
        if (mLZComment.getNews() == null || mLZComment.getNews().getTopic() == null || mLZComment.getNews().getTopic().getManager() == null
                || mLZComment.getUser() == null) {
            topicManageImageView.setVisibility(GONE);
        } else if (mLZComment.getNews().getTopic().getManager().getId() == mLZComment.getUser().getId()) {
            topicManageImageView.setVisibility(VISIBLE);
        } else {
            topicManageImageView.setVisibility(GONE);

        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the post at the mentioning comment. Without a post attached the tap does
                // nothing.
                if (lzNotification.getComment().getNews() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getComment().getNews().getId(), lzNotification.getComment().getId());
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getComment() == null || lzNotification.getComment().getUser() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getComment().getUser().getId());
            }
        });
    }

    /**
     * Handles removal from core membership. It shows the same avatar as the announcement case and
     * opens the topic detail by id when the row is tapped.
     */
    private void setRemoveCoreMemberView(final LZNotification lzNotification) {
        String avatarPath = "";
        boolean certificate = false;
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null || TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())) {
            avatarPath = "";
            certificate = false;
        } else {
            avatarPath = lzNotification.getTopic().getManager().getAvatarUrl();
            certificate = lzNotification.getTopic().getManager().isCertificate();
        }
        setAvatarView(avatarPath, certificate);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null) {
                    return;
                }

                ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getId(), false);
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * Handles promotion to core member. Avatar and click behavior match setRemoveCoreMemberView
     * exactly.
     */
    private void setBecomeCoreMemberView(final LZNotification lzNotification) {
        String avatarPath = "";
        boolean certificate = false;
        if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null || TextUtils.isEmpty(lzNotification.getTopic().getManager().getAvatarUrl())) {
            avatarPath = "";
            certificate = false;
        } else {
            avatarPath = lzNotification.getTopic().getManager().getAvatarUrl();
            certificate = lzNotification.getTopic().getManager().isCertificate();
        }
        setAvatarView(avatarPath, certificate);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null) {
                    return;
                }

                ActivityLauncher.startToCiyuanTopicDetailActivity(context, lzNotification.getTopic().getId(), false);
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getTopic() == null || lzNotification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * Only reached when getPost() is non-null. Picture, avatar and badge all come from the
     * mentioning post and its author.
     */
    private void setMentionViewForPost(final LZNotification lzNotification) {
        setPostPicture(lzNotification.getPost());
        setAvatarView(lzNotification.getPost().getUser() == null ? "" : lzNotification.getPost().getUser().getAvatarUrl(), lzNotification.getPost()
                .getUser() != null && lzNotification.getPost().getUser().isCertificate());
        // The badge is shown when the post's author id matches the id of the post topic's manager.
        if (lzNotification.getPost().getTopic() == null || lzNotification.getPost().getTopic().getManager() == null || lzNotification.getPost().getUser() == null) {
            topicManageImageView.setVisibility(GONE);
        } else if (lzNotification.getPost().getTopic().getManager().getId() == lzNotification.getPost().getUser().getId()) {
            topicManageImageView.setVisibility(VISIBLE);
        } else {
            topicManageImageView.setVisibility(GONE);

        }
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getPost() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getPost() == null || lzNotification.getPost().getUser() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getPost().getUser().getId());
            }
        });
    }

    /**
     * Handles the user's own post being removed. The deleter's avatar is shown without a
     * certification mark. The row still opens the post by id, and the avatar opens the deleter's
     * card.
     */
    private void setMyIllegalPostDeletedView(final LZNotification lzNotification) {
        setAvatarView(getDeleterAvatarUrl(lzNotification), false);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getPost() == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);

            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getDeleter() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getDeleter().getId());
            }
        });
    }

    /**
     * Handles another member's post being removed. The bindings are identical to the own-post
     * case. The two differ only in the server-supplied text set earlier.
     */
    private void setIllegalPostDeletedView(final LZNotification lzNotification) {
        setAvatarView(getDeleterAvatarUrl(lzNotification), false);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getPost() == null) {
                    return;
                }

                MobclickAgent.onEvent(context, "readpost");
                ActivityLauncher.startToNewsDetailActivity(context, lzNotification.getPost().getId(), false);

            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lzNotification.getDeleter() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, lzNotification.getDeleter().getId());
            }
        });
    }

    /**
     * Falls back to an empty string when there is no deleter or the nickname is null or empty.
     */
    private String getDeleterNickName(LZNotification notification) {
        if (notification.getDeleter() == null || TextUtils.isEmpty(notification.getDeleter().getNickName())) {
            return "";
        }
        return notification.getDeleter().getNickName();
    }

    /**
     * Same fallback as the nickname lookup. An empty result makes setAvatarView load an empty URL.
     */
    private String getDeleterAvatarUrl(LZNotification notification) {
        if (notification.getDeleter() == null || TextUtils.isEmpty(notification.getDeleter().getAvatarUrl())) {
            return "";
        }
        return notification.getDeleter().getAvatarUrl();
    }

    /**
     * Binds a like. A liked comment wins over a liked post, and with neither the row shows the
     * upgrade prompt. The code after the switch always points the avatar at the liker, so
     * getLiker() must be non-null for every like.
     */
    public void setLikeNotification(final LZLikeNotification lzLikeNotification) {
        if (checkIsNotInit()) return;
        String titleString = "";
        String contentString = "";
        // The same month-and-day format as setNotification uses.
        String timeText = DateUtil.timestampToStr(lzLikeNotification.getTime(), "MM月dd日");
        // -1 matches neither case label, so a like with no comment and no post falls to the
        // default branch.
        int notificationType = -1;
        if (lzLikeNotification.getComment() != null) {
            notificationType = TYPE_LIKE_COMMENT;
        } else if (lzLikeNotification.getPost() != null) {
            notificationType = TYPE_LIKE_POST;
        }
        setPostPicture(null);
        // The title starts with the liker's nickname. Each case then appends its own phrase after
        // the trailing space.
        titleString = lzLikeNotification.getLiker().getNickName() + " ";
        switch (notificationType) {
            case TYPE_LIKE_COMMENT:
                titleString += " 赞了你";
                titleTextView.setText(titleString);
                contentString = lzLikeNotification.getComment().getContent();
                contenTextView.setText(contentString);
                // This overrides the null picture set just above when the comment's post has an
                // image URL.
                setPostPicture(lzLikeNotification.getComment().getNews());
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (lzLikeNotification.getComment().getNews() == null) {
                            return;
                        }
                        MobclickAgent.onEvent(context, "readpost");
                        // Opens the post without jumping to the comment, unlike the
                        // commented-notification path.
                        ActivityLauncher.startToNewsDetailActivity(context, lzLikeNotification.getComment().getNews().getId(), false);
                    }
                });
                if (lzLikeNotification.getComment() == null || lzLikeNotification.getComment().getNews() == null || lzLikeNotification.getComment().getNews().getTopic() == null
                        || lzLikeNotification.getComment().getNews().getTopic().getManager() == null) {
                    topicManageImageView.setVisibility(GONE);
                } else if (lzLikeNotification.getComment().getNews().getTopic().getManager().getId() == lzLikeNotification.getLiker().getId()) {
                    topicManageImageView.setVisibility(VISIBLE);
                } else {
                    topicManageImageView.setVisibility(GONE);

                }
                // The String overload is used because a comment exposes only its topic name.
                setTopicNameAndTime(lzLikeNotification.getComment().getTopicName(), timeText);
                break;
            case TYPE_LIKE_POST:
                titleString += " 赞了你的帖子";
                titleTextView.setText(titleString);
                contentString = lzLikeNotification.getPost().getContent();
                contenTextView.setText(contentString);
                // A throwaway LZNews exists only to carry the post's image URL into
                // setPostPicture, which takes a news object.
                LZNews news = new LZNews();
                news.setImageUrl(lzLikeNotification.getPost().getImgeUrl());
                setPostPicture(news);
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "readpost");
                        // The post id is a string. It is trimmed and parsed to a long before
                        // launching, so " 123 " opens post 123.
                        ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(lzLikeNotification.getPost().getId().trim()), false);
                    }
                });
                if (lzLikeNotification.getPost() == null || lzLikeNotification.getPost().getTopic() == null || lzLikeNotification.getPost().getTopic().getManager() == null) {
                    topicManageImageView.setVisibility(GONE);
                } else if (lzLikeNotification.getPost().getTopic().getManager().getId() == lzLikeNotification.getLiker().getId()) {
                    topicManageImageView.setVisibility(VISIBLE);
                } else {
                    topicManageImageView.setVisibility(GONE);

                }
                setTopicNameAndTime(lzLikeNotification.getPost().getTopic(), timeText);
                break;
            default:
                // The badge is hidden explicitly because this bind never called
                // reSetTopicManagerIcon before the switch.
                reSetTopicManagerIcon();
                setUnSupportMessage("请升级版本查看此通知");
                break;
        }

        // Runs for every like, including the unsupported default, so the blank avatar and cleared
        // listener from setUnSupportMessage are replaced by the liker's. This handler logs
        // "readuser" rather than "readpost".
        avatarImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                InfoCardManager.openUserCard(context, lzLikeNotification.getLiker().getId());
            }
        });
        // Likes use the dark placeholder drawable, while setAvatarView uses the light one for
        // every other avatar.
        ImageCacheManager.getInstance().getImage(lzLikeNotification.getLiker().getAvatarUrl(), avatarImageView, R.drawable.default_146px_dark,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        avatarImageView.setShowCertificationIcon(lzLikeNotification.getLiker().isCertificate(), 15);
    }

    /**
     * A null topic or null title becomes an empty name, giving for example " | 03月15日".
     */
    private void setTopicNameAndTime(LZTopic topic, String timeText) {
        String topicNameString = "";
        if (topic != null && topic.getTitle() != null) {
            topicNameString = topic.getTitle();
        }

        topicNameAndTimeTextView.setText(String.format(topicNameAndTimeFormat, topicNameString, timeText));
    }

    /**
     * The name is formatted as given. String.format renders a null name as the text "null".
     */
    private void setTopicNameAndTime(String topicName, String timeText) {
        topicNameAndTimeTextView.setText(String.format(topicNameAndTimeFormat, topicName, timeText));
    }

    /**
     * Shows a 50dp-by-50dp thumbnail when the news has a non-empty image URL. Otherwise it
     * requests a null image for the view and hides it.
     */
    private void setPostPicture(LZNews news) {
        if (news != null && !TextUtils.isEmpty(news.getImageUrl())) {
            pictureImageView.setVisibility(VISIBLE);
            ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(news.getImageUrl(), UIHelper.dipToPx(50), UIHelper.dipToPx(50),
                    pictureImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
        } else {
            // The null request is issued before hiding so the image cache is asked to replace
            // whatever this view showed from an earlier bind.
            ImageCacheManager.getInstance().getImage(null, pictureImageView);
            pictureImageView.setVisibility(GONE);
        }
    }

    /**
     * The same light placeholder drawable is passed in all three image slots. The certification
     * icon is toggled with the size argument 15.
     */
    private void setAvatarView(String urlString, boolean certificate) {
        ImageCacheManager.getInstance().getImage(urlString, avatarImageView, R.drawable.default_146px_light, R.drawable.default_146px_light,
                R.drawable.default_146px_light);
        avatarImageView.setShowCertificationIcon(certificate, 15);
    }

    /**
     * Read by replyClickListener at click time. Only setCommendTypeView assigns it.
     */
    private LZComment replyComment;

    /**
     * Forwards a reply only when both a stored comment and a listener are present, and otherwise
     * ignores the tap.
     */
    private OnClickListener replyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (replyComment != null && onReplyListener != null) {
                onReplyListener.onRely(replyComment);
            }
        }
    };

    private OnReplyListener onReplyListener;

    public OnReplyListener getOnReplyListener() {
        return onReplyListener;
    }

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    /**
     * Callback for the host to handle replies. onRely receives the stored comment, and
     * onHideCommentBoxView is never called from this view.
     */
    public interface OnReplyListener {
        public void onRely(LZComment replyComment);

        public void onHideCommentBoxView();
    }
}
