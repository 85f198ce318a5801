/*
 * Shows one recommended category as a row: icon, name and description at the top and exactly three
 * equal-width topic slots below. bind fills the header from the category and the slots from the
 * first three topics. It sets the icon, name and description on every call, so a recycled row
 * never keeps them from an earlier category.
 */
package com.melrerex.news;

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
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendTopicItemView extends LinearLayout {
	private Context context;
	private RoundedImageView categoryIcon;
	private TextView categoryName;
	private TextView describeText;
	private LinearLayout topicGroup;
	private List<TopicListItemView> topicViews = new ArrayList<TopicListItemView>();

	public RecommendTopicItemView(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.recommend_topic_item_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);

		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		categoryIcon = (RoundedImageView) findViewById(R.id.riv_icon);
		categoryName = (TextView) findViewById(R.id.tv_category_name);
		describeText = (TextView) findViewById(R.id.tv_describe);
		topicGroup = (LinearLayout) findViewById(R.id.ll_topic_group);

		// 3个话题
		for (int i = 0; i < 3; i++) {
			TopicListItemView view = new TopicListItemView(context);
			topicViews.add(view);
			// Zero width with weight 1 splits the group's width evenly between the three slots.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1F;
			topicGroup.addView(view, params);
		}
	}

	public void bind(LZCategoryWithTopics categoryWithTopics, boolean submitting, TopicListItemView.OnTopicSelectCallback selectCallback) {
		// A null topic list counts as zero topics, so all three slots become invisible.
		List<LZTopic> topics = categoryWithTopics.getTopics();
		int count = topics != null ? topics.size() : 0;

		if (categoryWithTopics.getCategory() != null) {
			LZTopicCategory category = categoryWithTopics.getCategory();
			if (!TextUtils.isEmpty(category.getPictureId())) {
				// pictureId parses to an index into Define.categoryIcons and falls back to
				// R.drawable.newest past the end; resource 0 clears the icon.
				int localResourceIndex = Integer.valueOf(category.getPictureId());
				int resource;
				if (localResourceIndex > Define.categoryIcons.length - 1) {
					resource = R.drawable.newest;
				} else {
					resource = Define.categoryIcons[localResourceIndex];
				}				
				categoryIcon.setImageResource(resource);
			} else {
				categoryIcon.setImageResource(0);
			}

			// The shown name comes from the wrapper object, while the description comes from its
			// category.
			if (TextUtils.isEmpty(categoryWithTopics.getName())) {
				categoryName.setText("");
			} else {
				categoryName.setText(categoryWithTopics.getName());
			}

			if (TextUtils.isEmpty(category.getDescription())) {
				describeText.setText("");
			} else {
				describeText.setText(category.getDescription());
			}

		} else {
			categoryIcon.setImageResource(0);
			categoryName.setText("");
			describeText.setText("");
		}
		
		// Topics beyond the third are not shown; with two topics the third slot goes INVISIBLE, so
		// the first two keep one third of the width each.
		for (int i = 0; i < topicViews.size(); i++) {
			if (i < count) {
				topicViews.get(i).setVisibility(View.VISIBLE);
				
				topicViews.get(i).bindTopic(topics.get(i), false, submitting);
				topicViews.get(i).setSelectCallback(selectCallback);
				// Selection state comes from each topic model, so a reused slot shows its new
				// topic's state.
				topicViews.get(i).setSelectMode(topics.get(i).isSelected());
			} else {
				topicViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
}
