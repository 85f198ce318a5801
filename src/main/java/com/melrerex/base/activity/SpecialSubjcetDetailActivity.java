/*
 * Shows a special subject as one pull-to-refresh list: row 0 is a detail header, followed by up to
 * four sections (posts, topics, users, other subjects), each introduced by its own section header
 * row. The subject passed in the intent supplies the first title and the id. Each pull-down sends
 * that id to TopicManager, and the callback replaces the subject and recomputes the position of
 * every section header. The adapter works out row count, view type and list offset from those
 * header positions and the list sizes alone, so all of them must be set together before
 * notifyDataSetChanged. clearMemory tears down views and state, and reLoadAfterMemory rebuilds the
 * screen through onCreate.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.MemoryUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.NewsItemViewOfSpecialSubjcet;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SimpleSpecialSubjectView;
import com.melrerex.base.view.SpecialSubjectDetailHeadView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：SpecialSubjcetDetailActivity
 */
public class SpecialSubjcetDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /** 专辑详情类型 */
    private static final int SPECIAL_SUBJECT_DETAIL_TYPE = 0;
    /** Post类型 */
    private static final int POST_TYPE = 1;
    /** Topic类型 */
    private static final int TOCPIC_TYPE = 2;
    /** User类型 */
    private static final int USER_TYPE = 3;
    /** 索引类型 */
    private static final int SECTION_TYEP = 4;
    /**
     * 其他专题类型
     */
    private static final int OTHER_SPECIAL_SUBJECT_TYPE = 5;

    /** 列表 */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Inner ListView of pullToRefreshListView. The adapter is attached to it, and clearMemory
     * walks its visible children.
     */
    private ListView detaiListView;
    /** 适配器 */
    private SpecialSubjcetDetailAdapter specialSubjcetDetailAdapter;
    /** 专辑详情实体 */
    private LZSpecialSubject specialSubject;
    /** 索引数量  */
    private int sectionCount = 0;
    /** 帖子索引位置 */
    private int postSectionIndex = -1;
    /** 次元索引位置 */
    private int tocpicSectionIndex = -1;
    /** 用户索引 */
    private int userSectionIndex = -1;
    /** 其他专辑索引 */
    private int otherSpecialSubjectSectionIndex = -1;
    /** 索引列表 */
    private List<Integer> indexList = new ArrayList<Integer>();

    /**
     * The subject extra must be present, because initViews reads its name and onPullDownToRefresh
     * reads its id without a null check. Reading it again here also restores specialSubject after
     * clearMemory has nulled it and reLoadAfterMemory calls back into onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_subjcet_detail_view);

        specialSubject = (LZSpecialSubject) getIntent().getSerializableExtra("specialSubject");
        init();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the screen, not only on first creation, so each resume is
    	// counted again.
    	ToolUtil.visitorUmengEventStatistics(this, "new_user_view_subject");
        ToolUtil.visitorDailyStatistics(this);
    }

    /**
     * 名称：init
      * 功能：初始化
      * 返回值类型:void
     */
    private void init() {
        initViews();
        initData();
    }

    /**
     * 名称：initViews
      * 功能：初始化视图
      * 返回值类型:void
     */
    private void initViews() {
        setTitleMode(1);
        // The passed-in subject may have no name yet. In that case an empty title is shown until a
        // response supplies one.
        setTitle(specialSubject.getName()==null?"":specialSubject.getName());
        if(!TextUtils.isEmpty(lastActivityName)){
        	titleBar.setLeftButtonText(lastActivityName);
        }
        
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.spcial_subjcet_listview);
        // Only pulling from the start is allowed, so each pull reloads the whole subject rather
        // than appending further pages.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        detaiListView = pullToRefreshListView.getRefreshableView();
    }

    /**
     * 名称：initData
      * 功能：初始化数据
      * 返回值类型:void
     */
    private void initData() {
        specialSubjcetDetailAdapter = new SpecialSubjcetDetailAdapter();
        detaiListView.setAdapter(specialSubjcetDetailAdapter);
        // Starts in the refreshing state with an empty list, because getCount returns 0 until a
        // response sets sectionCount.
        pullToRefreshListView.setRefreshing();
    }

    /**
     * 名称：SpecialSubjcetDetailAdapter
     * 功能：详情适配器
     */
    private class SpecialSubjcetDetailAdapter extends BaseAdapter {

        /**
         * The six types match the constants 0 to 5. ListView recycles convertViews by type, so
         * getItemViewType must always return a value in this range.
         */
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /**
         * One row for the detail header, one for each non-empty section header, plus every item.
         * Example: 3 posts, 2 topics, no users and 4 other subjects give 3+2+0+4 items + 3 headers
         * + 1 = 13 rows. A sectionCount of 0 means no usable response has arrived, or the response
         * was empty, so nothing is shown, not even the detail header.
         */
        @Override
        public int getCount() {

            if (sectionCount == 0) {
                return 0;
            } else {
                return specialSubject.getPostListSize() +
                        specialSubject.getTopicListSize() +
                        specialSubject.getUserListSize() +
                        specialSubject.getOtherSpecialSubjectSize() +
                        sectionCount + 1;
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

        /**
         * Maps a position to a type using only the section header indices, where -1 marks an
         * absent section. The first three checks cover posts, topics or users being the final
         * section. A position equal to any header index is a section row. Any other position is
         * placed between consecutive present headers. Example with headers post 1, topic 5, other
         * 8: position 6 lies between 5 and 8, so it is a topic; position 9 is past the last
         * header, so it is another subject.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return SPECIAL_SUBJECT_DETAIL_TYPE;
            } else {
                // 帖子为最后一段
                if (postSectionIndex != -1 && tocpicSectionIndex == -1 && userSectionIndex == -1 &&
                        otherSpecialSubjectSectionIndex == -1 && position > postSectionIndex) {
                    return POST_TYPE;
                }

                // 次元为最后一段
                else if (tocpicSectionIndex != -1 && userSectionIndex == -1 &&
                        otherSpecialSubjectSectionIndex == -1 && position > tocpicSectionIndex) {
                    return TOCPIC_TYPE;
                }

                // 用户为最后一段
                else if (userSectionIndex != -1 &&
                        otherSpecialSubjectSectionIndex == -1 && position > userSectionIndex) {
                    return USER_TYPE;
                } else {
                    if (position == postSectionIndex ||
                            position == tocpicSectionIndex ||
                            position == userSectionIndex ||
                            position == otherSpecialSubjectSectionIndex) {
                        return SECTION_TYEP;
                    } else {
                        // 缺少某些索引时，按已有索引分段
                        if (postSectionIndex == -1 || tocpicSectionIndex == -1 ||
                                userSectionIndex == -1 ||
                                otherSpecialSubjectSectionIndex == -1) {
                            // indexList caches the present header indices in ascending order and
                            // is built on first use. The callback clears it whenever the indices
                            // change, so it always reflects the current layout.
                            if (indexList.size() == 0) {
                                if (postSectionIndex != -1) {
                                    indexList.add(postSectionIndex);
                                }
                                if (tocpicSectionIndex != -1) {
                                    indexList.add(tocpicSectionIndex);
                                }
                                if (userSectionIndex != -1) {
                                    indexList.add(userSectionIndex);
                                }
                                if (otherSpecialSubjectSectionIndex != -1) {
                                    indexList.add(otherSpecialSubjectSectionIndex);
                                }
                            }

                            // Each pair of consecutive headers bounds one section's items. The
                            // section that owns the range is found by which index field equals the
                            // range's start.
                            for (int i = 0; i < indexList.size(); i++) {
                                if (i + 1 < indexList.size()) {
                                    int start = indexList.get(i);
                                    int end = indexList.get(i + 1);

                                    if (position > start && position < end) {
                                        if (start == postSectionIndex) {
                                            return POST_TYPE;
                                        } else if (start == tocpicSectionIndex) {
                                            return TOCPIC_TYPE;
                                        } else if (start == userSectionIndex) {
                                            return USER_TYPE;
                                        } else if (start == otherSpecialSubjectSectionIndex) {
                                            return OTHER_SPECIAL_SUBJECT_TYPE;
                                        }
                                    }
                                }
                            }

                            // 位于最后一个索引之后
                            int end = indexList.get(indexList.size() - 1);
                            // Reached when the position lies after the last header, so that last
                            // header decides the type.
                            if (end == postSectionIndex) {
                                return POST_TYPE;
                            } else if (end == tocpicSectionIndex) {
                                return TOCPIC_TYPE;
                            } else if (end == userSectionIndex) {
                                return USER_TYPE;
                            } else if (end == otherSpecialSubjectSectionIndex) {
                                return OTHER_SPECIAL_SUBJECT_TYPE;
                            } else {
                                return SECTION_TYEP;
                            }
                        }

                        // 如果有帖子次元用户和其他专辑
                        else {
                            // All four sections exist here, so the fixed order post < topic < user
                            // < other holds. Example: 2 posts, 1 topic, 1 user and 1 other subject
                            // give headers at 1, 4, 6 and 8. Position 7 is then a user row and
                            // position 9 another subject.
                            if (position > postSectionIndex && position < tocpicSectionIndex) {
                                return POST_TYPE;
                            } else if (position > tocpicSectionIndex && position < userSectionIndex) {
                                return TOCPIC_TYPE;
                            } else if (position > userSectionIndex && position < otherSpecialSubjectSectionIndex) {
                                return USER_TYPE;
                            }
                            if (position > otherSpecialSubjectSectionIndex) {
                                return OTHER_SPECIAL_SUBJECT_TYPE;
                            }
                        }
                    }
                }
            }

            // Reached only when no range matched, and the row is then treated as a section header.
            return SECTION_TYEP;
        }


        /**
         * Creates the view class that getView later casts to for the same type, so each case here
         * must match the case there.
         */
        private View createViewByItemType(int itemType) {

            switch (itemType) {
                case SPECIAL_SUBJECT_DETAIL_TYPE:
                    return new SpecialSubjectDetailHeadView(SpecialSubjcetDetailActivity.this);

                case POST_TYPE:
                    return new NewsItemViewOfSpecialSubjcet(SpecialSubjcetDetailActivity.this);

                case TOCPIC_TYPE:
                    return new TopicListviewItemView(SpecialSubjcetDetailActivity.this);

                case USER_TYPE:
                    return new SearchUserItemView(SpecialSubjcetDetailActivity.this);

                case SECTION_TYEP:
                    return new SectionHeadView(SpecialSubjcetDetailActivity.this);

                case OTHER_SPECIAL_SUBJECT_TYPE:
                    return  new SimpleSpecialSubjectView(SpecialSubjcetDetailActivity.this);
                default:
                    return null;
            }
        }

        /**
         * A recycled convertView is reused as it is. This relies on ListView handing back only
         * views of the same type, because each case casts to the class that createViewByItemType
         * made. Item indices are offsets from the section header: with the topic header at 5,
         * position 6 reads topic 0.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            if (convertView == null) {
                convertView = createViewByItemType(type);
            }

            switch (type) {
                // 详情类
                case SPECIAL_SUBJECT_DETAIL_TYPE: {
                    SpecialSubjectDetailHeadView detailHeadView = (SpecialSubjectDetailHeadView) convertView;
                    detailHeadView.setSpecialSubjcet(specialSubject);
                    break;
                }

                // Post类
                case POST_TYPE: {
                    int currentIndex = position - postSectionIndex - 1;
                    NewsItemViewOfSpecialSubjcet newsItemViewOfSpecialSubjcet = (NewsItemViewOfSpecialSubjcet) convertView;
                    newsItemViewOfSpecialSubjcet.setNews(specialSubject.getPosts().get(currentIndex));

                    break;
                }

                // Topic类
                case TOCPIC_TYPE: {
                    int currentIndex = position - tocpicSectionIndex - 1;
                    TopicListviewItemView topicListviewItemView = (TopicListviewItemView) convertView;
                    topicListviewItemView.setTopic(specialSubject.getTopics().get(currentIndex));
                    topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
                    topicListviewItemView.showJoinButton(true);
                    topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                    topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
                    break;
                }

                // User类
                case USER_TYPE: {
                    int currentIndex = position - userSectionIndex - 1;
                    SearchUserItemView searchUserItemView = (SearchUserItemView) convertView;
                    searchUserItemView.setSpecialSubjcetUser(specialSubject.getUsers().get(currentIndex));
                    break;
                }

                // Section类
                case SECTION_TYEP: {
                    // The label is chosen by which header index equals this position. If none
                    // matches, the header shows empty text.
                    String sectionText = "";
                    if (position == postSectionIndex) {
                        sectionText = "相关帖子";
                    } else if (position == tocpicSectionIndex) {
                        sectionText = "相关次元";
                    } else if (position == userSectionIndex) {
                        sectionText = "相关用户";
                    } else if (position == otherSpecialSubjectSectionIndex) {
                        sectionText = "其他专题";
                    }

                    SectionHeadView sectionHeadView = (SectionHeadView) convertView;
                    sectionHeadView.setIndexLayoutBackground(getResources().getColor(R.color.white));
                    sectionHeadView.setHeadIndex(sectionText);
                    sectionHeadView.setHeadIndexTextColor(getResources().getColor(R.color.ciyuan_blue));
                    break;
                }
                
                // 其他专题
                case OTHER_SPECIAL_SUBJECT_TYPE: {
                    int currentIndex = position - otherSpecialSubjectSectionIndex - 1;
                    SimpleSpecialSubjectView simpleSpecialSubjectView = (SimpleSpecialSubjectView) convertView;
                    // This local variable shadows the field, so the activity's subject is reached
                    // through the outer class reference.
                    LZSpecialSubject specialSubject = SpecialSubjcetDetailActivity.this.specialSubject.getOtherSpecialSubjects().get(currentIndex);
                    simpleSpecialSubjectView.setSpecialSubject(specialSubject);
                    break;
                }
            }

            return convertView;
        }
    }

    /**
     * Resets all section state before reading the response, so getCount, getItemViewType and
     * getView never mix old and new indices. Header positions are assigned in the fixed order
     * posts, topics, users, other subjects. Each present section starts one row after the last
     * item of the previous present section. The first present section starts at 1, because row 0
     * is the detail header.
     */
    private TopicManager.SpecialSubjectCallback getDetailSpecialSubjectCallback = new TopicManager.SpecialSubjectCallback() {
        @Override
        public void onResponse(LZSpecialSubject specialSubject) {
            // clearMemory nulls the list, so a response arriving after it is ignored.
            if(pullToRefreshListView == null){
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            sectionCount = 0;
            postSectionIndex = -1;
            tocpicSectionIndex = -1;
            userSectionIndex = -1;
            otherSpecialSubjectSectionIndex = -1;
            indexList.clear();

            // On a null response all counts stay reset and the field keeps the previous subject,
            // so the list shows zero rows.
            if (specialSubject != null) {
                setTitle(specialSubject.getName()==null?"":specialSubject.getName());
                SpecialSubjcetDetailActivity.this.specialSubject = specialSubject;
                // 处理显示数据

                if (specialSubject.getPostListSize() > 0) {
                    sectionCount++;
                    postSectionIndex = 1;
                }

                if (specialSubject.getTopicListSize() > 0) {
                    sectionCount++;
                    if (postSectionIndex == -1) {
                        tocpicSectionIndex = 1;
                    } else {
                        // Example: a post header at 1 with 3 posts occupying rows 2 to 4 puts the
                        // topic header at 1+3+1 = 5.
                        tocpicSectionIndex = postSectionIndex + specialSubject.getPostListSize() + 1;
                    }
                }

                if (specialSubject.getUserListSize() > 0) {
                    sectionCount++;
                    if (tocpicSectionIndex == -1) {
                        if (postSectionIndex == -1) {
                            userSectionIndex = 1;
                        } else {
                            userSectionIndex = postSectionIndex + specialSubject.getPostListSize() + 1;
                        }
                    } else {
                        userSectionIndex = tocpicSectionIndex + specialSubject.getTopicListSize() + 1;
                    }
                }

                if (specialSubject.getOtherSpecialSubjectSize() > 0) {
                    sectionCount++;
                    // Falls back through users, then topics, then posts to find the nearest
                    // present section before this one.
                    if (userSectionIndex == -1) {
                        if (tocpicSectionIndex == -1) {
                            if(postSectionIndex == -1){
                                otherSpecialSubjectSectionIndex = 1;
                            }else{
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

            // Must come after the index update, so the adapter recounts its rows with the new
            // layout.
            specialSubjcetDetailAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if(pullToRefreshListView == null){
                return;
            }

            // Only ends the refresh indicator. The previous subject and its layout stay on screen.
            pullToRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Sends the current subject's id as a string. The result is handled by
        // getDetailSpecialSubjectCallback.
        TopicManager.getInstance().getHotUsers(String.valueOf(specialSubject.getId()), getDetailSpecialSubjectCallback);
    }

    /**
     * Nothing is loaded on pull-up, because the mode set in initViews allows pull-down only.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    /**
     * Lets each visible row that implements ClearMemoryObject release its own content before the
     * list is detached, then nulls the views and data. sectionCount is reset but the section
     * indices are not; getCount stays 0 until the next response resets them all. The subject is
     * nulled here and read again from the intent when onCreate runs.
     */
    @Override
    protected void clearMemory() {
        if(detaiListView != null){
            if(detaiListView.getChildCount() > 0){
                for(int i=0;i<detaiListView.getChildCount();i++){
                    View view = detaiListView.getChildAt(i);
                    if(view instanceof ClearMemoryObject){
                        ClearMemoryObject clearMemoryObject = (ClearMemoryObject)view;
                        clearMemoryObject.clearMemory(true);
                    }
                }
            }
        }

        if(pullToRefreshListView != null){
            pullToRefreshListView.releaseViews();
            pullToRefreshListView = null;
        }

        if(detaiListView != null){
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
        // Rebuilds the screen from scratch through onCreate, which reads the subject from the
        // intent again and sets up new views and a new adapter.
        onCreate(null);
    }

    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            // Opens the detail page of the topic selected in a topic row, using its id.
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(SpecialSubjcetDetailActivity.this,
                    topic.getId(),false,"");
        }
    };
}
