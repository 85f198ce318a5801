/*
 * Lists recommended apps in a pull-to-refresh list under a fixed header row. A pull-down fetches
 * the first 20 games with cursor "0" and replaces the list. A pull-up fetches the next 20 from the
 * cursor stored in gameData and appends them. Both callbacks then update the empty view and the
 * load-more mode from the response. The nested adapter binds each game's icon, name and
 * description; its download button either downloads the Android link or shows a lazily built
 * notice, and tapping a row opens the game's web page by id.
 */
package com.melrerex.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.adapter.CiyuanBaseAdapter;
import com.melrerex.base.adapter.CiyuanViewHolder;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NewsManager2;
import com.melrerex.model.LZGame;
import com.melrerex.model.LZGameData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.view.RoundedImageView;

import java.util.List;

/**
 * 应用推荐列表
 */

public class AppRecommendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView listView;
    private RefreshLoadingGroupView loadingView;
    private AppRecommendAdapter adapter;
    /**
     * Holds the latest page response, whose next cursor starts the following pull-up, so every
     * successful fetch overwrites it.
     */
    private LZGameData gameData;

    private ResponseCallback<LZGameData> firstPageListener = new ResponseCallback<LZGameData>() {
        @Override
        public void onResponse(LZGameData response) {
            handleGameData(response);
        }

        void handleGameData(LZGameData response) {
            if (response != null) {
                // Only the first-page callback stops the loading view, on both success and error;
                // a null response leaves the list and the loading view unchanged.
                hideLoading();

                gameData = response;
                // updateData replaces the rows, so a pull-down refresh starts over from the first
                // page.
                adapter.updateData(response.getGamesLists());
                updateEmptyView(adapter.getDatas(), listView);
                updateLoadMoreMode(gameData, listView);
            }
        }
        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            hideLoading();
        }
    };

    private ResponseCallback<LZGameData> nextPageListener = new ResponseCallback<LZGameData>() {
        @Override
        public void onResponse(LZGameData response) {
            handleGameData(response);
        }

        void handleGameData(LZGameData response) {
            if (response != null) {
                gameData = response;
                // addMore appends to the existing rows; this callback has no error override, so
                // errors go to ResponseCallback's own onErrorResponse.
                adapter.addMore(response.getGamesLists());
                updateEmptyView(adapter.getDatas(), listView);
                updateLoadMoreMode(gameData, listView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_app);

        initData();
        initViews();
    }

    private void initData() {

    }

    private void initViews() {
        setTitleText("应用推荐");
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        listView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);
        loadingView = (RefreshLoadingGroupView) findViewById(R.id.loading_refresh);
        adapter = new AppRecommendAdapter(this, null);

        ListView lv = listView.getRefreshableView();
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_title, lv, false);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
        tvTitle.setText("应用推荐");
        headerView.findViewById(R.id.tv_more).setVisibility(View.GONE);

        // The header is added before setAdapter, which older ListView versions require.
        lv.addHeaderView(headerView);
        lv.setAdapter(adapter);
        // Only pulling from the start is enabled here; the refresh listener is attached before
        // setRefreshing is called.
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Cursor "0" asks for the first page of 20, and the results go to firstPageListener, which
        // replaces the list.
        NewsManager2.getInstance().fetchRecommendGames("0", 20, firstPageListener);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Needs gameData from an earlier response to supply the next cursor; the results go to
        // nextPageListener, which appends.
        NewsManager2.getInstance().fetchRecommendGames(gameData.getNext_cursor(), 20, nextPageListener);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void hideLoading() {
        loadingView.stop();
    }

    /**************************************************Adapters****************************************************/
    static class AppRecommendAdapter extends CiyuanBaseAdapter {

        public AppRecommendAdapter(Context context, @Nullable List data) {
            super(context, data);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_app_recommend;
        }

        @Override
        public CiyuanViewHolder initViewHolder() {
            return newHolder();
        }

        @Override
        public void onBindView(int position, Object data, CiyuanViewHolder holder) {
            // The casts assume every item is an LZGame and every holder came from newHolder.
            bindGame(position, (LZGame) data, (AppViewHolder) holder);
        }

        public AppViewHolder newHolder() {
            return new AppViewHolder();
        }


        class AppViewHolder implements CiyuanViewHolder {

            public View itemView;
            public RoundedImageView iconView;
            public TextView titleView;
            public TextView contentView;
            public TextView downloadButton;
            /**
             * The download button's original background, saved at inflate time so bindGame can
             * restore it on recycled rows.
             */
            public Drawable downloadBackground;

            @Override
            public void onInFlate(View view) {
                itemView = view;
                iconView = (RoundedImageView) view.findViewById(R.id.app_icon);
                titleView = (TextView) view.findViewById(R.id.app_title);
                contentView = (TextView) view.findViewById(R.id.app_content);
                downloadButton = (TextView) view.findViewById(R.id.download);
                downloadBackground = downloadButton.getBackground();
            }
        }


        public void bindGame(int position, LZGame data, AppViewHolder holder) {
            // 图片

            ImageCacheManager.getInstance()
                    .displayImage(data.getIcon(), holder.iconView, R.drawable.all_picture_loading,
                            R.drawable.all_picture_loading, R.drawable.all_picture_loading);
            holder.titleView.setText(data.getAppName());
            holder.contentView.setText(data.getDescription());

            // Both branches set the background because rows are reused: a row grayed for a game
            // without an Android link must get its saved background back when it is later bound to
            // a game that has one.
            if (TextUtils.isEmpty(data.getAndroid_link())) {
                holder.downloadButton.setBackgroundResource(R.drawable.selector_gray_round_text);
            } else {
                holder.downloadButton.setBackgroundDrawable(holder.downloadBackground);
            }
            // New listeners are created on each bind so that clicks act on the game shown in a
            // reused row.
            holder.downloadButton.setOnClickListener(new OnDownloadClickListener(data));
            holder.itemView.setOnClickListener(new OnDescClickListener(data));
        }

        /**
         * Built on first need with the context of that click, then reused for later clicks on any
         * row of this adapter.
         */
        private AlertDialogHelper downloadDialog;

        private void showUnsupportedDialog(Context context) {
            if (downloadDialog == null) {
                downloadDialog = new AlertDialogHelper(context, "", "该应用暂不支持你手姬哦~", 0, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        downloadDialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                downloadDialog.setPositiveButtonText("好~");
            }
            downloadDialog.show();
        }


        private class OnDownloadClickListener implements View.OnClickListener {

            private LZGame game;
            public OnDownloadClickListener(LZGame gm) {
                game = gm;
            }

            @Override
            public void onClick(View v) {
                if (game != null) {
                    Context context = v.getContext();
                    String downloadUrl = game.getAndroid_link();
                    // A non-empty Android link starts a download named after the app; an empty one
                    // shows the unsupported notice instead.
                    if (StringUtil.noEmpty(downloadUrl)) {
                        ToolUtil.downloadFile(context, downloadUrl, game.getAppName(), false);
                    } else {
                        showUnsupportedDialog(context);
                    }
                }
            }
        }

        private class OnDescClickListener implements View.OnClickListener {

            private LZGame game;
            public OnDescClickListener(LZGame gm) {
                game = gm;
            }

            @Override
            public void onClick(View v) {
                if (game != null) {
                    // The page address is a fixed app page with the game id appended, so id 7
                    // gives a query ending in id=7; both flags passed are false.
                    ActionRouter.openWebView(v.getContext(), "https://api.app.example/app/web?id=" + game.getId(), false, false);

                }
            }
        }
    }
}
