/*
 * A list row that shows one topic category's name, description and icon, and opens the topic list
 * for that category when tapped. Tapping does nothing until setCategory has stored a category.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopicCategory;

public class TopicCategoryItemView extends LinearLayout {
    Context context;

    public TopicCategoryItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.topic_category_item_view, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);

        init();
    }

    private ImageView iconView;
    private TextView nameText;
    private TextView descriptionText;

    private void init() {
        bindViews();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.iv_category_picture);
        nameText = (TextView) findViewById(R.id.tv_category_name);
        descriptionText = (TextView) findViewById(R.id.tv_category_description);

        setOnClickListener(clickListener);
    }

    LZTopicCategory category;

    public void setCategory(LZTopicCategory category) {
        this.category = category;

        nameText.setText(category.getName());
        // getPictureId must parse as an integer, and it indexes Define.CATEGORY_PICTURES; any
        // index past the end falls back to R.drawable.newest. Example: with 6 pictures, index 5
        // uses the last picture and index 6 uses newest.
        int index = Integer.valueOf(category.getPictureId());
        // 超出图标数量时使用默认图标
        int resourceId = index > Define.CATEGORY_PICTURES.length - 1 ? R.drawable.newest : Define.CATEGORY_PICTURES[index];
        iconView.setImageResource(resourceId);
        descriptionText.setText(category.getDescription());
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (category != null) {
                // The category name is passed for both text arguments.
                ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(context, category.getName(), category.getName(), 1);
            }
        }
    };
}
