/*
 * Drives the discover tab and its live-list fragment against the stubbed API server. Each test
 * fills the store inside a block synchronized on it, signs a reader in through UserManager, then
 * opens LycheeActivity and taps the discover tab. It runs the main looper until the ViewPager's
 * adapter and the first list found in it are filled. Rows are read through the list adapter, with
 * header and footer rows taken out of the count, and row clicks are checked by the next started
 * activity. The live-list test holds the server's answer on a latch until the fragment has been
 * removed, and the last test checks that two message-setting toggles stay off after the tabs open.
 */
package com.melrerex.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.melrerex.game.GameCenterActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.user.AppRecommendActivity;
import com.obnevel.video.activity.IjkVideoActivity;
import com.melrerex.model.LZExplore;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.setting.activity.MessageSetActiovity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * The main screen's discover tab builds its tabs from the server's tab list, and a tab
 * loads and shows that tab's posts only, with the server's promotions between them.
 */
@RunWith(RobolectricTestRunner.class)
public class CiyuanExploreFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void serverTabsShowTheirOwnPosts() {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            // The author is created with a null country code and the reader with "86"; only the
            // reader signs in.
            long author = st.createUser(null, "13800000031", "pw", "作者").get("id").getAsLong();
            st.createUser("86", "13800000032", "pw", "读者");
            st.insert("explore_tab", ApiServer.obj("name", "动漫"));
            st.insert("explore_tab", ApiServer.obj("name", "游戏"));
            st.insert("promotion", ApiServer.obj("title", "活动", "url", "http://127.0.0.1:1/sale", "image_url", "http://127.0.0.1:1/sale.png",
                    "image_width", 640, "image_height", 200));
            // Four posts go into the first tab and one into the second. With the promotion, the
            // first tab's list should hold 5 rows.
            for (String tab : new String[] {"动漫", "游戏", "动漫", "动漫", "动漫"}) {
                JsonObject post = ApiServer.obj("user_id", author, "content", "帖子" + tab, "tab", tab);
                st.insert("post", post);
            }
        }

        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().signInByPhone("13800000032", "pw", (error, user) -> signedIn[0] = true);
        Wait.until(() -> signedIn[0]);

        // the main screen's 发现 tab: the tabs the server lists, each loading its own posts
        LycheeActivity host = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        host.findViewById(R.id.tv_tab_explore).performClick();
        // Both server tabs must be in the adapter. The adapter is only filled once the tab list
        // has been answered.
        Wait.until(() -> host.findViewById(R.id.explore_pager) != null
                && ((ViewPager) host.findViewById(R.id.explore_pager)).getAdapter() != null
                && ((ViewPager) host.findViewById(R.id.explore_pager)).getAdapter().getCount() == 2);
        final ViewPager pager = (ViewPager) host.findViewById(R.id.explore_pager);
        assertEquals("动漫", pager.getAdapter().getPageTitle(0));
        assertEquals("游戏", pager.getAdapter().getPageTitle(1));

        // pager.findViewById returns the first matching list in the pager's tree. Its 5 rows show
        // it is the first tab's list.
        Wait.until(() -> pager.findViewById(R.id.common_pull_to_refreshview) != null);
        PullToRefreshListView pull = (PullToRefreshListView) pager.findViewById(R.id.common_pull_to_refreshview);
        final ListView list = pull.getRefreshableView();
        // Counts only content rows: 4 posts plus 1 promotion gives 5.
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
        // Adapter positions include header rows, so the first post sits at getHeaderViewsCount().
        LZExplore first = (LZExplore) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("帖子动漫", first.getLzNews().getText());
        // the server's promotion stands before the fourth post; its row opens the promotion
        int promotion = list.getHeaderViewsCount() + 3;
        // Header count + 3 is the fourth content row: three posts, then the promotion.
        assertEquals("活动", ((LZExplore) list.getAdapter().getItem(promotion)).getLzPromotion().getTitle());
        // its row keeps the picture's shape while the picture is not there
        android.view.View row = list.getAdapter().getView(promotion, null, list);
        // The row is measured at an exact 640 px width with unbounded height. The expected height
        // is Define.widthPx * 200 / 640, multiplied before dividing; for example, a widthPx of
        // 1080 gives 216000 / 640 = 337.
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(640, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        assertEquals(com.melrerex.base.define.Define.widthPx * 200 / 640, row.getMeasuredHeight());
        row.performClick();
        // The click starts an activity whose "url" extra is the promotion's url.
        assertEquals("http://127.0.0.1:1/sale", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * From the discover tab: with a room live, the featured tab leads with it and the live
     * tab is listed; the featured tab's game header opens the game centre and the recommended apps.
     */
    @Test
    public void featuredTabLeadsToLiveRoomsAndGames() {
        Wait.deviceId();
        Store st = api.server().store;
        synchronized (st) {
            long author = st.createUser(null, "13800000033", "pw", "作者").get("id").getAsLong();
            st.createUser("86", "13800000034", "pw", "读者");
            st.insert("explore_tab", ApiServer.obj("name", "精选"));
            // The second tab's name is read back below as the title of page 1.
            st.insert("explore_tab", ApiServer.obj("name", "皮哲直播"));
            st.insert("post", ApiServer.obj("user_id", author, "content", "精选帖", "tab", "精选"));
            // One room is marked online. The featured list's 2 content rows should be this room
            // first, then the single featured post.
            st.insert("live", ApiServer.obj("pid", 900, "uid", "1", "name", "Ann", "liveName", "Ann的直播间",
                    "liveImagePath", "", "userPhotoPath", "", "liveType", "1", "watchingCount", "0", "online", true));
        }
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().signInByPhone("13800000034", "pw", (error, user) -> signedIn[0] = true);
        Wait.until(() -> signedIn[0]);

        LycheeActivity host = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        host.findViewById(R.id.tv_tab_explore).performClick();
        Wait.until(() -> host.findViewById(R.id.explore_pager) != null
                && ((ViewPager) host.findViewById(R.id.explore_pager)).getAdapter() != null);
        final ViewPager pager = (ViewPager) host.findViewById(R.id.explore_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("皮哲直播", pager.getAdapter().getPageTitle(1));

        Wait.until(() -> pager.findViewById(R.id.common_pull_to_refreshview) != null);
        final ListView list = ((PullToRefreshListView) pager.findViewById(R.id.common_pull_to_refreshview)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        LZExplore live = (LZExplore) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Ann的直播间", live.getLivesResultModel().liveName);
        // getView builds a fresh row for the room. Clicking it must start IjkVideoActivity.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        assertEquals(IjkVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The game header buttons are looked up across the whole activity. Each click is checked
        // by the activity it starts.
        host.findViewById(R.id.tv_game_header_more).performClick();
        assertEquals(GameCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.tv_game_header_apps).performClick();
        assertEquals(AppRecommendActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The live tab's list request fails after the tab has gone: the failure is still told, without a crash. */
    @Test
    public void liveListFailingAfterTheTabIsGoneIsToldWithoutCrash() {
        Wait.deviceId();
        final AtomicInteger asked = new AtomicInteger();
        final CountDownLatch left = new CountDownLatch(1);
        // Counts each request, holds it for up to 10 s on the latch, then fails it with ERR_SERVER
        // either way.
        api.server().route("/sdk/getOnlineLives", req -> {
            asked.incrementAndGet();
            try {
                // await's result is ignored: after the timeout the error is thrown just as it is
                // after the latch is released.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the error below is still thrown.
                Thread.currentThread().interrupt();
            }
            throw new ApiServer.ApiError(Store.ERR_SERVER, "live server down");
        });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ObnevelVideoFragment live = new ObnevelVideoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        // Waits until the request has reached the server, so the removal below happens while the
        // request is held.
        Wait.until(() -> asked.get() == 1);
        // the user leaves before the server answers
        host.getSupportFragmentManager().beginTransaction().remove(live).commitNow();
        // The latch is released only after the removal, so the failure arrives for a fragment that
        // is no longer added, and its toast text must still appear.
        left.countDown();
        Wait.until(() -> "获取直播列表失败".equals(Wait.toastText()));
    }

    /** Sound and vibration turned off in the message settings stay off once the discover and topic tabs open. */
    @Test
    public void notificationSoundAndVibrationStayOffWhenTheTabsOpen() {
        Wait.deviceId();
        api.server().store.createUser("86", "13800000035", "pw", "读者");
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().signInByPhone("13800000035", "pw", (error, user) -> signedIn[0] = true);
        Wait.until(() -> signedIn[0]);
        // the message settings screen, as ActivityLauncher.startToMessageSetActiovity opens it
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), MessageSetActiovity.class);
        MessageSetActiovity set = Robolectric.buildActivity(MessageSetActiovity.class, settings).setup().get();
        // One click each flips the sound and vibration toggles. The assertions at the end expect
        // both to be off.
        set.findViewById(R.id.tb_voice).performClick();
        set.findViewById(R.id.tb_vibration).performClick();

        LycheeActivity host = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        host.findViewById(R.id.tv_tab_explore).performClick();
        host.findViewById(R.id.tv_tab_topic).performClick();
        // Lets the two tabs' delayed main-looper work run for 300 ms before the settings are read
        // back.
        Wait.idleFor(300);
        // A newly built settings screen reads the saved values again, so any change the tabs made
        // would show up here.
        set = Robolectric.buildActivity(MessageSetActiovity.class, settings).setup().get();
        assertFalse(((ToggleButton) set.findViewById(R.id.tb_voice)).isChecked());
        assertFalse(((ToggleButton) set.findViewById(R.id.tb_vibration)).isChecked());
    }
}
