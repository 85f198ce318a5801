/*
 * Tests two member-management screens against the test API server, each built with a topic from
 * managedTopic(), which also signs the manager in. On TopicMemberManagerActivity a title-bar tap
 * comes first, and then members are removed through a row's delete icon and a menu; one test
 * delays the first removal's reply so that the two answers arrive out of order.
 * MemberManagementActivity must list the manager once, open the add-core-member and remove-member
 * screens, still list members after a failed follower request, and filter by a search key; a
 * failed search must close its dialog. Handlers passed to api.server().route for one path shape
 * the server's timing and errors. rows(), texts() and clickText() read and click the built rows,
 * dialogs and popups.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The manager's member list, as the router opens it for the topic's manager: in manage mode
 * a member is removed from the topic on the server and from the list. The settings' member screen
 * lists the manager once and opens the add-core-member and remove-member screens with their actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMemberManagerTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void managerRemovesAMember() {
        Wait.deviceId();
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000081", "pw", "领主").get("id").getAsLong();
        final long member = st.createUser("86", "13800000082", "pw", "成员").get("id").getAsLong();
        final LZTopic topic = managedTopic(st, manager, member);
        final long tid = topic.getId();
        TopicMemberManagerActivity screen = Robolectric.buildActivity(TopicMemberManagerActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_member_listview))
                .getRefreshableView();
        // Two data rows remain once headers and footers are subtracted: the manager's and the
        // member's.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        // The rows are built only after this tap on the title bar's view with id 2, so they
        // reflect the state the tap sets.
        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        View row = null;
        // Keeps the last of the two data rows whose delete icon is visible; if no icon is visible,
        // row stays null and the click below throws, failing the test.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + 2; i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if (candidate.findViewById(R.id.iv_delete_topic_member).getVisibility() == View.VISIBLE) {
                row = candidate;
            }
        }
        row.findViewById(R.id.iv_delete_topic_member).performClick();
        // The delete icon opens a menu dialog, and clicking its "移除该成员" entry sends the removal.
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "移除该成员");
        Wait.until(() -> !st.linked("topic_follow", member, tid));
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertFalse(st.linked("topic_follow", member, tid));
        // The manager's own follow link is untouched.
        assertEquals(true, st.linked("topic_follow", manager, tid));
    }

    @Test
    public void twoMembersRemovedBeforeTheFirstReplyBothLeaveTheList() {
        Wait.deviceId();
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000087", "pw", "领主").get("id").getAsLong();
        final long first = st.createUser("86", "13800000088", "pw", "甲").get("id").getAsLong();
        long second = st.createUser("86", "13800000089", "pw", "乙").get("id").getAsLong();
        LZTopic topic = managedTopic(st, manager, first);
        st.link("topic_follow", second, topic.getId());
        // the first removal is answered after the second one
        api.server().route("/topic/kickout", req -> {
            if (req.num("user", -1) == first) {
                try {
                    st.wait(500); // the server holds the store's lock while it answers
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return ApiServer.result(true);
        });
        TopicMemberManagerActivity screen = Robolectric.buildActivity(TopicMemberManagerActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_member_listview))
                .getRefreshableView();
        // Three data rows: the manager, first and second.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        // For each name, scans every adapter position, headers included, for the row that shows
        // the name, taps its delete icon and confirms in the latest dialog, then moves on to the
        // next name.
        for (String name : new String[] {"甲", "乙"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView shown = (TextView) row.findViewById(R.id.tv_user_name);
                if (shown != null && name.equals(shown.getText().toString())) {
                    row.findViewById(R.id.iv_delete_topic_member).performClick();
                    clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除该成员");
                    break;
                }
            }
        }
        // Only the manager's row may remain, whichever reply arrives first.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }

    @Test
    public void memberScreenListsTheManagerOnceAndOpensItsActionScreens() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000083", "pw", "领主").get("id").getAsLong();
        long member = st.createUser("86", "13800000084", "pw", "成员").get("id").getAsLong();
        LZTopic topic = managedTopic(st, manager, member);

        MemberManagementActivity screen = Robolectric.buildActivity(MemberManagementActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshPinnedSectionListView) screen.findViewById(R.id.member_listview))
                .getRefreshableView();
        // The member's name shows that the list has loaded.
        Wait.until(() -> rows(list).contains("成员"));
        List<String> names = rows(list);
        // The first and last positions of the manager's name coincide, so the name is not listed
        // twice.
        assertEquals(names.indexOf("领主"), names.lastIndexOf("领主"));

        // Clicks every row of the add-member view type; the next intent started for a result must
        // be for the add-core-member screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof MemberManagementAddMemberView) {
                row.performClick();
            }
        }
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddCoreMemberActivity.class.getName(), add.intent.getComponent().getClassName());

        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        // The title-bar tap shows a popup window, and its "移除成员" entry must take the click, which
        // starts the remove screen for a result.
        assertTrue(clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "移除成员"));
        ShadowActivity.IntentForResult remove = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RemoveNormalMemberActivity.class.getName(), remove.intent.getComponent().getClassName());
        // The remove screen is built from the exact intent the member screen started.
        RemoveNormalMemberActivity removeScreen = Robolectric.buildActivity(RemoveNormalMemberActivity.class,
                remove.intent).setup().get();
        final ListView removable = ((PullToRefreshListView) removeScreen.findViewById(R.id.member_listview))
                .getRefreshableView();
        Wait.until(() -> rows(removable).contains("成员"));
        // The first data row of the remove screen must contain a "移除" text.
        assertTrue(texts(removable.getAdapter().getView(removable.getHeaderViewsCount(), null, removable)).contains("移除"));
    }

    @Test
    public void memberScreenListsTheCoreMembersWhenTheFollowerListFails() {
        Wait.deviceId();
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000085", "pw", "领主").get("id").getAsLong();
        long member = st.createUser("86", "13800000086", "pw", "成员").get("id").getAsLong();
        LZTopic topic = managedTopic(st, manager, member);
        // the follower list answers an error, after the core members have arrived
        api.server().route("/topic/followers", req -> {
            try {
                st.wait(500); // the server holds the store's lock while it answers
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new ApiServer.ApiError(Store.ERR_SERVER, "server error");
        });

        MemberManagementActivity screen = Robolectric.buildActivity(MemberManagementActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshPinnedSectionListView) screen.findViewById(R.id.member_listview))
                .getRefreshableView();
        // The manager's name must still appear after the follower request fails.
        Wait.until(() -> rows(list).contains("领主"));
    }

    @Test
    public void searchingTheMemberScreenListsTheMatchingMembers() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000090", "pw", "领主").get("id").getAsLong();
        long member = st.createUser("86", "13800000091", "pw", "画手").get("id").getAsLong();
        LZTopic topic = managedTopic(st, manager, member);
        st.link("topic_follow", st.createUser("86", "13800000092", "pw", "歌手").get("id").getAsLong(), topic.getId());

        MemberManagementActivity screen = Robolectric.buildActivity(MemberManagementActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshPinnedSectionListView) screen.findViewById(R.id.member_listview))
                .getRefreshableView();
        Wait.until(() -> rows(list).contains("歌手"));

        ((EditText) screen.findViewById(R.id.et_search_key)).setText("画");
        // Advances the main looper's clock by 200 ms so that work posted with a delay by the text
        // change can run.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // Only the matching name may remain, so both the manager and the other member drop out.
        Wait.until(() -> rows(list).equals(Arrays.asList("画手")));
    }

    @Test
    public void aFailedMemberSearchClosesTheProgressDialog() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000093", "pw", "领主").get("id").getAsLong();
        long member = st.createUser("86", "13800000094", "pw", "画手").get("id").getAsLong();
        LZTopic topic = managedTopic(st, manager, member);
        // Every member search on this server fails with a server error.
        api.server().route("/search/user_in_topic", req -> {
            throw new ApiServer.ApiError(Store.ERR_SERVER, "server error");
        });

        MemberManagementActivity screen = Robolectric.buildActivity(MemberManagementActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshPinnedSectionListView) screen.findViewById(R.id.member_listview))
                .getRefreshableView();
        Wait.until(() -> rows(list).contains("画手"));

        ((EditText) screen.findViewById(R.id.et_search_key)).setText("画");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Wait.until(() -> "搜索失败, 请重试".equals(Wait.toastText()));
        // Once the failure toast has shown, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The manager's topic "管理次元" with the member in it, the manager signed in. */
    private static LZTopic managedTopic(Store st, long manager, long member) {
        JsonObject t = new JsonObject();
        t.addProperty("title", "管理次元");
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", member, tid);
        // Saving the manager's token here means every screen the calling test builds afterwards
        // acts as the manager.
        AppSettings.saveUserSigninInfo(st.issueToken(manager), manager, Store.TOKEN_LIFETIME);
        LZUser owner = new LZUser();
        owner.setId(manager);
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("管理次元");
        // The manager on the returned topic carries only its id.
        topic.setManager(owner);
        return topic;
    }

    /**
     * Reads the tv_username text at every adapter position, header and section rows included, and
     * skips any row that lacks that view. Each row is built with no recycled view, and the names
     * come back in list order.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_username);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /**
     * Collects the text of every TextView under v, depth first and in child order; a view that is
     * neither a TextView nor a ViewGroup yields an empty list.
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

    /**
     * Searches depth first for a TextView whose text equals text and returns its performClick
     * result. A match that takes no click gives false, so the loop goes on to later siblings. The
     * result is false when nothing takes the click.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
