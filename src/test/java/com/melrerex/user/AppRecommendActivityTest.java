/*
 * Drives the app-recommendation screen against the stub API server held by the rule. The test
 * seeds two games, then reaches the screen through the intent ActivityLauncher builds from a bare
 * host activity. It waits for both rows to load, then checks row rendering with view reuse, the
 * download button for a game with and without an Android link, and the row tap. The private
 * hasText helper walks a dialog's view tree to find its message.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.topic.SimpleWebviewActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * App recommendations: the screen loads the games from the server on opening; a game's
 * download button hands its Android link to the download manager (or says the phone is not
 * supported when it has none), and tapping the row opens the game's web page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendActivityTest {

    /**
     * Gives the test its stub server; the store seeded below is what the screen's request reads.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listsGamesDownloadsAndOpensPage() {
        Wait.deviceId();
        // The download link points at the stub server's own base URL, so the exact string can be
        // compared with the URI queued in the download manager.
        String apk = api.server().baseUrl() + "/files/tetra.apk";
        // Tetra is stored first and gets an Android link; its id is kept to check the web-page URL
        // at the end.
        long tetra = api.server().store.insert("game", ApiServer.obj("app_name", "Tetra", "description", "blocks",
                "icon", "", "android_link", apk)).get("id").getAsLong();
        // Racer is stored second with no android_link, so it lists first and its download button
        // takes the not-supported branch.
        api.server().store.insert("game", ApiServer.obj("app_name", "Racer", "description", "cars", "icon", ""));

        // A plain started activity serves only as the context that ActivityLauncher starts from,
        // so the screen is opened with the launcher's own intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToAppRecommendActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds the screen from the captured intent, so any extras the launcher puts in reach it.
        AppRecommendActivity screen = Robolectric.buildActivity(AppRecommendActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.common_pull_to_refreshview)).getRefreshableView();
        // Header rows come before the games, so the first game sits at adapter position first, not
        // 0.
        final int first = list.getHeaderViewsCount();
        // Data rows are the adapter count minus headers and footers; with two games stored, the
        // wait ends once both have loaded.
        Wait.until(() -> list.getAdapter().getCount() - first - list.getFooterViewsCount() == 2);
        // Once the list is filled, the loading indicator must be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_refresh).getVisibility());

        // newest first: Racer (no link), then Tetra
        View racer = list.getAdapter().getView(first, null, list);
        View tetraRow = list.getAdapter().getView(first + 1, null, list);
        assertEquals("Racer", ((TextView) racer.findViewById(R.id.app_title)).getText().toString());
        assertEquals("blocks", ((TextView) tetraRow.findViewById(R.id.app_content)).getText().toString());

        // a row view reused for a game with a link loses the gray no-download look
        View reused = list.getAdapter().getView(first + 1, list.getAdapter().getView(first, null, list), list);
        // Position first + 1 (Tetra) is rendered into the Racer row's view as convertView; its
        // download background must match a freshly built Tetra row, so styling left over from the
        // link-less row would fail here.
        assertEquals(tetraRow.findViewById(R.id.download).getBackground(), reused.findViewById(R.id.download).getBackground());

        tetraRow.findViewById(R.id.download).performClick();
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued for the one tap.
        assertEquals(1, shadowOf(dm).getRequestCount());
        boolean queued = false;
        // The single request's id is looked for at both 0 and 1, so the check holds whichever of
        // the two the shadow assigns; queued becomes true when either request's URI equals the apk
        // link.
        for (long id = 0; id <= 1; id++) {
            DownloadManager.Request r = shadowOf(dm).getRequest(id);
            queued |= r != null && apk.equals(shadowOf(r).getUri().toString());
        }
        assertTrue(queued);

        // Racer has no Android link, so its button shows a dialog instead of queuing a download.
        racer.findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is found by walking the dialog's decor view, which finds the text without
        // knowing which view in the dialog holds it.
        assertTrue(hasText(dialog.getWindow().getDecorView(), "该应用暂不支持你手姬哦~"));

        // A row tap, unlike the button, opens the game page in SimpleWebviewActivity.
        tetraRow.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL ends with Tetra's stored id, showing the row opens its own game's page.
        assertEquals("https://api.app.example/app/web?id=" + tetra, page.getStringExtra("url"));
    }

    /**
     * Depth-first search: returns true at the first TextView whose text equals text exactly,
     * recurses into each child of a ViewGroup, and returns false for a leaf with other text or a
     * tree with no match.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
