/*
 * A card for one topic in a topic list. It shows the topic's title, certification badge, colour
 * strip, cover thumbnail and one line whose content depends on the show mode: member count, unread
 * count or description. setTopic binds a topic and installs a click listener that clears the
 * unread state, saves the post count to the database and opens the topic. setSelectMode swaps in a
 * listener that toggles a selection cover and notifies two optional callbacks. Both methods
 * replace the row's single click listener, so whichever runs last decides what a tap does.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.view.RoundedImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

/**
 * 圈子列表项视图，用于圈子列表的子项
 * 
 */

public class TopicListItemView extends LinearLayout{

    /**
     * The three values accepted as topicShowMode in setTopic and bindTopic.
     */
    public static final int MODE_SHOW_MEMBER = 21; // 显示圈子成员
    public static final int MODE_SHOW_UNREAD = 22; // 显示圈子未读数
    public static final int MODE_SHOW_DESC = 23; //显示圈子描述

    /**
     * A marker with source retention and no members, placed on the show-mode parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TopicShowMode {}

    private Context context;

    /** 圈子本身的背景大图 */
    private RoundedImageView topicIndexImageView;
    private TextView topicTitleTextView; // 圈子标题
    private TextView memberCountTextView; // 成员数量
    private ImageView topicColorImageView; // 背景颜色
    private ImageView unReadImageView; // 未读数 
    private ImageView certificationImageView; //认证imageview
    private ImageView selectCoverImageView; // 选中标志
    private View rootView; 

    /** 圈子 */
    private LZTopic lzTopic;

    private int topicShowMode;

    private TopicSelectCallback selectCallback;
    private OnTopicSelectCallback onTopicSelectCallback;

    private static final int itemMargin = (int) (6 * Define.DENSITY + 0.5f); // 列表项的左右margin值
    private Random random;
    private String lastActivityName = ""; // 传入该视图的Activity名称
    private boolean isNeedFixKeyboardOnDestory = false;
    /**
     * Starts true, so the first setTopic always loads the cover image. It is cleared after every
     * bind, so later binds reload only when the topic id changes.
     */
    private boolean lastTimeBusyState = true;
    private boolean isSelected = false; // 圈子是否被选中
    /**
     * The selection cover is sized to the row only on the first select click, using the row's size
     * at that moment.
     */
    private boolean isSelectCoverSetLayout = false;

    /** 启动圈子详细的监听器 */
    private View.OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 清除当前圈子的未读数
            unReadImageView.setVisibility(GONE);
            // The unread count is cleared on the in-memory topic, and the unread icon is hidden
            // before navigating.
            lzTopic.setTopicUnReadPostCount(0);

            // Only the unread mode shows the count in this text, so only that mode's label is
            // reset to zero.
            if (topicShowMode == MODE_SHOW_UNREAD) {
                memberCountTextView.setText("0新帖");
            }

            // Only the post count is copied onto the stored copy, so its other stored fields keep
            // their values. If the topic is not in the database, nothing is written.
            LZTopic oldLzTopic = DatabaseControl.getTopicById(lzTopic.getId());
            if (oldLzTopic != null) {
                oldLzTopic.setPostsCount(lzTopic.getPostsCount());
                DatabaseControl.updateTopic(oldLzTopic);
            }

