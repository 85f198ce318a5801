/*
 * Shows one special subject as a single pull-to-refresh list: a head row with cover and
 * description, then up to four sections (posts, topics, users, other special subjects), each led
 * by a header row. The subject passed in the intent only seeds the title and id. Opening the
 * screen starts a refresh, onPullDownToRefresh asks TopicManager for the full detail, and the
 * callback stores the result and works out each section's header position. The adapter reads those
 * shared fields to count rows, pick a view type per position and map a position back to an index
 * in the matching list. clearMemory drops views and data, and reLoadAfterMemory rebuilds them
 * through onCreate.
 */
package com.melrerex.topic.specialsubject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.util.MemoryUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.List;

public class SpecialSubjcetDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * View type ids run from 0 to 5; getViewTypeCount returns 6, and ListView needs every id that
	 * getItemViewType returns to be below that count.
	 */
	private static final int SPECIAL_SUBJECT_DETAIL_TYPE = 0;  // 专题详情信息
	private static final int POST_TYPE = 1; // 帖子列表信息 
	private static final int TOCPIC_TYPE = 2; // 话题列表信息
	private static final int USER_TYPE = 3; // 用户列表信息
	private static final int SECTION_TYEP = 4; // 内容显示区域类型(分类显示)
	private static final int OTHER_SPECIAL_SUBJECT_TYPE = 5; // 其它专题
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView detaiListView;
	private SpecialSubjcetDetailAdapter specialSubjcetDetailAdapter;
	
	private LZSpecialSubject specialSubject; // 单个专题的详情
	
	/**
	 * Zero means no data has been laid out, and getCount then returns 0, so the list shows
	 * nothing, not even the head row.
	 */
	private int sectionCount = 0; // 专题列表信息(帖子列表信息,话题列表信息,用户列表信息)合并为一个列表的情况下,显示一共有多少部分
	/**
	 * Each section index is the list position of that section's header row, or -1 when that
	 * section has no items.
	 */
	private int postSectionIndex = -1; // 帖子信息所在的位置
	private int tocpicSectionIndex = -1; // 话题信息所在的位置
	private int userSectionIndex = -1; // 用户信息所在的位置
	private int otherSpecialSubjectSectionIndex = -1; // 其它专题所在的位置
	
	/**
	 * Filled lazily by getItemViewType with the present header positions in ascending order, and
	 * cleared on each response so it is rebuilt for the new data.
	 */
	private List<Integer> indexList = new ArrayList<Integer>(); // 帖子信息,话题信息,用户信息,其它专题所在的位置若有则记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_subjcet_detail_view);
		// initViews calls getName and onPullDownToRefresh calls getId on this object, so the extra
		// must be present.
		specialSubject = (LZSpecialSubject)getIntent().getSerializableExtra("specialSubject");
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ToolUtil.visitorUmengEventStatistics(this, "new_user_view_subject");
		ToolUtil.visitorDailyStatistics(this);
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {
		setTitleMode(1);
		// This first title comes from the intent object and is replaced by the name in the server
		// response.
		setTitle(specialSubject.getName() == null ? "" : specialSubject.getName());
		if (!TextUtils.isEmpty(lastActivityName))
			titleBar.setLeftButtonText(lastActivityName);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.spcial_subjcet_listview);
		// Only pull-down is enabled, which matches the empty onPullUpToLoadMore.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		detaiListView = pullToRefreshListView.getRefreshableView();
	}
	
	private void initData() {
		specialSubjcetDetailAdapter = new SpecialSubjcetDetailAdapter();
		detaiListView.setAdapter(specialSubjcetDetailAdapter);
		// Puts the list into its refreshing state; the detail request itself is sent from
		// onPullDownToRefresh.
		pullToRefreshListView.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull-down fetches the whole detail again; the callback rebuilds every section from
		// the response.
		TopicManager.getInstance().getSpecialSubjectDetail(String.valueOf(specialSubject.getId()), getDetailSpecialSubjectCallback);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
	}
	
	 private TopicManager.SpecialSubjectDetailCallback getDetailSpecialSubjectCallback = new TopicManager.SpecialSubjectDetailCallback() {

		@Override
		public void onResponse(LZSpecialSubject specialSubject) {
			// clearMemory sets this view to null, so a response that arrives after memory was
			// cleared is ignored.
			if (pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
				// Reset before recomputing, because a refresh reuses these fields and stale
				// indexes would misplace rows; if the response is null, sectionCount stays 0 and
				// the list empties.
				sectionCount = 0;
				postSectionIndex = -1;
				tocpicSectionIndex = -1;
				userSectionIndex = -1;
				otherSpecialSubjectSectionIndex = -1;
				indexList.clear();

				if (specialSubject != null){
					setTitle(specialSubject.getName() == null ? "" : specialSubject.getName());
					SpecialSubjcetDetailActivity.this.specialSubject = specialSubject;

					// Position 0 is the head row, so the first present section's header is always
					// at 1.
					if (specialSubject.getPostListSize() > 0 ){
						sectionCount ++;
						postSectionIndex = 1;
					} 
					
					if (specialSubject.getTopicListSize() > 0){
						sectionCount ++;
						if (postSectionIndex == -1){
							tocpicSectionIndex = 1;
						} else {
							// Each later header sits after the previous present section's header
							// plus its items; with 3 posts, the topic header lands at 1 + 3 + 1 =
							// 5.
							tocpicSectionIndex = postSectionIndex + specialSubject.getPostListSize() + 1;
						}
					}
					
					if (specialSubject.getUserListSize() > 0){
						sectionCount ++;
						if (tocpicSectionIndex == -1){
							if (postSectionIndex == -1){
								userSectionIndex = 1;
							} else {
								userSectionIndex = postSectionIndex + specialSubject.getPostListSize() + 1;
							}
						} else {
							userSectionIndex = tocpicSectionIndex + specialSubject.getTopicListSize() + 1;
						}
					}
					
					// Other subjects come last; with 3 posts, 2 topics and no users, this header
					// is at 5 + 2 + 1 = 8.
					if (specialSubject.getOtherSpecialSubjectSize() > 0){
						sectionCount ++;
						if (userSectionIndex == -1){
							if (tocpicSectionIndex == -1){
								if (postSectionIndex == -1){
									otherSpecialSubjectSectionIndex = 1;
								} else {
									otherSpecialSubjectSectionIndex = postSectionIndex + specialSubject.getPostListSize() + 1;
								}
							} else {
								otherSpecialSubjectSectionIndex = tocpicSectionIndex + specialSubject.getTopicListSize() + 1;
							}
						} else {
							otherSpecialSubjectSectionIndex = userSectionIndex + specialSubject.getUserListSize() + 1;
						}
					}
					
				}

				specialSubjcetDetailAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};
	


	@Override
	protected void clearMemory() {
		// Lets each visible row that implements ClearMemoryObject release its own resources before
		// the list is detached.
		if (detaiListView != null && detaiListView.getChildCount() > 0){
			for (int i = 0; i < detaiListView.getChildCount(); i++){
				View child = detaiListView.getChildAt(i);
				if (child instanceof ClearMemoryObject){
					((ClearMemoryObject)child).clearMemory(true);
				}
			}
		}
		
		if (pullToRefreshListView != null){
			pullToRefreshListView.releaseViews();
			pullToRefreshListView = null;
		}
		
		if (detaiListView != null){
			detaiListView.setAdapter(null);
			detaiListView.clearFocus();
			detaiListView = null;
		}
		
		sectionCount = 0;
		specialSubjcetDetailAdapter = null;
		specialSubject = null;
		titleBar = null;
		MemoryUtil.fixInputMethodManagerLeak(this);
	}

	@Override
	protected void reLoadAfterMemory() {
		// Rebuilds the screen from scratch; it relies on the intent still holding the
		// specialSubject extra.
		onCreate(null);
	}

	private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

		@Override
		public void onSelect(LZTopic topic) {
			// Opens the detail screen for the tapped topic by its id.
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(SpecialSubjcetDetailActivity.this, topic.getId(), false, "");
		}
	};
	
	private class SpecialSubjcetDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are the head, one header per present section and every item; for 3 posts, 2
			// topics and 1 other subject that is 6 + 3 + 1 = 10 rows.
			return sectionCount == 0 ? 0 : 
				specialSubject.getPostListSize() + 
				specialSubject.getTopicListSize() + 
				specialSubject.getUserListSize() + 
				specialSubject.getOtherSpecialSubjectSize() + 
				sectionCount + 
				1;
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
		public int getViewTypeCount() {
			return 6;
		}

		// 设置显示的类型
		@Override
		public int getItemViewType(int position) {
			// Header rows fall through to this default.
			int result = SECTION_TYEP;
			if (position == 0){
				result = SPECIAL_SUBJECT_DETAIL_TYPE;
			} else if (postSectionIndex != -1 && tocpicSectionIndex == -1 && userSectionIndex == -1 && otherSpecialSubjectSectionIndex == -1
					&& position > postSectionIndex){ // 只有帖子的情况
				
				// Only posts are present, so every row after their header is a post.
				result = POST_TYPE;
				
			} else if (tocpicSectionIndex != -1 && userSectionIndex == -1 && otherSpecialSubjectSectionIndex == -1
					&& position > tocpicSectionIndex) { // 话题+帖子 or 单个话题的情况
				
				// Topics are the last present section, so any row after the topic header is a
				// topic; rows before it fall to the later checks.
				result = TOCPIC_TYPE;
				
			} else if (userSectionIndex != -1 && otherSpecialSubjectSectionIndex == -1
					&& position > userSectionIndex){ // 话题 + 用户 + 帖子 or 话题 + 用户 or 用户 + 帖子 or 单个 用户
					
				// Users are the last present section, so any row after the user header is a user.
				result = USER_TYPE;
				
			} else {
				
				if (position == postSectionIndex || position == tocpicSectionIndex || 
						position == userSectionIndex || position == otherSpecialSubjectSectionIndex){
					result = SECTION_TYEP;
				} else {
					
					// With all four sections present, each row is placed by comparing it with the
					// two headers around it.
					if (postSectionIndex != -1 && tocpicSectionIndex != -1 && userSectionIndex != -1 && otherSpecialSubjectSectionIndex != -1){
						if ((position > postSectionIndex && position < tocpicSectionIndex)){
							result = POST_TYPE;
						} else if (position > tocpicSectionIndex && position < userSectionIndex){
							result = TOCPIC_TYPE;
						} else if (position > userSectionIndex && position < otherSpecialSubjectSectionIndex){
							result = USER_TYPE;
						} else if (position > otherSpecialSubjectSectionIndex) {
							result = OTHER_SPECIAL_SUBJECT_TYPE;
						}
					} else {
					
						// Built once per response from the present headers in ascending order,
						// since the positions only change when a new response arrives.
						if (indexList.size() == 0){
							if (postSectionIndex != -1){
								indexList.add(postSectionIndex);
							}
							
							if (tocpicSectionIndex != -1){
								indexList.add(tocpicSectionIndex);
							}
							
							if (userSectionIndex != -1){
								indexList.add(userSectionIndex);
							}
							
							if (otherSpecialSubjectSectionIndex != -1){
								indexList.add(otherSpecialSubjectSectionIndex);
							}
						}
						
						for (int i = 0; i < indexList.size(); i ++){
							
							// 位于最后一个分区之后,即其它专题
							if ((i + 1) >= indexList.size()){
								// A row past the last present header belongs to the last section;
								// this branch reports it as another special subject.
								result = OTHER_SPECIAL_SUBJECT_TYPE;
								break;
							}
							
							int currentPosition = indexList.get(i);
							int nextPosition = indexList.get(i + 1);
							// With headers [1, 5, 8], row 6 lies between 5 and 8, and 5 is the
							// topic header, so it is a topic row; row 9 passes every pair and
							// becomes another subject.
							if (position > currentPosition && position < nextPosition){
								if (currentPosition == postSectionIndex){
									result = POST_TYPE;
								} else if (currentPosition == tocpicSectionIndex){
									result = TOCPIC_TYPE;
								} else if (currentPosition == userSectionIndex){
									result = USER_TYPE;
								} else if (currentPosition == otherSpecialSubjectSectionIndex){
									result = OTHER_SPECIAL_SUBJECT_TYPE;
								}
								break;
							}
						}
					}
				}
			}
			
			return result;
		}
		
		private View createViewByItemType(int type){
			View view = null;
			switch (type) {
			case SPECIAL_SUBJECT_DETAIL_TYPE:
				view = new SpecialSubjectDetailHeadView(SpecialSubjcetDetailActivity.this);
				break;
				
			case POST_TYPE:
				view = new NewsItemViewOfSpecialSubjcet(SpecialSubjcetDetailActivity.this);
				break;
				
			case TOCPIC_TYPE:
				view = new TopicListviewItemView(SpecialSubjcetDetailActivity.this);
				break;
				
			case USER_TYPE:
				view = new SearchUserItemView(SpecialSubjcetDetailActivity.this);
				break;
				
			case OTHER_SPECIAL_SUBJECT_TYPE:
				view = new SimpleSpecialSubjectView(SpecialSubjcetDetailActivity.this);
				break;
				
			case SECTION_TYEP:
				view = new SectionHeadView(SpecialSubjcetDetailActivity.this);
				break;
			}
			
			return view;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused only for rows of the same view type, so the casts below match
			// the view created for that type.
			int type = getItemViewType(position);
			View itemView = convertView;
			if (itemView == null){
				itemView = createViewByItemType(type);
			}
			
			switch (type) {
			case SPECIAL_SUBJECT_DETAIL_TYPE:
				((SpecialSubjectDetailHeadView)itemView).setSpecialSubjcet(specialSubject);
				break;
			case POST_TYPE:
				// The first item sits right after its header; with the post header at 1, row 2
				// maps to post index 0.
				int postIndex = position - postSectionIndex -1;
				((NewsItemViewOfSpecialSubjcet)itemView).setNews(specialSubject.getPosts().get(postIndex));
				break;
				
			case TOCPIC_TYPE:
				int tocpicIndex = position - tocpicSectionIndex -1;
				((TopicListviewItemView)itemView).setTopic(specialSubject.getTopics().get(tocpicIndex));
				((TopicListviewItemView)itemView).setOnSelectTopicListener(onSelectTopicListener);
				((TopicListviewItemView)itemView).showJoinButton(true);
				((TopicListviewItemView)itemView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
				((TopicListviewItemView)itemView).setTopicDescriptionVisibility(View.VISIBLE);
				break;
				
			case USER_TYPE:
				int userIndex = position - userSectionIndex -1;
				((SearchUserItemView)itemView).setSpecialSubjcetUser(specialSubject.getUsers().get(userIndex));
				break;
				
			case OTHER_SPECIAL_SUBJECT_TYPE:
				int otherSpecialSubjectIndex = position - otherSpecialSubjectSectionIndex -1;
				((SimpleSpecialSubjectView)itemView).setSpecialSubject(specialSubject.getOtherSpecialSubjects().get(otherSpecialSubjectIndex));
				break;
				
			case SECTION_TYEP:
				// The label depends on which section header index matches this row; a row that
				// matches none keeps an empty label.
				String textContent = "";
				if (position == postSectionIndex){ // 帖子
					textContent = "相关帖子";
				} else if (position == tocpicSectionIndex){ // 话题
					textContent = "相关次元";
				} else if (position == userSectionIndex){ // 用户
					textContent = "相关用户";
				} else if (position == otherSpecialSubjectSectionIndex){ // 其它专题
					textContent = "其他专题";
				}
				
				((SectionHeadView)itemView).setIndexLayoutBackground(getResources().getColor(R.color.white));
				((SectionHeadView)itemView).setHeadIndex(textContent);
				((SectionHeadView)itemView).setHeadIndexTextColor(getResources().getColor(R.color.ciyuan_blue));
				break;
			}
			
			return itemView;
		}
	}
}
