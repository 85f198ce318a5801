package com.melrerex.news;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServerRule;
import apistub.Store;

/** Job 15: the home tab's "newest" switch shows the followed users' posts. */
@RunWith(RobolectricTestRunner.class)
public class CiYuanFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void newestTabShowsFollowedUsersPosts() {
        Store st = api.server().store;
        Wait.deviceId();
        AppSettings.clearAllPreference();
        synchronized (st) {
            long me = st.createUser(null, "13800000004", "pw", "我").get("id").getAsLong();
            long friend = st.createUser(null, "13800000005", "pw", "好友").get("id").getAsLong();
            long stranger = st.createUser(null, "13800000006", "pw", "路人").get("id").getAsLong();
            st.link("follow", me, friend);
            for (long author : new long[] {friend, stranger, friend}) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", author);
                post.addProperty("content", "来自" + author);
                st.insert("post", post);
            }
        }
        // the main screen opens for a signed-in user, whom signing in also keeps (as LycheeActivityTest)
        final boolean[] done = new boolean[1];
        com.melrerex.manager.UserManager.getInstance().signInByPhone("13800000004", "pw", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(LycheeActivity.PAGE_HOME));
        ViewGroup switcher = (ViewGroup) home.getView().findViewById(R.id.switcher_view);
        ((ViewGroup) switcher.getChildAt(1)).getChildAt(0).performClick(); // each item sits in a container with its dot
        Wait.until(() -> home.getView().findViewById(R.id.timeline_listview) != null);
        final ListView list = ((PullToRefreshListView) home.getView().findViewById(R.id.timeline_listview)).getRefreshableView();
        // the friend's two posts (the stranger's post stays out), under the list's header
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }
}
