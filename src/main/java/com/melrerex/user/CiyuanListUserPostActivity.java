/*
 * Shows one user's posts in a pull-to-refresh list. onCreate reads the user id from the launching
 * intent, binds an empty NewsAdapter and starts the first refresh. Pulling down requests the page
 * at cursor "0" and replaces the stored NewsData. Pulling up requests from the stored next cursor
 * and merges the new page into that NewsData. Both callbacks end the refresh animation, notify the
 * adapter and pick the pull mode again from the new cursor. NewsAdapter reads the shared newsList
 * field, picks one of four row layouts per post, and writes like and delete results back into that
 * list.
 */
package com.melrerex.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.NewsForwardItemView;
import com.melrerex.news.NewsItemFooterView;
import com.melrerex.news.NewsItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.List;

public class CiyuanListUserPostActivity extends BaseActivity implements
                                                            PullToRefreshBase.OnRefreshListener2<ListView>,
                                                            TitleBarView.OnTitleBarItemClickListener {
    /**
     * Rows the adapter shows; null until the first successful refresh, and getCount treats that as
     * an empty list.
     */
    private List<LZNews> newsList;
    private ListView newsListView;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Last page state from the server; only a successful refresh assigns it, and load more updates
     * its cursor and posts in place.
     */
    private NewsData newsData;
    private TitleBarView titleBarView;
    /**
     * Whose posts are listed; 0 when the launching intent carries no "userId" extra.
     */
    private long userId;
    private NewsAdapter newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_user_post_view);
        userId = getIntent().getLongExtra("userId", 0);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        newsAdapter = new NewsAdapter();
        newsListView.setAdapter(newsAdapter);
        // Puts the list into its refreshing state; nothing else in this activity calls refresh(),
        // so the first page depends on this reaching onPullDownToRefresh.
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.timeline_listview);
        // Starting with pull-from-start only keeps load more from firing before newsData exists;
        // changeListViewMode enables pulling up only after a page has arrived.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        newsListView = pullToRefreshListView.getRefreshableView();

        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setTitle("Ta的帖子");
        titleBarView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void loadMore() {
        // Continues from the cursor the last response returned and asks for one default-size page;
        // newsData is non-null here because pulling up is enabled only after a refresh stored it.
        NewsManager.getInstance().getUserNews(userId, newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, loadMoreNewsCallback);
    }

    private void refresh() {
        // Cursor "0" asks for the first page, and the response replaces whatever is shown.
        NewsManager.getInstance().getUserNews(userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, refreshNewsCallback);
    }

    private void changeListViewMode() {
        // A next cursor of "0" is treated as the end of the list, so only pulling down stays
        // enabled; any other value also enables pulling up. This runs after every successful load,
        // so the mode follows the latest cursor.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private NewsManager.GetNewsListCallback refreshNewsCallback = new NewsManager.GetNewsListCallback() {

        @Override
        public void onResponse(NewsData newsData) {
            // The animation is stopped before the null check so it also ends when the response
            // carries no data.
            pullToRefreshListView.onRefreshComplete();
            if (newsData != null) {
                // The whole NewsData is replaced, so the cursor and the adapter's list both
                // restart from this page.
                CiyuanListUserPostActivity.this.newsData = newsData;
                newsList = newsData.getNewsList();
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    private NewsManager.GetNewsListCallback loadMoreNewsCallback = new NewsManager.GetNewsListCallback() {

        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();
            if (newsData != null) {
                // Only the cursor and the posts are merged into the stored data; the stored object
                // itself is kept.
                CiyuanListUserPostActivity.this.newsData.setNextCursor(newsData.getNextCursor());
                CiyuanListUserPostActivity.this.newsData.addNewsList(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };
    class NewsAdapter extends BaseAdapter {
        @Override
        public int getItemViewType(int position) {
            // Maps each post to a row layout. A reposted post is FORWARD. Otherwise the photo
            // count decides: exactly 1 photo, no annotation or no photo list gives ORIGINAL, and 4
            // gives FOUR_PIC. Every other count, e.g. 0, 2 or 9, gives NINE_PIC.
            int result = 0;
            if (newsList.get(position).getRepostedNews() == null) {
                if (newsList.get(position).getAnnotation() != null) {
                    if (newsList.get(position).getAnnotation().getMultiPhotos() != null) {
                        int picsSize = newsList.get(position).getAnnotation().getMultiPhotos().size();
                        switch (picsSize) {
                            case 1:
                                result = LZNews.NewsItemType.ORIGINAL.type;
                                break;
                            case 4:
                                result = LZNews.NewsItemType.FOUR_PIC.type;
                                break;
                            case 9:
                                result = LZNews.NewsItemType.NINE_PIC.type;
                                break;
                            default:
                                result = LZNews.NewsItemType.NINE_PIC.type;
                                break;
                        }
                    } else {
                        result = LZNews.NewsItemType.ORIGINAL.type;
                    }
                } else {
                    result = LZNews.NewsItemType.ORIGINAL.type;
                }
            } else {
                result = LZNews.NewsItemType.FORWARD.type;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // The four item types returned above must have type values below this count, because
            // ListView recycles views by type index.
            return 4;
        }

        @Override
        public int getCount() {
            return newsList == null ? 0 : newsList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView passes back a recycled view only of the same item type, so the casts below
            // match the view that createViewWithItemType built.
            int itemType = getItemViewType(position);
            if (convertView == null) {
                convertView = createViewWithItemType(itemType);
            }
            // ORIGINAL, FOUR_PIC and NINE_PIC all use NewsItemView with the same callbacks and
            // flags. Only FORWARD uses NewsForwardItemView, whose setUpData takes one flag fewer.
            if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                ((NewsItemView) convertView).setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        // On a successful delete, the post at the position captured when this row
                        // was bound is removed and the list is redrawn.
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, true);
            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                ((NewsForwardItemView) convertView).setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false);
            } else if (itemType == LZNews.NewsItemType.FOUR_PIC.type) {
                ((NewsItemView) convertView).setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, true);
            } else if (itemType == LZNews.NewsItemType.NINE_PIC.type) {
                ((NewsItemView) convertView).setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false, true);
            }
            return convertView;
        }

        /**
         * Stores the like state and count reported by the row's footer in the post, so the row
         * shows them again when it is rebound after recycling.
         */
        private void likeCallback(boolean isLike, int position, int likeCount) {
            newsList.get(position).setLike(isLike);
            newsList.get(position).setLikeCount(likeCount);
        }

        /**
         * Builds a fresh row for an item type; an unknown type yields null.
         */
        private View createViewWithItemType(int itemType) {
            if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                return new NewsItemView(CiyuanListUserPostActivity.this);
            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                return new NewsForwardItemView(CiyuanListUserPostActivity.this);
            } else if (itemType == LZNews.NewsItemType.FOUR_PIC.type) {
                return new NewsItemView(CiyuanListUserPostActivity.this);
            } else if (itemType == LZNews.NewsItemType.NINE_PIC.type) {
                return new NewsItemView(CiyuanListUserPostActivity.this);
            } else {
                return null;
            }
        }

    }

    @Override
    public void onTitleBarItemClick(int index) {
        // Title bar item 1 closes the activity; any other index does nothing.
        switch (index) {
            case 1:
                finish();
                break;

            default:
                break;
        }

    }
}
