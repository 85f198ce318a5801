/*
 * Shows a group chat's details in a popup card that slides up with a bounce while fading in, and
 * slides out after a backward pull while fading away. The constructor builds and sizes the views
 * once from screen proportions, including six oval member avatar slots kept in roundedImageViews.
 * setGroupChat can then be called to fill those same views with a chat's cover, name, owner
 * nickname, member avatars, count and description. Clicks on the popup view, the share icon and
 * the enter button are passed to whatever GroupChatCardViewListener is set, and do nothing when
 * none is set.
 */
package com.melrerex.base.infoCard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZGroupChatData;
import com.melrerex.base.bean.LZUser;
import com.melrerex.api.image.ImageCacheManager;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoCard extends BasePopupWindow {

    /**
     * Number of avatar slots. Because it is a float, the loop counters are compared in float
     * arithmetic and the width division below is done in float. setGroupChat shows at most this
     * many avatars, however many members a chat has.
     */
    private static final float DEFAULE_MEMEBER_COUNT = 6;

    /**
     * Callbacks for the card's three clickable areas; the card only forwards the clicks and takes
     * no action of its own.
     */
    public interface GroupChatCardViewListener {
        void onShareGroupChat();

        void onJoin();

        void onDismiss();
    }

    private RelativeLayout toolBarRelativeLayout;
    private LinearLayout groupChatCardLinearLayout;
    private LinearLayout memberGroupLinearLayout;
    private LinearLayout enterGroupchatLinearLayout;
    private LinearLayout memberCountManagerLinearLayout;

    private ImageView shareGroupGhatImageView;
    private ImageView topicColorImageView;
    private ImageView enterGroupchatImageView;

    private RoundedImageView groupChatIndexRoundedImageView;

    private TextView groupChatNameTextView;
    private TextView desTextView;
    private TextView memberCountTextView;
    private TextView groupChatManagerTextView;

    /**
     * Filled oval in the theme blue, built in initViews and set as the enter button's background.
     */
    private GradientDrawable buttonShape;

    /**
     * Avatar views in the order they were added to memberGroupLinearLayout; setGroupChat reaches
     * them by index 0 to 5.
     */
    private List<RoundedImageView> roundedImageViews = new ArrayList<RoundedImageView>();

    private GroupChatCardViewListener groupChatCardViewListener;

    /**
     * Returns no view Animation; the card's motion comes from the Animators built by
     * getShowAnimator and getExitAnimator.
     */
    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    public GroupChatInfoCard(Activity context) {
        super(context);

        initViews();
    }

    /**
     * Slides the content up from 250 px below its place over 600 ms along the overshoot curve,
     * while alpha rises from 0.4 to 1 during the first 375 ms. With the default tension of 2 the
     * curve peaks near 1.13, so the view rises about 33 px above its place (250 - 250 × 1.13)
     * before settling at 0.
     */
    @Override
    public Animator getShowAnimator() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView, "translationY", 250, 0)
                .setDuration(600);
        translateAnimator.setInterpolator(new OverShootInterpolator());

        set.playTogether(translateAnimator,
                ObjectAnimator.ofFloat(mAnimaView, "alpha", .4f, 1).setDuration(375));

        return set;
    }

    /**
     * With tension -6 the curve first dips to -0.28 at a fifth of the run, so the view rises about
     * 70 px (250 × 0.28) before dropping to 250 px below its place. The fade runs 800 ms, longer
     * than the 600 ms slide, so the set ends only once the card is fully transparent.
     */
    @Override
    public Animator getExitAnimator() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250)
                .setDuration(600);
        translateAnimator.setInterpolator(new OverShootInterpolator(-6));

        set.playTogether(translateAnimator,
                ObjectAnimator.ofFloat(mAnimaView, "alpha", 1, 0).setDuration(800));

        return set;
    }

    /**
     * Returns the whole popup view, which is the same view that initViews gives
     * dismissClickListener.
     */
    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_group_chat_card);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    /**
     * Builds the layout once, with each size a fixed fraction of the screen so the card keeps its
     * proportions on any display. Every view sized here must sit inside a LinearLayout. Each
     * getLayoutParams result is cast to LinearLayout.LayoutParams, and a different parent would
     * throw ClassCastException.
     */
    private void initViews() {

        buttonShape = new GradientDrawable();
        buttonShape.setShape(GradientDrawable.OVAL);// 圆的属性
        buttonShape.setColor(mContext.getResources().getColor(R.color.ciyuan_blue));

        shareGroupGhatImageView = (ImageView) findViewById(R.id.iv_share_group_chat);
        topicColorImageView = (ImageView) findViewById(R.id.iv_topic_color);
        enterGroupchatImageView = (ImageView) findViewById(R.id.iv_enter_groupchat);

        memberCountTextView = (TextView) findViewById(R.id.tv_member_count);
        groupChatManagerTextView = (TextView) findViewById(R.id.tv_group_chat_manager);
        desTextView = (TextView) findViewById(R.id.tv_des);
        groupChatNameTextView = (TextView) findViewById(R.id.tv_group_chat_name);

        memberGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_member_group);
        groupChatCardLinearLayout = (LinearLayout) findViewById(R.id.group_chat_card);
        memberCountManagerLinearLayout = (LinearLayout) findViewById(R.id.ll_member_count_manager);
        enterGroupchatLinearLayout = (LinearLayout) findViewById(R.id.ll_enter_groupchat);

        toolBarRelativeLayout = (RelativeLayout) findViewById(R.id.rl_tool_bar);

        groupChatIndexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_group_chat_index);

        // On a 1080 × 1920 screen the card is (int)(1080 × 0.7439) = 803 px wide and (int)(1920 ×
        // 0.55479) = 1065 px tall. The inner content width is (int)(803 × 0.85245) = 684 px.
        int width = (int) (UIHelper.getScreenWidthPix(mContext) * 0.7439f);
        int height = (int) (UIHelper.getScreenHeightPix(mContext) * 0.55479f);
        int groupChatContentViewWidth = (int) (width * 0.85245f);

        int desTopMargin = (int) (UIHelper.getScreenHeightPix(mContext) * 0.0205f);

        LinearLayout.LayoutParams toolbarParams = (LinearLayout.LayoutParams) toolBarRelativeLayout.getLayoutParams();
        // The status bar height is added first so the toolbar starts below it; the proportional
        // part adds 51 px on a 1920 px tall screen.
        toolbarParams.topMargin = UIHelper.getStatusBarHeight(mContext) + (int) (UIHelper.getScreenHeightPix(mContext) * 0.027f);
        toolbarParams.bottomMargin = (int) (UIHelper.getScreenHeightPix(mContext) * 0.054f);
        toolBarRelativeLayout.setLayoutParams(toolbarParams);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) groupChatCardLinearLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        groupChatCardLinearLayout.setLayoutParams(layoutParams);

        // The cover is square: an 803 px card gives (int)(803 × 0.4098) = 329 px per side, with a
        // top margin of 64 px from a 1065 px card height.
        int groupChatIndexWidth = (int) (width * 0.4098f);
        // 设置群聊封面图片的大小和上边距
        LinearLayout.LayoutParams rivParams = (LinearLayout.LayoutParams) groupChatIndexRoundedImageView.getLayoutParams();
        rivParams.width = groupChatIndexWidth;
        rivParams.height = groupChatIndexWidth;
        rivParams.topMargin = (int) (height * 0.0602f);
        groupChatIndexRoundedImageView.setLayoutParams(rivParams);

        setViewHorizontalWidth(groupChatNameTextView, groupChatContentViewWidth);
        setViewHorizontalWidth(memberCountManagerLinearLayout, groupChatContentViewWidth);
        setViewHorizontalWidth(memberGroupLinearLayout, groupChatContentViewWidth);

        // The same margin goes above and below the avatar row: 51 px for a 1065 px card.
        int memberGroupLayoutMargin = (int) (height * 0.047992f);

        LinearLayout.LayoutParams memberGroupLayoutParams = (LinearLayout.LayoutParams) memberGroupLinearLayout.getLayoutParams();
        memberGroupLayoutParams.topMargin = memberGroupLayoutMargin;
        memberGroupLayoutParams.bottomMargin = memberGroupLayoutMargin;
        memberGroupLinearLayout.setLayoutParams(memberGroupLayoutParams);

        // The avatars take about 75.6 % of the content width, split six ways. With 684 px that is
        // (int)((684 - 166.896) / 6) = 86 px each, which leaves 168 px for the spacers.
        int roundedViewWidth = (int) ((groupChatContentViewWidth - groupChatContentViewWidth * 0.244f) / DEFAULE_MEMEBER_COUNT);

        // Adds six square oval avatars, with a zero-width spacer of weight 1 after each one except
        // the last. The five spacers share the leftover row width equally, which spreads the
        // avatars across the row.
        for (int i = 0; i < DEFAULE_MEMEBER_COUNT; i++) {

            LinearLayout.LayoutParams roundedImageViewParams = new LinearLayout.LayoutParams(roundedViewWidth, roundedViewWidth);

            RoundedImageView curRoundedImageView = new RoundedImageView(mContext);
            curRoundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            curRoundedImageView.setOval(true);

            memberGroupLinearLayout.addView(curRoundedImageView, roundedImageViewParams);

            roundedImageViews.add(curRoundedImageView);

            if (i < DEFAULE_MEMEBER_COUNT - 1) {
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 5);
                spacerParams.weight = 1.0f;
                View spacer = new View(mContext);
                memberGroupLinearLayout.addView(spacer, spacerParams);
            }
        }

        // The description gets the same content width and a top margin of 2.05 % of screen height,
        // which is 39 px on a 1920 px screen.
        setViewHorizontalWidth(desTextView, groupChatContentViewWidth);

        LinearLayout.LayoutParams desLayoutParams = (LinearLayout.LayoutParams) desTextView.getLayoutParams();
        desLayoutParams.topMargin = desTopMargin;
        desTextView.setLayoutParams(desLayoutParams);

        // The enter button is a square 13.41 % of screen width, 144 px on a 1080 px screen. Its
        // container gets the same width so that it wraps the icon.
        int enterWidth = (int) (UIHelper.getScreenWidthPix(mContext) * 0.1341f);
        LinearLayout.LayoutParams enterLayoutParams = (LinearLayout.LayoutParams) enterGroupchatLinearLayout.getLayoutParams();
        enterLayoutParams.width = enterWidth;
        enterGroupchatLinearLayout.setLayoutParams(enterLayoutParams);

        LinearLayout.LayoutParams enterImageParams = (LinearLayout.LayoutParams) enterGroupchatImageView.getLayoutParams();
        enterImageParams.width = enterWidth;
        enterImageParams.height = enterWidth;
        enterGroupchatImageView.setLayoutParams(enterImageParams);
        enterGroupchatImageView.setBackgroundDrawable(buttonShape);

        // A click anywhere on the popup view reaches dismissClickListener, while the share icon
        // and the enter container have their own listeners.
        mPopupView.setOnClickListener(dismissClickListener);

        shareGroupGhatImageView.setOnClickListener(shareClickListener);
        enterGroupchatLinearLayout.setOnClickListener(joinClickListener);
    }

    /**
     * Each of these three listeners forwards only when groupChatCardViewListener is set, so clicks
     * made before setGroupChatCardViewListener is called are ignored.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != groupChatCardViewListener) {
                groupChatCardViewListener.onDismiss();
            }
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != groupChatCardViewListener) {
                groupChatCardViewListener.onShareGroupChat();
            }
        }
    };

    private View.OnClickListener joinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != groupChatCardViewListener) {
                groupChatCardViewListener.onJoin();
            }
        }
    };

    /**
     * Overrides only the width and keeps the view's other layout params, such as height and
     * margins; the parent must be a LinearLayout.
     */
    private void setViewHorizontalWidth(View contentView, int width) {
        LinearLayout.LayoutParams groupChatNameLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        groupChatNameLayoutParams.width = width;
        contentView.setLayoutParams(groupChatNameLayoutParams);
    }

    /**
     * Fills the prebuilt views from a loaded chat, and groupChat itself must not be null. Its
     * name, description, news, owner nickname and member list may each be null; they fall back to
     * empty text, zero members or the default color. The topic color from the chat's news, when
     * present, colors both the cover border and the color strip.
     */
    public void setGroupChat(LZGroupChatData groupChat) {

        int topicColor = Color.parseColor("#24c7fc");
        if (null != groupChat.getNews()) {
            topicColor = groupChat.getNews().getTopicColor();
        }

        // The same default drawable is passed for all three drawable arguments.
        ImageCacheManager.getInstance().getImage(
                groupChat.getCoverUrl(),
                groupChatIndexRoundedImageView,
                R.drawable.group_chat_default_icon,
                R.drawable.group_chat_default_icon,
                R.drawable.group_chat_default_icon);

        groupChatIndexRoundedImageView.setBorderColor(topicColor);

        groupChatNameTextView.setText(groupChat.getName() == null ? "" : groupChat.getName());

        String nickName = "";

        // Each link of the chain is checked, so a chat without news, owner or nickname shows the
        // prefix followed by an empty name.
        if (null != groupChat.getNews() && null != groupChat.getNews().getUser() && null != groupChat.getNews().getUser().getNickName()) {
            nickName = groupChat.getNews().getUser().getNickName();
        }

        groupChatManagerTextView.setText("群主 " + nickName);

        int memberCount = 0;

        if (null != groupChat.getMembers()) {
            memberCount = groupChat.getMembers().size();
        }

        // Slots below the member count load that member's avatar and are shown. The rest become
        // INVISIBLE rather than GONE, so they keep their space and the row's spacing does not
        // shift. With 3 members, slots 0 to 2 show avatars and slots 3 to 5 stay blank. With 10
        // members only the first six are drawn, while the count text still shows 10.
        for (int i = 0; i < DEFAULE_MEMEBER_COUNT; i++) {
            if (i < memberCount) {
                ImageCacheManager.getInstance().getImage(
                        groupChat.getMembers().get(i).getAvatarUrl(),
                        roundedImageViews.get(i),
                        R.drawable.default_146px_light,
                        R.drawable.default_146px_light,
                        R.drawable.default_146px_light);

                roundedImageViews.get(i).setVisibility(View.VISIBLE);
            } else {
                roundedImageViews.get(i).setVisibility(View.INVISIBLE);
            }
        }

        memberCountTextView.setText(String.valueOf(memberCount) + "成员");

        topicColorImageView.setBackgroundColor(topicColor);

        desTextView.setText(groupChat.getDescription() == null ? "" : groupChat.getDescription());
    }

    public GroupChatCardViewListener getGroupChatCardViewListener() {
        return groupChatCardViewListener;
    }

    public void setGroupChatCardViewListener(GroupChatCardViewListener groupChatCardViewListener) {
        this.groupChatCardViewListener = groupChatCardViewListener;
    }

    /**
     * getInterpolation computes f(t) = u²((T + 1)u + T) + 1, where u = t - 1 and T is mTension,
     * giving f(0) = 0 and f(1) = 1 for any T. A positive T pushes the curve past 1 before it
     * settles. A negative T, as getExitAnimator uses, first dips below 0.
     */
    static class OverShootInterpolator extends LinearInterpolator {

        /**
         * The default tension of 2 is used by the show animation; the exit animation passes -6.
         */
        private float mTension = 2.0f;

        public OverShootInterpolator() {
        }

        public OverShootInterpolator(float tension) {
            mTension = tension;
        }

        /**
         * Defines the overshoot interpolation function.
         */
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * ((mTension + 1) * t + mTension) + 1.0f;
        }

    }
}
