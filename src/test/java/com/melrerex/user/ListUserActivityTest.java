/*
 * Seeds three users with follow links, signs in through UserManager, and opens the hot-user screen
 * through ActionRouter. The route's intent is read back from the application and used to build the
 * screen. The test then checks the ordering, a row's contents and what the row tap opens.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServerRule;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.UserManager;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recommended (hot) users, opened by the "view_hot_user_list" route, most followed first. */
@RunWith(RobolectricTestRunner.class)
public class ListUserActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void hotUsersListedMostFollowedFirst() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13500000150", "pw1234", "找朋友").get("id").getAsLong();
        long quiet = api.server().store.createUser("86", "13500000151", "pw1234", "冷门").get("id").getAsLong();
        long star = api.server().store.createUser("86", "13500000152", "pw1234", "红人").get("id").getAsLong();
        api.server().store.get("user", star).addProperty("signature", "大家好");
        // Followers: star has 2 (me and quiet), quiet has 1 (star) and me has 0, so most-followed
        // order is star, quiet, me.
        api.server().store.link("follow", me, star);
        api.server().store.link("follow", quiet, star);
        api.server().store.link("follow", star, quiet);
        // A one-element array lets the callback lambda flag that sign-in finished; the test waits
        // on it before opening any screen.
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000150", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        Application app = RuntimeEnvironment.getApplication();
        // The route starts its activity from the application context, so the intent is taken from
        // the application's shadow.
        ActionRouter.viewHotUserList(app, true);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ListUserActivity.class.getName(), open.getComponent().getClassName());
        ListUserActivity activity = Robolectric.buildActivity(ListUserActivity.class, open).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.user_listview)).getRefreshableView();
        // All three users are listed, the signed-in one included.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        int first = list.getHeaderViewsCount();
        android.view.View row = list.getAdapter().getView(first, null, list);
        assertEquals("红人", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("大家好", ((TextView) row.findViewById(R.id.tv_signture)).getText().toString());
        // Star's follower count shows 2, matching the two follow links to star.
        assertEquals("粉: 2", ((TextView) row.findViewById(R.id.tv_fen)).getText().toString());
        assertEquals("冷门", ((TextView) list.getAdapter().getView(first + 1, null, list)
                .findViewById(R.id.tv_user_name)).getText().toString());

        // tapping the row opens that user's page
        row.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The started page gets the tapped user's id under uid; the -1 default would mean the
        // extra was missing.
        assertEquals(star, page.getLongExtra("uid", -1));
    }
}
