/*
 * Checks that DownloadEmotionActivity, opened by a signed-in user, lists one row per emoticon_pack
 * row the stub server holds.
 */
package com.melrerex.erciyuan.User.emotion;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import apistub.ApiServer;
import apistub.ApiServerRule;

import com.google.gson.JsonArray;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sticker packs: the download tab lists the packs the server offers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEmotionActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void downloadTabListsOfferedPacks() {
        Wait.deviceId();
        // Clears preferences kept from earlier tests in the JVM before the new sign-in is saved.
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000051", "pw", "表情党").get("id").getAsLong();
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
        // Two packs, so the list must end with exactly two data rows.
        api.server().store.insert("emoticon_pack", ApiServer.obj("package_id", 1, "name", "猫", "url", "", "thumbnail_url", "", "expressions", new JsonArray()));
        api.server().store.insert("emoticon_pack", ApiServer.obj("package_id", 2, "name", "狗", "url", "", "thumbnail_url", "", "expressions", new JsonArray()));

        DownloadEmotionActivity activity = Robolectric.buildActivity(DownloadEmotionActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.download_expression_listview)).getRefreshableView();
        // The count leaves out header and footer rows; the wait ends once the packs request has
        // answered and the rows are in.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
