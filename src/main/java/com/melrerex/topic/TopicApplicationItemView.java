/*
 * A list row that shows one request to join a topic: the applicant's nickname, gender icon, avatar
 * and reason, with buttons to accept or reject it. The constructor inflates the row layout and
 * binds views, then bindData fills them from an LZTopicApplication and its LZTopic. Both button
 * listeners check that topic, application and applicant are present. They then call the host's
 * TopicApplicationCallback.onActionStart if one is set, and send the topic id and applicant id to
 * TopicManager along with the shared operationCallback.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicApplication;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;

public class TopicApplicationItemView extends LinearLayout {
    private Context context;

    public TopicApplicationItemView(Context context) {
        super(context);

        this.context = context;
        // Inflated without a parent and then added with match-parent width and wrap-content
        // height, so the row's size comes from these params rather than from the layout root's own
        // attributes.
        View view = LayoutInflater.from(context).inflate(R.layout.topic_application_item_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // Java runs every field initializer, including the listener fields and operationCallback
        // declared further down, before this constructor body, so bindViews attaches listeners
        // that already exist.
        init();
    }

    LZTopic topic;
    LZTopicApplication topicApplication;
    //点击回调
    TopicApplicationCallback confirmCallback;

    private void init() {
        bindViews();
    }

    private TextView agreeText;
    private TextView contentText;
    private TextView nicknameText;
    private TextView applyTipsText;
    private ImageView sexIcon;
    private RoundedImageView avatarView;
    private LinearLayout wholeLayout;
    private LinearLayout rejectLayout;
    private LinearLayout agreeLayout;

    private void bindViews() {
        //赞同按钮
        agreeText = (TextView) findViewById(R.id.tv_agree);
        //申请内容
        contentText = (TextView) findViewById(R.id.tv_content);
        //用户昵称
        nicknameText = (TextView) findViewById(R.id.tv_nikename);
        //申请提示
        applyTipsText = (TextView) findViewById(R.id.tv_apply_tips);
        // 用户性别
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        // 用户头像
        avatarView = (RoundedImageView) findViewById(R.id.riv_avatar);
        wholeLayout = (LinearLayout) findViewById(R.id.ll_whole);
        rejectLayout = (LinearLayout) findViewById(R.id.ll_reject);
        agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);

        agreeLayout.setOnClickListener(agreeListener);
        rejectLayout.setOnClickListener(rejectListener);
    }

    //判断头像控件是否缺失
    private boolean isAvatarViewMissing() {
        return avatarView == null;
    }


    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing topic is shown to the user as a toast, while a missing application or
            // applicant is only logged; in all three cases no request is sent and onActionStart is
            // not called.
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            } else if (topicApplication == null) {
                Logger.getInstance().error("topicApplication为空");
            } else if (topicApplication.getUser() == null) {
                Logger.getInstance().error("user信息缺失");
            } else {
                //调UI回调
                if (confirmCallback != null) {
                    // Fires before the network request is made; the outcome arrives later through
                    // operationCallback, not here.
                    confirmCallback.onActionStart();
                }

                //接受同意
                TopicManager.getInstance().confirmTopicApplication(String.valueOf(topic.getId()),
                        String.valueOf(topicApplication.getUser().getId()), operationCallback);
            }
        }
    };

    private View.OnClickListener rejectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (topic == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            } else if (topicApplication == null) {
                Logger.getInstance().error("topicApplication为空");
            } else if (topicApplication.getUser() == null) {
                Logger.getInstance().error("user信息缺失");
            } else {
                //调UI回调
                if (confirmCallback != null) {
                    confirmCallback.onActionStart();
                }

                // Uses the same checks and ids as accepting; only the TopicManager method differs,
                // and both share operationCallback.
                TopicManager.getInstance().rejectTopicApplication(String.valueOf(topic.getId()),
                        String.valueOf(topicApplication.getUser().getId()),
                        operationCallback);
            }
        }
    };

    //操作回调
    TopicManager.TopicMemberCallback operationCallback = new ApplicationOperationCallback(this);

    //初始设置
    public void bindData(LZTopicApplication topicapplication, LZTopic topic) {
        // Stored before any view is touched, so the click listeners use this data even when
        // filling the views stops early. topicapplication must be non-null because its getters are
        // called without a check; topic may be null.
        this.topicApplication = topicapplication;
        this.topic = topic;
        try {
            // Views are filled only when R.id.riv_avatar was found in the inflated layout;
            // otherwise only the stored data changes.
            if (!isAvatarViewMissing()) {
                if (null != topicapplication.getUser()) {
                    /** 设置用户昵称 **/
                    nicknameText.setText(topicapplication.getUser().getNickName());

                    /** 设置用户性别 **/
                    if (null != topicapplication.getUser().getGender()) {
                        // Only the exact string "male" picks the male icon, and any other non-null
                        // gender shows the female icon; a null gender hides the icon but keeps its
                        // space.
                        if (topicapplication.getUser().getGender().equals("male")) {
                            sexIcon.setImageResource(R.drawable.male_sex_icon);
                        } else {
                            sexIcon.setImageResource(R.drawable.female_sex_icon);
                        }
                        sexIcon.setVisibility(View.VISIBLE);
                    } else {
                        // user.getGender() 为null
                        sexIcon.setVisibility(View.INVISIBLE);
                    }
                }


                //申请加入的理由
                String content = String.format("申请加入[%1$s]。%2$s"
                        , topic == null || topic.getTitle() == null ? "" : topic.getTitle()
                        , topicapplication.getDescription() == null ? "" : topicapplication.getDescription());
                contentText.setText(content);

                //申请加入的理由提示
                String title = "";
                if (topic != null) {
                    title = topic.getTitle() == null ? "" : topic.getTitle();
                }
                applyTipsText.setText(String.format("申请加入[%1$s]的理由", title));

                // 设置头像
                if (null != topicapplication.getUser()) {
                    ImageCacheManager.getInstance().loadImage(topicapplication.getUser().getAvatarUrl(),
                            avatarView,
                            R.drawable.default_250,
                            R.drawable.default_250,
                            R.drawable.default_250);
                }
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError while filling the row, it broadcasts the action "clearFragment"
            // and requests garbage collection; the row is left only partly filled.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
            System.gc();
        }

    }

    public TopicApplicationCallback getConfirmTopicApplicationCallback() {
        return confirmCallback;
    }

    /**
     * The same callback receives onActionStart from both the accept and the reject button.
     */
    public void setConfirmOrRejectTopicApplicationCallback(TopicApplicationCallback confirmOrRejectTopicApplicationCallback) {
        this.confirmCallback = confirmOrRejectTopicApplicationCallback;
    }

    /**
     * This view's listeners call only onActionStart; onActionResult is not invoked directly by
     * them.
     */
    public interface TopicApplicationCallback {
        //点击时响应
        void onActionStart();

        //操作结果的响应
        void onActionResult(LZTopic topic, LZTopicApplication application);
    }

}
