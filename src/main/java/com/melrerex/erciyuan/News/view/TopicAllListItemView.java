/*
 * Builds one row of the topic list. It inflates the row layout, makes the cover square, and binds
 * a topic's title, follower count and cover through setTopic. The bound topic is kept in a field
 * that the click listener reads when tapped, opening a detail or info screen depending on privacy
 * and follow state. The cover is fetched only on the first bind or when the topic id changes.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

import java.util.Random;

public class TopicAllListItemView extends LinearLayout {

    private RoundedImageView topicIndexImageView;
    private TextView memberscounts_tv;
    private TextView topicTitleTextView;
    private View rootView;

    private LZTopic lzTopic;
    private Random random;

    private Context context;
    private String lastActivityName = "";

    private boolean isNeedFixKeyboardOnDestory = false;

    public TopicAllListItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated unattached, then added with MATCH_PARENT params so the row fills this layout;
        // init must run afterwards because it looks up views inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.topic_list_item_view_v2, this, false);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
        random = new Random();
    }

    private void initViews() {

        rootView = findViewById(R.id.root);
        topicTitleTextView = (TextView) findViewById(R.id.ciyo_name1);
        topicIndexImageView = (RoundedImageView) findViewById(R.id.ciyo_cover1);
        memberscounts_tv = (TextView) findViewById(R.id.ciyo_counts1);

        // The cast needs the cover's parent in the layout to be a RelativeLayout. The side is five
        // times 10dp, rounded down after adding 0.5: at density 2 the margin is 20 and the cover
        // is 100x100 px; at density 1.5 it is 15 and 75x75.
        RelativeLayout.LayoutParams topicIndex_LayoutParams = (RelativeLayout.LayoutParams) topicIndexImageView
                .getLayoutParams();
        int margin = (int) (Define.DENSITY * 10 + 0.5f);
        int width = margin * 5;
        topicIndex_LayoutParams.width = width;
        topicIndex_LayoutParams.height = width;

        topicIndexImageView.setLayoutParams(topicIndex_LayoutParams);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts true so the first setTopic always loads the cover; it is set to false after every
     * bind.
     */
    private boolean lastTimeBusyState = true;

    // 是否刷新
    public void setTopic(int CIRCLE_LIST_ITEM_VIEW_TYPE_INFOTOPIC, LZTopic topic, boolean isFirst,
                         boolean isLast) {

        boolean flag = true;

        // A bind counts as unchanged when a topic is already held and the new one has the same id;
        // the cover is then left as it is.
        if (this.lzTopic != null && (topic == null || topic.getId() == this.lzTopic.getId())) {
            flag = false;
        }

        this.lzTopic = topic;

        // An empty title clears the text, so a reused row shows no leftover title.
        if (!TextUtils.isEmpty(topic.getTitle())) {
            this.topicTitleTextView.setText(topic.getTitle());
        } else {
            this.topicTitleTextView.setText("");
        }

        memberscounts_tv.setText(String.valueOf(topic.getFollowersCount()));


        if (flag || lastTimeBusyState) {
            String indexUrl = null;
            // Uses the thumbnail URL when it is present and non-empty, otherwise the full index
            // URL.
            if (topic.getIndexThumbnailInfo() != null && !TextUtils.isEmpty(topic.getIndexThumbnailInfo().getThumbnailUrl()))
                indexUrl = topic.getIndexThumbnailInfo().getThumbnailUrl();
            else
                indexUrl = topic.getIndexUrl();
            Glide.with(context).load(indexUrl).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(topicIndexImageView);
        }

        lastTimeBusyState = false;
        // The same listener instance is set on every bind. It reads lzTopic when tapped, so it
        // acts on the latest bound topic.
        this.setOnClickListener(onClickListener);
    }


    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // A private topic opens the detail screen only when followed, and the info screen
            // otherwise. A public topic opens the detail screen. Both detail paths use the
            // vertical entry transition.
            if (lzTopic.isPrivate()) {
                if (lzTopic.isFollowed()) {
                    ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(
                            context, lzTopic.getId(), isNeedFixKeyboardOnDestory, true);
                    SwitchActivityTransitionUtil.transitionVerticalIn(context);
                } else {
                    ActivityLauncher.startToCiyuanTopicInfoActivity(context, lzTopic, true);
                }
            } else {
                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(
                        context, lzTopic.getId(), isNeedFixKeyboardOnDestory, true);
                SwitchActivityTransitionUtil.transitionVerticalIn(context);
            }
        }
    };

    public LZTopic getTopic() {
        return lzTopic;
    }


    public String getLastActivityName() {
        return lastActivityName;
    }


    public void setLastActivityName(String lastActivityName) {
        this.lastActivityName = lastActivityName;
    }


}
