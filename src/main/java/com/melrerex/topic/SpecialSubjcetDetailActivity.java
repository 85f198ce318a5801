/*
 * Shows one special subject as a single list. Row 0 holds a head view with the banner and
 * description. Up to four sections follow (posts, topics, users, other subjects), and each
 * non-empty section starts with its own header row. The pull-down refresh, started at setup,
 * fetches the subject by id. subjectCallback then stores the subject, counts the headers into
 * loadCount and records each header's position. The adapter maps every row to one of six view
 * types from those positions, and it indexes into a section's list by subtracting the header
 * position plus one. clearMemory releases the views and nulls the adapter and subject, and
 * reLoadAfterMemory rebuilds the screen through onCreate.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.TopicManager.SubjectCallback;
import com.melrerex.model.LZResponse;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.MemoryUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.Recyclable;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.List;

public class SpecialSubjcetDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	PullToRefreshListView refreshListView;
	private ListView listView;
	SubjectDetailAdapter adapter;

	LZSpecialSubject subject;
	/**
	 * Number of section header rows. A value of 0 means no loaded data, so getCount returns 0
	 * without reading subject.
	 */
	int loadCount=0;

	/**
	 * Row position of each section's header, or -1 when that section is empty. They are set by
	 * initSectionIndex.
	 */
	int postSectionIndex=-1;
	int topicSectionIndex=-1;
	int userSectionIndex=-1;
	int otherSectionIndex=-1;

	/**
	 * Header positions in ascending order. They are filled on first use in getItemViewType after
	 * each load.
	 */
	private List<Integer> sectionPositions=new ArrayList<Integer>();
	
	@Override
	protected void clearMemory() {
		// Visible rows are recycled before the list and its adapter are dropped.
		if (listView != null && listView.getChildCount() > 0) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View view = listView.getChildAt(i);
				if (view instanceof Recyclable) {
					((Recyclable) view).recycle(true);
				}
			}
		}
		// 取消拉动刷新的监听器，销毁拉动刷新的ListView
		if (this.refreshListView != null) {
			this.refreshListView.releaseViews();
			this.refreshListView = null;
		}
		// 释放ListView
		if (this.listView != null) {
			this.listView.setAdapter(null);
			this.listView.clearFocus();
			this.listView = null;
		}
		// Resetting loadCount makes getCount return 0 once subject is nulled.
		this.loadCount=0;
		this.adapter=null;
		this.subject=null;
		this.titleBar=null;
		MemoryUtil.fixInputMethodManagerLeak(this);
	}

	@Override
	protected void reLoadAfterMemory() {
		// Runs onCreate again with no saved state. This re-reads the intent extra, makes a new
		// adapter and starts a new refresh.
		this.onCreate(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.special_subjcet_detail_view);
		ToolUtil.visitorUmengEventStatistics(this,"new_user_view_subject") ;
		// setupTitleAndList and the request both read this subject, so the intent must carry it.
		subject= (LZSpecialSubject)this.getIntent().getSerializableExtra("specialSubject");
		this.initViews();
	}

	private void initViews() {
		this.setupTitleAndList();
		this.setupAdapter();
	}

	private void setupTitleAndList() {
		this.setTitleBarMode(1);
		this.setTitleText(subject.getName()==null?"":subject.getName());
		if (!TextUtils.isEmpty(this.leftButtonText)) {
			this.titleBar.setLeftButtonText(this.leftButtonText);
		}
		refreshListView = (PullToRefreshListView) this.findViewById(R.id.spcial_subjcet_listview);
		// Only pull-down is enabled, so the empty onPullUpToLoadMore never runs.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
	}

	private void setupAdapter() {
		adapter=new SubjectDetailAdapter();
		listView.setAdapter(adapter);
		// 自动刷新数据
		refreshListView.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The request uses only the subject id, and the answer arrives in subjectCallback.
		TopicManager.getInstance().getSpecialSubject(String.valueOf(subject.getId()), subjectCallback);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

	}

	private SubjectCallback subjectCallback=new SubjectCallback(){

		@Override
		public void onGetSubject(LZSpecialSubject subject,ErrorData error) {
			// an answer that comes after clearMemory is dropped; the screen asks again when it is shown
			if (subject==null||adapter==null){
				if (refreshListView != null) {
					// 停止刷新动作
					refreshListView.onRefreshComplete();
				}
				return;
			}
			// a subject opened by its id alone (a notice, a link) gets its name from the answer
			setTitleText(subject.getName()==null?"":subject.getName());
			// When every list is empty, the subject and layout from an earlier load are kept and
			// only the spinner stops.
			int number = subject.getPostListSize()+subject.getTopicListSize()+subject.getUserListSize()+subject.getOtherSpecialSubjectSize();
			if (subject!=null&&number!=0) {
				// The parameter hides the field, so the field is named through the outer class.
				SpecialSubjcetDetailActivity.this.subject=subject;
				// one header row per non-empty section (getCount adds them to the items and the head)
				loadCount=(subject.getPostListSize()>0?1:0)+(subject.getTopicListSize()>0?1:0)+(subject.getUserListSize()>0?1:0)+(subject.getOtherSpecialSubjectSize()>0?1:0);
				// Header positions must be set before notifyDataSetChanged, because
				// getItemViewType and getView read them.
				initSectionIndex();
				adapter.notifyDataSetChanged();
			}
			if (refreshListView != null) {
				// 停止刷新动作
				refreshListView.onRefreshComplete();
			}

		}

		private void initSectionIndex(){
			// Headers start at 1 because row 0 is the head view. For example, 3 posts, 0 topics, 2
			// users and 1 other subject give post header 1 (posts on rows 2 to 4), user header 5
			// (rows 6 and 7) and other header 8 (row 9). getCount then returns 3+0+2+1+3+1 = 10.
			int position=1;
			// A refresh may bring other sections, so no header position from an earlier load stays.
			postSectionIndex=topicSectionIndex=userSectionIndex=otherSectionIndex=-1;
			sectionPositions.clear();
			if (subject.getPostListSize() > 0) {
				postSectionIndex= position;
				position+=(subject.getPostListSize()+1);
			}
			if (subject.getTopicListSize()>0) {
				topicSectionIndex=position;
				position+=(subject.getTopicListSize()+1);
			}
			if (subject.getUserListSize()>0) {
				userSectionIndex=position;
				position+=(subject.getUserListSize()+1);
			}
			if (subject.getOtherSpecialSubjectSize()>0) {
				otherSectionIndex=position;
			}

		}
		
	};

	class SubjectDetailAdapter extends BaseAdapter{

		private SubjectDetailAdapter() {
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is the head view, 1 a post, 2 a topic, 3 a user, 4 a section header and 5
			// another subject. createItemView and getView use the same numbers.
			return 6;
		}

		@Override
		public int getCount() {
			// All items, plus one header per non-empty section, plus the head row.
			return loadCount==0?0:subject.getPostListSize()+subject.getTopicListSize()+subject.getUserListSize()+subject.getOtherSpecialSubjectSize()+loadCount+1;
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
			// The first three branches catch rows after the last present section when that section
			// is posts, topics or users, using only position > header. Header rows then get 4.
			// When all four sections exist, rows are placed by the ranges between consecutive
			// headers. Any other mix falls to the general lookup.
			int type=4;
			if (position==0) {
				type=0;
			}else if (postSectionIndex!=-1&&topicSectionIndex==-1&&userSectionIndex==-1
					&&otherSectionIndex==-1&&position>postSectionIndex) {
				type=1;
			}else if (topicSectionIndex!=-1&&userSectionIndex==-1&&otherSectionIndex==-1
					&&position>topicSectionIndex) {
				type=2;
			}else if (userSectionIndex!=-1&&otherSectionIndex==-1&&position>userSectionIndex) {
				type=3;
			}else if (position==postSectionIndex||position==topicSectionIndex||position==userSectionIndex
					||position==otherSectionIndex) {
				type=4;
			}else if (postSectionIndex!=-1&&topicSectionIndex!=-1&&userSectionIndex!=-1
					&&otherSectionIndex!=-1) {
				if (position>postSectionIndex&&position<topicSectionIndex) {
					type=1;
				}else if (position>topicSectionIndex&&position<userSectionIndex) {
					type=2;
				}else if (position>userSectionIndex&&position<otherSectionIndex) {
					type=3;
				}else if (position>otherSectionIndex) {
					type=5;
				}
			}else {
				// The ascending header list is built once per load, on first use. Headers are
				// added in display order, which keeps it sorted.
				if (sectionPositions.size()==0) {
					if (postSectionIndex!=-1) {
						sectionPositions.add(postSectionIndex);
					}
					if (topicSectionIndex!=-1) {
						sectionPositions.add(topicSectionIndex);
					}
					if (userSectionIndex!=-1) {
						sectionPositions.add(userSectionIndex);
					}
					if (otherSectionIndex!=-1) {
						sectionPositions.add(otherSectionIndex);
					}
				}
				// Each pair of neighbouring headers is checked, and the loop stops at the last
				// header, which has no next one.
				for (int i = 0; i < sectionPositions.size(); i++) {
					if (i+1>=sectionPositions.size()) {
						break;
					}
					int sectionIndex=sectionPositions.get(i);
					int nextSectionIndex=sectionPositions.get(i+1);
					if (position>sectionIndex&&position<nextSectionIndex) {
						if (sectionIndex==postSectionIndex) {
							return 1;
						}
						if (sectionIndex==topicSectionIndex) {
							return 2;
						}
						if (sectionIndex==userSectionIndex) {
							return 3;
						}
						if (sectionIndex==otherSectionIndex) {
							return 5;
						}
					}
				}
				// No pair enclosed the row, so it lies after the last header. With headers 1, 5
				// and 8 from the example, row 3 gives 1, row 6 gives 3, and row 9 reaches this
				// line and gives 5.
				int lastSectionIndex=sectionPositions.get(sectionPositions.size()-1);
				if (lastSectionIndex==postSectionIndex) {
					return 1;
				}
				if (lastSectionIndex==topicSectionIndex) {
					return 2;
				}
				if (lastSectionIndex==userSectionIndex) {
					return 3;
				}
				if (lastSectionIndex==otherSectionIndex) {
					return 5;
				}
			}

			return type;
		}

		private View createItemView(int type){
			View convertView=null;
			switch (type) {
			case 0:
				convertView=new SpecialSubjectDetailHeadView(SpecialSubjcetDetailActivity.this);
				break;
			case 1:
				convertView=new NewsItemViewOfSpecialSubjcet(SpecialSubjcetDetailActivity.this);
				break;
			case 2:
				convertView=new TopicListviewItemView(SpecialSubjcetDetailActivity.this);
				break;
			case 3:
				convertView = new SearchUserItemView(SpecialSubjcetDetailActivity.this);
				break;
			case 4:
				convertView=new SectionHeadView(SpecialSubjcetDetailActivity.this);
				break;
			case 5:
				convertView=new SimpleSpecialSubjectView(SpecialSubjcetDetailActivity.this);
			default:
				break;
			}
			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			// ListView hands back only a convertView of the same view type, so the casts below
			// match the view that createItemView made.
			if (convertView==null) {
				convertView= createItemView(type);
			}
			switch (type) {
			case 0:
				((SpecialSubjectDetailHeadView)convertView).bindSubject(subject);
				break;
			case 1:
				// For example, with the post header at 1, row 2 maps to posts index 0.
				int newsPosition = position - postSectionIndex - 1;
				((NewsItemViewOfSpecialSubjcet)convertView).bindNews(subject.getPosts().get(newsPosition));
				break;
			case 2:
				int topicPosition = position - topicSectionIndex - 1;
				((TopicListviewItemView)convertView).setTopic(subject.getTopics().get(topicPosition));
				((TopicListviewItemView)convertView).setOnSelectTopicListener(topicListener);
				((TopicListviewItemView)convertView).setArrowVisibility(View.INVISIBLE);
				((TopicListviewItemView)convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
				((TopicListviewItemView)convertView).setTopicDescriptionVisibility(View.VISIBLE);
				break;
			case 3:
				int userPosition = position - userSectionIndex - 1;
				((SearchUserItemView)convertView).setUser(subject.getUsers().get(userPosition));
				break;
			case 4:
				// The header title is chosen by which section's header position equals this row.
				String sectionName="";
				if (position==postSectionIndex) {
					sectionName="相关帖子";
				}
				if (position==topicSectionIndex) {
					sectionName="相关次元";
				}
				if (position==userSectionIndex) {
					sectionName="相关用户";
				}
				if (position==otherSectionIndex) {
					sectionName="其他专题";
				}
				((SectionHeadView) convertView).setIndexLayoutBackground(getResources().getColor(R.color.white)) ;
				((SectionHeadView)convertView).setHeadIndex(sectionName);
				((SectionHeadView)convertView).setHeadIndexTextColor(getResources().getColor(R.color.timeline_top)) ;
				break;
			case 5:
				int otherPosition = position - otherSectionIndex - 1;
				((SimpleSpecialSubjectView)convertView).setSubject(subject.getOtherSpecialSubjects().get(otherPosition));
			default:
				break;
			}
			return convertView;
		}

	}

	private TopicListviewItemView.OnSelectTopicListener topicListener=new TopicListviewItemView.OnSelectTopicListener(){

		@Override
		public void onTopicSelected(LZTopic mTopic) {
			// Opens the detail screen of the tapped topic by its id.
			ActivityLauncher.startToCiyuanTopicDetailActivity(SpecialSubjcetDetailActivity.this, mTopic.getId(), false);
		}
	};

}
