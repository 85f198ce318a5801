/*
 * Feeds a ListView from a list of LZExplore entries, where each entry's getItemType picks the row
 * kind: 0 is a promotion view, 1 is a post bound through a ViewHolderPost, and 4 is a self-loading
 * banner ad with a spacer below it. getView reuses the convertView the list hands back and calls
 * createItemView only when there is none, then binds the entry's data for types 0 and 1. The list
 * given to the constructor is held by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.melrerex.erciyuan.News.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melrerex.ads.view.ExploreADView;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZExplore;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.News.holder.ViewHolderPost;
import com.melrerex.erciyuan.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ExploreListAdapter extends BaseAdapter {

    private Context context;

    private List<LZExplore> items;

    /**
     * The context must be an Activity whenever any entry has type 4, because createItemView casts
     * it to build the banner.
     */
    public ExploreListAdapter(Context context, List<LZExplore> dataList) {
        this.context = context;
        items = dataList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to be in 0 to 4 for recycling.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the entry, so every entry must report a value from 0 to 4
        // to match getViewTypeCount.
        return items.get(position).getItemType();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever entries are inserted or
        // removed above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView passes back only a convertView made for the same view type, so the casts below
        // meet the kind of view createItemView built.
        View view = convertView;
        if (view == null) {
            view = createItemView(type);
        }

        // Type 4 rows get no binding, because the banner loads and refreshes on its own, so a
        // recycled banner row is returned as it is.
        switch (type) {
            case 0:
                ((ExploreADView) view).setAdPromotion(items.get(position).getAdPromotion());
                break;
            case 1:
                ((ViewHolderPost) view.getTag()).bindNews(items.get(position).getLzNews());
                break;
        }
        return view;
    }

    /**
     * Builds an unbound row for a view type; types 0, 1 and 4 get a view and every other type gets
     * null.
     */
    protected View createItemView(int type) {
        switch (type) {
            case 0:
                return new ExploreADView(context); // 广告
            case 1:
                return new ViewHolderPost(context).view; // 帖子
            case 4:
                // banner ad with a divider below it
                BannerView banner = new BannerView((Activity) context, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
                banner.setRefresh(30);
                // The listener only logs the load result, and no other view replaces the banner
                // when no ad arrives.
                banner.setADListener(new AbstractBannerADListener() {

                    @Override
                    public void onNoAD(AdError error) {
                        Logger.getInstance().info("AD_DEMO", "LoadInterstitialAd Fail:" + error);
                    }

                    @Override
                    public void onADReceiv() {
                        Logger.getInstance().info("AD_DEMO", "ONBannerReceive");
                    }
                });
                // The ad request starts as soon as the row is built, before the row is attached to
                // the list.
                banner.loadAD();

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // A strip 10dp tall in the timeline background colour separates the banner from
                // the next row.
                View splitView = new View(context);
                splitView.setBackgroundColor(context.getResources().getColor(R.color.timeline_background));
                layout.addView(splitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(10.0F)));
                return layout;
        }
        return null;
    }
}
