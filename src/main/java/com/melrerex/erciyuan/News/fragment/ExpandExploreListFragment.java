/*
 * Extends an explore list fragment to place ad rows inside the feed. Ads arrive keyed by placement
 * name through loadAdsCallback, which callers get from getLoadAdsCallback. While that request
 * runs, expandEnabled is false, so isAllLoaded reports false until the ads come back or fail.
 * insertTopSeparator and onListChanged turn the "home_timeline", "home_timeline_app" and
 * "home_timeline_banner" placements into rows of item types 7, 6 and 5. ExpandExploreAdapter
 * creates and binds views for those three types and passes every other type to the base adapter.
 */
package com.melrerex.erciyuan.News.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.ads.banner.MyBannerview;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.ads.holder.ViewHolderAdsGrid;
import com.melrerex.ads.holder.ViewHolderAdsPost;
import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZExplore;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.erciyuan.News.adapter.ExploreListAdapter;
import com.melrerex.erciyuan.R;

import java.util.List;
import java.util.Map;

public abstract class ExpandExploreListFragment extends ExploreListFragment {
    private MyBannerview banner;

    /**
     * Starts true, so isAllLoaded is not held back before any ads request has started.
     */
    private boolean expandEnabled = true;
    /**
     * Maps a placement name to its ads; it stays null until an ads response arrives, and each
     * insertion step checks for that.
     */
    private Map<String, List<LZAds>> adsByPlacement;

