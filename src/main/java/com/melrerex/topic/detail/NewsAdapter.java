/*
 * Feeds a list for one topic with a mixed sequence of news posts and ad entries. Callers hand in
 * posts, ad infos and an app-install ad through the setters, then call mergeData, which rebuilds
 * the shared datas list: the app-install ad first, then the posts, then each ad at its own
 * position, or one LZGuangDianTongAD entry when there are no ad infos. getItemViewType maps each
 * entry's class to a view type, and getView builds a view for that type or reuses a recycled one,
 * then binds the entry into it. An empty list still yields one row, the no-post view.
 */
package com.melrerex.topic.detail;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melrerex.ads.bean.AdInfo;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.ads.holder.ViewHolderAdsAppInstall;
import com.melrerex.widget.ADView;
import com.melrerex.logger.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.News.holder.ViewHolderCiyo;
import com.melrerex.manager.NewsManager;
import com.melrerex.topic.TopicNoPostView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGuangDianTongAD;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.UIHelper;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 话题新鲜事适配器
 * 
 */
public final class NewsAdapter extends BaseAdapter
{
    private static final String TAG = "NewsAdapter";

    /**
     * View-type ids; each must stay within 0 to getViewTypeCount() - 1, because ListView uses the
     * type as an index into its recycled-view bins.
     */
    private static final int NORMAL_NEWS_ITEM = 1;
    private static final int AD_ITEM = 2;
    private static final int GUANGD_DIAN_TONG_AD_ITEM = 3;
    private static final int ADS_APP_INSTALL = 5;
    private static final int NO_POST_TYPE = 0;

    private Activity context;
    /** 新鲜事data，也包括广告 */
    private List<Object> datas = new ArrayList<Object>();
    /** posts */
    private List<LZNews> posts;
    /** 广告 */
    private List<AdInfo> adInfos;
    /** 当前话题 */
    private LZTopic topic;

    /**
     * Scratch list that onDataChange fills first, so datas is only cleared once the new order is
     * fully built.
     */
    private List<Object> tempDatas = new ArrayList<Object>();
    private IsFollowTopicListener isFollowTopicListener;
    /** 置顶回调 */
    private NewsManager.StickCallback stickCallback;
    /** 公告回调 */
    private NewsManager.StickCallback announceCallback;
    /** 该话题没有新鲜事点击事件 */
    private View.OnClickListener noPostViewClickListener;
    /** InstallAppAds **/
    private LZAds adsAppinstall;

    public NewsAdapter(Activity context, @NonNull LZTopic topic)
    {
        this.context = context;
        this.topic = topic;
    }

