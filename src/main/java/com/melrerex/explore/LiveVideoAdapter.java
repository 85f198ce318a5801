/*
 * Feeds a list of live rooms into ListView rows, one ObnevelVideoItemView per model. setLiveList
 * swaps the list and notifies the view so that rows are rebuilt, and a null list gives zero rows.
 */
package com.melrerex.explore;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.explore.obnevel.ObnevelVideoItemView;
import com.obnevel.video.models.LivesResultModel;

import java.util.List;

public class LiveVideoAdapter extends BaseAdapter {
    private Context context;

    private List<LivesResultModel> liveList;

    public LiveVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return liveList == null ? 0 : liveList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed, so row data is reached only through getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are cast without a check because this adapter only ever creates
        // ObnevelVideoItemView.
        if (convertView == null) {
            convertView = new ObnevelVideoItemView(context);
        }
        ((ObnevelVideoItemView) convertView).setLivesResultModel(liveList.get(position));
        return convertView;
    }

    public void setLiveList(@Nullable List<LivesResultModel> liveList) {
        this.liveList = liveList;
        notifyDataSetChanged();
    }
}
