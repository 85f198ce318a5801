/*
 * Builds the explore tab as a pull-to-refresh list of seven fixed rows: banner, recommended users,
 * two recommended topics, rank, image comments, hot posts and hot topics. getContent clears five
 * completion flags, starts the spinner, and sends one batch request with four callbacks plus a
 * promotion request sized to the screen. Each success callback stores its data, sets its flag and
 * calls checkAndOperationWhenAllComplete. That check stops the spinner and redraws the list only
 * when all five flags are set, and the flags and the check are synchronized on the fragment. A
 * pushed banner URL is opened at once on the current banner view, or held until the banner row is
 * created.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZCommendData;
import com.melrerex.base.bean.LZPostData;
import com.melrerex.model.LZPromotion;
import com.melrerex.base.bean.LZRankUserData;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicData;
import com.melrerex.model.LZUserData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 探索
 */
public class ExploreFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,TitleBarView.OnTitleBarItemClickListener{
	
	/**
	 * Used by the adapter to construct every row view, so rows can only be built between
	 * onCreateView and clear().
	 */
	private Context context;

	private View explorerView;
	private TitleBarView titleBarView;
	private ListView explorerListView;
	private PullToRefreshListView pullToRefreshListView;
	private ExplorerAdapter explorerAdapter;
	
	private LZTopicData lzTopicData;//热门话题
	private LZCommendData lzCommendData;//图片评论
	private LZUserData lzUserData;//推荐用户
	private LZPostData lzPostData;//热门推荐
	private LZRankUserData rankUserData;//排名用户
	
	/**
	 * Most recently created banner row, kept so setPromotionPushUrl and clear() can reach it
	 * outside the adapter.
	 */
	private CiyuanPromotionView ciyuanPromotionView;//广告
	
	/**
	 * One flag per request; the promotion flag is also set on error, but the other four only on
	 * success.
	 */
	private boolean isHotTopicItemComplete = false;
	private boolean isImageCommendComplete = false;
	private boolean isRecommendUserComplete = false;
	private boolean isRecommendPostComplete = false;
	private boolean isPromotionComplete = false;
	private List<LZPromotion> promotions = new ArrayList<LZPromotion>();
	private List<LZTopic> recommendTopics = new ArrayList<LZTopic>();
	
	/**
	 * Pending push URL; an empty string means nothing is waiting to be opened.
	 */
	private String promotionPushUrl = "";
	
