/*
 * Runs one keyword search over topics, posts and users and shows a short preview of each in a
 * single list with pinned section headers. A query submitted from the search bar sets keyword and
 * calls doSearch, which marks a search as in flight and hands searchCallback to NewsManager. The
 * callback rebuilds the shared items list as a header, a few capped result rows and a "more" entry
 * for each section, then notifies SearchResultAdapter. The adapter maps each item's type code, 0
 * to 8, to a view class and binds it. Binding a header refreshes that section's total, and each
 * "more" entry opens a full result screen with the keyword and that total.
 */
package com.melrerex.topic.search;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSearchData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.user.UserItemView;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.view.SingleMyGroupItemView;

import java.util.ArrayList;
import java.util.List;

public class ExploreSearchActivity extends BaseActivity {
    private PullToRefreshPinnedSectionListView listContainer;
    private ListView listView;
    private SearchResultAdapter adapter;

    /**
     * Last submitted query; it is used to highlight matches in result rows and is passed on when a
     * "more" entry is tapped.
     */
    private String keyword = "";
    /**
     * Set in doSearch and cleared in both callback paths, so onSearch drops new queries while a
     * request is outstanding.
     */
    private boolean searching = false;
    /**
     * Flattened rows for the adapter, mixing header and "more" marker objects with LZTopic, LZNews
     * and LZUser results; getItemViewType reads each entry's type code.
     */
    private List<GetItemTypeable> items = new ArrayList<GetItemTypeable>();
    private LZSearchData searchData;

    private SearchViewGroup searchViewGroup;
    private SearchView searchView;


