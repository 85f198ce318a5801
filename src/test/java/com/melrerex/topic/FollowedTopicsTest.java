/*
 * Robolectric tests of the screens that list the topics a user follows or owns, run against the
 * stub API server. Topics are seeded through the topic helper and tied to the user with
 * topic_follow or topic_favorite links. Sign-in is either a token saved directly or a phone
 * sign-in through UserManager. The tests then poll list rows, click rows or tiles, and check the
 * started activity's class and its "tid" extra. The rows and texts helpers flatten every adapter
 * row into all its TextView texts, so a title can be looked for anywhere in a row.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.pulltorefresh.PullToRefreshGridView;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's followed topics, all pages loaded before the list shows; a tapped
 * topic opens its page. On the main screen the home tab lists the followed topics (favourites
 * first) and the 次元 tab the user's own topics as tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedTopicsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void followedTopicsAreListedAndOpen() {
        Store st = api.server().store;
        long other = st.createUser("86", "13800000051", "pw", "别人").get("id").getAsLong();
        long me = st.createUser("86", "13800000052", "pw", "我").get("id").getAsLong();
        long followed = 0;
        for (String title : new String[]{"画画", "唱歌", "跳舞"}) {
            JsonObject t = new JsonObject();
            t.addProperty("title", title);
            t.addProperty("manager_id", other);
            t.add("core_members", new JsonArray());
            long tid = st.insert("topic", t).get("id").getAsLong();
            // The third title is skipped, so two topics are followed. followed ends with the
            // second one's id, and the list must show that topic first.
            if (!"跳舞".equals(title)) {
                st.link("topic_follow", me, tid);
                followed = tid;
            }
        }
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);

        LoadAndSearchAllFollowedTopicActivity screen = Robolectric
                .buildActivity(LoadAndSearchAllFollowedTopicActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        TopicListviewItemView first = (TopicListviewItemView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("唱歌", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the first row opens the topic page with its id as the "tid" extra; -1 is only
        // the fallback when the extra is missing.
        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CiyuanTopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(followed, opened.getLongExtra("tid", -1));
    }

    @Test
    public void quickTypingListsOnlyTheTopicsOfTheLastWords() {
        Store st = api.server().store;
        long other = st.createUser("86", "13800000056", "pw", "别人").get("id").getAsLong();
        long me = st.createUser("86", "13800000057", "pw", "我").get("id").getAsLong();
        for (String title : new String[]{"画画", "画册", "唱歌"}) {
            // All three are followed. Two of them start with the same character, so the first
            // keyword matches both and the second matches only one.
            st.link("topic_follow", me, topic(st, title, other));
        }
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);

        LoadAndSearchAllFollowedTopicActivity screen = Robolectric
                .buildActivity(LoadAndSearchAllFollowedTopicActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
        // All three followed topics must be listed before the test begins typing.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        screen.findViewById(R.id.tv_layer).performClick();
        // the filtering of the first words is still running when the second ones are typed
        List<Runnable> running = new ArrayList<Runnable>();
        // From here on, AsyncTasks are collected instead of run, so the filter for the first
        // keyword cannot finish before the second keyword is typed.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        EditText box = (EditText) screen.findViewById(R.id.et_search_key);
        box.setText("画");
        Wait.idleFor(200);
        box.setText("画画");
        Wait.idleFor(200);
        // The held tasks run only now, after both keywords were typed, in the order they were
        // queued.
        for (Runnable task : running) {
            task.run();
        }
        Wait.idleFor(100);
        // Only one title contains the second keyword, so a single row must remain once both
        // results have come in.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("画画", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void phoneFriendsTopicsScreenClosesItsLoadingDialog() {
        Wait.deviceId();
        Store st = api.server().store;
        long me = st.createUser("86", "13800000058", "pw", "我").get("id").getAsLong();
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);

        final ListTopicByPhoneActivity screen = Robolectric.buildActivity(ListTopicByPhoneActivity.class).setup().get();
        // the answer may already be in when setup returns, so the dialog is checked as opened, not as still open
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().contains(screen.progressDialog));
        // The dialog must close once the answer arrives; polling isShowing does not depend on when
        // that happened.
        Wait.until(() -> !screen.progressDialog.isShowing());
    }

    @Test
    public void mainScreenListsFollowedAndOwnTopics() {
        Wait.deviceId();
        Store st = api.server().store;
        long other = st.createUser("86", "13800000054", "pw1234", "别人").get("id").getAsLong();
        long me = st.createUser("86", "13800000055", "pw1234", "我").get("id").getAsLong();
        final boolean[] done = new boolean[1];
        // Signs in through UserManager's phone sign-in, unlike the saved-token tests. The flag is
        // set by its callback whatever the error argument is, so this only waits for the call to
        // end.
        UserManager.getInstance().signInByPhone("13800000055", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // The topics are added after sign-in but before the main screen is built, so its first
        // load sees them.
        long mine = topic(st, "我的画室", me);
        st.link("topic_follow", me, mine);
        st.link("topic_follow", me, topic(st, "别人的舞蹈", other));
        long favourite = topic(st, "别人的书屋", other);
        st.link("topic_follow", me, favourite);
        // The favourite link must place this topic above the other followed topic in the home
        // list.
        st.link("topic_favorite", me, favourite);

        LycheeActivity screen = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        final ListView home = ((PullToRefreshPinnedSectionListView) screen.findViewById(R.id.follow_topic_listview))
                .getRefreshableView();
        // The test waits for the unfavoured title to appear; rows includes every text in each row,
        // section headers too.
        Wait.until(() -> rows(home).contains("别人的舞蹈"));
        List<String> shown = rows(home);
        assertTrue(shown.indexOf("别人的书屋") < shown.indexOf("别人的舞蹈"));
        assertTrue(shown.contains("我的画室"));

        screen.findViewById(R.id.tv_tab_topic).performClick();
        Wait.idleFor(100);
        final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.topic_list_grid_view)).getRefreshableView();
        // The 次元 tab's grid lists topics the user manages, so only the user's own topic is
        // expected.
        Wait.until(() -> rows(grid).contains("我的画室"));
        // Besides the user's own topic, the grid holds a tile with the add-new text.
        assertTrue(rows(grid).contains("添加新次元"));
        Wait.idleFor(100);
        assertTrue(((TextView) grid.findViewById(R.id.tv_layer)).getText().length() > 0);
        // The child second from the end must be the user's only own topic. It must have a laid-out
        // height before it is clicked, and clicking it opens that topic's page.
        View tile = grid.getChildAt(grid.getChildCount() - 2);
        assertTrue(tile.getHeight() > 0);
        tile.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CiyuanTopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine, opened.getLongExtra("tid", -1));
    }

    @Test
    public void topicTabOfAUserWithNoTopicsShowsTheNoContentHints() {
        Wait.deviceId();
        Store st = api.server().store;
        st.createUser("86", "13800000056", "pw1234", "新人");
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13800000056", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        LycheeActivity screen = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        screen.findViewById(R.id.tv_tab_topic).performClick();
        Wait.idleFor(100);
        final View grid = screen.findViewById(R.id.topic_list_grid_view);
        // The grid's parent holds the tab's progress bar and its no-content hint.
        final View tab = (View) grid.getParent();
        // Once the progress bar is no longer visible the load has ended, and for a user with no
        // topics the no-content hint must be visible.
        Wait.until(() -> tab.findViewById(R.id.loading_progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_content).getVisibility());
    }

    /**
     * Inserts a topic managed by the given user with an empty core_members array and returns the
     * new id; it adds no follow link.
     */
    private static long topic(Store st, String title, long manager) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        return st.insert("topic", t).get("id").getAsLong();
    }

    /** The texts of every row the list's adapter makes. */
    private static List<String> rows(android.widget.AbsListView list) {
        // Every adapter position is walked, header and footer positions included, so their texts
        // are in the result too.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Depth-first walk: a TextView yields its text, a ViewGroup yields its children's texts in
     * child order, and any other view yields nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
