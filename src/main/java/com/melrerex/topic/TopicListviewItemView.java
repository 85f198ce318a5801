/*
 * Renders one topic as a list row with its title, certified badge, member count, manager nickname
 * and description, plus an optional rank index, a join button and a forward arrow. Callers bind
 * data with setTopic or setTopicWithHighlight and then adjust the row through the visibility,
 * index and follow-state setters. The bound topic is the state shared by everything else: the join
 * button reads its follow flag to choose text and background, and the row click hands it to the
 * OnSelectTopicListener. Tapping the join button either follows the topic after checking login and
 * follow limits, or asks for confirmation and unfollows it, writing the server result back into
 * the same topic object.
 */
package com.melrerex.topic;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.topic.detail.SingleTopicView;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;

public class TopicListviewItemView extends LinearLayout {

    private Context context;
    private LZTopic topic;
    private SingleTopicView topicView;
    private TextView titleView;
    private TextView memberCountView;
    private TextView managerView;
    private TextView descriptionView;
    private ImageView arrowView;
    private ImageView certifyView;
    private LinearLayout memberCountManagerLayout;
    private TextView joinButton;
    private TextView indexView;
    private View dividerView;

    /**
     * When true, setArrowVisibility always hides the arrow, whatever visibility is requested.
     */
    private boolean arrowHidden;

    /**
     * Left margin in pixels given to the divider while the index number is shown, so the divider
     * starts to the right of the number; set from 105dp in initDimens.
     */
    private int indexDividerMargin;
    /**
     * Divider left margin captured by setIndex before it is shifted; a value of 0 means nothing
     * has been captured yet. setIndexTextVisibility restores it.
     */
    private int originalDividerMargin;
    private OnSelectTopicListener onSelectTopicListener;

    public TopicListviewItemView(Context context) {
        this(context, null);
    }

