/*
 * A list row that shows a category's picture, name and description. A tap opens the topic list for
 * that category through ActivityLauncher, passing the name twice along with 1. The click listener
 * is installed once in initViews and reads the category field at tap time, so taps before
 * setTopicCategory do nothing.
 */
package com.melrerex.topic.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

public class TopicCategoryItemView extends LinearLayout {

    private ImageView pictureImageView;

    private TextView nameTextView, descriptionTextView;

    private LZTopicCategory category;

    private Context context;

    public TopicCategoryItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null root and added with explicit params, since the
        // layout's own root params are dropped.
        View topicCategoryItemViewLayout = inflater.inflate(R.layout.topic_category_item_view, null);
        addView(topicCategoryItemViewLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        pictureImageView = (ImageView) findViewById(R.id.iv_category_picture);
        nameTextView = (TextView) findViewById(R.id.tv_category_name);
        descriptionTextView = (TextView) findViewById(R.id.tv_category_description);
        // Field initializers run before the constructor body, so this listener is already non-null
        // here.
        setOnClickListener(openTopicCategoryListener);
    }

    public void setTopicCategory(LZTopicCategory category) {
        this.category = category;
        nameTextView.setText(category.getName());
        // The picture mapping matches the check box row: an out-of-range index uses
        // R.drawable.newest and a non-numeric id throws.
        int pictuereId = Integer.valueOf(category.getPictureId());
        if (pictuereId > Define.CATEGORY_PICTURES.length - 1) {
            pictuereId = R.drawable.newest;
        } else {
            pictuereId = Define.CATEGORY_PICTURES[pictuereId];
        }
        pictureImageView.setImageResource(pictuereId);
        descriptionTextView.setText(category.getDescription());
    }


    private OnClickListener openTopicCategoryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check skips taps that arrive before any category has been bound.
            if (category != null) {
                ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, category.getName(), category.getName(), 1);
            }
        }
    };
}
