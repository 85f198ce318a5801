/*
 * Shows a pull-to-refresh list of hot posts for the ciyo id passed in the fragment arguments.
 * After the view exists, onActivityCreated reads the id and requests the first page with cursor
 * "0" and page size 10. Pulling down repeats that request and replaces the data and the adapter.
 * Pulling up calls loadMore, which asks for the next page from the stored cursor and appends it.
 * newsData is shared by the callbacks and PostAdapter, so more can only be loaded once a first
 * page has arrived.
 */
package com.melrerex.erciyuan.News.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.erciyuan.News.holder.ViewHolderPost;
import com.melrerex.erciyuan.R;

public class CiyoMultifunctionalFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Inflated once and kept across onCreateView calls, so the same view tree is returned each
     * time the fragment's view is recreated.
     */
    private View rootView;
    private Context context;

    private PostAdapter adapter;
    /**
     * Holds the first page plus any appended pages; it stays null until a first response arrives,
     * which loadMore checks.
     */
    private NewsData newsData;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private String ciyoId;

    /**
     * The id is stored under "ciyoid" and read back in onActivityCreated; a fragment built without
     * this factory has no arguments, so that read would fail.
     */
    public static CiyoMultifunctionalFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("ciyoid",id);
        CiyoMultifunctionalFragment fragment = new CiyoMultifunctionalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so listView and refreshListView already exist
        // when the request's callback uses them.
        ciyoId = getArguments().getString("ciyoid");
        loadHotPosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        if(rootView==null){
            rootView = LayoutInflater.from(context).inflate(R.layout.ciyo_multifunctionl_layout,null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so a reused rootView still attached to an old container
        // must be removed before it is returned, or adding it again throws.
        if(parent!=null){
            parent.removeView(rootView);
        }
        initViews();
        return rootView;
    }

    private void initViews(){
        setupRefreshView();
    }

    private void setupRefreshView(){
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ciyo_pull_to_refreshview);
        refreshListView.setOnRefreshListener(this);
        // BOTH enables pull-down, which reaches onPullDownToRefresh, and pull-up, which reaches
        // onPullUpToLoadMore.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();
    }

    private void loadHotPosts(){
        requestHotPosts();
    }

    private void requestHotPosts(){
        if(ciyoId!=null&& !TextUtils.isEmpty(ciyoId)){
            Log.d("asdfasdfadf","id"+ciyoId);
        }

        ExploreManager.getInstance().getCiyoHotPosts(ciyoId,"0",10,new BaseResponseCallBack<NewsData>(getCallbackPool()) {
            @Override
            public void onResponse(NewsData data) {
                handleNews(data);
            }

            public void handleNews(NewsData data){
                if(data==null){
                    return;
                }
                newsData = data;
                // A fresh adapter is set on each first-page response, so a pull-down refresh
                // replaces the whole list instead of appending.
                adapter = new PostAdapter();
                listView.setAdapter(adapter);
                refreshListView.onRefreshComplete();

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                refreshListView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void clearMemory(boolean b) {
        releaseMemory();
    }

    private void releaseMemory() {
        detachRootView();
        clearContext();
    }

    private void detachRootView() {
        ((ViewParent) rootView.getRootView()).clearChildFocus(rootView);

        if (refreshListView != null) {
            refreshListView = null;
        }
    }

    private void clearContext() {
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reloadMemoryOnResume() {
    }

    @Override
    public void releaseMemoryOnPause() {
        // Only rows currently laid out are ListView children, so only those that implement
        // ClearMemoryObject are asked to release memory.
        if (listView != null && listView.getChildCount() > 0) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View view = listView.getChildAt(i);
                if (view instanceof ClearMemoryObject) {
                    ((ClearMemoryObject) view).clearMemory(true);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestHotPosts();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private class PostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // newsData is assigned before this adapter is created, so only the inner list can be
            // null; a null list gives a count of 0.
            return newsData.getNewsList()!=null ? newsData.getNewsList().size() : 0;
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
            if(convertView==null){
                // The cast on the next line reads the ViewHolderPost back from the view's tag, so
                // new rows must come from ViewHolderPost.
                convertView = new ViewHolderPost(context).view;
            }
            ((ViewHolderPost) convertView.getTag()).bindNews(newsData.getNewsList().get(position));
            return convertView;
        }
    }


    public void loadMore(){
        // Without a first page there is no next cursor, so the indicator is stopped and no request
        // is sent.
        if(newsData==null){
            refreshListView.onRefreshComplete();
            return;
        }
        ExploreManager.getInstance().getCiyoHotPosts(ciyoId,newsData.getNextCursor(),10,new BaseResponseCallBack<NewsData>() {
            @Override
            public void onResponse(NewsData data) {
                handleMore(data);
            }

            public void handleMore(NewsData data){
                if(data==null){
                    return;
                }
                // The cursor moves forward and the new page is appended in place, so the existing
                // adapter only needs notifyDataSetChanged.
                newsData.setNextCursor(data.getNextCursor());
                newsData.addNewsList(data.getNewsList());
                refreshListView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                super.onErrorResponse(error);
                refreshListView.onRefreshComplete();
            }
        });
    }
}
