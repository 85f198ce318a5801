/*
 * Lets the user pick a video from a searchable, paged list and hand it back to the activity that
 * started this one. onCreate builds the title bar and a pull-to-refresh list with a search header,
 * then initData attaches the adapter and loads the first page. Search, pull-down and pull-up all
 * go through refresh or loadMore, which ask NewsManager for 20 items and get the answer on this
 * activity's callbacks. onResponse merges results into the shared videoData field, advances its
 * page counter and allows pull-up only while fewer items than the reported total are loaded.
 * Tapping a row's add icon returns that LZVideo in the result intent and finishes.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.VideoData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZVideo;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.TitleBarView;

public class SelectVedioActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener,
    SearchView.OnSearchListener, PullToRefreshBase.OnRefreshListener2<ListView>, NewsManager.GetVideoListCallback {
  
  private TitleBarView         titleBarView;
  private PullToRefreshListView pullToRefreshListView;
  private ListView             videoListView;
  private View                 headerView;
  private SearchView           searchView;
  private SelectVideoAdapter    selectVideoAdapter;
  /**
   * Accumulated list, server total and next page number, shared by refresh, loadMore, onResponse
   * and the adapter; it is created on the first refresh.
   */
  private VideoData            videoData;
  /**
   * Search term sent with every request; it stays null until doSearch runs and is kept for later
   * pages.
   */
  private String               keyword;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_vedio_view);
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
    titleBarView.setTitle(getResources().getString(R.string.add_vedio));
    titleBarView.setOnItemClickListener(this);

    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.video_listview);
    // Only pull-down at first; onResponse switches to BOTH while the server reports more items
    // than are loaded.
    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    pullToRefreshListView.setOnRefreshListener(this);
    videoListView = pullToRefreshListView.getRefreshableView();
    
    headerView = LayoutInflater.from(this).inflate(R.layout.search_view, null);
    searchView = (SearchView) headerView.findViewById(R.id.search_bar_view);
    searchView.setOnTextChangedSearch(false);
    searchView.setOnSearchListener(this);
    // Added with isSelectable false, so the search bar scrolls with the list but is not treated as
    // a selectable item.
    videoListView.addHeaderView(headerView, null, false);
  }

  @Override
  public void onTitleBarItemClick(int position) {
    switch (position) {
      // The only handled item; it closes the activity without setting a result.
      case 1:
        finish();
        break;
    }
  }

  @Override
  public void startSearch() {

  }

  @Override
  public void doSearch(String keyword) {
    this.keyword = keyword;
    refresh();
  }

  @Override
  public void stopSearch() {

  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    refresh();
  }

  @Override
  public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    loadMore();
  }

  private void initData() {
    selectVideoAdapter = new SelectVideoAdapter();
    videoListView.setAdapter(selectVideoAdapter);
    // The adapter must exist before this request, because onResponse calls notifyDataSetChanged on
    // it.
    refresh();
  }

  private void refresh() {
    if (videoData == null) {
      videoData = new VideoData();
    }
    // Resetting to 1 makes onResponse replace the list rather than append; the request itself
    // always asks for page 1 with 20 items.
    videoData.setPage(1);
    NewsManager.getInstance().getVideo(keyword, 1, 20, this);
  }

  private void loadMore() {
    // Uses the page counter that onResponse left; videoData is non-null here because pull-up is
    // only enabled after a response has arrived.
    NewsManager.getInstance().getVideo(keyword, videoData.getPage(), 20, this);
  }

  @Override
  public void onResponse(VideoData videoData) {
    // Stops the spinner before the null check, so it ends even when no data comes back.
    pullToRefreshListView.onRefreshComplete();
    if (videoData != null) {
      // The parameter shadows the field: this.videoData is the accumulated state, the argument is
      // one fetched page. Page 1 replaces the list, later pages append.
      if (this.videoData.getPage() > 1) {
        this.videoData.addVideoList(videoData.getVideoList());
      } else {
        this.videoData.setVideoList(videoData.getVideoList());
      }
      this.videoData.setTotal(videoData.getTotal());
      // Example: refresh sets the page to 1, this response makes it 2, loadMore then asks for page
      // 2 and its response makes it 3.
      this.videoData.setPage(this.videoData.getPage() + 1);
      selectVideoAdapter.notifyDataSetChanged();
      searchView.hideSoftInput();
      // With a total of 45 and 40 loaded the mode becomes BOTH; once 45 are loaded only pull-down
      // remains.
      if (this.videoData.getVideoList().size() >= this.videoData.getTotal()) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      } else {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
      }
    }
  }

  @Override
  public void onErrorResponse(ErrorData errorData) {
    // videoData and its page are left unchanged, so the next pull asks for the same page again.
    pullToRefreshListView.onRefreshComplete();
    Logger.getInstance().error(errorData);
  }

  class SelectVideoAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Zero until the first response fills the list, so the adapter can be attached before any
      // data exists.
      return videoData != null && videoData.getVideoList() != null ? videoData.getVideoList()
          .size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return videoData.getVideoList().get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null){
        viewHolder = new ViewHolder();
        // The ViewHolder stored in the tag lets recycled rows skip the findViewById lookups.
        convertView = LayoutInflater.from(SelectVedioActivity.this).inflate(R.layout.select_video_item_view, null);
        viewHolder.thumbnailImageView = (ImageView)convertView.findViewById(R.id.iv_thumbnail);
        viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.tv_title);
        viewHolder.addImageView = (ImageView)convertView.findViewById(R.id.iv_add);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder)convertView.getTag();
      }
      final LZVideo video = videoData.getVideoList().get(position);
      // A null or empty thumbnail URL shows the launcher icon directly instead of going through
      // the image cache.
      if (video.getThumbnail() != null && !video.getThumbnail().equals("")) {
        ImageCacheManager.getInstance().getImage(video.getThumbnail(), viewHolder.thumbnailImageView, 
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
      } else {
        viewHolder.thumbnailImageView.setImageResource(R.drawable.ic_launcher);
      }
      viewHolder.titleTextView.setText(video.getTitle());
      // The listener is set again on every bind, so a recycled row captures the video at its
      // current position.
      viewHolder.addImageView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          // putExtra only accepts a Serializable or Parcelable object here, so LZVideo must be one
          // of these.
          intent.putExtra("video", video);
          setResult(RESULT_OK, intent);
          finish();
        }
      });
      return convertView;
    }
  }
  
  class ViewHolder {
    ImageView thumbnailImageView;
    TextView titleTextView;
    ImageView addImageView;
  }
  
}