    public TopicListviewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so the
        // row's own layout params decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.topic_listview_item_view, null);
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);
        // Must run after addView: initDimens calls findViews, which looks up children of the
        // layout that was just inflated.
        initDimens();
    }

    private void initDimens() {
        indexDividerMargin = UIHelper.dipToPx(105.0f);
        findViews();
    }

    private void findViews() {
        topicView = (SingleTopicView) findViewById(R.id.single_topic_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        managerView = (TextView) findViewById(R.id.tv_manager);
        descriptionView = (TextView) findViewById(R.id.tv_topic_description);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        certifyView = (ImageView) findViewById(R.id.iv_topic_certify);
        memberCountManagerLayout = (LinearLayout) findViewById(R.id.ll_member_count_manager);
        indexView = (TextView) findViewById(R.id.tx_index);
        joinButton = (TextView) findViewById(R.id.show_has_join_topic);
        dividerView = findViewById(R.id.divider);
        // Both listeners are field initializers, so they already exist when the constructor
        // reaches this point.
        joinButton.setOnClickListener(joinClickListener);
        this.setOnClickListener(itemClickListener);
    }


    /**
     * The topic must be non-null because it is dereferenced directly; a null title, manager,
     * nickname or description becomes an empty string. The join button is not redrawn here;
     * setFollowState or refreshView does that.
     */
    public void setTopic(LZTopic topic) {
        this.topic = topic;
        topicView.setTopic(topic);
        String topicTitle = TextUtils.isEmpty(topic.getTitle()) ? "" : topic.getTitle();
        titleView.setText(topicTitle);
        // 是否显示认证
        int certifyVisibility = topic.isCertified() ? View.VISIBLE : View.GONE;
        certifyView.setVisibility(certifyVisibility);
        // 成员数量
        String memberCountText = topic.getFollowersCount() + "成员";
        memberCountView.setText(memberCountText);
        String manager = topic.getManager() != null && topic.getManager().getNickName() != null ? topic.getManager().getNickName() : "";
        String managerText = "领主 " + manager;
        managerView.setText(managerText);
        // 次元简介
        String description = topic.getDescription() == null ? "" : topic.getDescription();
        descriptionView.setText(description);
    }

    /**
     * @param topic
     * @param clearTopicTitleColor
     *            清除次元主题颜色
     * @param keyWord
     *            高量关键字
     */
    public void setTopicWithHighlight(LZTopic topic, boolean clearTopicTitleColor, String keyWord) {
        this.topic = topic;
        topicView.setTopic(topic);
        CharSequence topicTitle = TextUtils.isEmpty(topic.getTitle()) ? "" : StringUtil.highLightKeyWord(keyWord,
                                                                clearTopicTitleColor ? UIHelper.getResourceColor(R.color.ciyuan_blue) : TopicColorUtil.getTopicColor(topic),
                                                                topic.getTitle());
        titleView.setText(topicTitle);

        // 是否显示认证
        int certifyVisibility = topic.isCertified() ? View.VISIBLE : View.GONE;
        certifyView.setVisibility(certifyVisibility);

        // 成员数量
        String memberCountText = topic.getFollowersCount() + "成员";
        memberCountView.setText(memberCountText);

        String manager = topic.getManager() != null && topic.getManager().getNickName() != null ? topic.getManager().getNickName() : "";
        String managerText = "领主 " + manager;
        managerView.setText(managerText);
        // 次元简介
        String description = topic.getDescription() == null ? "" : topic.getDescription();

        descriptionView.setText(description);
    }

    public void setMemberCountAndManagerGroupVisibility(int visibility) {
        memberCountManagerLayout.setVisibility(visibility);
    }

    public void setTopicDescriptionVisibility(int visibility) {
        descriptionView.setVisibility(visibility);
    }

    /**
     * @param visibility
     * @Description 设置右方向键的显示和隐藏
     */
    public void setArrowVisibility(int visibility) {
        if (arrowHidden)
            arrowView.setVisibility(View.GONE);
        else
            arrowView.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * 显示原因
     */
    public void showReason() {
        if (topic != null) {
            descriptionView.setText(topic.getReason());
        }
    }

    /**
     * Shifts the divider to indexDividerMargin and shows the rank. One-digit numbers get a space
     * on each side so they match the width of two digits: 7 becomes " 7 " and 12 stays "12". The
     * divider's original margin is saved only while originalDividerMargin is still 0.
     */
    public void setIndex(int index) {
        if (indexView != null) {
            if (dividerView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                if (originalDividerMargin == 0) {
                    originalDividerMargin = params.leftMargin;
                }
                params.leftMargin = indexDividerMargin;
                dividerView.setLayoutParams(params);

            }
            String indexText = index < 10 ? " " + index + " " : String.valueOf(index);
            indexView.setText(indexText);
            indexView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only GONE puts the divider back at its saved margin. VISIBLE or INVISIBLE leave the indented
     * margin in place. Unlike setIndex, this method does not check dividerView for null.
     */
    public void setIndexTextVisibility(int visibility) {

        if (indexView != null) {
            indexView.setVisibility(visibility);
            if (visibility == View.GONE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                params.leftMargin = originalDividerMargin;
                dividerView.setLayoutParams(params);
            }
        }
    }

    /**
     * The join button and the arrow swap places, but only when the button's visibility actually
     * changes, so repeated calls leave the arrow alone. The button's text and background still
     * come from topic.isFollowed(), not from this parameter.
     */
    public void setFollowState(boolean isFollowed) {
        if (isFollowed) {
            if (joinButton.getVisibility() != View.VISIBLE) {
                joinButton.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
            }
        } else {
            if (joinButton.getVisibility() != View.GONE) {
                joinButton.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
            }
        }
        updateJoinButton();
    }

    /**
     * Redraws the join button from the shown topic's follow flag, e.g. after the flag changed
     * elsewhere while this row was on screen.
     */
    public void refreshView() {
        if (topic != null) {
            updateJoinButton();
        }
    }

    /**
     * Gives the content group top and bottom margins and the topic icon a left margin. The params
     * are changed in place without setLayoutParams or requestLayout, so the change shows on the
     * next layout pass.
     */
    public void setWholeViewMargin(int margin) {
        LinearLayout.LayoutParams wholeMarginParams = (LayoutParams) findViewById(R.id.ll_content_view_group).getLayoutParams();
        wholeMarginParams.setMargins(0, margin, 0, margin);
        LinearLayout.LayoutParams iconMarginParams = (LayoutParams) findViewById(R.id.single_topic_view).getLayoutParams();
        iconMarginParams.setMargins(margin, 0, 0, 0);

    }

    private OnClickListener joinClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A followed topic goes through the confirm-and-quit flow. Anything else, including no
            // topic being bound, goes to joinTopic, whose user callback then does nothing if the
            // topic is still null.
            if (topic != null) {
                if (topic.isFollowed()) {
                    quitTopic();
                } else {
                    joinTopic();
                }
            } else {
                joinTopic();
            }
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (topic != null && onSelectTopicListener != null) {
                onSelectTopicListener.onTopicSelected(topic);
            }
        }
    };

    /**
     * Followed topics show has_join on a dark gray background. Unfollowed topics, or no topic at
     * all, show join on a blue background.
     */
    private void updateJoinButton() {
        int textId = R.string.join;
        if (topic != null) {
            textId = topic.isFollowed() ? R.string.has_join : R.string.join;
            int btnBgResId = topic.isFollowed() ? R.drawable.bg_dark_gray_round_text : R.drawable.bg_blue_round_text;
            joinButton.setText(textId);
            joinButton.setBackgroundResource(btnBgResId);
        } else {
            textId = R.string.join;
            int btnBgResId = R.drawable.bg_blue_round_text;
            joinButton.setText(textId);
            joinButton.setBackgroundResource(btnBgResId);
        }

    }

    private void joinTopic() {
        // loginIfVistor returning true means the visitor was sent to log in, so the whole join
        // attempt is skipped.
        if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
            UserManager.getInstance().getCurrentUser(new UserManager.UserCallback2() {
                @Override
                public void onResponse(LZUser user) {
                    if (topic != null && user != null) {
                        int topicsCount = user.getTopicsCount();
                        // A user who already has 1000 or more topics gets a dialog whose only
                        // button closes it, and the follow is not attempted.
                        if (topicsCount >= 1000) {
                            AlertDialogHelper alert = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙", 2,
                                    new AlertDialogHelper.AlertDialogListener() {

                                        @Override
                                        public void onPositiveClick() {
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                            alert.setNegativeText("残念");
                            alert.show();
                        } else {
                            // Above 990 followed topics the app-wide count only triggers a warning
                            // toast; the join continues below.
                            if (ErCiYuanApp.getInstance().getFollowTopicCount() > 990) {
                                UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                            }
                            // Topics that require an application open the application screen
                            // instead of following directly.
                            if (topic.isApplyToFollow()) {
                                ActivityLauncher.startToApplyToFollowTopicActivity(context, topic, user);
                            } else {
                                TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {
                                    @Override
                                    public void onResponse(boolean flag) {
                                        if (topic != null) {
                                            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);
                                            // The topic's flag is set to the server result before
                                            // any branch runs, so a false response also leaves the
                                            // topic marked as not followed. Only a true response
                                            // calls setFollowState(true) and marks follows as
                                            // changed app-wide.
                                            topic.setFollowed(flag);
                                            if (flag) {
                                                setFollowState(true);
                                                UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                                ErCiYuanApp.getInstance().setTopicFollowChanged(true);
                                            } else {
                                                UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(ErrorData error) {
                                        if (topic != null) {
                                            // A failed request marks the topic as not followed and
                                            // redraws the button to match.
                                            topic.setFollowed(false);
                                            updateJoinButton();
                                            UIHelper.ToastBadMessage(R.string.operation_fail);
                                        }
                                    }
                                });
                            }
                        }

                    }
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    updateJoinButton();
                    UIHelper.ToastBadMessage(R.string.operation_fail);
                }
            });
        }
    }

    private void quitTopic() {
        // Unfollowing starts only after the user confirms this dialog. The negative button just
        // closes it.
        AlertDialogHelper alert = new AlertDialogHelper(context, getResources().getString(R.string.app_name), "退出次元同时将会退出该次元的群聊哦~", 0, new AlertDialogHelper.AlertDialogListener() {

            @Override
            public void onPositiveClick() {
                TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
                    @Override
                    public void onResponse(boolean isFollowed) {
                        if (topic != null) {
                            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(context);
                            BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(context);
                            // The callback's flag is inverted: true here means the unfollow
                            // succeeded, so the topic becomes unfollowed. Only in that case is the
                            // broadcast sent that closes screens for this topic. The row calls
                            // updateJoinButton but not setFollowState, so the join button stays
                            // visible and now shows join.
                            topic.setFollowed(!isFollowed);
                            if (isFollowed) {
                                BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(context, topic.getId());
                            }
                            updateJoinButton();
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (topic != null) {
                            updateJoinButton();
                            UIHelper.ToastBadMessage(R.string.operation_fail);
                        }
                    }
                });
            }

            @Override
            public void onNegativeClick() {

            }
        });
        alert.setPositiveText("退出");
        alert.setNegativeText("取消");
        alert.show();
    }

    public OnSelectTopicListener getOnSelectTopicListener() {
        return onSelectTopicListener;
    }

    public void setOnSelectTopicListener(OnSelectTopicListener onSelectTopicListener) {
        this.onSelectTopicListener = onSelectTopicListener;
    }

    /**
     * Receives the bound topic when the whole row is tapped. It is not called if no topic is
     * bound.
     */
    public interface OnSelectTopicListener {
        public void onTopicSelected(LZTopic topic);
    }
}
