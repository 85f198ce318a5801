/*
 * A topic screen: a header describing the topic above a pull-to-refresh list of that topic's news,
 * with section rows pinned while scrolling. onCreate reads the topic from the intent, builds the
 * title bar and header, then sets the adapter and requests the first page. A refresh asks for
 * cursor "0" and replaces the stored page; a pull-up asks for the stored next cursor and appends.
 * After either response the pull mode is switched according to whether more pages exist.
 * onActivityResult takes an image from one of two request codes, scales and saves it as tmp1.jpg,
 * and hands it to the comment box.
 */
package com.melrerex.topic;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.NewsManager.GetNewsListCallback;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.news.CommentBoxView;
import com.melrerex.news.NewsForwardItemView;
import com.melrerex.news.NewsItemFooterView.DeleteNewsCallback;
import com.melrerex.news.NewsItemFooterView.LikeNewsCallback;
import com.melrerex.news.NewsItemView;
import com.melrerex.news.NewsListActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.melrerex.view.TitleBarView;
import com.melrerex.view.TitleBarView.OnTitleBarItemClickListener;

import java.io.File;
import java.util.List;

public class TopicDetailActivity extends BaseActivity implements OnTitleBarItemClickListener, OnRefreshListener2<ListView> {

    /**
     * Row view-type codes for news rows. The adapter reserves 0 for section rows, so the codes in
     * use are 0, 1 and 2.
     */
    public enum ItemType {

        ORIGINAL(1),
        FORWARD(2); //self defined itemtype

        public int type;

        private ItemType(int type) {
            this.type = type;
        }
    }


    private LZTopic topic;
    private TitleBarView titleBarView;
    private PullToRefreshPinnedSectionListView pullToRefreshListView;
    private ListView topicNewsListView;
    private TopicDetailItemView topicDetailItemView;
    /**
     * newsData holds the latest page state, including the next cursor, and newsList is what the
     * adapter reads. A refresh sets both from the same response.
     */
    private NewsData newsData;
    private List<LZNews> newsList;
    private TopicNewsAdapter topicNewsAdapter;


