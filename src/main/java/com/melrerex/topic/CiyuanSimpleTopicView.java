/*
 * Builds a topic header view from an inflated layout that holds a cover area, a search bar and
 * member and schedule icons. It sizes the cover and icons from the screen dimensions and wires
 * their clicks. Each click handler first calls TopicAndNewsPrivacyUtil.loginIfVistor with the
 * context, and opens the search, member or schedule screen only when that returns false and a
 * topic has been given through setTopic. A one-shot global-layout listener on the search bar swaps
 * the member icon's image for a scaled copy after the first layout pass. Callers can read and
 * override the cover height.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager.TopicCallback;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

public class CiyuanSimpleTopicView extends LinearLayout {
    /**
     * Kept so the click handlers can run the visitor check and launch activities.
     */
    Context context;

    /**
     * Stays null until setTopic is called, and each click handler does nothing while it is null.
     */
    LZTopic topic;

    private LinearLayout toolBar;
    RelativeLayout searchBar;
    ImageView memberIcon;
    ImageView activityIcon;

    private RelativeLayout coverLayout;

    /**
     * Computed once in bindViews; getCoverHeight keeps returning this first value even after
     * setCoverLayoutHeight changes the actual layout height.
     */
    private int coverHeight = 0;

    private View.OnClickListener coverClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When loginIfVistor returns true, the tap does nothing further, so the search screen
            // opens only when that check returns false.
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                if (topic != null) {
                    ActivityLauncher.startToSearchPostInTopicActivity(context, topic);
                }
            }
        }
    };

    private TopicCallback listener;

    public CiyuanSimpleTopicView(Context context) {
        super(context);

        this.context = context;
        // The layout is inflated with a null root, so its own root layout params are dropped; the
        // params passed here make it full width and only as tall as its content.
        this.addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_simple_topic_view_two_point_zero, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setup();
        // Registered after setup() because searchBar is only assigned in bindViews; without that
        // order the field would still be null here.
        searchBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setup() {
        bindViews();
    }

    private void bindViews() {
        toolBar = (LinearLayout) findViewById(R.id.ll_topic_tool_bar);
        searchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
        memberIcon = (ImageView) findViewById(R.id.iv_topic_member);
        activityIcon = (ImageView) findViewById(R.id.iv_topic_activity);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_topic_cover);

        // Worked example: a 1920-pixel-high screen gives 1920 × 0.39 = 748.8, and the int cast
        // truncates it to 748.
        coverHeight = (int) (Define.screenHeight * 0.39f);

        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLayoutParams.height = coverHeight;
        coverLayout.setLayoutParams(coverLayoutParams);
        coverLayout.setOnClickListener(coverClickListener);

        LinearLayout.LayoutParams memberParams = (LinearLayout.LayoutParams) memberIcon.getLayoutParams();
        // Each icon gets a tenth of the screen width, so a 1080-pixel-wide screen gives a width of
        // 108.
        memberParams.width = (int) (Define.screenWidth * 0.1f);
        memberIcon.setLayoutParams(memberParams);

        LinearLayout.LayoutParams activityParams = (LinearLayout.LayoutParams) activityIcon.getLayoutParams();
        activityParams.width = (int) (Define.screenWidth * 0.1f);
        activityIcon.setLayoutParams(activityParams);

        memberIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    if (topic != null) {
                        ActivityLauncher.startToMemberManagementActivity(context, topic, (LZGroupChatData) null, -1);
                    }
                }
            }
        });

        activityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                    if (topic != null) {
                        ActivityLauncher.startToScheduleListActivity(context, topic);
                    }
                }
            }
        });

        searchBar.setOnClickListener(searchClickListener);
    }

    /**
     * Fires after the first layout pass and unregisters itself straight away, so the icon image is
     * replaced only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16; older devices use the
            // deprecated removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= 16) {
                searchBar.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                searchBar.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }

            // "> 15" is the same test as ">= 16", so below API 16 the member icon keeps its
            // original image.
            if (Build.VERSION.SDK_INT > 15) {
                Drawable drawable = memberIcon.getDrawable();
                // Wraps the bitmap returned by ImageUtil.scaleBitmap with arguments 14 and 14 in a
                // new BitmapDrawable tied to this view's resources.
                Drawable desDrawable = new BitmapDrawable(getResources(), ImageUtil.scaleBitmap(((BitmapDrawable) drawable).getBitmap(),
                        14, 14));

                if (Build.VERSION.SDK_INT >= 16) {
                    // Sets the bounds to the drawable's own minimum size, starting at the origin.
                    desDrawable.setBounds(0, 0, desDrawable.getMinimumWidth(), desDrawable.getMinimumHeight());
                }
                memberIcon.setImageDrawable(desDrawable);
            }
        }
    };

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setTopic(LZTopic topic) {
        this.topic = topic;
    }

    /**
     * Changes only the layout height; getCoverLayoutHeight then returns this value, while
     * getCoverHeight still returns the one computed in bindViews.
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

    public void setListener(TopicCallback listener) {
        this.listener = listener;
    }

}