    @Override
    public int getCount()
    {
        // A null or empty list still reports one row, so getItemViewType can return NO_POST_TYPE
        // and the list shows the no-post view instead of nothing.
        if (datas == null || datas.size() == 0)
            return 1;
        return datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = NO_POST_TYPE;
        if (datas == null || datas.size() == 0)
        {
            type = NO_POST_TYPE;

        } else
        {
            // Each entry's class picks its type; an entry of any other class only gets a toast and
            // keeps NO_POST_TYPE, so it is drawn as a no-post view.
            if (datas.get(position) instanceof LZNews)
            {
                type = NORMAL_NEWS_ITEM;

            } else if (datas.get(position) instanceof AdInfo)
            {
                type = AD_ITEM;

            } else if (datas.get(position) instanceof LZGuangDianTongAD)
            {
                type = GUANGD_DIAN_TONG_AD_ITEM;
            } else if (datas.get(position) instanceof LZAds)
            {
                type = ADS_APP_INSTALL;
            } else
            {
                UIHelper.ToastBadMessage(R.string.un_support_item_type);
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount()
    {
        // Six covers the highest id in use, ADS_APP_INSTALL = 5, so ids 0 to 5 are valid even
        // though 4 is never returned.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View view = convertView;
        // ListView only hands back a recycled view of the same type, so a new view is built only
        // when there is none to reuse.
        if (convertView == null)
        {
            view = createViewWithItemType(type);

        } else
        {
            view = convertView;
        }

        // Only news, AdInfo and app-install rows are bound here; banner and no-post rows keep what
        // they were built with.
        if (type == NORMAL_NEWS_ITEM)
        {
            // The cast requires this view's tag to be its ViewHolderCiyo; callbacks are set again
            // on every bind because a reused holder may have been built for another row.
            ViewHolderCiyo viewHolderNews = (ViewHolderCiyo) view.getTag();
            viewHolderNews.bind((LZNews) datas.get(position));
            viewHolderNews.setStickCallback(stickCallback);
            viewHolderNews.setAnnounceCallback(announceCallback);
            viewHolderNews.setFollowTopicListener(isFollowTopicListener);
        } else if (type == AD_ITEM)
        {
            ADView adView = (ADView) view;
            // The ad is shown now; its click report sends this time.
            adView.bindAd((AdInfo) datas.get(position), System.currentTimeMillis());

        } else if (type == ADS_APP_INSTALL)
        {
            ViewHolderAdsAppInstall viewHolderAppinstall = (ViewHolderAdsAppInstall) view.getTag();
            viewHolderAppinstall.bindAds((LZAds) datas.get(position));
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    private View createViewWithItemType(int itemType)
    {
        View view = null;
        switch (itemType)
        {
        case NORMAL_NEWS_ITEM:
            view = new ViewHolderCiyo(context).view;
            break;

        case AD_ITEM:
            view = new ADView(context);
            break;

        case GUANGD_DIAN_TONG_AD_ITEM:
            // The banner starts loading as soon as the row is built, and a recycled wrapper brings
            // its existing banner along rather than a new one.
            BannerView banner = new BannerView(context, ADSize.BANNER, "YOUR_GDT_APP_ID",
                    "YOUR_GDT_POS_ID");
            
            banner.setRefresh(30);
            banner.setADListener(new AbstractBannerADListener()
            {

                @Override
                public void onNoAD(int errorCode)
                {
                    Logger.getInstance().log("AD_DEMO", "BannerNoAD，eCode=" + errorCode);            }

                @Override
                public void onADReceiv()
                {       
                	Logger.getInstance().log("AD_DEMO", "ONBannerReceive");
                }
            });
            
            banner.loadAD();
            
            
            // The banner sits in a vertical layout with a 10dp strip in the timeline background
            // colour below it, which spaces it from the next row.
            LinearLayout adLayout = new LinearLayout(context);
            view = adLayout;
            adLayout.setOrientation(LinearLayout.VERTICAL);           
            adLayout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            View bottomView = new View(context);
            bottomView.setBackgroundColor(context.getResources().getColor(R.color.timeline_background));
            adLayout.addView(bottomView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper
                    .dipToPx(10)));

            

            break;
        case ADS_APP_INSTALL:
            view = new ViewHolderAdsAppInstall(context).view;
            break;
        case NO_POST_TYPE:
            view = new TopicNoPostView(context, noPostViewClickListener);
            break;
        default:
            break;
        }
        return view;

    }

    /**
     * Builds the display order, e.g. app-install ad A and posts p1..p5 give [A, p1, p2, p3, p4,
     * p5] before any ad is placed.
     */
    private void onDataChange()
    {
        tempDatas.clear();
        if (adsAppinstall != null)
        {
            tempDatas.add(adsAppinstall);
        }
        if (posts != null && posts.size() > 0)
        {
            tempDatas.addAll((List<Object>) (List<?>) posts);
        }
        if (adInfos != null && adInfos.size() > 0)
        {
            for (int i = 0; i < adInfos.size(); i++)
            {
                // Each ad's getPosition() index is read against tempDatas as it stands at that
                // moment, which already holds the app-install ad and every ad placed before it.
                ToolUtil.safeAddObjectToList(tempDatas, adInfos.get(i), adInfos.get(i).getPosition());
            }
        } else
        {
            // With no AdInfo, one LZGuangDianTongAD entry is placed at index 3; the app-install ad
            // counts toward that index, so with A present it lands after p2, and without it after
            // p3.
            ToolUtil.safeAddObjectToList(tempDatas, new LZGuangDianTongAD(), 3);
        }
        //替换旧的data
        datas.clear();
        // datas keeps the same list object; it is cleared and refilled rather than replaced.
        datas.addAll(tempDatas);
    }

    public List<LZNews> getPosts()
    {
        return posts;
    }

    public void setPosts(List<LZNews> posts)
    {
        // Only stores the reference; the rows change once mergeData has run and
        // notifyDataSetChanged is called.
        this.posts = posts;
    }

    public List<AdInfo> getAdInfos()
    {
        return adInfos;
    }

    public void setAdInfos(List<AdInfo> adInfos)
    {
        this.adInfos = adInfos;
    }

    public void setAdsAppinstall(LZAds adsAppinstall)
    {
        this.adsAppinstall = adsAppinstall;
    }

    /**
     * Rebuilds datas from the current posts, ads and app-install ad but does not notify the list,
     * so callers must call notifyDataSetChanged afterwards.
     */
    public void mergeData()
    {
        onDataChange();
    }

    public IsFollowTopicListener getIsFollowTopicListener()
    {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener)
    {
        this.isFollowTopicListener = isFollowTopicListener;
    }

    public NewsManager.StickCallback getStickCallback()
    {
        return stickCallback;
    }

    public void setStickCallback(NewsManager.StickCallback stickCallback)
    {
        this.stickCallback = stickCallback;
    }

    public NewsManager.StickCallback getAnnounceCallback()
    {
        return announceCallback;
    }

    public void setAnnounceCallback(NewsManager.StickCallback announceCallback)
    {
        this.announceCallback = announceCallback;
    }

    public View.OnClickListener getNoPostViewClickListener()
    {
        return noPostViewClickListener;
    }

    public void setNoPostViewClickListener(View.OnClickListener noPostViewClickListener)
    {
        // Read only when a no-post view is created, so a listener set later does not reach a
        // no-post view that already exists.
        this.noPostViewClickListener = noPostViewClickListener;
    }

}
