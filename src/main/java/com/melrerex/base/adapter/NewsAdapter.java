/*
 * Feeds a topic's news list by mixing posts with several kinds of ad into one list of objects and
 * choosing each row's view from the class of its entry. Callers set the posts, the ad infos and an
 * app-install ad, then call mergeData, which builds the merged list in a scratch list before
 * swapping it in. The setters alone do not change what is shown. With nothing merged the list
 * still has one row, a no-post view. Row callbacks are stored on the adapter and handed to each
 * news row as it is bound.
 */
package com.melrerex.base.adapter;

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
import com.melrerex.model.LZGuangDianTongAD;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.erciyuan.News.holder.ViewHolderCiyo;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.view.TopicNoPostView;
import com.melrerex.erciyuan.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public final class NewsAdapter extends BaseAdapter {
	private static final String TAG = "NewsAdapter";
	private final static int NO_POST_TYPE = 0;
	private final static int NORMAL_NEWS_ITEM = 1;
	private final static int AD_ITEM = 2;
	private final static int GUANGD_DIAN_TONG_AD_ITEM = 3;
	private static final int ADS_APP_INSTALL=5;
	private Activity context;
	private LZTopic topic;
	private List<LZNews> posts;

	private List<AdInfo> adInfos;

	/**
	 * Merged rows shown by the list; each entry is an LZNews, AdInfo, LZGuangDianTongAD or LZAds.
	 */
	private List<Object> datas = new ArrayList<Object>();
	/**
	 * Scratch list for building the next merge, so datas changes only in one clear-and-copy step
	 * at the end.
	 */
	private List<Object> tempDatas = new ArrayList<Object>();

	private IsFollowTopicListener isFollowTopicListener;
	private NewsManager.StickCallback stickCallback;
	private NewsManager.StickCallback announceCallback;
	private View.OnClickListener noPostViewClickListener;
	private LZAds adsAppinstall;

	public NewsAdapter(Activity context, @NonNull LZTopic topic) {
		this.context = context;
		this.topic = topic;
	}

	@Override
	public int getCount() {
		// An empty merge still reports one row, so the no-post view can be shown.
		return datas == null || datas.size() == 0 ? 1 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public int getItemViewType(int position) {
		// With no entries, the single reported row is the no-post placeholder.
		if (datas == null || datas.size() == 0) {
			return NO_POST_TYPE;
		}
		if (datas.get(position) instanceof LZNews) {
			return NORMAL_NEWS_ITEM;
		} else if (datas.get(position) instanceof AdInfo) {
			return AD_ITEM;
		} else if(datas.get(position) instanceof LZGuangDianTongAD) {
			return GUANGD_DIAN_TONG_AD_ITEM;
		}else if(datas.get(position)instanceof LZAds){
			return ADS_APP_INSTALL;
		}else {
			// An entry of any other class shows a toast and falls back to the no-post view type.
			UIHelper.ToastBadMessage(R.string.un_support_item_type);
			return NO_POST_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The types in use are 0, 1, 2, 3 and 5, and each must be below this count, so 6 is the
		// smallest count that covers type 5.
		int baseCount = 4 + 1;

		return baseCount + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		View view = convertView;
		if (view == null) {
			view = createViewWithItemType(viewType);
		}

		// Placeholder and banner rows need no binding per position, so they have no case here.
		switch (viewType) {
			case NORMAL_NEWS_ITEM:
				// The holder is read back from the row's tag, so the view built for this type must
				// carry its ViewHolderCiyo there.
				ViewHolderCiyo holder = (ViewHolderCiyo) view.getTag();
				holder.bind((LZNews) datas.get(position));
				holder.setStickCallback(stickCallback);
				holder.setAnnounceCallback(announceCallback);
				holder.setFollowTopicListener(isFollowTopicListener);
				break;

			case AD_ITEM:
				ADView advertisementTimeLineImage = (ADView) view;
				// A null topic sends 0 as the id.
				advertisementTimeLineImage.setData((AdInfo) datas.get(position), topic == null ? 0 : topic.getId());
				break;
			case ADS_APP_INSTALL:
				ViewHolderAdsAppInstall holderAdsAppInstall=(ViewHolderAdsAppInstall)view.getTag();
				holderAdsAppInstall.bindAds((LZAds) datas.get(position));
				break;
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private View createViewWithItemType(int type) {
		switch (type) {
			case NO_POST_TYPE:
				return new TopicNoPostView(context, topic, noPostViewClickListener);
			case NORMAL_NEWS_ITEM:
				return new ViewHolderCiyo(context).view;

			case AD_ITEM:
				return new ADView(context);
			case GUANGD_DIAN_TONG_AD_ITEM:

				// A banner is built only for a new row, not on each bind; it is given a refresh
				// value of 30, starts loading at once, and its listener only logs.
				BannerView bv = new BannerView(context, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
				bv.setRefresh(30);
				bv.setADListener(new AbstractBannerADListener() {
					@Override
					public void onNoAD(AdError adError) {
						Logger.getInstance().info("AD_DEMO", "LoadInterstitialAd Fail:" + adError);
					}

					@Override
					public void onADReceiv() {
						Logger.getInstance().info("AD_DEMO", "ONBannerReceive");
					}
				});
				bv.loadAD();
				// Wraps the banner in a vertical layout with a 10 dp spacer below it, coloured
				// with the timeline background.
				LinearLayout adLayout = new LinearLayout(context);
				adLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adLayout.addView(bv, params);
				View  v1=new View(context);
				LinearLayout.LayoutParams params2= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(10.0F));
				v1.setBackgroundColor(context.getResources().getColor(R.color.timeline_background));
				adLayout.addView(v1, params2);

				return adLayout;

			case ADS_APP_INSTALL:
				return new ViewHolderAdsAppInstall(context).view;
			default:
				return null;
		}
	}

	private void onDataChange() {
		tempDatas.clear();
		// The app-install ad, when set, goes first, ahead of every post.
		if (adsAppinstall != null) {
			tempDatas.add(adsAppinstall);
		}
		if (null != posts && posts.size() > 0) {
			tempDatas.addAll(posts);
		}

		if (adInfos != null && adInfos.size() > 0) {
			for (int i = 0; i < adInfos.size(); i++) {
				// Each ad goes in at the position it carries, counted in the list built so far;
				// with an app-install ad and three posts that list is [ad, p1, p2, p3], so the ad
				// counts too.
				ToolUtil.safeAddObjectToList(tempDatas, adInfos.get(i), adInfos.get(i).getPosition());
			}
		}else {
			// With no ad infos, a banner placeholder is asked to go at index 3 instead, which in
			// [ad, p1, p2, p3] is the slot before p3.
			ToolUtil.safeAddObjectToList(tempDatas,new LZGuangDianTongAD(),3);
			
		}
		datas.clear();
		datas.addAll(tempDatas);

	}

	public List<LZNews> getPosts() {
		return posts;
	}

	public void setPosts(List<LZNews> posts) {
		// Stored as given; nothing shown changes until mergeData runs.
		this.posts = posts;
	}

	public List<AdInfo> getAdInfos() {
		return adInfos;
	}

	public void setAdInfos(List<AdInfo> adInfos) {
		this.adInfos = adInfos;
	}

	public void setAdsAppinstall(LZAds adsAppinstall) {
		this.adsAppinstall = adsAppinstall;
	}
	
	public void mergeData() {
		// This rebuilds datas but does not notify the list, so notifyDataSetChanged must be called
		// afterwards for the list to redraw.
		onDataChange();
	}

	public IsFollowTopicListener getIsFollowTopicListener() {
		return isFollowTopicListener;
	}

	public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
		this.isFollowTopicListener = isFollowTopicListener;
	}

	public NewsManager.StickCallback getStickCallback() {
		return stickCallback;
	}

	public void setStickCallback(NewsManager.StickCallback stickCallback) {
		this.stickCallback = stickCallback;
	}

	public NewsManager.StickCallback getAnnounceCallback() {
		return announceCallback;
	}

	public void setAnnounceCallback(NewsManager.StickCallback announceCallback) {
		this.announceCallback = announceCallback;
	}

	public View.OnClickListener getNoPostViewClickListener() {
		return noPostViewClickListener;
	}

	public void setNoPostViewClickListener(View.OnClickListener noPostViewClickListener) {
		this.noPostViewClickListener = noPostViewClickListener;
	}
}
