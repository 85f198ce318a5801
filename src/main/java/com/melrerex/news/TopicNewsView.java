/*
 * Renders one topic card: the topic title, an optional cover image and one TopicNewsItemView row
 * per news item, all filled by setUpData after the constructor has inflated the layout. setUpData
 * also wires two click targets. The topic area opens TopicDetailActivity for that topic. The
 * follow button calls TopicManager to follow or unfollow and reports the outcome through the
 * caller's FollowCallback.
 */
package com.melrerex.news;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.topic.TopicDetailActivity;
import com.melrerex.topic.TopicItemView;

import java.util.List;

public class TopicNewsView extends LinearLayout {
    private ImageView coverImageView;
    private TextView topicTextView;
    private LinearLayout newsLinearLayout;
    private Context context;

    public TopicNewsView(Context context) {
        super(context);
        this.context = context;
        // Inflating with a null root drops the layout's own root parameters, so addView supplies
        // full width and wrapped height explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.topic_news_view, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        coverImageView = (ImageView) this.findViewById(R.id.iv_cover);
        topicTextView = (TextView) this.findViewById(R.id.tv_topic);
        newsLinearLayout = (LinearLayout) this.findViewById(R.id.ll_news);
    }

    public void setUpData(List<LZNews> newsList, final LZTopic topic, final TopicItemView.FollowCallback callback) {
        // A null or empty news list, or a null topic, returns before anything is touched, so the
        // card keeps whatever content and click listeners an earlier call set.
        if (null == newsList || newsList.size() <= 0 || null == topic) {
            return;
        }

        topicTextView.setText(topic.getTitle());
        // With no index URL the cover view is left as it is; otherwise the same postal_bg drawable
        // is passed for all three fallback image arguments.
        if (null != topic.getIndexUrl()) {
            ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), coverImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
        }

        // Clearing first lets setUpData be called again on a reused card without stacking old rows
        // under the new ones.
        newsLinearLayout.removeAllViews();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (LZNews lzNews : newsList) {
            TopicNewsItemView topicNewsItemView = new TopicNewsItemView(context);
            topicNewsItemView.setUpData(lzNews);
            newsLinearLayout.addView(topicNewsItemView, layoutParams);
        }

        findViewById(R.id.fl_topic).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("topic", topic);
                context.startActivity(intent);
            }
        });

        // Which request is sent depends on topic.isFollowed() at click time. This view never
        // changes that flag itself, so the caller must update the topic from the callback for the
        // next click to take the other branch.
        findViewById(R.id.iv_follow).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (topic.isFollowed()) {
                    TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
                        @Override
                        public void onResponse(boolean success) {
                            // A successful unfollow reports followed(false) and a failed one
                            // followed(true), so the callback always receives the resulting follow
                            // state rather than the request outcome.
                            callback.followed(!success);
                        }
                        @Override
                        public void onErrorResponse(ErrorData error) {
                            Logger.getInstance().debug(error.getErrors().get(0).getMesssage());
                        }
                    });
                } else {
                    TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {
                        @Override
                        public void onResponse(boolean success) {
                            // Here the request outcome is the follow state directly: success means
                            // the topic is now followed.
                            callback.followed(success);
                        }
                        @Override
                        public void onErrorResponse(ErrorData error) {
                            Logger.getInstance().debug(error.getErrors().get(0).getMesssage());
                        }
                    });
                }
            }
        });
    }
}
