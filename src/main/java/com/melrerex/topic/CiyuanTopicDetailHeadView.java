/*
 * Inflates the header layout into itself and wires its tap listeners once at construction; each
 * setTopic call then fills the labels and follow icon, installs a fresh follow listener and
 * rebuilds the avatar strip. The lzTopic field is state shared by the title, post and follow
 * listeners, which read it at tap time. The follow callbacks change its followed flag and its
 * newest-follower list in place, then redraw. Follow and unfollow are chains of asynchronous
 * callbacks: first the server request, then a fetch of the logged-in user, then a list edit and
 * setRecentAvatar.
 */
package com.melrerex.topic;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.TakePhotoActivity;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

/**
 * Header for the topic detail screen. It shows the title (a tap opens the topic profile), the follower and post counts, the follow
 * toggle, the hot/new tab switch and a strip of recent follower avatars. Call setTopic before the
 * avatar strip, follow or post buttons are used. Call setCiyuanTopicDetailActivity before back is
 * tapped, because that listener uses the activity directly.
 */
public class CiyuanTopicDetailHeadView extends LinearLayout {
    private CiyuanTopicDetailActivity ciyuanTopicDetailActivity;
    /**
     * Topic currently shown. setTopic replaces it, and the follow callbacks change it in place
     * (followed flag, newest-follower list), so the follow listener reads it through the outer
     * instance rather than through the setTopic argument.
     */
    private LZTopic lzTopic;
    /**
     * Constructor context, reused for inflation, launching screens, dialogs and toasts.
     */
    private Context context;
    private TextView topicName;
    private TextView hotPostTextView;
    private TextView newPosTextView;
    // 入驻数量
    private TextView followerCountTextView;
    // 帖子数量
    private TextView postCountTextView;
    private ImageView followImageView;
    private ImageView sendNewsImageView;
    private ImageView backImageView;
    private View lineNew;
    private View lineHot;
    private HorizontalScrollView newFollowerScrollView;
    /**
     * Created lazily on the first setRecentAvatar call and added to the scroll view only then;
     * later calls just clear and refill it, since a HorizontalScrollView accepts a single direct
     * child.
     */
    private LinearLayout contentLinearLayout;
    private ItemClickCallback itemClickCallback;

