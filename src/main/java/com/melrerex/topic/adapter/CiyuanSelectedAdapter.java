/*
 * Feeds a ListView with one title row followed by topic rows. A blank LZTopic placeholder sits at
 * index 0 of the list, so position 0 renders the title and every later position renders that
 * topic. The constructor inserts the placeholder into the caller's own list object, and updateData
 * rebuilds it. Tapping a topic row opens its detail screen through TopicAndNewsPrivacyUtil.
 */
package com.melrerex.topic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;

import java.util.List;

public class CiyuanSelectedAdapter extends BaseAdapter {

    /**
     * Both values must stay in the range 0 to getViewTypeCount() - 1, which ListView requires when
     * it recycles views by type.
     */
    private final int ITEM_HEADER = 0, ITEM_NORMAL = 1;

    /**
     * This is the caller's list object, not a copy, so the placeholder insertion and the later
     * clear and addAll also change the caller's list.
     */
    private List<LZTopic> topicList;

    private Context context;
    private LayoutInflater inflater;

    public CiyuanSelectedAdapter(Context context, @NonNull List<LZTopic> topicList) {
        this.context = context;
        this.topicList = topicList;
        // An empty list gets no placeholder, so getCount returns 0 and no lone title row appears;
        // three topics give four rows.
        if (!topicList.isEmpty()) {
            topicList.add(0, new LZTopic());
        }
        this.inflater = LayoutInflater.from(context);
    }

    public void updateData(@NonNull List<LZTopic> topicList) {
        this.topicList.clear();
        this.topicList.addAll(topicList);
        // Unlike the constructor, this always inserts the placeholder, so an empty update still
        // shows the title row alone and the count is 1.
        this.topicList.add(0, new LZTopic());
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without adding a header placeholder, so updateData must have
     * run first when the constructor list was empty.
     */
    public void addMore(@NonNull List<LZTopic> topicList) {
        this.topicList.addAll(topicList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the placeholder row.
        return topicList.size();
    }

    @Override
    public LZTopic getItem(int position) {
        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable across updates.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the title whatever it holds, which relies on the placeholder occupying
        // index 0.
        if (position == 0) {
            return ITEM_HEADER;
        } else {
            return ITEM_NORMAL;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView hands back only recycled views of the same type, so the casts below match the
        // view created here.
        if (convertView == null) {
            convertView = createViewWithItemType(type, parent);
        }
        switch (type) {
            case ITEM_HEADER:
                TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                TextView tvMore = (TextView) convertView.findViewById(R.id.tv_more);
                tvTitle.setText(R.string.recommend_ciyuan);
                // The title row never shows its "more" link.
                tvMore.setVisibility(View.GONE);
                break;
            // Every topic row is shown as followed and shares one select listener.
            case ITEM_NORMAL:
                ((TopicListviewItemView) convertView).setTopic(getItem(position));
                ((TopicListviewItemView) convertView).setFollowState(true);
                ((TopicListviewItemView) convertView).setOnSelectTopicListener(onSelectTopicListener);
                ((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                ((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    private View createViewWithItemType(int itemType, ViewGroup parent) {
        View convertView = null;
        switch (itemType) {
            case ITEM_HEADER:
                // The parent is passed only for layout params; false leaves attaching to ListView.
                convertView = inflater.inflate(R.layout.item_title, parent, false);
                break;
            case ITEM_NORMAL:
                convertView = new TopicListviewItemView(context);
                break;
        }
        return convertView;
    }

    /**
     * One listener serves all rows and opens the detail screen by topic id.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onTopicSelected(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(), false, "");
        }
    };
}
