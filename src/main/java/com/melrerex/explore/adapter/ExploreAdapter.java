/*
 * Adds two row kinds to the discover list's parent adapter, chosen in getView: live-video rows by
 * view type and promotion rows by a non-null promotion on the item; every other row is left to the
 * parent. It also holds a loading-more flag that callers set while a next page loads; the adapter
 * only stores and returns it.
 */
package com.melrerex.explore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.erciyuan.News.adapter.ExploreListAdapter;
import com.melrerex.ads.view.ExploreADView;
import com.melrerex.explore.obnevel.ObnevelVideoItemView;
import com.melrerex.model.LZExplore;

import java.util.List;

/**
 * The discover tabs' list adapter: promotions and posts as ExploreListAdapter shows them, plus the
 * live-video rows (LZExplore.LzExploreItemType.TYPE_OBNEVEL_VIDEO), and whether a next page is
 * being loaded.
 */
public class ExploreAdapter extends ExploreListAdapter {

    private final Context context;
    /**
     * The same list reference handed to the parent, so the caller's changes are seen by both.
     */
    private final List<LZExplore> items;
    private boolean loadingMore;

    public ExploreAdapter(Context context, List<LZExplore> dataList) {
        super(context, dataList);
        this.context = context;
        this.items = dataList;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The video check runs first, so the view type wins over a promotion on the same item. A
        // recycled view is reused only when it is already the needed class; otherwise a new one is
        // built.
        if (getItemViewType(position) == LZExplore.LzExploreItemType.TYPE_OBNEVEL_VIDEO) {
            ObnevelVideoItemView view = convertView instanceof ObnevelVideoItemView
                    ? (ObnevelVideoItemView) convertView : new ObnevelVideoItemView(context);
            view.setLivesResultModel(items.get(position).getLivesResultModel());
            return view;
        }
        // The discover tabs' promotions come as LZPromotion (LZExplore.setLzPromotion).
        if (items.get(position).getLzPromotion() != null) {
            ExploreADView view = convertView instanceof ExploreADView ? (ExploreADView) convertView : new ExploreADView(context);
            view.setAdPromotion(items.get(position).getLzPromotion());
            return view;
        }
        return super.getView(position, convertView, parent);
    }
}
