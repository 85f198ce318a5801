/*
 * Builds one recommended-category row: a header with icon, name and description, above a strip of
 * three equally wide topic views created once in the constructor. setCategoryWithTopics rebinds
 * the row each time the adapter reuses it. It picks the icon from the category's picture id and
 * fills as many topic slots as there are topics.
 */
package com.melrerex.topic.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZCategoryWithTopics;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.topic.TopicListItemView;
import com.melrerex.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicItemView extends LinearLayout {
  private Context context;
  private RoundedImageView iconRoundedImageView;
  private TextView categoryNameTextView;
  private TextView describeTextView;
  private LinearLayout topicGroupLinearLayout;
  /**
   * Three fixed slots, reused on every bind; slots with no topic are hidden.
   */
  private List<TopicListItemView> topicItemViews = new ArrayList<>();

  public RecommendTopicItemView(Context context) {
    super(context);
    this.context = context;
    // The inflated layout is added as a full-width child, so the findViewById calls in initViews
    // search it.
    addView(LayoutInflater.from(context).inflate(R.layout.recommend_topic_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
    // 每个分类下显示3个话题
    for (int i = 0; i < 3; i++) {
      TopicListItemView topicListItemView = new TopicListItemView(context);
      topicListItemView.setRootViewBackground(getResources().getColor(R.color.white));
      topicItemViews.add(topicListItemView);
      // A width of 0 with weight 1 splits the strip into three equal columns.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      params.weight = 1;
      topicGroupLinearLayout.addView(topicListItemView, params);
    }
  }

  public void setCategoryWithTopics(LZCategoryWithTopics categoryWithTopics, boolean isBusy, TopicListItemView.TopicSelectCallback topicSelectCallback) {
    List<LZTopic> topics = categoryWithTopics.getTopics();
    // A null topic list counts as zero, which hides all three slots.
    int size = topics == null ? 0 : topics.size();
    if (categoryWithTopics.getCategory() != null) {
      LZTopicCategory category = categoryWithTopics.getCategory();
      if (!TextUtils.isEmpty(category.getPictureId())) {
        // The picture id is parsed as an index into Define.CATEGORY_ICON_RES, and an index past
        // the end falls back to the newest drawable. For example, with 5 icons an id of "7" shows
        // newest, while "2" shows the third icon.
        int index = Integer.valueOf(category.getPictureId());
        if (index > (Define.CATEGORY_ICON_RES.length - 1)) {
          index = R.drawable.newest;
        } else {
          index = Define.CATEGORY_ICON_RES[index];
        }
        iconRoundedImageView.setImageResource(index);
      } else {
        // Resource 0 clears the icon when the category has no picture id.
        iconRoundedImageView.setImageResource(0);
      }
      // The name comes from the recommendation and the description from the matched local
      // category; null or empty values show as empty text.
      categoryNameTextView.setText(TextUtils.isEmpty(categoryWithTopics.getName()) ? "" : categoryWithTopics.getName());
      describeTextView.setText(TextUtils.isEmpty(category.getDescription()) ? "" : category.getDescription());
    } else {
      // Without a matched category the header is blanked, so a reused row shows nothing left over
      // from its previous category.
      iconRoundedImageView.setImageResource(0);
      categoryNameTextView.setText("");
      describeTextView.setText("");
    }
    for (int i = 0; i < topicItemViews.size(); i++) {
      if (i < size) {
        topicItemViews.get(i).setVisibility(View.VISIBLE);
        topicItemViews.get(i).setTopic(topics.get(i), false, isBusy, 23);
        topicItemViews.get(i).setSelectCallback(topicSelectCallback);
        // Each shown slot gets the shared callback, and its selection mode is set from its topic's
        // isSelected.
        topicItemViews.get(i).setSelectMode(topics.get(i).isSelected());
      } else {
        // INVISIBLE rather than GONE, so the remaining slots keep their one-third width.
        topicItemViews.get(i).setVisibility(View.INVISIBLE);
      }
    }
  }

}