            // A private topic the user does not follow opens the info page without the vertical
            // transition. Every other case opens the detail page with isNeedFixKeyboardOnDestory
            // and the vertical transition.
            if (lzTopic.isPrivate()) {
                if (lzTopic.isFollowed()) {
                    //直接跳转到圈子页
                    ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, lzTopic.getId(), isNeedFixKeyboardOnDestory, false);
                    SwitchActivityTransitionUtil.transitionVerticalIn(context);
                }else {
                    ActivityLauncher.startToCiyuanTopicInfoActivity(context, lzTopic, true);
                }
            }else {
                // 直接进入圈子页
                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, lzTopic.getId(), isNeedFixKeyboardOnDestory, false);
                SwitchActivityTransitionUtil.transitionVerticalIn(context);
            }
        }
    };

    /** 
     * 选择执行的事件 
     */
    private OnClickListener selectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isSelectCoverSetLayout) {
                // 设置选择框高度
                int selectWidth = getWidth();
                int selectHeight = getHeight();
                RelativeLayout.LayoutParams selectParams = (RelativeLayout.LayoutParams)selectCoverImageView.getLayoutParams();
                selectParams.width = selectWidth;
                selectParams.height = selectHeight;
                selectCoverImageView.setLayoutParams(selectParams);
                isSelectCoverSetLayout = true;
            }

            // The toggled state is copied onto the topic so the selection travels with the data,
            // and then both callbacks are told.
            isSelected = !isSelected;
            if (isSelected) {
                selectCoverImageView.setVisibility(VISIBLE);
            }else {
                selectCoverImageView.setVisibility(GONE);
            }
            lzTopic.setSelected(isSelected);

            if (selectCallback != null) {
                selectCallback.onSelect(isSelected, lzTopic);
            }
            if (onTopicSelectCallback != null) {
                // The succeed argument is always true on this path.
                onTopicSelectCallback.onSelect(true, isSelected, lzTopic);
            }
        }
    };

    public TopicListItemView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing this as the parent with attachToRoot false lets the layout root's attributes
        // resolve, and addView then attaches it with WRAP_CONTENT params.
        addView(inflater.inflate(R.layout.topic_list_item_view, this, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        init();
    }

    private void init(){
        initViews();

        random = new Random();
    }

    private void initViews(){
        rootView = findViewById(R.id.root);
        topicTitleTextView = (TextView)findViewById(R.id.tv_topic_title);
        memberCountTextView = (TextView)findViewById(R.id.tv_member_count);
        topicColorImageView = (ImageView)findViewById(R.id.iv_topic_color);
        unReadImageView = (ImageView)findViewById(R.id.iv_un_read);
        selectCoverImageView = (ImageView)findViewById(R.id.iv_select_cover);
        certificationImageView = (ImageView)findViewById(R.id.iv_topic_certify);
        topicIndexImageView = (RoundedImageView)findViewById(R.id.iv_topic_index);
        topicIndexImageView.setmIsNoBottomRadius(true);
        int itemPadding = (int) (10 * Define.DENSITY + 0.5f); // 列表项左右的padding值
        int itemMargin = (int) (10 * Define.DENSITY + 0.5f); // 列表项左右的margin值
        int gap = (int) (6 * Define.DENSITY * 3); // 三个间距的值

        // Three thumbnails share the screen width after padding, margins and gaps. With DENSITY 2
        // on a 1080px screen, padding and margin are 20 each and gap is 36, so the width is
        // (1080-40-40-36)/3 ≈ 321.3 and the height at 4:3 is 241. Only the height is applied.
        float thumbnailWidth =  ((float)UIHelper.getScreenWidthPix(context) - itemPadding * 2 - itemMargin * 2 - gap) / 3;
        float thumbnailHeight = thumbnailWidth / 4 * 3;
        // 根据屏幕宽度设置缩略图显示时的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topicIndexImageView.getLayoutParams();
        params.height = (int) thumbnailHeight;
        topicIndexImageView.setLayoutParams(params);
    }

    /**
     * 显示圈子
     *
     * @param topic
     * @param singleSelect
     * @param showUnReadPostLine
     * @param topicShowMode
     */
    public void setTopic(LZTopic topic, boolean singleSelect, boolean showUnReadPostLine, @TopicShowMode int topicShowMode){
        boolean isSameTopic = false;
        // True when a topic was already bound and the new one has the same id; with
        // lastTimeBusyState this decides whether the image is reloaded.
        if (lzTopic != null && (topic == null || topic.getId() == lzTopic.getId())) {
            isSameTopic = true;
        }

        // 设置圈子
        lzTopic = topic;

        // 如果圈子标题不为空
        if (!TextUtils.isEmpty(topic.getTitle())) {
            topicTitleTextView.setText(topic.getTitle());
        }else {
            topicTitleTextView.setText("");
        }

        // 设置认证图标是否可见
        certificationImageView.setVisibility(topic.isCertified() ? VISIBLE : GONE);

        // 设置圈子的主题颜色
        if (!TextUtils.isEmpty(topic.getColor())) {
            // An empty colour string falls back to a white strip.
            topicColorImageView.setBackgroundColor(TopicColorUtil.getTopicColor(topic));
        }else {
            topicColorImageView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        this.topicShowMode = topicShowMode;
        // A mode outside the three constants leaves both the text and the unread icon as they
        // were.
        switch (topicShowMode) {
            case MODE_SHOW_MEMBER: // 显示圈子成员
                // 未读数取消可见性
                unReadImageView.setVisibility(View.GONE);
                // 设置圈子成员数量
                memberCountTextView.setText(String.valueOf(topic.getFollowersCount()) + "成员");
                break;
            case MODE_SHOW_UNREAD: // 显示圈子未读数
                String unReadText = "";
                int unReadCount = topic.getTopicUnReadPostCount();
                // Counts above 99 show "99+新帖", zero or negative counts show "0新帖", and others
                // show the number. For example, 150 gives "99+新帖", 7 gives "7新帖" and -3 gives
                // "0新帖". The icon is visible only when the count is above zero.
                if (topic.getTopicUnReadPostCount() > 99) {
                    unReadText = "99+新帖";
                }else if (topic.getTopicUnReadPostCount() == 0){
                    unReadText = "0新帖";
                }else if (topic.getTopicUnReadPostCount() < 0){
                    unReadText = "0新帖";
                }else {
                    unReadText = String.valueOf(topic.getTopicUnReadPostCount()) + "新帖";
                }
                // 设置圈子未读数量
                if (unReadCount > 0) {
                    unReadImageView.setVisibility(View.VISIBLE);
                }else {
                    unReadImageView.setVisibility(GONE);
                }
                memberCountTextView.setText(unReadText);
                break;
            case MODE_SHOW_DESC: // 显示圈子描写
                // 未读数取消可见性
                unReadImageView.setVisibility(View.GONE);
                // 显示圈子描述信息
                memberCountTextView.setText(topic.getDescription());
                break;
        }

        // Rebinding the same id after the first bind skips the load and keeps the current bitmap.
        // A non-empty thumbnail URL is preferred over the full index URL.
        if (!isSameTopic || lastTimeBusyState) {
            // 优先使用缩略图
            String postThumbnailUrl = "";
            if (topic.getIndexThumbnailInfo() != null && !TextUtils.isEmpty(topic.getIndexThumbnailInfo().getThumbnailUrl())) {
                postThumbnailUrl = topic.getIndexThumbnailInfo().getThumbnailUrl();
            }else {
                postThumbnailUrl = topic.getIndexUrl();
            }
            ImageCacheManager.getInstance().getImage(postThumbnailUrl, topicIndexImageView, R.drawable.hui, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);
        }
        lastTimeBusyState = false;

        // This replaces any select listener, so setSelectMode must be called after setTopic for
        // the row to stay in select mode.
        setOnClickListener(onClickListener);
    }

    /**
     * 设置圈子列表项采用选择模式
     *
     * @param isSelected
     */
    public void setSelectMode(boolean isSelected){
        // Sets the cover and local state only; the topic's own selected flag changes only on a
        // select click.
        this.isSelected = isSelected;
        if (isSelected) {
            selectCoverImageView.setVisibility(VISIBLE);
        }else {
            selectCoverImageView.setVisibility(GONE);
        }
        setOnClickListener(selectClickListener);
    }

    /**
     * 设置该子项的背景
     *
     * @param backgroundColor
     */
    public void setRootViewBackground(int backgroundColor){
        rootView.setBackgroundColor(backgroundColor);
    }

    /**
     * 获得圈子
     */
    public LZTopic getTopic() {
        return lzTopic;
    }

    public String getLastActivityName() {
        return lastActivityName;
    }

    public void setLastActivityName(String lastActivityName) {
        this.lastActivityName = lastActivityName;
    }

    /**
     * 设置圈子缩略图的高度与宽度
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
        // If either size is zero or negative, the thumbnail keeps its current size.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = topicIndexImageView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            }
            topicIndexImageView.setLayoutParams(params);
        }else {
            return;
        }
    }

    public boolean isNeedFixKeyboardOnDestory() {
        return isNeedFixKeyboardOnDestory;
    }

    public void setNeedFixKeyboardOnDestory(boolean isNeedFixKeyboardOnDestory) {
        this.isNeedFixKeyboardOnDestory = isNeedFixKeyboardOnDestory;
    }

    public TopicSelectCallback getSelectCallback() {
        return selectCallback;
    }

    public void setSelectCallback(TopicSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public interface TopicSelectCallback{
        public void onSelect(boolean isSelected, LZTopic topic);
    }

    /**
     * Shows the topic with the member count.
     */
    public void bindTopic(LZTopic topic, boolean singleSelect, boolean showUnReadPostLine) {
        bindTopic(topic, singleSelect, showUnReadPostLine, MODE_SHOW_MEMBER);
    }

    public void bindTopic(LZTopic topic, boolean singleSelect, boolean showUnReadPostLine, @TopicShowMode int topicShowMode) {
        setTopic(topic, singleSelect, showUnReadPostLine, topicShowMode);
    }

    /**
     * An overload taking the other callback type; both callbacks can be set and both fire on each
     * select click.
     */
    public void setSelectCallback(OnTopicSelectCallback onTopicSelectCallback) {
        this.onTopicSelectCallback = onTopicSelectCallback;
    }

    /**
     * Told after a select click: succeed, whether the topic is now selected, and the topic.
     */
    public interface OnTopicSelectCallback {
        public void onSelect(boolean succeed, boolean beSelected, LZTopic topic);
    }
}
