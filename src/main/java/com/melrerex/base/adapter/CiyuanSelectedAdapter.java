/*
 * Feeds a list of topics with a title header at the top. Position 0 holds a placeholder topic that
 * is drawn as a header row, and every later position is a topic row that opens the topic detail
 * screen when selected. The adapter keeps the caller's list itself and inserts the placeholder
 * into it, so the caller sees the extra entry. getItemViewType picks the row type from the
 * position, createViewWithItemType builds a fresh row of that type, and getView sets the header
 * text or binds the topic.
 */
package com.melrerex.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.List;

public class CiyuanSelectedAdapter extends BaseAdapter {
    private Context context;
    private List<LZTopic> topicList;
    private LayoutInflater inflater;
    private final int ITEM_HEADER = 0;
    private final int ITEM_NORMAL = 1;

    public CiyuanSelectedAdapter(Context context, @NonNull List<LZTopic> topicList) {
        this.context = context;
        // The caller's list is kept and changed in place, not copied.
        this.topicList = topicList;
        // The placeholder is added only to a non-empty list, so an empty list shows no header.
        if (!topicList.isEmpty()) {
            topicList.add(0, new LZTopic());
        }
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(@NonNull List<LZTopic> list) {
        topicList.clear();
        topicList.addAll(list);
        // Unlike the constructor, this adds the placeholder even when the new list is empty, which
        // gives a list with a header as its only row.
        topicList.add(0, new LZTopic());
        notifyDataSetChanged();
    }

    /**
     * If the constructor list was empty and updateData has not run, index 0 holds the first
     * added topic, and it is drawn as the header.
     */
    public void addMore(@NonNull List<LZTopic> list) {
        topicList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topicList.size();
    }

    @Override
    public LZTopic getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, so whatever item sits at index 0 is shown as the
        // header.
        return position == 0 ? ITEM_HEADER : ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the list recycles header rows and topic rows apart, so a recycled view
        // always matches the type of its position.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (null == convertView) {
            convertView = createViewWithItemType(type, parent);
        }
        switch (type) {
            case ITEM_HEADER:
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(R.string.recommend_ciyuan);
                convertView.findViewById(R.id.tv_more).setVisibility(View.GONE);
                break;
            case ITEM_NORMAL:
                TopicListviewItemView topicListviewItemView = (TopicListviewItemView) convertView;
                topicListviewItemView.setTopic(getItem(position));
                topicListviewItemView.showJoinButton(true);
                // Every topic row shares this one listener field.
                topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
                topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    private View createViewWithItemType(int type, ViewGroup parent) {
        switch (type) {
            case ITEM_HEADER:
                return inflater.inflate(R.layout.item_title, parent, false);
            case ITEM_NORMAL:
                // Topic rows are custom views built in code, so no layout is inflated for them.
                return new TopicListviewItemView(context);
        }
        return null;
    }

    /**
     * Opens the chosen topic's detail screen by its id, passing false and an empty string as the
     * remaining arguments.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener
            = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(), false, "");
        }
    };
}
