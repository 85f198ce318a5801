package com.melrerex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.topic.CiyuanHotTopicItemView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyFollowTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private Context context;
	
	private View followTopicView;
	
	private PullToRefreshPinnedSectionListView pullToRefreshListView;
	
	private ListView followTopicListView;
	
	private FollowTopicAdapter followTopicAdapter;
	
	private LinearLayout noCiyuanTipsLinearLayout;
	
	private TextView noCiyuanTipsTextView;
	
	private TopicData followTopicData;
	
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	
	private SearchView searchView;
	
	private long userId;
	
	private List<LZTopic> favouriteOrMyTopicList = new ArrayList<LZTopic>();
	
	private List<LZTopic> tempFavouriteOrMyTopicList = new ArrayList<LZTopic>();
	
	private boolean isSearchNow = false;
	
	private static final int NORMAL_ITEM = 0;
	
	private static final int SECTION_ITEM = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		followTopicView = LayoutInflater.from(context).inflate(R.layout.follow_topic_view, null);
		
		userId = AppSettings.loadLongPreferenceByKey("uid", -1);
		
		init();
		return followTopicView;
	}
	
	private void init() {
		initViews();
		initData();
		initJpushAlias();
	}
	
	private void initData() {
		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);
		pullToRefreshListView.setRefreshing();
	}
	
	private void initJpushAlias() {
        Log.i("MyJPushReceiver", "initJpushAlias");

		// 设置注册用户的别名
		UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {

			@Override
			public void onResponse(LZUser user) {
				JPushInterface.setAlias(context, String.valueOf(user.getId()), new TagAliasCallback() {

					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags) {
                        Log.i("MyJPushReceiver", String.valueOf(responseCode));
					}
				});
	        }

			@Override
	        public void onErrorResponse(ErrorData errorData) {
			
	        }
		});
	}
	
	private void initViews() {
		noCiyuanTipsTextView = (TextView)followTopicView.findViewById(R.id.tv_no_ciyuan_tips);
		noCiyuanTipsLinearLayout = (LinearLayout)followTopicView.findViewById(R.id.ll_no_ciyuan_tips);
		searchView = (SearchView)followTopicView.findViewById(R.id.search_bar_view);
		String notipsString = "纳尼！这里怎么空了？赶紧去\n探索页入驻几个次元吧~";
		SpannableString noTipsSpannableString = new SpannableString(notipsString);
		noTipsSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeline_top)), 14, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		noTipsSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeline_top)), 21, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		noCiyuanTipsTextView.setText(noTipsSpannableString);
		
		searchView.setNeedCancleChange(0);
		searchView.setTheSearchTextCenter();
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			
			@Override
			public void stopSearch() {
				if (context instanceof LycheeActivity) {
					((LycheeActivity)context).setStateForCiyuanSearch(false);
				}
				isSearchNow = false;
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				topics = followTopicData != null ? followTopicData.getTopicList() : new ArrayList<LZTopic>();
				favouriteOrMyTopicList.clear();
				favouriteOrMyTopicList.addAll(tempFavouriteOrMyTopicList);
				tempFavouriteOrMyTopicList.clear();
				followTopicAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void startSearch() {
				if (context instanceof LycheeActivity) {
					((LycheeActivity)context).setStateForCiyuanSearch(true);
				}
				
				isSearchNow = true;
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				topics = new ArrayList<LZTopic>();
				
				tempFavouriteOrMyTopicList.clear();
				tempFavouriteOrMyTopicList.addAll(favouriteOrMyTopicList);
				favouriteOrMyTopicList.clear();
				followTopicAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doSearch(String key) {
				if (!TextUtils.isEmpty(key)) {
					favouriteOrMyTopicList.clear();
					TopicManager.getInstance().searchTopics(key, "0", TopicData.DEFAULT_PAGE_COUNT, searchTopicRefreshHandle);
				}
				
			}
		});
		
		pullToRefreshListView = (PullToRefreshPinnedSectionListView) followTopicView.findViewById(R.id.follow_topic_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        followTopicListView = pullToRefreshListView.getRefreshableView();
	}
	
	private TopicManager.GetTopicListCallback searchTopicRefreshHandle = new TopicManager.GetTopicListCallback() {
		
		@Override
		public void onResponse(TopicData topicData) {
			if(topicData != null){
                topics = topicData.getTopicList();
                assortTopicListForSearch();
                followTopicAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			Toast.makeText(context, context.getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private void refresh() {
		favouriteOrMyTopicList.clear();
		TopicManager.getInstance().getFavouriteFollowedTopics(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
	}
	
	private TopicManager.GetTopicListCallback refreshHandle= new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData topicData) {
			if(topicData != null){
				followTopicData = topicData;
				topics = followTopicData.getTopicList();
				
				checkIsNeedToShowNoCiyuanTips(topics);
				followTopicAdapter.notifyDataSetChanged();
				
				new TopicOperationTask().execute(new ArrayList<LZTopic>(topics));
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(context, context.getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
		}
		
	};
	
	private void loadMore() {
		TopicManager.getInstance().getFavouriteFollowedTopics(userId, followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
	}
	
	private TopicManager.GetTopicListCallback loadMoreHandle = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData topicData) {
			if(topicData != null){
				followTopicData.setNextCursor(topicData.getNextCursor());
				followTopicData.addTopicList(topicData.getTopicList());
				new TopicOperationTask().execute(topicData.getTopicList());
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(context, context.getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
		}
		
	};

	private void changeListViewMode() {
        if (followTopicData.getNextCursor().equals("0"))
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	private class FollowTopicAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
		
		@Override
		public int getCount() {
			
			if (favouriteOrMyTopicList.size() == 0 && topics.size() == 0) {
				return 0;
			} else if (favouriteOrMyTopicList.size() == 0) {
				return topics.size() + 1;
			} else if (topics.size() == 0) {
				return favouriteOrMyTopicList.size() + 1;
			} else {
				return topics.size() + favouriteOrMyTopicList.size() + 2;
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
            View view = null;
            final int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case SECTION_ITEM:
                    if (convertView instanceof SectionHeadView) {
                        view = convertView;
                    }
                    break;

                case NORMAL_ITEM:
                default:
                    if (convertView instanceof CiyuanHotTopicItemView) {
                        view = convertView;
                    }
                    break;
            }

            if (view == null) {
                view = createViewByType(itemViewType);
            }

            switch (itemViewType) {
                case SECTION_ITEM:
                	String firstSectionItemString;
                	String secendSectionItemString;
                	
                	if (isSearchNow) {
                		firstSectionItemString = "入驻次元";
                		secendSectionItemString = "相关次元";
                	} else {
                		firstSectionItemString = "最爱次元";
                		secendSectionItemString = "入驻次元";
                	}
                	
                	if (favouriteOrMyTopicList.size() == 0) {
                    	((SectionHeadView)view).setTopicHeadIndex(secendSectionItemString);
                    	break;
                	}
                	
                	final int sectionForFavouriteOrMyTopicPosition = 0;
                	int sectionForJoinOrRelevant = favouriteOrMyTopicList.size() + 1;
                	
                	  if (position == sectionForFavouriteOrMyTopicPosition) {
                        ((SectionHeadView)view).setTopicHeadIndex(firstSectionItemString);
                    } else if (position == sectionForJoinOrRelevant) {
                        ((SectionHeadView)view).setTopicHeadIndex(secendSectionItemString);
                    } 
                    break;

                case NORMAL_ITEM:
                default:
                	((CiyuanHotTopicItemView)view).setFavouriteCallback(favouriteOrUnFavouriteCallback);
                	((CiyuanHotTopicItemView)view).setShowBubble(true);
                	((CiyuanHotTopicItemView)view).setAllowDrag(!isSearchNow);
                	
                	
                		if (favouriteOrMyTopicList.size() == 0) {
                    		int realPosition = position - 1;
                    		 ((CiyuanHotTopicItemView)view).setFavourite(false);
                        	((CiyuanHotTopicItemView)view).setTopic(topics.get(realPosition));
                        	break;
                    	}
                		
                		sectionForJoinOrRelevant = favouriteOrMyTopicList.size() + 1;
                		if (position > sectionForJoinOrRelevant) {
                			int realPosition = position - favouriteOrMyTopicList.size() - 2;
                            	((CiyuanHotTopicItemView)view).setFavourite(false);
                            	((CiyuanHotTopicItemView)view).setTopic(topics.get(realPosition));
                    	} else {
                    		int realPosition = position - 1;
                        	((CiyuanHotTopicItemView)view).setAllowDrag(true);
                        	((CiyuanHotTopicItemView)view).setFavourite(true);
                        	((CiyuanHotTopicItemView)view).setTopic(favouriteOrMyTopicList.get(realPosition));
                    	}
                    break;
            }
            return view;
		}
		
		public View createViewByType(int viewType) {
            switch (viewType) {
                case NORMAL_ITEM:
                	return new CiyuanHotTopicItemView(context);
                case SECTION_ITEM:
                	return new SectionHeadView(context);
            }
            return null;
        }

		@Override
		public int getItemViewType(int position) {
			if (favouriteOrMyTopicList.size() == 0) {
                return position == 0 ? SECTION_ITEM : NORMAL_ITEM;
            } else {
                final int sectionForFavouriteOrMyTopicPosition = 0;
                final int sectionForJoinOrRelevant = favouriteOrMyTopicList.size() + 1;
                
            	if (position == 0) { 
            		 return SECTION_ITEM;
            	} else if (position > sectionForFavouriteOrMyTopicPosition && position < sectionForJoinOrRelevant) {
            		return NORMAL_ITEM;
            	} else if (position == sectionForJoinOrRelevant) {
            		return SECTION_ITEM;
            	} else if (position > sectionForJoinOrRelevant) {
            		return NORMAL_ITEM;
            	} else {
            		 return NORMAL_ITEM;
            	}
            }
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == SECTION_ITEM;
		}

	}
	
	private CiyuanHotTopicItemView.FavouriteOrUnFavouriteCallback favouriteOrUnFavouriteCallback = new CiyuanHotTopicItemView.FavouriteOrUnFavouriteCallback() {
		
		@Override
		public void onFavourite(boolean isFavourite, LZTopic topic) {
			if (!isSearchNow) {
				if (!isFavourite) {
					topics.add(topic);
					favouriteOrMyTopicList.remove(topic);
				}
				assortTopicList();
				followTopicAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private void initAndOrderTopicUnreadCount(List<LZTopic> topics) {

		for (int i = 0; i < topics.size(); i++) {
			LZTopic oldTopic = DatabaseControl.getTopicById(topics.get(i).getId());
			if(oldTopic != null){
				int unReadPostCount = topics.get(i).getPostsCount() - oldTopic.getPostsCount();
				topics.get(i).setTopicUnReadPostCount(unReadPostCount);
			}
		}
		
		Collections.sort(topics, new Comparator<LZTopic>() {

			@Override
			public int compare(LZTopic topic1, LZTopic topic2) {
			  return topic2.getTopicUnReadPostCount() - topic1.getTopicUnReadPostCount();
			}
		});
	}
	
	private void insertTopicsToDatabase(List<LZTopic> topics) {
		if(topics != null){
			for(int i = 0; i < topics.size(); i++){
				DatabaseControl.insertIfNotExistsTopic(topics.get(i));
			}
		}
	}
	
	private void checkIsNeedToShowNoCiyuanTips(List<LZTopic> topics) {
		if (topics == null || topics.size() == 0) {
			noCiyuanTipsLinearLayout.setVisibility(View.VISIBLE);
		} else {
			noCiyuanTipsLinearLayout.setVisibility(View.GONE);
		}
	}
	
	private void assortTopicList() {
		Iterator<LZTopic> topicIterator = topics.iterator();

		while (topicIterator.hasNext()) {
			LZTopic topic = topicIterator.next();
			if (topic.isMyFavorite()) {
				favouriteOrMyTopicList.add(topic);
				topicIterator.remove();
			}
		}
	}
	
	private void assortTopicListForSearch() {
		Iterator<LZTopic> topicIterator = topics.iterator();

		while (topicIterator.hasNext()) {
			LZTopic topic = topicIterator.next();
			if (topic.isFollowed()) {
				boolean isAlreadyExist = false;
				for (int i = 0; i < favouriteOrMyTopicList.size(); i++) {
					if (favouriteOrMyTopicList.get(i).getId() == topic.getId()) {
						isAlreadyExist = true;
						break;
					}
				}
				if (!isAlreadyExist) {
					favouriteOrMyTopicList.add(topic);
				}
				topicIterator.remove();
			}
		}
	}
	
	private class TopicOperationTask extends AsyncTask<List<LZTopic>, Void, Void> {

		@Override
		protected Void doInBackground(List<LZTopic>... topicLists) {
			if (topicLists != null && topicLists.length > 0) {
				insertTopicsToDatabase(topicLists[0]);
			} else {
				insertTopicsToDatabase(topics);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// the list the adapter shows changes on the main thread only
			initAndOrderTopicUnreadCount(topics);
			assortTopicList();
			pullToRefreshListView.onRefreshComplete();
			followTopicAdapter.notifyDataSetChanged();
			changeListViewMode();
		}

	}
	
	public boolean isCloseTopicSearch() {
		boolean isAlreadyClose = false;
		if (isSearchNow && searchView != null ) {
			searchView.stopSearch();
			isAlreadyClose = true;
		}
		return isAlreadyClose;
	}
	
	public void onRollToTop(){
		if (topics != null && topics.size() > 0)
			followTopicListView.setSelection(0);
	}
	
	public void clear() {
		ViewParent root = (ViewParent) followTopicView.getRootView();
		root.clearChildFocus(followTopicListView);
		
		ListView refreshableView = pullToRefreshListView.getRefreshableView();
		followTopicListView = null;
		
		context = null;
		followTopicListView = null;
		pullToRefreshListView = null;

		followTopicAdapter = null;
		refreshHandle = null;
		loadMoreHandle = null;
	}

}