	/**
	 * Row view types must stay within 0..6, because getViewTypeCount reports 7 and ListView
	 * requires each type to be below that count.
	 */
	private final static int CIYUAN_HOT_TOPIC_ITEM = 0;//热门话题
	private final static int CIYUAN_IMAGE_COMMEND = 1;//图片评论
	private final static int CIYUAN_RECOMMEND_USER = 2;//推荐用户
	private final static int CIYUAN_RECOMMEND_POST = 3;//热门推荐
	private final static int CIYUAN_PROMOTION_VIEW = 4;//广告
	private final static int CIYUAN_RECOMMEND_TOPIC = 5;//推荐话题
	private final static int CIYUAN_RANK_VIEW = 6;//排名视图

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Inflated without a parent, so the layout is attached by the fragment machinery from the
		// returned view.
		explorerView = inflater.inflate(R.layout.explorer_view, null);
		init();
		return explorerView;
	}

	private void init(){
		initViews();
		initData();
	}
	
	private void initData(){
		explorerAdapter = new ExplorerAdapter();
		explorerListView.setAdapter(explorerAdapter);
		getContent();
	}
	
	private void initViews(){
		pullToRefreshListView = (PullToRefreshListView) explorerView.findViewById(R.id.explore_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		explorerListView = pullToRefreshListView.getRefreshableView();
		explorerListView.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		titleBarView = (TitleBarView) explorerView.findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_RIGHT);
		titleBarView.setTitle("探索");
		titleBarView.setRightButtonDrawable(R.drawable.search_icon_on_explorer);
		titleBarView.setRightButtonPadding();
		titleBarView.setOnItemClickListener(this);
	}
	
	private void getContent(){
		synchronized (this) {
			// Reset before new requests so that a refresh waits for all five fresh responses
			// rather than reusing flags from the previous round.
			isHotTopicItemComplete = isImageCommendComplete = isRecommendUserComplete = isRecommendPostComplete = isPromotionComplete = false;
		}
		pullToRefreshListView.setRefreshing();
		TopicManager.getInstance().getRecommendationBatch(getLZTopicDataCallback, getLZCommendDataCallback, getLZUserDataCallback, getLZPostDataCallback);
		// The size string is width, then "x", then height; for example 1080 by 1920 pixels gives
		// "1080x1920".
		TopicManager.getInstance().getPromotion(String.valueOf(Define.widthPx) + "x" + String.valueOf(Define.heightPx), getPromotionCallBack);
	}
	
	/**
	 * 将ListView滚动到头部
	 */
	public void onRollToTop(){
		// Same test as the adapter's getCount: before all four data objects exist the list has no
		// rows, so setSelection is skipped.
		if(lzTopicData != null && lzCommendData != null && lzUserData != null && lzPostData != null){
			explorerListView.setSelection(0);
		}
	}
	
	private void refresh(){
		getContent();
	}
	
	private void loadMore(){
		
	}
	
	public void clear(){
		// Focus on the list is dropped through the root view before the list reference is nulled
		// below.
		ViewParent rootViewParent = (ViewParent) explorerView.getRootView();
		rootViewParent.clearChildFocus(explorerListView);
		ListView listView = pullToRefreshListView.getRefreshableView();
		// Banners attached to the list get their timers cancelled, and so does the kept banner below.
		for(int index = 0; index < listView.getChildCount(); ++index){
			View itemView = listView.getChildAt(index);
			if(itemView instanceof CiyuanPromotionView){
				CiyuanPromotionView ciyuanPromotionView = (CiyuanPromotionView) itemView;
				ciyuanPromotionView.cancleTimer();
			}
			
		}
		if(ciyuanPromotionView != null){
			ciyuanPromotionView.cancleTimer();
			ciyuanPromotionView = null;
		}
		// Later calls that touch these fields, such as refresh(), will fail after clear();
		// late callbacks are ignored.
		explorerListView = null;
		context = null;
		explorerView = null;
		titleBarView = null;
		pullToRefreshListView = null;
		explorerAdapter = null;
		getLZTopicDataCallback = null;
		getLZCommendDataCallback = null;
		getLZUserDataCallback = null;
		getLZPostDataCallback = null;
		getPromotionCallBack = null;
	}
	
	/**
	 * 查看是否需要停止刷新，刷新ListView
	 */
	private synchronized void checkAndOperationWhenAllComplete(){
		// The null test makes late calls after clear() do nothing; the adapter is notified only
		// once per round, when the last of the five responses arrives.
		if(pullToRefreshListView != null && isHotTopicItemComplete && isImageCommendComplete && isRecommendUserComplete && isRecommendPostComplete && isPromotionComplete){
			pullToRefreshListView.onRefreshComplete();
			explorerAdapter.notifyDataSetChanged();
		}
	}
	
	//分别设置热门话题、图片评论、推荐用户、推荐文章、广告请求是否结束
	public synchronized void setHotTopicItemComplete(boolean isHotTopicItemComplete) {
		this.isHotTopicItemComplete = isHotTopicItemComplete;
	}
	
	public synchronized void setImageCommendComplete(boolean isImageCommendComplete) {
		this.isImageCommendComplete = isImageCommendComplete;
	}
	
	public synchronized void setRecommendUserComplete(boolean isRecommendUserComplete) {
		this.isRecommendUserComplete = isRecommendUserComplete;
	}
	
	public synchronized void setRecommendPostComplete(boolean isRecommendPostComplete) {
		this.isRecommendPostComplete = isRecommendPostComplete;
	}
	
	public synchronized void setPromotionComplete(boolean isPromotionComplete){
		this.isPromotionComplete = isPromotionComplete;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private class ExplorerAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Returns zero until each of the four recommendation responses has arrived at least
			// once; after that it stays at seven rows, even during later refreshes.
			if(lzTopicData == null || lzCommendData == null || lzUserData == null || lzPostData == null){
				return 0;
			}else{
				return 7;
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			// Rows are built only when ListView has no recycled view; ListView recycles by view
			// type, so a given convertView already has the class the switch casts to.
			if(convertView == null){
				convertView = creatViewByType(itemType);
			}
			switch (itemType) {
			case CIYUAN_HOT_TOPIC_ITEM:
				CiyuanhotTopicView hotTopicItemView = (CiyuanhotTopicView) convertView;
				hotTopicItemView.addItemView(lzTopicData.getTopics());
				break;
			case CIYUAN_IMAGE_COMMEND:
				CiyuanImageCommentView imageCommentView = (CiyuanImageCommentView) convertView;
				imageCommentView.addLzComments(lzCommendData.getComments());
				break;
			case CIYUAN_RECOMMEND_USER:
				CiyuanRecommendUserView recommendUserView = (CiyuanRecommendUserView) convertView;
				recommendUserView.addUserItem(lzUserData.getUsers());
				break;
			case CIYUAN_RECOMMEND_POST:
				CiyuanHotPostView hotPostView = (CiyuanHotPostView) convertView;
				hotPostView.addLzPosts(lzPostData.getPosts());
				break;
			case CIYUAN_RECOMMEND_TOPIC:
				// Needs at least two topics; with zero or one, a new row is left unfilled and a
				// recycled row keeps what it showed before.
				if(recommendTopics != null && recommendTopics.size() > 1){
					CiyuanRecommendTopicView recommendTopicView = (CiyuanRecommendTopicView) convertView;
					recommendTopicView.setRecommendTopic(recommendTopics.get(0), recommendTopics.get(1));
				}
				break;
			case CIYUAN_RANK_VIEW:
				CiyuanAllRankUserView rankView = (CiyuanAllRankUserView) convertView;
				// rankUserData is passed as the user callback delivered it, which may include
				// null.
				rankView.setLZRankUserData(rankUserData);
				break;
			default:
				break;
			}
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 7;
		}
		
		@Override
		public int getItemViewType(int position) {
			// -1 is produced only for positions outside 0..6, which getCount never allows.
			int itemType = -1;
			if (position == 0) {
				// Position decides the row, e.g. position 3 maps to CIYUAN_RANK_VIEW (6) and
				// position 6 to CIYUAN_HOT_TOPIC_ITEM (0).
				itemType = CIYUAN_PROMOTION_VIEW;
			}else if (position == 1) {
				itemType = CIYUAN_RECOMMEND_USER;
			}else if ( position == 2){
				itemType = CIYUAN_RECOMMEND_TOPIC;
			}else if (position == 3) {
				itemType = CIYUAN_RANK_VIEW;
			} else if (position == 4) {
				itemType = CIYUAN_IMAGE_COMMEND;
			}else if (position == 5) {
				itemType = CIYUAN_RECOMMEND_POST;
			} else if(position == 6){
				itemType = CIYUAN_HOT_TOPIC_ITEM;
			}
			return itemType;
		}
		
		/**
		 * 根据不同类型创建不同视图
		 * @param viewType	视图类型
		 */
		public View creatViewByType(int viewType){
			View itemView = null;
			switch (viewType) {
			case CIYUAN_HOT_TOPIC_ITEM:
				itemView = new CiyuanhotTopicView(context);
				break;
			case CIYUAN_IMAGE_COMMEND:
				itemView = new CiyuanImageCommentView(context);
				break;
			case CIYUAN_RECOMMEND_USER:
				itemView = new CiyuanRecommendUserView(context);
				break;
			case CIYUAN_RECOMMEND_POST:
				itemView = new CiyuanHotPostView(context);
				break;
			case CIYUAN_PROMOTION_VIEW:
				// The banner gets the promotions list held at creation; getView has no banner
				// case, so this is the only point where it receives data.
				itemView = new CiyuanPromotionView(context, promotions);
				ciyuanPromotionView=(CiyuanPromotionView)itemView;
				// A push URL that arrived before the banner existed is opened here and then
				// cleared so it opens only once.
				if(!TextUtils.isEmpty(promotionPushUrl)){
					ciyuanPromotionView.openThisPromotion(promotionPushUrl);
					promotionPushUrl="";
				}
				break;
			case CIYUAN_RECOMMEND_TOPIC:
				itemView = new CiyuanRecommendTopicView(context);
				break;
			case CIYUAN_RANK_VIEW:
				itemView = new CiyuanAllRankUserView(context);
				break;
			default:
				break;
			}
			return itemView;
		}
	}
	
	/**
	 * 热门话题回调函数
	 */
	private TopicManager.GetLZTopicDataCallback getLZTopicDataCallback = new TopicManager.GetLZTopicDataCallback() {

		@Override
		public void onResponse(LZTopicData result) {
			// The flag is set before the data is stored, but both happen before the check, so the
			// redraw sees the new data.
			setHotTopicItemComplete(true);
			lzTopicData = result;
			checkAndOperationWhenAllComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// Errors only stop the spinner: the flag stays false, so this round never reaches the
			// notifyDataSetChanged in the completion check.
			if(pullToRefreshListView != null) pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 图片评论回调函数
	 */
	private TopicManager.GetLZCommendDataCallback getLZCommendDataCallback = new TopicManager.GetLZCommendDataCallback() {
		
		@Override
		public void onResponse(LZCommendData result) {
			setImageCommendComplete(true);
			lzCommendData = result;
			checkAndOperationWhenAllComplete();
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(pullToRefreshListView != null) pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 推荐用户回调函数
	 */
	private TopicManager.GetLZUserDataCallback getLZUserDataCallback = new TopicManager.GetLZUserDataCallback() {

		@Override
		public void onResponse(LZUserData result, List<LZTopic> topics,LZRankUserData rankUserData) {
			setRecommendUserComplete(true);
			lzUserData = result;
			// This one response also carries the topics for row 2 and the rank data for row 3.
			recommendTopics=topics;
			ExploreFragment.this.rankUserData=rankUserData;
			checkAndOperationWhenAllComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(pullToRefreshListView != null) pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 热门推荐回调函数
	 */
	private TopicManager.GetLZPostDataCallback getLZPostDataCallback = new TopicManager.GetLZPostDataCallback() {
		
		@Override
		public void onResponse(LZPostData result) {
			setRecommendPostComplete(true);
			lzPostData = result;
			checkAndOperationWhenAllComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if(pullToRefreshListView != null) pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 广告回调函数
	 */
	private TopicManager.GetPromotionCallBack getPromotionCallBack = new TopicManager.GetPromotionCallBack() {

		@Override
		public void onResponse(List<LZPromotion> promotionList) {
			setPromotionComplete(true);
			promotions = promotionList;
			checkAndOperationWhenAllComplete();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// A failed promotion request still counts as complete, so a missing banner does not
			// hold back the other rows; promotions keeps its previous list.
			setPromotionComplete(true);
			checkAndOperationWhenAllComplete();
			if(pullToRefreshListView != null) pullToRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onTitleBarItemClick(int position) {
		switch (position) {
		case 2:
			Intent searchIntent = new Intent(getActivity(), ExploreSearchActivity.class);
			getActivity().startActivity(searchIntent);
			break;
		}
	}
	
	public String getPromotionPushUrl() {
		return promotionPushUrl;
	}

	/**
	 * 接受到该PUsh消息后，将传递的参数进行保存，并打开该Push推送的广告
	 * @param promotionPushUrl	广告Push推送的URL
	 */
	public void setPromotionPushUrl(String promotionPushUrl) {
		// With a live banner the URL is opened now and the pending value cleared; otherwise it
		// waits for creatViewByType.
		this.promotionPushUrl = promotionPushUrl;
		if(ciyuanPromotionView!=null){
			ciyuanPromotionView.openThisPromotion(promotionPushUrl);
			this.promotionPushUrl="";
		}
	}
}