    public CiyuanTopicDetailHeadView(Context context) {
        super(context);
        this.context = context;
        // Inflating with a null parent drops the layout root's own params, so the MATCH_PARENT
        // params passed here are the ones that apply.
        addView(LayoutInflater.from(context).inflate(R.layout.topic_detail_head_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * The lookups search the child added in the constructor, so this must run after that addView
     * call.
     */
    private void initViews() {
        topicName = (TextView) findViewById(R.id.tv_topic_name);
        followerCountTextView = (TextView) findViewById(R.id.tv_follower_count);
        postCountTextView = (TextView) findViewById(R.id.tv_post_count);
        newFollowerScrollView = (HorizontalScrollView) findViewById(R.id.hs_new_follower);
        hotPostTextView = (TextView) findViewById(R.id.tv_hot_post);
        newPosTextView = (TextView) findViewById(R.id.tv_new_post);
        followImageView = (ImageView) findViewById(R.id.iv_follow);
        sendNewsImageView = (ImageView) findViewById(R.id.iv_send_news);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        lineNew = findViewById(R.id.v_line_new);
        lineHot = findViewById(R.id.v_line_hot);
        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ciyuanTopicDetailActivity.finish();
            }
        });
        hotPostTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered the tap is ignored entirely, including the underline
                // change.
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(0);
                    setLine(true);
                }
            }
        });
        newPosTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(1);
                    setLine(false);
                }
            }
        });
        topicName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lzTopic != null) {
                    // Taps before setTopic do nothing.
                    ActivityLauncher.startToCiyuanTopicInfoActivity(context, lzTopic, true);
                }
            }
        });
        sendNewsImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TakePhotoActivity.class);
                // lzTopic is read at tap time, so before setTopic the extra is null.
                intent.putExtra("topic", lzTopic);
                context.startActivity(intent);
            }
        });
    }

    /**
     * true underlines the hot tab and false the new tab; INVISIBLE rather than GONE keeps the
     * hidden line's space, so the tabs do not shift.
     */
    private void setLine(boolean state) {
        if (state) {
            lineHot.setVisibility(View.VISIBLE);
            lineNew.setVisibility(View.INVISIBLE);
        } else {
            lineHot.setVisibility(View.INVISIBLE);
            lineNew.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the strip: a fixed title label followed by avatars from the front of
     * getNewestFollowers. It reads lzTopic without a null check, so it relies on setTopic having
     * assigned it.
     */
    private void setRecentAvatar() {
        if (contentLinearLayout == null) {
            contentLinearLayout = new LinearLayout(context);
            contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            newFollowerScrollView.addView(contentLinearLayout);
        }
        TextView titleTextView = new TextView(context);
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margin and text size are raw values: the margin is in pixels and setTextSize(15) is in
        // sp.
        titleLayoutParams.rightMargin = 13;
        titleTextView.setLayoutParams(titleLayoutParams);
        titleTextView.setText("最近入驻");
        titleTextView.setTextSize(15);
        titleTextView.setTextColor(getResources().getColor(R.color.list_item_title_color));
        // Clearing first means repeated calls from setTopic, follow and unfollow replace the strip
        // instead of appending to it.
        contentLinearLayout.removeAllViews();
        contentLinearLayout.addView(titleTextView);
        List<LZUser> users = lzTopic.getNewestFollowers();
        // Caps the avatars at six: with 9 followers userSize is 6, with 4 it is 4, and with 0 only
        // the label shows.
        int userSize = 6;
        if (users.size() > 6) {
            userSize = 6;
        } else {
            userSize = users.size();
        }


        for (int i = 0; i < userSize; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.topic_detail_head_view_recend_user_item, null);
            RoundedImageView roundedImageView = (RoundedImageView) view.findViewById(R.id.riv_avatar);
            ImageCacheManager.getInstance().getImage(users.get(i).getAvatarUrl(), roundedImageView, R.drawable.default_250, R.drawable.default_250, R.drawable.default_250);
            // Each listener captures its own user, so every avatar opens the profile it shows.
            view.setOnClickListener(new AvatarClickListener(users.get(i)));
            contentLinearLayout.addView(view);
        }

    }

    /**
     * A null topic throws at the first getter. Setting a new follow listener replaces the one from
     * the previous call.
     */
    public void setTopic(LZTopic lzTopic) {
        this.lzTopic = lzTopic;
        topicName.setText(lzTopic.getTitle());
        followerCountTextView.setText("入驻:" + lzTopic.getFollowersCount());
        postCountTextView.setText("帖子:" + lzTopic.getPostsCount());
        // team_cancel marks a followed topic and focus_add_team an unfollowed one; both server
        // replies below reapply the same mapping.
        if (lzTopic.isFollowed()) {
            followImageView.setImageResource(R.drawable.team_cancel);
        } else {
            followImageView.setImageResource(R.drawable.focus_add_team);
        }
        followImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the flag at tap time, which the callbacks below keep
                // current.
                if (CiyuanTopicDetailHeadView.this.lzTopic.isFollowed()) {// 取消入驻
                    TopicManager.getInstance().unfollowTopic(CiyuanTopicDetailHeadView.this.lzTopic.getId(), new BaseManager.OperationCallback() {
                        @Override
                        public void onResponse(boolean success) {
                            // The flag becomes the inverse of success: a successful unfollow
                            // clears it, and a reply of false leaves it set.
                            CiyuanTopicDetailHeadView.this.lzTopic.setFollowed(!success);
                            followImageView.setImageResource(CiyuanTopicDetailHeadView.this.lzTopic.isFollowed() ? R.drawable.team_cancel : R.drawable.focus_add_team);
                            if (success) {
                                // Only after a successful unfollow is the logged-in user fetched,
                                // to learn whose avatar to drop.
                                UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
                                    @Override
                                    public void onResponse(LZUser lzUser) {
                                        List<LZUser> users = CiyuanTopicDetailHeadView.this.lzTopic.getNewestFollowers();
                                        // Removal goes through the iterator because removing
                                        // during a for-each loop throws
                                        // ConcurrentModificationException; every entry with a
                                        // matching id is dropped.
                                        Iterator<LZUser> iterator = users.iterator();
                                        while (iterator.hasNext()) {
                                            LZUser user = iterator.next();
                                            if (user.getId() == lzUser.getId()) {
                                                iterator.remove();
                                            }
                                        }
                                        setRecentAvatar();
                                    }

                                    @Override
                                    public void onErrorResponse(ErrorData errorData) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {
                            // On a request error the flag and icon stay as they were.
                            Toast.makeText(context, getResources().getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {// 入驻
                    // Following starts by loading the logged-in user, because both the limit check
                    // and the request screen need that user.
                    UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {

                        @Override
                        public void onResponse(LZUser lzUser) {
                            // A user already in 1000 or more topics gets a dialog and no request
                            // is sent; at 999 the follow goes ahead.
                            if (lzUser.getTopicsCount() >= 1000) {
                                AlertDialogHelper dialogHelper = new AlertDialogHelper(context, "次元", "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙", 2, new AlertDialogHelper.DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {

                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });
                                dialogHelper.setNegativeText("好的");
                                dialogHelper.show();
                            } else if (CiyuanTopicDetailHeadView.this.lzTopic.isApplyToFollow()) {
                                // A topic that takes members by request opens the request screen.
                                ActivityLauncher.startToApplyToFollowTopicActivity(context, CiyuanTopicDetailHeadView.this.lzTopic, lzUser);
                            } else {
                                // Plain follow: no limit hit and the topic does not take members
                                // by request.
                                TopicManager.getInstance().followTopic(CiyuanTopicDetailHeadView.this.lzTopic.getId(), new BaseManager.OperationCallback() {
                                    @Override
                                    public void onResponse(boolean success) {
                                        // The flag mirrors the unfollow branch: here followed
                                        // equals success.
                                        CiyuanTopicDetailHeadView.this.lzTopic.setFollowed(success);
                                        followImageView.setImageResource(CiyuanTopicDetailHeadView.this.lzTopic.isFollowed() ? R.drawable.team_cancel : R.drawable.focus_add_team);
                                        if (success) {
                                            UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
                                                @Override
                                                public void onResponse(LZUser lzUser) {
                                                    // Inserting at index 0 puts the new follower first,
                                                    // inside the six avatars the strip shows.
                                                    CiyuanTopicDetailHeadView.this.lzTopic.getNewestFollowers().add(0, lzUser);
                                                    setRecentAvatar();
                                                }

                                                @Override
                                                public void onErrorResponse(ErrorData errorData) {

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(ErrorData errorData) {
                                        // On a request error the flag and icon stay as they were.
                                        Toast.makeText(context, getResources().getString(R.string.operation_fail), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {

                        }
                    });


                }
            }
        });
        // Builds the strip for the newly set topic.
        setRecentAvatar();
    }

    /**
     * Logs a "readuser" analytics event through Umeng's MobclickAgent, then opens the tapped
     * user's profile with that user's id as the "uid" extra.
     */
    private class AvatarClickListener implements OnClickListener {

        private LZUser user;

        public AvatarClickListener(LZUser user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "readuser");
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra("uid", user.getId());
            context.startActivity(intent);
        }

    }

    public ItemClickCallback getItemClickCallback() {
        return itemClickCallback;
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void setCiyuanTopicDetailActivity(CiyuanTopicDetailActivity ciyuanTopicDetailActivity) {
        this.ciyuanTopicDetailActivity = ciyuanTopicDetailActivity;
    }

    /**
     * Tab index passed by the header: 0 for hot, 1 for new.
     */
    public interface ItemClickCallback {
        public void onItemClick(int index);
    }

}
