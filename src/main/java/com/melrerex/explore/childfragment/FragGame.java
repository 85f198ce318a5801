/*
 * Shows the 游戏 tab of the explore screen: a pull-to-refresh news list with two headers, the shared
 * banner and a block of up to four featured games. initViews builds the game block through
 * ViewHolder, hands both views to setupList, then enters the refreshing state. A refresh sends
 * four requests through NewsManager2: 4 games from cursor "0", the banner, the first 20 游戏 news
 * items and 5 subject banners. Load-more continues only the news feed. In the game block, tapping
 * an icon opens that game's web page, tapping its download label starts DownloadService, and the
 * list link opens a web game list.
 */
package com.melrerex.explore.childfragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.tracking.AnalyticsTracker;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.explore.adapter.ExploreAdapter;
import com.melrerex.explore.ExploreListFragment;
import com.melrerex.manager.NewsManager2;
import com.melrerex.model.LZGame;
import com.melrerex.model.LZGameData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.service.DownloadService;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.Recyclable;
import com.melrerex.base.banner.CiYuanBanner;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adds the game header block and its game-list request to what ExploreListFragment supplies (list,
 * adapter data, banner and news callbacks).
 */
public class FragGame extends ExploreListFragment {


    /**
     * The four-game header block. It must be built in initViews before the list is set up.
     */
    ViewHolder viewHolder;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.comment_pull_to_refresh_listview, container, false);
    }


    @Override
    public void initViews() {
        listView = (PullToRefreshListView) findView(R.id.comment_pull_to_refreshview);
        CiYuanBanner mHeaderView = getBanner();
        // 游戏四格模块
        viewHolder = new ViewHolder(context, inflateGameView());

        // viewHolder.rootView is passed to setupList after the banner, so the ViewHolder has to be
        // built before this call.
        setupList(listView, new ExploreAdapter(context, exploreItems), PullToRefreshBase.Mode.PULL_FROM_START, mHeaderView, viewHolder.rootView);
        listView.setRefreshing();
    }
    /**
     * Inflates item_games with no parent; the resulting view is handed to setupList alongside the
     * banner.
     */
    private View inflateGameView() {
        return View.inflate(context, R.layout.item_games, null);
    }


    @Override
    public void initListView() {
    }


    /**
     * Relies on newsData from an earlier load. The 游戏 tag must stay the same as in onRefreshData
     * so that the cursor continues one feed. The game block is not reloaded on load-more.
     */
    @Override
    public void onLoadMoreData(PullToRefreshBase refreshView) {
        NewsManager2.getInstance().loadNews("游戏", newsData.getNextCursor(), 20, getNewsLoadMoreCallback());
    }

    /**
     * The game list asks for exactly 4 items from cursor "0", one for each slot in ViewHolder. The
     * four requests are sent back to back, and nothing here orders their replies.
     */
    @Override
    public void onRefreshData(PullToRefreshBase refreshView) {
        /****游戏列表+Banner ****/

        NewsManager2.getInstance().loadGameList("0", 4, gameListCallback);
        NewsManager2.getInstance().loadBanner(getBannerCallback());//Banner 接口
        NewsManager2.getInstance().loadNews("游戏", "0", 20, getNewsRefreshCallback());
        NewsManager2.getInstance().loadSubjectBanner("0", 5, getSubjectBannerCallback());//专题数据
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        AnalyticsTracker.getInstance().log("lastRefresh","FragGame  :"+lastRefreshTime);
    }

    /**
     * Created together with the fragment, so it already exists when onRefreshData first uses it.
     * The same callback object serves every refresh.
     */
    private ResponseCallback<LZGameData> gameListCallback = new GameListCallback(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 头部的四个游戏模块
     */
    static class ViewHolder implements Recyclable {

        /**
         * Slots 1 to 4 of the block. Each slot is an icon, a description and a download label, and
         * bindGame binds the three together.
         */
        public RoundedImageView imageView1;
        public RoundedImageView imageView2;
        public RoundedImageView imageView3;
        public RoundedImageView imageView4;

        public TextView descView1;
        public TextView descView2;
        public TextView descView3;
        public TextView descView4;

        public TextView downloadView1;
        public TextView downloadView2;
        public TextView downloadView3;
        public TextView downloadView4;

        public LinearLayout gamesLayout;

        /**
         * The inflated item_games view. It is null if the constructor received a null view, and in
         * that case no other field is set either.
         */
        public View rootView;
        /**
         * Held weakly so that the icon and download listeners don't keep the Context alive. They
         * skip their action once it has been cleared.
         */
        private WeakReference<Context> contextRef;

        public ViewHolder(Context context, View rootView) {
            // With no view there is nothing to look up, so every field stays null, including
            // contextRef.
            if (rootView == null) {
                return;
            }
            contextRef = new WeakReference<Context>(context);

            this.rootView = rootView;
            // Looks up the layout and all twelve slot views by id inside rootView. A new holder is
            // built on each initViews call, so each field is still null when it reaches its check.
            if (gamesLayout == null) {
                gamesLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_games);
            }
            if (imageView1 == null) {
                imageView1 = (RoundedImageView) this.rootView.findViewById(R.id.img_1);
            }
            if (imageView2 == null) {
                imageView2 = (RoundedImageView) this.rootView.findViewById(R.id.img_2);
            }
            if (imageView3 == null) {
                imageView3 = (RoundedImageView) this.rootView.findViewById(R.id.img_3);
            }
            if (imageView4 == null) {
                imageView4 = (RoundedImageView) this.rootView.findViewById(R.id.img_4);
            }
            if (descView1 == null) {
                descView1 = (TextView) this.rootView.findViewById(R.id.desc_1);
            }
            if (descView2 == null) {
                descView2 = (TextView) this.rootView.findViewById(R.id.desc_2);
            }
            if (descView3 == null) {
                descView3 = (TextView) this.rootView.findViewById(R.id.desc_3);
            }
            if (descView4 == null) {
                descView4 = (TextView) this.rootView.findViewById(R.id.desc_4);
            }
            if (downloadView1 == null) {
                downloadView1 = (TextView) this.rootView.findViewById(R.id.download_1);
            }
            if (downloadView2 == null) {
                downloadView2 = (TextView) this.rootView.findViewById(R.id.download_2);
            }
            if (downloadView3 == null) {
                downloadView3 = (TextView) this.rootView.findViewById(R.id.download_3);
            }
            if (downloadView4 == null) {
                downloadView4 = (TextView) this.rootView.findViewById(R.id.download_4);
            }

            this.rootView.findViewById(R.id.tv_goto_game_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the game-list page URL with the stored access_token and asks for 10
                    // entries from cursor 0. If no token is stored, the literal string null is
                    // sent instead.
                    String url = new UrlBuilder()
                            .setPath("/app/list/web")
                            .addParam("access_token", AppSettings.getString("access_token", "null"))
                            .addParam("cursor", "0")
                            .addParam("count", "10")
                            .build().getFullUrl();
                    // Uses the constructor's context argument directly, not contextRef.
                    GroupChatApi.openUrl(context, url, false, false);
                }
            });
        }

        /**
         * Fills slots in order from the front of the list. Example: 6 games bind slots 1 to 4 and
         * ignore the other two; 2 games bind slots 1 and 2 and leave slots 3 and 4 as they were.
         */
        public void bindGames(List<LZGame> games) {
            // gamesLayout is made visible only when there is a full set of four games. With fewer,
            // its visibility is left unchanged.
            if (games.size() >= 4) {
                bindGame(imageView1, descView1, downloadView1, games.get(0));
                bindGame(imageView2, descView2, downloadView2, games.get(1));
                bindGame(imageView3, descView3, downloadView3, games.get(2));
                bindGame(imageView4, descView4, downloadView4, games.get(3));
                gamesLayout.setVisibility(View.VISIBLE);
            } else {
                switch (games.size()) {
                    // An empty list binds nothing and changes nothing.
                    case 0:

                        break;
                    case 1:
                        bindGame(imageView1, descView1, downloadView1, games.get(0));
                        break;
                    case 2:
                        bindGame(imageView1, descView1, downloadView1, games.get(0));
                        bindGame(imageView2, descView2, downloadView2, games.get(1));
                        break;
                    case 3:
                        bindGame(imageView1, descView1, downloadView1, games.get(0));
                        bindGame(imageView2, descView2, downloadView2, games.get(1));
                        bindGame(imageView3, descView3, downloadView3, games.get(2));
                        break;
                }
            }
        }

        /**
         * A null game is skipped, and that slot is left untouched. Otherwise the icon loads with
         * the same loading drawable for all three placeholder states, the description is set, and
         * new click listeners replace any set by an earlier bind.
         */
        private void bindGame(RoundedImageView imageView, TextView descView, TextView downloadView, LZGame game) {
            if (game != null) {
                ImageCacheManager.getInstance().display(game.getIcon(), imageView, R.drawable.all_picture_loading, R.drawable.all_picture_loading, R.drawable.all_picture_loading);
                descView.setText(game.getDescription());
                downloadView.setOnClickListener(new OnDownloadClickListener(game));
                imageView.setOnClickListener(new OnDescClickListener(game));
            }
        }

        /**
         * Does nothing, so the holder keeps its views and listeners whatever visibility is passed.
         */
        @Override
        public void recycle(boolean visible) {
        }


        /**
         * 点击图片根据 id 跳转到某个游戏
         */
        private class OnDescClickListener implements View.OnClickListener {

            private LZGame game;

            public OnDescClickListener(LZGame game) {
                this.game = game;
            }

            @Override
            public void onClick(View v) {
                // Opens /app/web with the game id as its only parameter. Does nothing if the
                // Context has been collected.
                if (game != null && contextRef.get() != null) {
                    GroupChatApi.openUrl(
                            contextRef.get(),
                            new UrlBuilder()
                                    .setPath("/app/web")
                                    .addParam("id", game.getId())
                                    .build().getFullUrl(),
                            false, false);
                }
            }
        }

        private class OnDownloadClickListener implements View.OnClickListener {

            private LZGame game;

            public OnDownloadClickListener(LZGame game) {
                this.game = game;
            }

            @Override
            public void onClick(View v) {
                // Starts DownloadService with the game's Android link in the downloadUrl extra,
                // then shows a toast. The download itself runs in the service.
                if (game != null && contextRef.get() != null) {
                /* 下载游戏 */
                    Context context = contextRef.get();

                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("downloadUrl", game.getAndroid_link());
                    context.startService(intent);
                    UIHelper.ToastGoodMessage("开始下载...");
                }
            }
        }
    }
}
