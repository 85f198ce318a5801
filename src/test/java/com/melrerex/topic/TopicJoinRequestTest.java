/*
 * Exercises joining a topic that needs approval, against the test API server. seed() creates the
 * manager, the applicant and a private topic that takes members by request, with only the manager
 * following it, and stores their ids in fields. Every test calls seed() before topic() or
 * signIn(), which read those fields. signIn() replaces the saved token, so one test can act first
 * as the applicant and then as the manager. The tests cover sending and approving a request,
 * refusing an over-long reason, a join tap from search results, and the topic page's follow button
 * with and without approval required; the last case also completes the follow mission.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.activity.ApplyToFollowTopicActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Someone asks to join a topic that takes members by request (ApplyToFollowTopicActivity, as
 * the topic page opens it), and the topic's manager approves the request in ApplicationListActivity.
 * A join tap opens the request screen once, from a topic row or the topic page's follow button.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJoinRequestTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * These ids are set by seed() and stay zero until it runs.
     */
    private long manager;
    private long applicant;
    private long tid;

    private void seed() {
        Store st = api.server().store;
        manager = st.createUser("86", "13800000001", "pw", "领主").get("id").getAsLong();
        applicant = st.createUser("86", "13800000002", "pw", "新人").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "私密次元");
        // Both flags are true, so the topic is private and joins go through a request; two tests
        // clear one or both flags in the store after seeding.
        t.addProperty("is_private", true);
        t.addProperty("apply_to_follow", true);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        tid = st.insert("topic", t).get("id").getAsLong();
        // Only the manager follows, so the applicant starts outside the topic.
        st.link("topic_follow", manager, tid);
    }

    private void signIn(long uid) {
        // Replaces any sign-in saved before, so screens built after this call act as uid.
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(uid), uid, Store.TOKEN_LIFETIME);
    }

    /**
     * Builds a local copy of the seeded topic with the same id, title and request flag. It is not
     * read from the store, so changes made there after seeding do not reach it.
     */
    private LZTopic topic() {
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("私密次元");
        topic.setApplyToFollow(true);
        return topic;
    }

    @Test
    public void requestIsSentThenApprovedByTheManager() {
        Wait.deviceId();
        seed();
        final Store st = api.server().store;

        // the applicant writes the reason and sends it
        signIn(applicant);
        LZUser me = new LZUser();
        me.setId(applicant);
        me.setNickName("新人");
        // The "user" extra gives the screen the applicant's nickname, which appears in the hint
        // checked below.
        Intent apply = new Intent().putExtra("topic", topic()).putExtra("user", me);
        final ApplyToFollowTopicActivity applyScreen = Robolectric
                .buildActivity(ApplyToFollowTopicActivity.class, apply).setup().get();
        assertEquals("我是新人,新人求罩~~", ((EditText) applyScreen.findViewById(R.id.et_apply)).getHint().toString());
        ((EditText) applyScreen.findViewById(R.id.et_apply)).setText("喜欢这里");
        applyScreen.findViewById(R.id.tv_apply).performClick();
        // Sending closes the screen, and the success toast is checked only once the screen is
        // finishing.
        Wait.until(applyScreen::isFinishing);
        assertEquals("申请成功，请等待领主审核", ShadowToast.getTextOfLatestToast());
        // The newest application is the one just sent, and it starts in the pending state.
        JsonObject request = st.newestFirst("topic_application").get(0);
        assertEquals("喜欢这里", request.get("description").getAsString());
        assertEquals("pending", request.get("state").getAsString());

        // the manager sees the request and approves it
        signIn(manager);
        Intent list = new Intent().putExtra("topic", topic());
        ApplicationListActivity listScreen = Robolectric.buildActivity(ApplicationListActivity.class, list).setup().get();
        final ListView listView = ((PullToRefreshListView) listScreen.findViewById(R.id.application_listview))
                .getRefreshableView();
        // Waits for an adapter with at least one data row beyond the headers and footers.
        Wait.until(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > headerCount(listView) + footerCount(listView));
        // The first data row sits right after the headers, and getView builds it with no recycled
        // view.
        TopicApplicationItemView row = (TopicApplicationItemView) listView.getAdapter().getView(
                headerCount(listView), null, listView);
        assertEquals("新人", ((TextView) row.findViewById(R.id.tv_nikename)).getText().toString());
        // The content line puts the topic title in brackets and appends the reason.
        assertEquals("申请加入[私密次元]。喜欢这里", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        row.findViewById(R.id.ll_agree).performClick();
        Wait.until(() -> st.linked("topic_follow", applicant, tid));
        // The state is read from the same object fetched before the approval, so this check relies
        // on the store updating that object in place.
        assertEquals("confirmed", request.get("state").getAsString());
        // the list reloads and no request is left
        Wait.until(() -> listView.getAdapter().getCount() == headerCount(listView) + footerCount(listView));
    }

    @Test
    public void overLongReasonIsRefusedAndNothingIsSent() {
        Wait.deviceId();
        seed();
        signIn(applicant);
        Intent apply = new Intent().putExtra("topic", topic());
        ApplyToFollowTopicActivity applyScreen = Robolectric
                .buildActivity(ApplyToFollowTopicActivity.class, apply).setup().get();
        StringBuilder reason = new StringBuilder();
        // The reason is 51 characters long, one more than the limit named in the expected toast.
        for (int i = 0; i < 51; i++) {
            reason.append('长');
        }
        ((EditText) applyScreen.findViewById(R.id.et_apply)).setText(reason);
        applyScreen.findViewById(R.id.tv_apply).performClick();
        // No request is expected, so there is nothing to wait for; 200 ms of idle time lets the
        // click's work run before the checks.
        Wait.idleFor(200);
        // the app's toasts carry their own view: the text is read from it
        assertEquals("申请理由不能超过50个字", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_msg)).getText().toString());
        // Nothing is stored, and the screen stays open so the reason can be edited.
        assertTrue(api.server().store.table("topic_application").isEmpty());
        assertTrue(!applyScreen.isFinishing());
    }

    @Test
    public void joinTapOnASearchedTopicOpensOneRequestScreen() {
        Wait.deviceId();
        seed();
        signIn(applicant);
        LZUser me = new LZUser();
        me.setId(applicant);
        me.setNickName("新人");
        LoginUserDataSource.getInstance().saveCacheToDisk(me);
        ExploreSearchActivity screen = Robolectric.buildActivity(ExploreSearchActivity.class).setup().get();
        EditText key = (EditText) screen.findViewById(R.id.et_search_key);
        key.setText("私密");
        // Calling onEditorAction with the search action runs the search the way the keyboard's
        // search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.idleFor(100);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.serach_listview)).getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() > headerCount(list) + footerCount(list));
        TopicListviewItemView row = (TopicListviewItemView) list.getAdapter().getView(headerCount(list), null, list);

        row.findViewById(R.id.show_has_join_topic).performClick();
        // Waits 1.5 s of real time after the tap, so any repeated or late launch of the request
        // screen has happened before the launches are counted.
        final long end = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > end);
        int requestScreens = 0;
        // Drains every started intent and counts those for ApplyToFollowTopicActivity; exactly one
        // must be found, and no follow link may appear.
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            requestScreens += ApplyToFollowTopicActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, requestScreens);
        assertTrue(!api.server().store.linked("topic_follow", applicant, tid));

        // the row itself opens the private topic's profile, where the request is asked for
        row.performClick();
        assertEquals(CiyuanTopicInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followOnTheTopicPageAsksToJoin() {
        Wait.deviceId();
        seed();
        // Changes the stored topic before the page loads it: the topic becomes public, but joins
        // still need a request.
        api.server().store.get("topic", tid).addProperty("is_private", false);
        signIn(applicant);
        LZUser me = new LZUser();
        me.setId(applicant);
        me.setNickName("新人");
        LoginUserDataSource.getInstance().saveCacheToDisk(me);
        final CiyuanTopicDetailActivity screen = Robolectric
                .buildActivity(CiyuanTopicDetailActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        // The follow button appears only after the page's load, so each check idles 100 ms first.
        Wait.until(() -> {
            Wait.idleFor(100);
            return screen.findViewById(R.id.iv_follow) != null;
        });
        screen.findViewById(R.id.iv_follow).performClick();
        // After a fixed idle time, the next started activity must be the request screen, and no
        // follow link may exist.
        Wait.idleFor(200);
        assertEquals(ApplyToFollowTopicActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!api.server().store.linked("topic_follow", applicant, tid));
    }

    @Test
    public void fifthFollowOnTheTopicPageCompletesTheFollowMission() {
        Wait.deviceId();
        seed();
        final Store st = api.server().store;
        // With both flags cleared, a follow tap joins at once without a request.
        st.get("topic", tid).addProperty("is_private", false);
        st.get("topic", tid).addProperty("apply_to_follow", false);
        signIn(applicant);
        LZUser me = new LZUser();
        me.setId(applicant);
        LoginUserDataSource.getInstance().saveCacheToDisk(me);
        // Four earlier follows are recorded locally, so this follow is the fifth; the test expects
        // a mission row and the counter to rise to 5.
        AppSettings.putInt("followTopicCount", 4);
        final CiyuanTopicDetailActivity screen = Robolectric
                .buildActivity(CiyuanTopicDetailActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Wait.until(() -> {
            Wait.idleFor(100);
            return screen.findViewById(R.id.iv_follow) != null;
        });
        screen.findViewById(R.id.iv_follow).performClick();
        // The wait ends once the store holds a mission row for the applicant named follow_topic.
        Wait.until(() -> st.table("mission").values().stream()
                .anyMatch(m -> m.get("user_id").getAsLong() == applicant && "follow_topic".equals(m.get("mission").getAsString())));
        assertTrue(st.linked("topic_follow", applicant, tid));
        assertEquals(5, AppSettings.getInt("followTopicCount", 0));
    }

    /**
     * Header and footer counts separate the list's data rows from its fixed rows.
     */
    private static int headerCount(ListView listView) {
        return listView.getHeaderViewsCount();
    }

    private static int footerCount(ListView listView) {
        return listView.getFooterViewsCount();
    }
}
