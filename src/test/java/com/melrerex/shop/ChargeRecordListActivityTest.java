/*
 * Robolectric tests of the coin charge record list, run against the in-process stub API server
 * from ApiServerRule. Each test clears preferences, seeds users and charge rows in the stub store
 * and signs in by saving a token the store issued. It then builds the activity and polls the list
 * until the expected number of data rows appears. Row counts subtract header and footer views,
 * because the pull-to-refresh list adds its own rows to the adapter.
 */
package com.melrerex.shop;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import apistub.ApiServer;
import apistub.ApiServerRule;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Coin charge records: the list shows the signed-in user's own records only. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void listShowsOwnRecords() {
        Wait.deviceId();
        // Clearing preferences before saving sign-in info leaves the token saved below as the only
        // sign-in state.
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000041", "pw", "充值者").get("id").getAsLong();
        // A second user's charge is seeded so that a list showing every charge would count 2 rows,
        // not 1.
        long other = api.server().store.createUser("86", "13800000042", "pw", "别人").get("id").getAsLong();
        // The activity's requests carry this token, so the server answers as the first user; 3600
        // is the lifetime saved with it.
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
        api.server().store.insert("charge", ApiServer.obj("user_id", me, "ciyo_coin", "60", "total_fee", "6", "pay_time", 1500000000L));
        api.server().store.insert("charge", ApiServer.obj("user_id", other, "ciyo_coin", "300", "total_fee", "30", "pay_time", 1500000001L));

        ChargeRecordListActivity activity = Robolectric.buildActivity(ChargeRecordListActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.common_pull_to_refreshview)).getRefreshableView();
        // Data rows are the adapter count minus header and footer views; with one seeded charge of
        // the user's own, the count must settle at 1.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void refreshWithNoRecordsLeftEmptiesTheList() {
        Wait.deviceId();
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000043", "pw", "退款者").get("id").getAsLong();
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
        api.server().store.insert("charge", ApiServer.obj("user_id", me, "ciyo_coin", "60", "total_fee", "6", "pay_time", 1500000000L));

        ChargeRecordListActivity activity = Robolectric.buildActivity(ChargeRecordListActivity.class).setup().get();
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.common_pull_to_refreshview);
        final ListView list = view.getRefreshableView();
        // Waiting for the first row makes the clear below happen after the initial load has shown
        // it.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The table is cleared while holding the store's monitor, so it cannot interleave with any
        // request code that also synchronizes on the store.
        synchronized (api.server().store) {
            api.server().store.table("charge").clear();
        }
        // Calling the refresh callback directly reloads from the server; the list must drop to
        // zero rows rather than keep the stale one.
        activity.onPullDownToRefresh(view);
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0);
    }
}