    /**
     * While the ads request runs, expandEnabled is false, so isAllLoaded reports false. Both
     * response and error set it back to true and call onDataReady. Only a response stores the
     * ads, while an error also stops the refresh indicator.
     */
    private BaseResponseCallBack<Map<String, List<LZAds>>> loadAdsCallback = new BaseResponseCallBack<Map<String, List<LZAds>>>(getCallbackPool()) {

        @Override
        public void onResponse(Map<String, List<LZAds>> data) {
            adsByPlacement = data;
            setExpandEnabled(true);
            onDataReady(true);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            setExpandEnabled(true);
            onDataReady(true);
            pullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onStart() {
            super.onStart();
            setExpandEnabled(false);
        }
    };




    @Override
    public View createListView(LayoutInflater inflater,ViewGroup viewGroup) {
        rootView = inflater.inflate(R.layout.common_pull_to_refresh_listview, viewGroup, false);
        return rootView;
    }

    @Override
    public void setupListeners() {
        setNewsLoaded(true);
        setAdsLoaded(true);
        setRecommendLoaded(true);
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.common_pull_to_refreshview);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView = (PullToRefreshListView) findView(R.id.common_pull_to_refreshview);
        // The adapter is built over exploreItems, the same list that the insertion methods below
        // add ad rows to.
        setupListView(pullRefreshListView, new ExpandExploreAdapter(activityContext, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshListView.setRefreshing();
        this.listView = pullRefreshListView.getRefreshableView();
    }

    @Override
    protected void initViews() {

    }


    @Override
    protected boolean isAllLoaded() {
        // The list counts as loaded only when the base conditions hold and no ads request is in
        // flight.
        return isExpandEnabled() && super.isAllLoaded();
    }

    public boolean isExpandEnabled() {
        return expandEnabled;
    }

    public void setExpandEnabled(boolean enabled) {
        this.expandEnabled = enabled;
    }

    @Override
    protected void insertTopSeparator(List<LZExplore> exploreList) {
        // The first "home_timeline" ad becomes a single type 7 row, and the method returns without
        // calling the base separator. If anything throws, the error is logged and the base
        // separator is inserted instead.
        if (null != adsByPlacement && adsByPlacement.containsKey("home_timeline")) {
            List<LZAds> adsList = adsByPlacement.get("home_timeline");
            if (!adsList.isEmpty()) {
                try {
                    LZExplore exploreSD = new LZExplore();
                    exploreSD.setItemType(7);
                    exploreSD.setExpandObject(adsList.get(0));
                    // With 5 items the ad goes to index 2 and becomes the third row; with 3 or
                    // fewer items it is appended at the end.
                    if (exploreList.size() > 3) {
                        exploreList.add(2, exploreSD);
                    } else {
                        exploreList.add(exploreSD);
                    }
                    return;
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                }
            }
        }
        super.insertTopSeparator(exploreList);
    }
    @Override
    protected void onListChanged(List<LZExplore> exploreList) {
        if (null != exploreList && null != adsByPlacement) {
            if (adsByPlacement.containsKey("home_timeline_app")) {
                List<LZAds> adsList = adsByPlacement.get("home_timeline_app");
                if (!adsList.isEmpty()) {
                    try {
                        LZExplore exploreSD = new LZExplore();
                        exploreSD.setItemType(6);
                        exploreSD.setExpandObject(adsList);
                        exploreList.add(0, exploreSD);
                    } catch (Exception e) {
                        Logger.getInstance().error(e);
                    }
                }
            }
            if (adsByPlacement.containsKey("home_timeline_banner")) {
                List<LZAds> adsList = adsByPlacement.get("home_timeline_banner");
                if (!adsList.isEmpty()) {
                    try {
                        LZExplore exploreSD = new LZExplore();
                        exploreSD.setItemType(5);
                        exploreSD.setExpandObject(adsList);
                        exploreList.add(0, exploreSD);
                    } catch (Exception e) {
                        Logger.getInstance().error(e);
                    }
                }
            }
        }
    }

    public BaseResponseCallBack<Map<String, List<LZAds>>> getLoadAdsCallback() {
        return loadAdsCallback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class ExpandExploreAdapter extends ExploreListAdapter {

        public ExpandExploreAdapter(Context context, List<LZExplore> exploreList) {
            super(context, exploreList);

        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every getItemViewType value to be below this count, and the ad rows
            // use types 5 to 7, so the count must be at least 8.
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getCount() {
            return (null == exploreItems ? 0 : exploreItems.size());
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView recycles views by type, so a non-null convertView for types 5 to 7 is
            // already the matching ad view. Ad rows are bound here, then every row goes through
            // the base adapter's getView.
            int itemType = getItemViewType(position);
            View itemView = convertView;
            if (null == itemView) {
                itemView = createItemView(itemType);
            }
            switch (itemType) {
                case 5:
                    // The fragment keeps a reference to the banner view that was bound most
                    // recently.
                    ExpandExploreListFragment.this.banner = ((MyBannerview) itemView);
                    ExpandExploreListFragment.this.banner.setValue((List) exploreItems.get(position).getExpandObject());
                    break;
                case 6:
                    ViewHolderAdsGrid holderGrid = (ViewHolderAdsGrid) itemView.getTag();
                    holderGrid.bindAds((List<LZAds>) exploreItems.get(position).getExpandObject());
                    break;
                case 7:
                    ViewHolderAdsPost holderPost = (ViewHolderAdsPost) itemView.getTag();
                    holderPost.bindAds((LZAds) exploreItems.get(position).getExpandObject());
                    break;
            }

            return super.getView(position, itemView, parent);
        }

        @Override
        protected View createItemView(int itemType) {
            // Types 5, 6 and 7 get ad views built with the fragment's activity context; every
            // other type is created by the base adapter.
            View convertView = null;
            switch (itemType) {
                case 5:
                    convertView = new MyBannerview(ExpandExploreListFragment.this.activityContext);
                    break;
                case 6:
                    convertView = new ViewHolderAdsGrid(ExpandExploreListFragment.this.activityContext).view;
                    break;
                case 7:
                    convertView = new ViewHolderAdsPost(ExpandExploreListFragment.this.activityContext).view;
                    break;
                default:
                    convertView = super.createItemView(itemType);
                    break;
            }
            return convertView;
        }
    }
}
