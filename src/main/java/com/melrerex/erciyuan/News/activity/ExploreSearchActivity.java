/*
 * A search screen that sends one keyword to NewsManager.searchAll and shows the result as a single
 * list with pinned section headers for three groups: topics, posts and users. When the search bar
 * submits a keyword, doSearch stores it in keyword and calls search. The callback rebuilds the
 * shared items list from the returned LZSearchData and notifies SearchResultAdapter. The adapter
 * maps each item's type code to a view class, and header rows read their totals from searchData.
 * The "more" rows and the per-item listeners open other screens with the keyword and stored
 * totals, while the searching flag drops keywords that arrive during a pending request.
 */
package com.melrerex.erciyuan.News.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.model.LZSearchData;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.view.MoreSearchView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SingleMyGroupItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ExploreSearchActivity extends BaseActivity {
    private PullToRefreshPinnedSectionListView pullToRefreshListView;
    private ListView listView;

    /**
     * 搜索页面
     */
    private SearchViewGroup searchViewGroup;
    private SearchView searchView;


    private LZSearchData searchData;
    private SearchResultAdapter adapter;

    /**
     * Fixed marker rows for headers and "more" links. Each getItemType returns one adapter
     * constant and setItemType does nothing, so the same instances are re-added to items on every
     * result without carrying any data.
     */
    private GetItemTypeable topicSectionItem;
    private GetItemTypeable moreTopicsItem;
    private GetItemTypeable postSectionItem;
    private GetItemTypeable morePostsItem;
    private GetItemTypeable userSectionItem;
    private GetItemTypeable moreUsersItem;

    /**
     * Totals shown in the section headers. They are copied from searchData only when getView binds
     * a header row, so the "more" listeners send whatever the header last showed: 0 before any
     * header is bound, or the previous search's total if the new header has not been redrawn yet.
     */
    int topicTotal = 0;
    int postTotal = 0;
    int userTotal = 0;

    /**
     * Last accepted non-empty keyword. It is sent by search, passed to the topic, post and user
     * item views on every bind, and forwarded by the "more" listeners.
     */
    private String keyword = "";
    /**
     * True from the moment a request is sent until its result arrives and, if non-null, has been
     * put into items.
     * While it is true, doSearch ignores new keywords, so keyword cannot change under results that
     * are still loading.
     */
    private boolean searching = false;


    /**
     * Flat row list read by the adapter, in the order: topic header, up to 5 topics, more-topics,
     * post header, up to 1 post, more-posts, user header, up to 1 user, more-users. A group with
     * null or empty results keeps its header but gets no "more" row.
     */
    private List<GetItemTypeable> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init3, because initSearchView looks up its views in it.
        setContentView(R.layout.explore_search_two_point_zero_view);

        init3();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Wires the list and search bar first, then creates the marker rows that handleResult adds to
     * items when a result arrives.
     */
    private void init3() {

        initSearchView();
        initItemTypes();
    }


    private void initSearchView() {

        pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.search_listview);
        // The adapter is attached before any data exists, so the list starts with getCount
        // returning 0 for the empty items list.
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);

        /***搜索控件***/
        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);

        searchView.setHintText("搜索喜欢的次元/帖子/用户");
        // Enters search mode as soon as the screen opens. The replacement click listener below
        // re-enters search mode instead of running the bar's own click handling.
        searchView.startSearch();

        searchView.interruptOriginalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.startSearch();
            }
        });

        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                // Leaving search mode closes the whole screen rather than returning to an idle
                // bar.
                finish();
            }

            @Override
            public void startSearch() {

            }

            @Override
            public void doSearch(String keyword) {
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }

                // A keyword submitted while a request is pending is dropped, not queued, so it
                // must be submitted again after the result arrives.
                if (searching) {
                    return;
                }

                ExploreSearchActivity.this.keyword = keyword;

                search();
            }
        });
    }


    private void initItemTypes() {
        topicSectionItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.TOPIC_SECTION_ITEM_TYPE;
            }
        };

        moreTopicsItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.MORE_TOPIC_ITEM_TYPE;
            }
        };

        postSectionItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.POST_SECTION_ITEM_TYPE;
            }
        };

        morePostsItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.MORE_POST_ITEM_TYPE;
            }
        };

        userSectionItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.USER_SECTION_ITEM_TYPE;
            }
        };

        moreUsersItem = new GetItemTypeable() {
            @Override
            public void setItemType(int itemType) {

            }

            @Override
            public int getItemType() {
                return SearchResultAdapter.MORE_USER_ITEM_TYPE;
            }
        };
    }


    /**
     * Sets searching before the request. Each callback path resets it: null data, a normal result,
     * or an error. Without the reset, doSearch would ignore every later keyword.
     */
    private void search() {

        searching = true;

        NewsManager.getInstance().searchAll(keyword, new BaseResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                handleResult((LZSearchData) object);
            }

            public void handleResult(LZSearchData searchData) {
                // A null result leaves items and the list unchanged and only re-enables searching.
                if (searchData == null) {
                    searching = false;
                    return;
                }

                // Kept so the adapter can read the group totals when it binds header rows.
                ExploreSearchActivity.this.searchData = searchData;

                // The list is rebuilt from scratch. The topic header is always added, even when
                // getTopics is null or empty.
                items.clear();
                items.add(topicSectionItem);

                if (ExploreSearchActivity.this.searchData.getTopics() != null
                        && ExploreSearchActivity.this.searchData.getTopics().size() > 0) {
                    int topicCount = ExploreSearchActivity.this.searchData.getTopics().size();
                    // Caps visible topics at five. For example, 8 returned topics give 5 rows,
                    // while the header shows getTopicTotal and the more-topics row leads to the
                    // rest.
                    if (topicCount > 5) {
                        topicCount = 5;
                    }

                    for (int i = 0; i < topicCount; i++) {
                        // Tagging the model object makes getItemViewType return TOPIC_ITEM_TYPE,
                        // and getView then casts the row to LZTopic. The tag and the object's
                        // class must match, or the cast fails.
                        ExploreSearchActivity.this.searchData.getTopics().get(i).setItemType(SearchResultAdapter.TOPIC_ITEM_TYPE);
                        items.add(ExploreSearchActivity.this.searchData.getTopics().get(i));
                    }

                    items.add(moreTopicsItem);
                }

                items.add(postSectionItem);
                if (ExploreSearchActivity.this.searchData.getPosts() != null
                        && ExploreSearchActivity.this.searchData.getPosts().size() > 0) {
                    int postCount = ExploreSearchActivity.this.searchData.getPosts().size();
                    // Only the first post is shown, even when several are returned. The same cap
                    // of one applies to users below.
                    if (postCount > 1) {
                        postCount = 1;
                    }

                    for (int i = 0; i < postCount; i++) {
                        ExploreSearchActivity.this.searchData.getPosts().get(i).setItemType(SearchResultAdapter.POST_ITEM_TYPE);
                        items.add(ExploreSearchActivity.this.searchData.getPosts().get(i));
                    }


                    items.add(morePostsItem);
                }

                items.add(userSectionItem);
                if (ExploreSearchActivity.this.searchData.getUsers() != null
                        && ExploreSearchActivity.this.searchData.getUsers().size() > 0) {
                    int userCount = ExploreSearchActivity.this.searchData.getUsers().size();
                    if (userCount > 1) {
                        userCount = 1;
                    }

                    for (int i = 0; i < userCount; i++) {
                        ExploreSearchActivity.this.searchData.getUsers().get(i).setItemType(SearchResultAdapter.USER_ITEM_TYPE);
                        items.add(ExploreSearchActivity.this.searchData.getUsers().get(i));
                    }


                    items.add(moreUsersItem);
                }


                // Cleared before the list refresh, so a keyword submitted during or after
                // redrawing is accepted.
                searching = false;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // On error only the flag is reset, and the previous results stay on screen.
                searching = false;
            }
        });
    }


    /**
     * Reads the activity's items, searchData, keyword and totals directly instead of holding its
     * own copies. Every item type must fall in 0 to TOTAL_ITEM_TYPE_COUNT - 1, because ListView
     * uses the type to index its recycled views.
     */
    private class SearchResultAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        public static final int TOPIC_SECTION_ITEM_TYPE = 0;
        public static final int TOPIC_ITEM_TYPE = 1;
        public static final int MORE_TOPIC_ITEM_TYPE = 2;

        public static final int POST_SECTION_ITEM_TYPE = 3;
        public static final int POST_ITEM_TYPE = 4;
        public static final int MORE_POST_ITEM_TYPE = 5;

        public static final int USER_SECTION_ITEM_TYPE = 6;
        public static final int USER_ITEM_TYPE = 7;
        public static final int MORE_USER_ITEM_TYPE = 8;

        /**
         * Must equal the number of distinct type constants (0 to 8, which is nine). A higher item
         * type would break view recycling.
         */
        public static final int TOTAL_ITEM_TYPE_COUNT = 9;


        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }

            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads items directly, so getItem and getItemId return placeholders and are
            // not used by this class.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Marker rows return their fixed constant, and model rows return the tag set in
            // handleResult.
            return items.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return TOTAL_ITEM_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // ListView only hands back a convertView created for the same view type, so the casts
            // below match what createItemView built for that type.
            int itemType = getItemViewType(position);
            if (convertView == null) {
                convertView = createItemView(itemType);
            }

            SectionHeadView sectionHeadView;
            switch (itemType) {
                case TOPIC_SECTION_ITEM_TYPE:
                    sectionHeadView = (SectionHeadView) convertView;
                    // If searchData is still null, the header keeps the previous total, which is
                    // initially 0.
                    if (searchData != null) {
                        topicTotal = searchData.getTopicTotal();
                    }

                    String topicsTitle = "次元搜索结果" + String.valueOf(topicTotal);
                    // The label before the number is six characters long, so the colour span runs
                    // from index 6 to the end and covers only the count. For example, "次元搜索结果12"
                    // colours just "12".
                    SpannableStringBuilder builder = buildTitle(topicsTitle, 6);
                    sectionHeadView.setHeadIndex(builder);
                    break;

                case TOPIC_ITEM_TYPE:
                    TopicListviewItemView topicListviewItemView = (TopicListviewItemView) convertView;
                    topicListviewItemView.setTopic((LZTopic) items.get(position), true, keyword);
                    // The listener and visibility settings are reapplied on every bind because the
                    // view may be a recycled one.
                    topicListviewItemView.setOnSelectTopicListener(topicSelectListener);
                    topicListviewItemView.showJoinButton(true);
                    topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                    topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
                    break;

                case MORE_TOPIC_ITEM_TYPE:
                    MoreSearchView moreTopicSearchView = (MoreSearchView) convertView;

                    String moreTopic = "更多次元搜索结果";
                    moreTopicSearchView.setTips(moreTopic);

                    // The click listener is set on each bind, so a recycled "more" row always
                    // opens the matching category.
                    convertView.setOnClickListener(moreTopicsClickListener);
                    break;

                case POST_SECTION_ITEM_TYPE:
                    sectionHeadView = (SectionHeadView) convertView;
                    if (searchData != null) {
                        postTotal = searchData.getPostTotal();
                    }

                    String postsTitle = "帖子搜索结果" + String.valueOf(postTotal);
                    builder = buildTitle(postsTitle, 6);
                    sectionHeadView.setHeadIndex(builder);
                    break;

                case POST_ITEM_TYPE:
                    SingleMyGroupItemView singleMyGroupItemView = (SingleMyGroupItemView) convertView;
                    singleMyGroupItemView.setNews((LZNews) items.get(position), true, keyword);
                    break;

                case MORE_POST_ITEM_TYPE:
                    MoreSearchView morePostsSearchView = (MoreSearchView) convertView;

                    String morePost = "更多帖子搜索结果";
                    morePostsSearchView.setTips(morePost);
                    convertView.setOnClickListener(morePostsClickListener);
                    break;

                case USER_SECTION_ITEM_TYPE:
                    sectionHeadView = (SectionHeadView) convertView;
                    if (searchData != null) {
                        userTotal = searchData.getUserTotal();
                    }

                    String userTitle = "用户搜索结果" + String.valueOf(userTotal);
                    builder = buildTitle(userTitle, 6);
                    sectionHeadView.setHeadIndex(builder);
                    break;

                case USER_ITEM_TYPE:
                    UserItemView userItemView = (UserItemView) convertView;
                    // The second argument is passed as null here, and the keyword is passed
                    // alongside it.
                    userItemView.setUser((LZUser) items.get(position), null, keyword, true);
                    userItemView.setSelectUserListener(userSelectListener);
                    break;

                case MORE_USER_ITEM_TYPE:
                    MoreSearchView moreUserSearchView = (MoreSearchView) convertView;

                    String moreUser = "更多用户搜索结果";
                    moreUserSearchView.setTips(moreUser);

                    convertView.setOnClickListener(moreUsersClickListener);
                    break;
            }

            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int _index) {
            boolean pinned = false;

            if (_index == TOPIC_SECTION_ITEM_TYPE
                    || _index == POST_SECTION_ITEM_TYPE
                    || _index == USER_SECTION_ITEM_TYPE) {

                pinned = true;
            }

            return pinned;
        }


        /**
         * Builds one view class per type. The three header types share SectionHeadView and the
         * three "more" types share MoreSearchView, but ListView still recycles them in separate
         * pools by type. An unknown type returns null.
         */
        private View createItemView(int itemType) {
            View itemView = null;

            switch (itemType) {
                case TOPIC_SECTION_ITEM_TYPE:
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;

                case TOPIC_ITEM_TYPE:
                    itemView = new TopicListviewItemView(ExploreSearchActivity.this);
                    break;

                case MORE_TOPIC_ITEM_TYPE:
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;

                case POST_SECTION_ITEM_TYPE:
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;

                case POST_ITEM_TYPE:
                    itemView = new SingleMyGroupItemView(ExploreSearchActivity.this);
                    break;

                case MORE_POST_ITEM_TYPE:
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;

                case USER_SECTION_ITEM_TYPE:
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;

                case USER_ITEM_TYPE:
                    itemView = new UserItemView(ExploreSearchActivity.this, true);
                    break;

                case MORE_USER_ITEM_TYPE:
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;
            }

            return itemView;
        }

        private SpannableStringBuilder buildTitle(String title, int startIndex) {
            // If the colour lookup or setSpan throws, for example when startIndex is past the end
            // of a short title, the exception is swallowed and the plain uncoloured text is
            // returned.
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            try {
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.ciyuan_blue));
                builder.setSpan(blueSpan, startIndex, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }

            return builder;
        }

    }


    /**
     * Opens the chosen topic's detail screen by its id.
     */
    private TopicListviewItemView.OnSelectTopicListener topicSelectListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(ExploreSearchActivity.this, topic.getId(), false, "");
        }
    };


    /**
     * Opens the info card of the chosen user by id.
     */
    private UserItemView.SelectUserListener userSelectListener = new UserItemView.SelectUserListener() {
        @Override
        public void onSelectUser(LZUser user) {
            InfoCardManager.openUserCard(ExploreSearchActivity.this, user.getId());
        }
    };


    /**
     * The three "more" listeners differ only in the total they pass and the final int: 0 for
     * topics, 2 for posts, 1 for users. All three pass the current keyword.
     */
    private View.OnClickListener moreTopicsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startToNewsSearchTypeActivity(
                    ExploreSearchActivity.this,
                    keyword, topicTotal,
                    0);
        }
    };


    private View.OnClickListener morePostsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startToNewsSearchTypeActivity(
                    ExploreSearchActivity.this,
                    keyword, postTotal,
                    2);
        }
    };


    private View.OnClickListener moreUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startToNewsSearchTypeActivity(
                    ExploreSearchActivity.this,
                    keyword, userTotal,
                    1);
        }
    };


}