    /**
     * Marker rows with fixed type codes (topic 0/2, post 3/5, user 6/8); result rows take 1, 4 and
     * 7, so codes 0 to 8 run header, row, more for each section.
     */
    private GetItemTypeable topicHeaderType;
    private GetItemTypeable topicMoreType;
    private GetItemTypeable postHeaderType;
    private GetItemTypeable postMoreType;
    private GetItemTypeable userHeaderType;
    private GetItemTypeable userMoreType;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.explore_search_two_point_zero_view);
        initViews();
    }

    private void initViews() {
        initSearchViews();
        initItemTypes();
    }

    private void initSearchViews() {

        listContainer = (PullToRefreshPinnedSectionListView) findViewById(R.id.search_listview);
        // The pull-to-refresh wrapper hosts the actual ListView, which receives the adapter.
        listView = (ListView) listContainer.getRefreshableView();

        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);

        //search bar view
        searchViewGroup = (SearchViewGroup)this.findViewById(R.id.search_view_group);
        searchView = (SearchView)searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索喜欢的次元/帖子/用户");
        // Focus is requested on creation and again on every tap of the input field.
        searchView.searchEditEditTextRequestFoues();
        searchView.setOnInputClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.searchEditEditTextRequestFoues();
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener(){

            @Override
            public void onCancel() {
                ExploreSearchActivity.this.finish();
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onSearch(String keyword) {
                // Empty queries are ignored, as is any query made while a search is running; the
                // field is copied before doSearch because the request and the highlighting both
                // read it.
                if(!TextUtils.isEmpty(keyword) && !searching){
                    ExploreSearchActivity.this.keyword = keyword;
                    ExploreSearchActivity.this.doSearch();
                }
            }
        });
    }

    /**
     * The markers carry constant codes and ignore setItemType, so the same instances can appear in
     * every rebuild of items.
     */
    private void initItemTypes() {
        topicHeaderType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 0;
            }
        };

        topicMoreType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 2;
            }
        };

        postHeaderType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 3;
            }
        };

        postMoreType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 5;
            }
        };

        userHeaderType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 6;
            }
        };

        userMoreType = new GetItemTypeable() {
            @Override
            public void setItemType(int i) {

            }

            @Override
            public int getItemType() {
                return 8;
            }
        };

    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    /**
     * The flag is raised before the request so that a quick second submit is rejected by onSearch.
     */
    private void doSearch(){
        searching = true;
        NewsManager.getInstance().searchAll(keyword, searchCallback);
    }

    private ResponseCallback<LZSearchData> searchCallback = new ResponseCallback<LZSearchData>() {


        @Override
        public void onResponse(LZSearchData lzSearchData) {

            // Cleared first so that a null payload, which leaves the list unchanged, does not
            // block later searches.
            searching = false;
            if(lzSearchData != null){
                ExploreSearchActivity.this.searchData = lzSearchData;
                // The list is rebuilt from scratch on each response, so results from an earlier
                // query never mix with new ones.
                ExploreSearchActivity.this.items.clear();

                //first show the topic header
                items.add(topicHeaderType);

                // Each section header is added even when it has no results, while its "more" entry
                // only follows a non-empty list. For example, 7 topics, 0 posts and 3 users give
                // 11 rows: topic header, 5 topics, topic more, post header, user header, 1 user,
                // user more.
                if(searchData.getTopics() != null && searchData.getTopics().size() > 0){
                    int size = searchData.getTopics().size();
                    // At most five topics are previewed; the rest can be reached through the topic
                    // "more" entry.
                    if(size > 5){
                        size = 5;
                    }
                    for(int i = 0; i < size; i++){
                        // Each result object gets its row type stamped here, which is the code the
                        // adapter later uses to choose and cast its view.
                        searchData.getTopics().get(i).setItemType(1);
                        items.add(searchData.getTopics().get(i));
                    }
                    //show the topic more hint item
                    items.add(topicMoreType);
                }

                //second show the post header
                items.add(postHeaderType);

                if(searchData.getPosts() != null && searchData.getPosts().size() > 0){
                    int size = searchData.getPosts().size();
                    // The post and user sections preview only one result each.
                    if(size > 1){
                        size = 1;
                    }
                    for(int i = 0; i < size; i ++){
                        searchData.getPosts().get(i).setItemType(4);
                        items.add(searchData.getPosts().get(i));
                    }
                    //show the post more hint item
                    items.add(postMoreType);
                }

                //third show the user header
                items.add(userHeaderType);

                if(searchData.getUsers() != null && searchData.getUsers().size() > 0){
                    int size = searchData.getUsers().size();
                    if(size > 1){
                        size = 1;
                    }
                    for(int i = 0; i < size; i++){
                        searchData.getUsers().get(i).setItemType(7);
                        items.add(searchData.getUsers().get(i));
                    }
                    //show the user more hint item
                    items.add(userMoreType);
                }
                searching = false;
                // The adapter reads items and searchData directly, so this refresh is what makes
                // the new rows appear.
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Only the flag is reset on failure, so the previous results stay on screen and a
            // retry is allowed.
            searching = false;
        }

    };

    /**
     * The adapter has no data of its own: it reads the activity's items, searchData, keyword and
     * listeners each time a row is bound.
     */
    private class SearchResultAdapter extends BaseAdapter implements PinnedSectionListView.b {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every code from 0 to 8 returned by getItemViewType, so the ListView
            // recycles a view only into a row of the same type.
            return 9;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getItemType();
        }

        /**
         * Codes with the same role share a view class: three section headers, three "more" rows,
         * and one row class for each result kind.
         */
        private View createItemView(int itemType) {
            View itemView = null;
            switch (itemType) {
                case 0: {
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;
                }
                case 1: {
                    itemView = new TopicListviewItemView(ExploreSearchActivity.this);
                    break;
                }
                case 2: {
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;
                }
                case 3: {
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;
                }
                case 4: {
                    itemView = new SingleMyGroupItemView(ExploreSearchActivity.this);
                    break;
                }
                case 5: {
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;
                }
                case 6: {
                    itemView = new SectionHeadView(ExploreSearchActivity.this);
                    break;
                }
                case 7: {
                    itemView = new UserItemView(ExploreSearchActivity.this, true);
                    break;
                }
                case 8: {
                    itemView = new MoreSearchView(ExploreSearchActivity.this);
                    break;
                }

            }
            return itemView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            int itemType = getItemViewType(position);
            View itemView = convertView;
            // A recycled convertView already has the class for this type because the type count is
            // declared, so only fresh rows are created here.
            if (itemView == null) {
                itemView = createItemView(itemType);
            }
            // Every bind sets the text and the listeners again, because a recycled view may have
            // last shown a different item of the same type.
            switch (itemType) {
                case 0: {
                    // The totals are only refreshed while a header is bound, and the "more" click
                    // listeners then read that stored value.
                    if(searchData != null){
                        topicTotal = searchData.getTopicTotal();
                    }
                    String title = "次元搜索结果" + String.valueOf(topicTotal);
                    // The fixed prefix is six characters long, so index 6 starts the coloured span
                    // on the appended count; with a total of 12 the title has 8 characters and
                    // characters 6 to 8 are tinted.
                    SpannableStringBuilder highlightSPB = buildSectionTitle(title, 6);
                    ((SectionHeadView)itemView).setHeadIndex(highlightSPB);
                    break;
                }
                case 1: {
                    ((TopicListviewItemView)itemView).setTopicWithHighlight((LZTopic)items.get(position), true, keyword);
                    ((TopicListviewItemView)itemView).setOnSelectTopicListener(topicSelectListener);
                    //显示是否订阅
                    ((TopicListviewItemView) itemView).setFollowState(true);
                    ((TopicListviewItemView) itemView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                    ((TopicListviewItemView) itemView).setTopicDescriptionVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    ((MoreSearchView) itemView).setTips("更多次元搜索结果");
                    // The listener is set on every bind and reads keyword and topicTotal when
                    // clicked, not when it is bound.
                    itemView.setOnClickListener(topicMoreClickListener);
                    break;
                }
                case 3: {
                    if(searchData != null){
                        postTotal = searchData.getPostTotal();
                    }
                    String title = "帖子搜索结果" + String.valueOf(postTotal);
                    SpannableStringBuilder highlightSPB = buildSectionTitle(title, 6);
                    ((SectionHeadView)itemView).setHeadIndex(highlightSPB);
                    break;
                }
                case 4: {
                    ((SingleMyGroupItemView) itemView).setNewsWithHighlight((LZNews) items.get(position), true, keyword);
                    break;
                }
                case 5: {
                    ((MoreSearchView) itemView).setTips("更多帖子搜索结果");
                    itemView.setOnClickListener(postMoreClickListener);
                    break;
                }
                case 6: {
                    if(searchData != null){
                        userTotal = searchData.getUserTotal();
                    }
                    String title = "用户搜索结果" + String.valueOf(userTotal);
                    SpannableStringBuilder highlightSPB = buildSectionTitle(title, 6);
                    ((SectionHeadView)itemView).setHeadIndex(highlightSPB);
                    break;
                }
                case 7: {
                    ((UserItemView)itemView).setUserWithHighlight((LZUser)items.get(position), null, keyword, true);
                    ((UserItemView)itemView).setSelectUserListener(userSelectListener);
                    break;
                }
                case 8: {
                    ((MoreSearchView) itemView).setTips("更多用户搜索结果");
                    itemView.setOnClickListener(userMoreClickListener);
                    break;
                }
            }
            return itemView;
        }

        // section headers stay pinned at the top of the list
        @Override
        public boolean a(int i) {
            // True only for the three header type codes 0, 3 and 6, which the existing comment
            // says are pinned.
            return i == 0 || i == 3 || i == 6;
        }

        /**
         * Colours the text from startIndex to the end of the title with the ciyuan_blue resource
         * and leaves the prefix unstyled.
         */
        private SpannableStringBuilder buildSectionTitle(String title, int startIndex){
            SpannableStringBuilder style = new SpannableStringBuilder(title);
            try {
                // The span is inclusive at its start and exclusive at its end, so any text
                // inserted before the count would take the colour while text appended after it
                // would not.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ciyuan_blue)), startIndex, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
            return style;
        }
    }

    /**
     * Package-private totals that getView writes while binding headers and that the "more"
     * listeners read; they stay 0 until a header has been bound with search data.
     */
    int topicTotal = 0;
    int postTotal = 0;
    int userTotal = 0;

    private TopicListviewItemView.OnSelectTopicListener topicSelectListener = new TopicListviewItemView.OnSelectTopicListener(){


        @Override
        public void onTopicSelected(LZTopic lzTopic) {
            // Opens the selected topic's detail screen by its id through the privacy helper.
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(ExploreSearchActivity.this,
                    lzTopic.getId(), false, "");
        }
    };

    private UserItemView.OnUserSelectListener userSelectListener = new UserItemView.OnUserSelectListener(){


        @Override
        public void onUserSelected(LZUser lzUser) {
            // Opens the user card for the selected user's id.
            InfoCardOpenHelper.openUserCard(ExploreSearchActivity.this, lzUser.getId());
        }
    };

    /**
     * The three "more" listeners differ only in the total they pass and in the final argument to
     * openSearchResult: 0 for topics, 2 for posts and 1 for users.
     */
    private View.OnClickListener topicMoreClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            //jump to the topic list
            ActionRouter.openSearchResult(ExploreSearchActivity.this, keyword, topicTotal, 0);
        }
    };

    private View.OnClickListener postMoreClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            //jump to the post list
            ActionRouter.openSearchResult(ExploreSearchActivity.this, keyword, postTotal, 2);
        }
    };

    private View.OnClickListener userMoreClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            //jump to the user list
            ActionRouter.openSearchResult(ExploreSearchActivity.this, keyword, userTotal, 1);
        }
    };

}
