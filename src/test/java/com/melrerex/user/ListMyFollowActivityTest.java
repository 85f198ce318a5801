/*
 * Seeds users and relations in the stub server, signs in by storing a token directly in
 * AppSettings, and opens the list screen once per relation type. rowsOf waits for the
 * pull-to-refresh load to end, then counts data rows. The second test renders a blacklist row and
 * checks that its button removes the block on the server and clears the button's label.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import apistub.ApiServerRule;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Following, followers and blacklist lists (ActivityLauncher.startToListMyFollowActivity: extras
 * "userId" and "type"): each list shows the users the server holds in that relation.
 */
@RunWith(RobolectricTestRunner.class)
public class ListMyFollowActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The signed-in user's id, set before each test and sent as the userId extra for every list.
     */
    private long me;

    @Before
    public void signIn() {
        Wait.deviceId();
        // Preferences are cleared first so no earlier sign-in carries into this test.
        AppSettings.clearAllPreference();
        me = api.server().store.createUser("86", "13800000021", "pw", "我").get("id").getAsLong();
        // Signing in writes the issued token and user id straight into settings, with no sign-in
        // request.
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
    }

    /**
     * Each call builds a fresh activity for the given type, so three calls in one test load three
     * separate lists.
     */
    private int rowsOf(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMyFollowActivity.class);
        intent.putExtra("userId", me);
        intent.putExtra("type", type);
        ListMyFollowActivity activity = Robolectric.buildActivity(ListMyFollowActivity.class, intent).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.my_follow_listview);
        final ListView list = pull.getRefreshableView();
        // Waiting on the refresh to end rather than on a row count lets an empty list be counted
        // too.
        Wait.until(() -> !pull.isRefreshing());
        // Header and footer views are subtracted so only user rows count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void eachListShowsItsRelation() {
        long a = api.server().store.createUser("86", "13800000022", "pw", "甲").get("id").getAsLong();
        long b = api.server().store.createUser("86", "13800000023", "pw", "乙").get("id").getAsLong();
        // Relations: me follows a and b, a follows me back, and me blocks b, so following holds 2,
        // followers 1 and the blacklist 1; the block on b does not take b out of following.
        api.server().store.link("follow", me, a);
        api.server().store.link("follow", me, b);
        api.server().store.link("follow", a, me);
        api.server().store.link("block", me, b);

        assertEquals(2, rowsOf(ListMyFollowActivity.MY_FOLLOW_TYPE));
        assertEquals(1, rowsOf(ListMyFollowActivity.FOLLOW_ME_TYPE));
        assertEquals(1, rowsOf(ListMyFollowActivity.BLACK_LIST_TYPE));
    }

    @Test
    public void blacklistRowShowsBlockedAndUnblocks() {
        long b = api.server().store.createUser("86", "13800000024", "pw", "丙").get("id").getAsLong();
        api.server().store.link("block", me, b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMyFollowActivity.class);
        intent.putExtra("userId", me);
        intent.putExtra("type", ListMyFollowActivity.BLACK_LIST_TYPE);
        ListMyFollowActivity activity = Robolectric.buildActivity(ListMyFollowActivity.class, intent).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.my_follow_listview);
        final ListView list = pull.getRefreshableView();
        // Waits for at least one row past the headers, since the blocked user's row is rendered
        // next.
        Wait.until(() -> !pull.isRefreshing() && list.getAdapter().getCount() > list.getHeaderViewsCount());
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        android.widget.TextView button = (android.widget.TextView) row.findViewById(R.id.tv_follow);
        // A blacklist row's button shows the blocked label.
        assertEquals("已拉黑", button.getText().toString());

        button.performClick();
        // The tap must remove the block on the server, and the button's label must then become
        // empty.
        Wait.until(() -> !api.server().store.linked("block", me, b));
        Wait.until(() -> button.getText().length() == 0);
    }
}
