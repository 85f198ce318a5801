/*
 * Opens CiyuanGameCategoryListActivity with an intent produced by ActionRouter itself, so the
 * extras are the ones the app sends, while the stub server holds games in two categories. The
 * first test checks that only the chosen category is listed, then checks both row actions: opening
 * the game page and the dialog for a game without an Android link. The second test starts the
 * screen with an empty intent and expects it to finish.
 */
package com.melrerex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.widget.GameListItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apistub.ApiServer;
import apistub.ApiServerRule;
import com.melrerex.erciyuan.Wait;

/**
 * Game list job: a category opened through ActionRouter lists the games the server holds for that
 * category only; without a category the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanGameCategoryListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Calls ActionRouter from a throwaway host activity and returns the intent Robolectric
     * recorded, without launching it.
     */
    private Intent categoryIntent(long id, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionRouter.openGameCategory(host, id, name);
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void listsTheGamesOfTheCategory() {
        // Two games are seeded, in categories 3 and 4; opening category 3 must give exactly one
        // row, Tetra.
        api.server().store.insert("game", ApiServer.obj("app_name", "Tetra", "description", "blocks", "category_id", 3));
        api.server().store.insert("game", ApiServer.obj("app_name", "Racer", "description", "cars", "category_id", 4));

        CiyuanGameCategoryListActivity screen = Robolectric.buildActivity(CiyuanGameCategoryListActivity.class,
                categoryIntent(3, "Puzzle")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.common_pull_to_refreshview)).getRefreshableView();
        // The wait only requires at least one data row; counting afterwards makes a leaked
        // category-4 game fail the equality check.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        int games = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(1, games);
        // The row is built directly by the adapter at the first data position, not taken from the
        // laid-out list.
        GameListItemView row = (GameListItemView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(row.toString(), ((android.widget.TextView) row.findViewById(R.id.tv_game_name)).getText().toString().equals("Tetra"));

        // the row opens the game's page; 下载 of a game with no Android link says it is not supported
        row.performClick();
        // The expected url ends in id=1, the id the first seeded game is expected to get.
        assertEquals("https://api.app-host.example/app/web?id=1",
                Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        row.findViewById(R.id.tv_game_download).performClick();
        // Tetra has no android_link, so its download button opens a dialog instead of downloading;
        // the text is read from that dialog's tv_message.
        assertEquals("该应用暂不支持你手姬哦~", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void closesWithoutACategory() {
        // A bare Intent carries none of the category extras that ActionRouter adds.
        CiyuanGameCategoryListActivity screen = Robolectric.buildActivity(CiyuanGameCategoryListActivity.class,
                new Intent()).setup().get();
        assertTrue(screen.isFinishing());
    }
}