    /**
     * The refresh indicator is stopped before the null check, so it also stops on an error or an
     * empty response. A non-null response replaces the whole data set rather than merging into it.
     */
    private GetNewsListCallback refreshNewsCallback = new GetNewsListCallback() {
        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();

            if (newsData != null) {
                TopicDetailActivity.this.newsData = newsData;

                TopicDetailActivity.this.newsList = newsData.getNewsList();
                topicNewsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    /**
     * Keeps the existing newsData, moves it to the new cursor and appends the new page. It relies
     * on an earlier refresh having already set newsData.
     */
    private GetNewsListCallback loadMoreNewsCallback = new GetNewsListCallback() {

        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();

            if (newsData != null) {
                TopicDetailActivity.this.newsData.setNextCursor(newsData.getNextCursor());
                TopicDetailActivity.this.newsData.addNewsList(newsData.getNewsList());
                topicNewsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_view);

        // The topic comes from the serializable "topic" extra; the title, the header and every
        // request below read it.
        if (getIntent() != null) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setTitle(topic.getTitle());
        titleBarView.setOnItemClickListener(this);

        pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.topic_news_listview);
        // The list starts with pull-down only. changeListViewMode turns on pull-up once a response
        // reports a further cursor.
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        topicNewsListView = pullToRefreshListView.getRefreshableView();

        topicDetailItemView = new TopicDetailItemView(this);
        topicDetailItemView.setUpData(topic);
        // The topic header is added as a non-selectable header before initData calls setAdapter,
        // an order that older ListView versions require.
        topicNewsListView.addHeaderView(topicDetailItemView, null, false);

    }

    private void initData() {
        topicNewsAdapter = new TopicNewsAdapter();
        topicNewsListView.setAdapter(topicNewsAdapter);
        pullToRefreshListView.setRefreshing();

        refresh();
    }

    private void refresh() {
        // Cursor "0" asks the server for the first page.
        NewsManager.getInstance().getTopicNews(topic.getId(), String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, refreshNewsCallback);
    }

    private void loadMore() {
        // Continues from the cursor that the last response stored.
        NewsManager.getInstance().getTopicNews(topic.getId(), newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, loadMoreNewsCallback);
    }

    /**
     * Mode.BOTH adds the pull-up gesture, which reaches onPullUpToLoadMore and loadMore.
     */
    private void changeListViewMode() {
        // a next cursor of "0" means there is nothing more to load
        if (newsData.getNextCursor().equals("0"))
            pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        else
            pullToRefreshListView.setMode(Mode.BOTH);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    public void onTitleBarItemClick(int index) {
        // Index 1 closes the screen; every other index is ignored.
        switch (index) {
        case 1:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Request 4000 expects an image already written as output.png in the app picture
            // folder. It is loaded with rotation correction, bounded by 720 by 403, passed through
            // compressImage, saved as tmp1.jpg, and given to the comment box together with that
            // file's URI.
            case 4000:
                File file = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    Bitmap mBitmap = ImageUtil.loadBitmapRotate(this, filePath, true, 720, 403);
                    if (mBitmap != null) {
                        ImageUtil.compressImage(mBitmap, 512);
                        filePath = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
                        ImageUtil.saveBitmap(filePath, mBitmap);

                        CommentBoxView commentBoxView = (CommentBoxView) this.findViewById(R.id.commentBox);
                        commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(filePath)));
                    }
                }
                break;
            // Request 4001 returns a content URI from a picker, which is resolved to a file path
            // through the MediaStore DATA column using a CursorLoader.
            case 4001:
                if (data != null) {
                    final Uri originalUri = data.getData();
                    final String[] projection = { MediaStore.Images.Media.DATA };
                    // Loader 0 is destroyed first because initLoader would otherwise reuse an
                    // existing loader that still holds an earlier URI and callback; destroying it
                    // makes this pick build a new query.
                    Loader<Cursor> loader = getLoaderManager().getLoader(0);
                    if (loader != null) {
                        getLoaderManager().destroyLoader(0);
                    }
                    getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                        @Override
                        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                            return new CursorLoader(TopicDetailActivity.this, originalUri, projection,
                                    null, null, null);
                        }

                        @Override
                        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                            // An empty cursor fails moveToFirst, so nothing is attached.
                            if (cursor != null && cursor.moveToFirst()) {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String filePath = cursor.getString(column_index);
                                // Same pipeline as request 4000 but without rotation correction.
                                // It writes the same tmp1.jpg, so each pick overwrites the one
                                // before.
                                Bitmap mBitmap = ImageUtil.loadBitmap(TopicDetailActivity.this, filePath, 720, 403);
                                if (mBitmap != null) {
                                    ImageUtil.compressImage(mBitmap, 512);
                                    filePath = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
                                    ImageUtil.saveBitmap(filePath, mBitmap);

                                    CommentBoxView commentBoxView = (CommentBoxView) TopicDetailActivity.this.findViewById(R.id.commentBox);
                                    commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(filePath)));
                                }
                            }
                        }

                        @Override
                        public void onLoaderReset(Loader<Cursor> loader) {
                        }
                    });
                }
                break;
            default:
                break;
            }
        }
    }

    class TopicNewsAdapter extends BaseAdapter implements PinnedSectionListAdapter {

        @Override
        public int getCount() {
            // Until the first response arrives, newsList is null and the list shows only the
            // header.
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return newsList.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // ListView recycles only views of the same type, so a convertView always matches the
            // holder fields filled for this itemType.
            final int itemType = getItemViewType(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = createViewWithItemType(itemType);

                // The holder is filled once, when the view is created; after that, rebinding only
                // reads it back from the tag.
                if (itemType == 0) { // item is a section
                    viewHolder.sectionTextView = (TextView) convertView.findViewById(R.id.tv_section);
                    viewHolder.moreTextView = (TextView) convertView.findViewById(R.id.tv_more);
                } else if (itemType == ItemType.ORIGINAL.type) { // item is original news
                    viewHolder.newsItemView = (NewsItemView) convertView;
                } else if (itemType == ItemType.FORWARD.type) { // item is forward  news
                    viewHolder.newsForwardItemView = (NewsForwardItemView) convertView;
                }
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();

            if (itemType == 0) {
                viewHolder.sectionTextView.setText(newsList.get(position).getSectionText());
                // Only a section at position 0 shows the "more" link, which opens NewsListActivity
                // with this topic's id as "tid". Other sections hide it with GONE, which also
                // undoes a recycled view's visible link.
                if (position == 0) {
                    viewHolder.moreTextView.setVisibility(View.VISIBLE);
                    viewHolder.moreTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TopicDetailActivity.this, NewsListActivity.class);
                            intent.putExtra("tid", topic.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.moreTextView.setVisibility(View.GONE);
                }
            } else if (itemType == ItemType.ORIGINAL.type) {
                // The divider is hidden when the row comes right after a section row, so the
                // section sits flush against the first news row. For example, a news row at
                // position 1 after a section at 0 gets GONE; one after another news row gets
                // VISIBLE.
                if (position > 0 && getItemViewType(position - 1) == 0) {
                    viewHolder.newsItemView.findViewById(R.id.divider_view).setVisibility(View.GONE);
                } else {
                    viewHolder.newsItemView.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
                }

                // The delete callback removes the entry at the position captured when the row was
                // bound and then redraws the list.
                viewHolder.newsItemView.setUpData(newsList.get(position), new DeleteNewsCallback() {

                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            topicNewsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new LikeNewsCallback() {

                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);

                    }
                }, false, true);
                // The topic tag is hidden on every original row here.
                viewHolder.newsItemView.setTopicTagVisibility(View.GONE);
            } else if (itemType == ItemType.FORWARD.type) {
                if (position > 0 && getItemViewType(position - 1) == 0) {
                    viewHolder.newsForwardItemView.findViewById(R.id.rl_news_forward_item).setPadding(0, 0, 0, 0);
                } else {
                    // Forward rows get a top padding of 10 dp, converted with Define.DENSITY (at
                    // density 3 that is 30 px), except directly under a section, where the padding
                    // is 0.
                    viewHolder.newsForwardItemView.findViewById(R.id.rl_news_forward_item).setPadding(0, (int) (10 * Define.DENSITY), 0, 0);
                }

                viewHolder.newsForwardItemView.setUpData(newsList.get(position), new DeleteNewsCallback() {

                    @Override
                    public void onDelete(boolean issuccess) {
                        if (issuccess) {
                            newsList.remove(position);
                            topicNewsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new LikeNewsCallback() {

                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike, position, likeCount);
                    }
                }, false);
            }

            return convertView;

        }

        /**
         * Stores the new like state on the model so a later rebind of the row shows it.
         */
        private void likeCallback(boolean isLike, int position, int likeCount) {
            newsList.get(position).setLike(isLike);

        }

        /**
         * getItemViewType only yields 0, 1 or 2, so one branch always matches.
         */
        private View createViewWithItemType(int itemType) {
            View view = null;
            if (itemType == 0) {
                view = LayoutInflater.from(TopicDetailActivity.this).inflate(R.layout.news_section_view, null);
            } else if (itemType == ItemType.ORIGINAL.type) {
                view = new NewsItemView(TopicDetailActivity.this);
            } else if (itemType == ItemType.FORWARD.type) {
                view = new NewsForwardItemView(TopicDetailActivity.this);
            }

            return view;
        }

        /**
         * Only section rows stick to the top while scrolling.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return (viewType == 0);
        }

        @Override
        public int getViewTypeCount() {
            // Section plus the two ItemType codes. ListView requires every value returned by
            // getItemViewType to be below this count.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // An item whose getItemType is 0 is a section and returns 0. Otherwise the row is
            // ORIGINAL (1) if there is no reposted news and FORWARD (2) if there is.
            return newsList.get(position).getItemType() == 0 ? newsList.get(position).getItemType()
                    : (newsList.get(position).getRepostedNews() == null ? ItemType.ORIGINAL.type : ItemType.FORWARD.type);
        }

    }

    /**
     * Each holder fills only the fields for its own row type; the others stay null.
     */
    class ViewHolder {
        TextView sectionTextView;
        TextView moreTextView;
        NewsItemView newsItemView;
        NewsForwardItemView newsForwardItemView;
    }
}
