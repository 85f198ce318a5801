/*
 * Opens GameCenterActivity against a store seeded with a pick column, a category, games and a
 * promotion, then reads the GameInfo rows in the order the list shows them. Positions are counted
 * from the header count, so first + n is the nth data row. The first test checks the section order
 * and that a hot game's download button queues one DownloadManager request. The second adds a
 * game, refreshes again, and checks the second load did not duplicate the category row.
 */
package com.melrerex.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.GameInfo;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The game centre: opening it loads the editors' picks, the categories and the hot games from the
 * server, and the list shows them in that order under their titles.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanGameFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void pullShowsPicksCategoriesAndHotGames() {
        // The column's type "1" matches Racer's recommend_type "1", and Racer is the only game
        // with that field, so Racer alone appears under Picks; Tetra alone has an android_link.
        api.server().store.insert("game_column", ApiServer.obj("type", "1", "title", "Picks"));
        api.server().store.insert("game_category", ApiServer.obj("name", "Puzzle", "icon", ""));
        api.server().store.insert("game", ApiServer.obj("app_name", "Tetra", "description", "blocks", "icon", "",
                "android_link", "http://127.0.0.1:1/tetra.apk"));
        api.server().store.insert("game", ApiServer.obj("app_name", "Racer", "description", "cars", "icon", "",
                "recommend_type", "1"));
        api.server().store.insert("promotion", ApiServer.obj("title", "Sale", "url", "http://127.0.0.1:1/sale",
                "image_url", ""));

        // the game centre as the discover tab's game header opens it; its list loads as it opens
        GameCenterActivity host = Robolectric.buildActivity(GameCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameCenterActivity.class)).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.common_pull_to_refreshview);
        final ListView list = pull.getRefreshableView();
        // Six data rows are expected: picks title, picked game, categories row, hot title and the
        // two hot games.
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 6);

        ListAdapter adapter = list.getAdapter();
        // Index of the first data row; the expected rows below are offsets from it.
        int first = list.getHeaderViewsCount();
        // Picks title, the picked game, the categories, the hot title, then both games, newest first.
        assertEquals("Picks", ((GameInfo) adapter.getItem(first)).getTitle());
        assertEquals("Racer", ((GameInfo) adapter.getItem(first + 1)).getRecommendGame().getAppName());
        assertEquals("Puzzle", ((GameInfo) adapter.getItem(first + 2)).getCategoryList().get(0).getName());
        assertEquals(GameInfo.TYPE_TITLE, ((GameInfo) adapter.getItem(first + 3)).getItemType());
        // Racer was inserted after Tetra, so newest first it comes before Tetra among the hot
        // games.
        assertEquals("Racer", ((GameInfo) adapter.getItem(first + 4)).getHotGame().getAppName());
        assertEquals("Tetra", ((GameInfo) adapter.getItem(first + 5)).getHotGame().getAppName());

        // a hot game's 下载 downloads its Android link
        adapter.getView(first + 5, null, list).findViewById(R.id.tv_game_download).performClick();
        // The shadow DownloadManager counts enqueued requests; a count of 1 means clicking Tetra's
        // button queued exactly one download.
        android.app.DownloadManager downloads = (android.app.DownloadManager) host.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, org.robolectric.Shadows.shadowOf(downloads).getRequestCount());
    }

    @Test
    public void secondPullListsEachCategoryOnce() {
        // Same seed as above, but without the promotion and without Tetra's link, neither of which
        // this test needs.
        api.server().store.insert("game_column", ApiServer.obj("type", "1", "title", "Picks"));
        api.server().store.insert("game_category", ApiServer.obj("name", "Puzzle", "icon", ""));
        api.server().store.insert("game", ApiServer.obj("app_name", "Tetra", "description", "blocks", "icon", ""));
        api.server().store.insert("game", ApiServer.obj("app_name", "Racer", "description", "cars", "icon", "",
                "recommend_type", "1"));

        GameCenterActivity host = Robolectric.buildActivity(GameCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameCenterActivity.class)).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.common_pull_to_refreshview);
        final ListView list = pull.getRefreshableView();
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 6);

        // a new hot game, then the user pulls down again
        api.server().store.insert("game", ApiServer.obj("app_name", "Chess", "description", "board", "icon", ""));
        // setRefreshing starts the pull-to-refresh load from code, as a user's pull would.
        pull.setRefreshing();
        // Seven or more rows means the second load, which includes Chess, has reached the list.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 7);

        // The categories row stays at data index 2; a size of 1 means the second load did not add
        // Puzzle again.
        GameInfo categories = (GameInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 2);
        assertEquals(1, categories.getCategoryList().size());
        assertEquals("Puzzle", categories.getCategoryList().get(0).getName());
    }
}
