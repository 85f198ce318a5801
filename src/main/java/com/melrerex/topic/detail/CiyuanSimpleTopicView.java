/*
 * Builds a topic page header with a cover area, a search bar and a tool bar holding member and
 * activity buttons. Each button and the search bar opens the matching topic screen, but only for a
 * logged-in user after setTopic has been called. Image widths and the cover height come from the
 * screen size in the constructor. The image heights are copied from the search bar after its first
 * layout, because the bar's height is not known any earlier.
 */
package com.melrerex.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.FollowCheck;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

public class CiyuanSimpleTopicView extends LinearLayout {
    private Context context;
    private LZTopic topic;
    private int coverHeight = 0;
    private ImageView memberImageView;
    private ImageView activityImageView;
    private LinearLayout toolBarLayout; // 存放功能图片的layout
    private RelativeLayout searchBarLayout; // 搜索框
    private RelativeLayout coverLayout;
    private FollowCheck followTopicListener; // 判断次元是否被加入的接口

    public CiyuanSimpleTopicView(Context context) {
        super(context);
        this.context = context;
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.ciyuan_simple_topic_view_two_point_zero, null);
        addView(view, params);
        init();
        // Registered only after initViews, since the listener needs searchBarLayout and both
        // images to be found first.
        searchBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        toolBarLayout = (LinearLayout) findViewById(R.id.ll_topic_tool_bar);
        searchBarLayout = (RelativeLayout) findViewById(R.id.rl_search_bar);
        memberImageView = (ImageView) findViewById(R.id.iv_topic_member);
        activityImageView = (ImageView) findViewById(R.id.iv_topic_activity);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_topic_cover);
        // 占屏幕高度的39%
        coverHeight = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.39f);
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverParams.height = coverHeight;
        coverLayout.setLayoutParams(coverParams);
        // With a click listener set, the cover becomes clickable and takes in taps on it, so they
        // do nothing.
        coverLayout.setOnClickListener(emptyClickListener);
        // 设置图片的宽度为屏幕宽度的 1/10
        LinearLayout.LayoutParams memberImageParams = (LinearLayout.LayoutParams) memberImageView.getLayoutParams();
        // On a 1080px wide screen each image is 108px wide.
        memberImageParams.width = (int) (UIHelper.getScreenWidthPix(context) * 0.1f);
        memberImageView.setLayoutParams(memberImageParams);

        LinearLayout.LayoutParams activityImageParams = (LinearLayout.LayoutParams) activityImageView.getLayoutParams();
        activityImageParams.width = (int) (UIHelper.getScreenWidthPix(context) * 0.1f);
        activityImageView.setLayoutParams(activityImageParams);

        memberImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visitor is sent to log in and nothing else happens. If no topic has been set,
                // the tap is ignored.
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context) && topic != null) {
                    ActionRouter.startTopicMembers(context, topic, null, -1);
                }

            }
        });
        activityImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context) && topic != null) {
                    ActionRouter.startTopicActivities(context, topic);
                }

            }
        });
        searchBarLayout.setOnClickListener(searchBarClickListener);

    }

    /**
     * Returns the height computed in the constructor, even after setCoverLayoutHeight has changed
     * the cover layout.
     */
    public int getCoverHeight() {
        return coverHeight;
    }

    public void setTopic(LZTopic topic) {
        this.topic = topic;
    }

    /**
     * @Description 设置封面布局的高度
     * @param height
     */
    public void setCoverLayoutHeight(int height) {
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLayoutParams.height = height;
        coverLayout.setLayoutParams(coverLayoutParams);
    }

    public int getCoverLayoutHeight() {
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        return coverLayoutParams.height;
    }

    public FollowCheck getIsFollowTopicListener() {
        return followTopicListener;
    }

    public void setIsFollowTopicListener(FollowCheck listener) {
        this.followTopicListener = listener;
    }

    // 让功能图片的高度与搜索框一致
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so it runs only once, on the first layout pass.
            // Later changes to the search bar's height do not reach the images.
            searchBarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            int height = searchBarLayout.getHeight();

            LinearLayout.LayoutParams memberImageParams = (LinearLayout.LayoutParams) memberImageView.getLayoutParams();
            memberImageParams.height = height;
            memberImageView.setLayoutParams(memberImageParams);

            LinearLayout.LayoutParams activityImageParams = (LinearLayout.LayoutParams) activityImageView.getLayoutParams();
            activityImageParams.height = height;
            activityImageView.setLayoutParams(activityImageParams);
        }
    };

    /**
     * toolBar下面的搜索框的点击事件
     */
    private OnClickListener searchBarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(context) && topic != null) {
                ActionRouter.startTopicSearch(context, topic);
            }
        }
    };

    private OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 空实现，拦截封面的点击事件
        }
    };
}
