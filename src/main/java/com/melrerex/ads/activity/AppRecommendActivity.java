/*
 * Shows a pull-to-refresh list of recommended apps, loaded in pages of 20 through ExploreManager,
 * with a fixed title header above the rows. A pull-down requests the first page, which replaces
 * the adapter's rows, and a pull-up asks for the next page using the cursor from the last
 * response, which the rows are appended to. Both callbacks store the latest response in data, so
 * the next load-more depends on the previous result. Each row shows an icon, name and description.
 * Tapping a row opens the app's web page, and the download button either starts a download or
 * shows a not-supported dialog.
 */
package com.melrerex.ads.activity;

import android.content.Context;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.adapter.CiyuanBaseAdapter;
import com.melrerex.base.adapter.CiyuanViewHolder;
import com.melrerex.model.LZGame;
import com.melrerex.model.LZGameData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.view.RefreshLoadingGroupView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

import java.util.List;

public class AppRecommendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private RefreshLoadingGroupView loadingView;

    /**
     * Starts with no rows, and the refresh callback fills it; the base adapter is given a null
     * list at first.
     */
    private AppRecommendAdapter adapter;
    /**
     * Holds the most recent page response, from either a refresh or a load-more; its next cursor
     * is what the following pull-up sends.
     */
    private LZGameData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_app);
        // initData is empty, so all setup happens in initViews.
        initData();
        initViews();
    }

    private void initViews() {
        setTitle("应用推荐");
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        listView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);
        loadingView = (RefreshLoadingGroupView) findViewById(R.id.loading_refresh);

        adapter = new AppRecommendAdapter(this, null);
        ListView refreshableView = listView.getRefreshableView();
        View header = LayoutInflater.from(this).inflate(R.layout.item_title, refreshableView, false);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvTitle.setText("应用推荐");
        View tvMore = header.findViewById(R.id.tv_more);
        tvMore.setVisibility(View.GONE);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter has been set.
        refreshableView.addHeaderView(header);
        refreshableView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled here; changeListViewMode is later given each response and the
        // list, so it may change this.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Puts the list into its refreshing state at start-up; the first page request is not made
        // anywhere else in this class.
        listView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Cursor "0" asks for the first page of 20, and refreshCallback replaces whatever rows
        // were shown.
        ExploreManager.getInstance().getGamesDatas("0", 20, refreshCallback);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Reads the cursor from the last stored response, so it needs data to have been set by an
        // earlier callback.
        ExploreManager.getInstance().getGamesDatas(data.getNext_cursor(), 20, loadMoreCallback);
    }

    /**
     * A null result is ignored, which leaves the loading view running and the old rows in place.
     */
    private BaseResponseCallBack<LZGameData> refreshCallback = new BaseResponseCallBack() {
        @Override
        public void onResponse(Object obj) {
            handleRefresh((LZGameData) obj);
        }

        public void handleRefresh(final LZGameData object) {
            if (object != null) {
                stopLoading();
                data = object;
                adapter.updateData(data.getLzGames());
                updateEmptyView(adapter.getDatas(), listView);
                changeListViewMode(data, listView);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            // The base error handling runs first, then the loading view is stopped so it doesn't
            // spin after a failed request.
            super.onErrorResponse(error);
            stopLoading();
        }
    };

    /**
     * Unlike refreshCallback, this appends rows, leaves the loading view alone and keeps the
     * inherited error handling, since it overrides no onErrorResponse.
     */
    private BaseResponseCallBack<LZGameData> loadMoreCallback = new BaseResponseCallBack() {
        @Override
        public void onResponse(Object obj) {
            handleLoadMore((LZGameData) obj);
        }

        public void handleLoadMore(final LZGameData object) {
            if (object != null) {
                data = object;
                adapter.addMore(data.getLzGames());
                updateEmptyView(adapter.getDatas(), listView);
                changeListViewMode(data, listView);
            }
        }

    };

    private void stopLoading() {
        loadingView.stop();
    }


    private void initData() {

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Supplies the view holder, the row binding and the row layout that CiyuanBaseAdapter works
     * with; each row item is cast to LZGame.
     */
    static class AppRecommendAdapter extends CiyuanBaseAdapter {
        private AlertDialogHelper dialogHelper;

        @Override
        public CiyuanViewHolder initViewHolder() {
            return createHolder();
        }

        @Override
        public void onBindView(int position, Object data, CiyuanViewHolder holder) {
            bindGame(position, (LZGame) data, (AppViewHolder) holder);
        }

        public AppRecommendAdapter(Context context, @Nullable List datas) {
            super(context, datas);
        }

        public AppViewHolder createHolder() {
            return new AppViewHolder();
        }

        public void bindGame(int position, LZGame game, AppViewHolder holder) {
            // The same loading drawable is passed for all three image states, so the placeholder,
            // the error image and the default image look alike.
            ImageCacheManager.getInstance().getImage(game.getIcon(), holder.icon, R.drawable.all_picture_loading, R.drawable.all_picture_loading, R.drawable.all_picture_loading);
            holder.title.setText(game.getAppName());
            holder.content.setText(game.getDescription());
            // An empty link gets the gray background. Otherwise the background captured at inflate
            // time is put back, so that a reused row that had shown a linkless game doesn't keep
            // the gray one.
            if (TextUtils.isEmpty(game.getAndroid_link())) {
                holder.downloadButton.setBackgroundResource(R.drawable.selector_gray_round_text);
            } else {
                holder.downloadButton.setBackgroundDrawable(holder.downloadBackground);
            }

            // New listeners are made on every bind, so each click acts on the game currently in
            // that row, not one bound earlier.
            holder.downloadButton.setOnClickListener(new OnDownloadClickListener(game));
            holder.rootView.setOnClickListener(new OnDescClickListener(game));
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_app_recommend;
        }

        class AppViewHolder implements CiyuanViewHolder {
            public View rootView;
            public RoundedImageView icon; // icon
            public TextView title; // 标题
            public TextView content; // 正文
            public TextView downloadButton;
            public Drawable downloadBackground;

            @Override
            public void onInFlate(View itemView) {
                rootView = itemView;
                icon = (RoundedImageView) itemView.findViewById(R.id.app_icon);
                title = (TextView) itemView.findViewById(R.id.app_title);
                content = (TextView) itemView.findViewById(R.id.app_content);
                downloadButton = (TextView) itemView.findViewById(R.id.download);
                // The original background is saved before any bind can replace it with the gray
                // one.
                downloadBackground = downloadButton.getBackground();
            }
        }

        private class OnDownloadClickListener implements View.OnClickListener {
            private LZGame game;

            public OnDownloadClickListener(LZGame game) {
                this.game = game;
            }

            @Override
            public void onClick(View view) {
                // A null game makes the click do nothing.
                if (game == null) {
                    return;
                }
                Context context = view.getContext();
                String url = game.getAndroid_link();
                if (StringUtil.noEmpty(url)) {
                    // Any non-empty link starts a download named after the app; the last argument
                    // is always false here.
                    ToolUtil.downloadFile(context, url, game.getAppName(), false);
                } else {
                    showUnsupportedDialog(context);
                }
            }
        }

        private class OnDescClickListener implements View.OnClickListener {
            private LZGame game;

            public OnDescClickListener(LZGame game) {
                this.game = game;
            }

            @Override
            public void onClick(View view) {
                if (game == null) {
                    return;
                }
                // For a game whose id is 42, this opens Define.REQUEST_BASEURL + "/app/web?id=42".
                ActivityLauncher.startToSimpleWebviewActivity(view.getContext(),
                        Define.REQUEST_BASEURL + "/app/web?id=" + game.getId(),
                        false, false);
            }
        }

        /**
         * The dialog is built once per adapter with the context of the first click and reused
         * after that; its positive button only dismisses it, and its negative button does nothing.
         */
        private void showUnsupportedDialog(Context context) {
            if (dialogHelper == null) {
                dialogHelper = new AlertDialogHelper(context,
                        "",
                        "该应用暂不支持你手姬哦~",
                        0,
                        new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                dialogHelper.dismiss();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                dialogHelper.setPositiveText("好~");
            }
            dialogHelper.show();
        }
    }
}
