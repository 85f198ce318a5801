/*
 * Shows one category as a header (icon, name, description) above a row of three topic cells. The
 * constructor inflates the layout and builds the three cells once. setCategoryWithTopics refills
 * the header and the cells on every bind, so one instance can be reused for different categories.
 * Cells past the topic count are made invisible rather than gone, so each shown cell keeps a third
 * of the row.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicItemView extends LinearLayout {

    private Context context;

    private RoundedImageView iconRoundedImageView;

    private TextView categoryNameTextView;

    private TextView describeTextView;

    /**
     * Holds exactly the three cells built in initViews, in on-screen order; setCategoryWithTopics
     * pairs cell i with topic i.
     */
    private List<TopicListItemView> topicItemViews = new ArrayList<TopicListItemView>();

    private LinearLayout topicGroupLinearLayout;

    public RecommendTopicItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the XML root's layout params are dropped; explicit
        // full-width, wrap-height params are supplied when it is added.
        View inflate = LayoutInflater.from(context).inflate(R.layout.recommend_topic_item_view, null);
        addView(inflate,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        iconRoundedImageView = (RoundedImageView) findViewById(R.id.riv_icon);
        categoryNameTextView = (TextView) findViewById(R.id.tv_category_name);
        describeTextView = (TextView) findViewById(R.id.tv_describe);
        topicGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_topic_group);
        // Three cells, each with zero width and weight 1, so they split the row evenly whatever
        // their content.
        for (int i = 0; i < 3; i++) {
            TopicListItemView topicListItemView = new TopicListItemView(context);
            topicListItemView.setRootViewBackground(getResources().getColor(R.color.white));
            topicItemViews.add(topicListItemView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            topicGroupLinearLayout.addView(topicListItemView, params);
        }

    }

    public void setCategoryWithTopics(LZCategoryWithTopics categoryWithTopics, boolean isFirst,
            TopicListItemView.TopicSelectCallback selectCallback) {
        List<LZTopic> topics = categoryWithTopics.getTopics();
        // A null topic list counts as zero topics, which hides every cell below.
        int count = topics != null ? topics.size() : 0;

        if (categoryWithTopics.getCategory() != null) {
            LZTopicCategory category = categoryWithTopics.getCategory();
            if (!TextUtils.isEmpty(category.getPictureId())) {
                // The picture id is a decimal index into Define.categoryIconResId; a non-numeric
                // string makes Integer.valueOf throw. An index past the end falls back to the
                // newest drawable: with a 10-entry table, "3" picks entry 3 and "12" picks newest.
                int pictureId = Integer.valueOf(category.getPictureId());
                if (pictureId > Define.categoryIconResId.length - 1) {
                    pictureId = R.drawable.newest;
                }
                else {
                    pictureId = Define.categoryIconResId[pictureId];
                }
                iconRoundedImageView.setImageResource(pictureId);
            }
            else {
                // Resource id 0 clears any icon left from an earlier bind.
                iconRoundedImageView.setImageResource(0);
            }
            // The name comes from the wrapper object, not from the category, while the description
            // below comes from the category.
            categoryNameTextView.setText(TextUtils.isEmpty(categoryWithTopics.getName()) ? ""
                    : categoryWithTopics.getName());

            describeTextView.setText(TextUtils.isEmpty(category.getDescription()) ? "" : category.getDescription());
        }
        else {
            iconRoundedImageView.setImageResource(0);
            categoryNameTextView.setText("");
            describeTextView.setText("");
        }

        // Only the first three topics are shown; any further topics are ignored.
        for (int i = 0; i < topicItemViews.size(); i++) {
            if (i < count) {
                topicItemViews.get(i).setVisibility(View.VISIBLE);
                topicItemViews.get(i).setTopic(topics.get(i), false, isFirst, 23);

                topicItemViews.get(i).setSelectCallback(selectCallback);
                // Selection follows each topic's own flag, so a reused cell does not keep the
                // previous category's selection.
                topicItemViews.get(i).setSelectMode(topics.get(i).isSelected());

            }
            else {
                // INVISIBLE keeps the cell's weighted space, so with one topic the single cell
                // still takes one third of the row.
                topicItemViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

}
