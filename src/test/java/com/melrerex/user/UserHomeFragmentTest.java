/*
 * Each test seeds the stub server and signs a user in, either through UserManager's phone sign-in
 * or by saving a token into AppSettings. From there it drives the me tab of LycheeActivity, with
 * its profile header, topic line and post / picture-comment tabs. It also covers the topic page
 * reached from a repost, the topic's member list and the share-to-feed flow for a picture comment.
 * Results are checked in the rendered views and in the server store. The rows helper counts data
 * rows and returns 0 while a list has no adapter.
 */
package com.melrerex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServerRule;

import com.google.gson.JsonObject;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab of the main screen shows the signed-in user's name, counts and joined topics from the server. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void meTabShowsOwnNameAndCounts() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        // The signature is added to the object createUser returned, and the header is expected to
        // show it.
        JsonObject me = api.server().store.createUser("86", "13500000048", "pw1234", "我自己");
        me.addProperty("signature", "签名四十八");
        long myId = me.get("id").getAsLong();
        long a = api.server().store.createUser("86", "13500000049", "pw1234", "甲").get("id").getAsLong();
        long b = api.server().store.createUser("86", "13500000050", "pw1234", "乙").get("id").getAsLong();
        // Links: me follows 甲, 甲 and 乙 follow me, and me joins topics 901 and 902; these give the
        // 1 following, 2 followers and 2 topics asserted below.
        api.server().store.link("follow", myId, a);
        api.server().store.link("follow", a, myId);
        api.server().store.link("follow", b, myId);
        api.server().store.link("topic_follow", myId, 901);
        api.server().store.link("topic_follow", myId, 902);
        // a picture comment of mine on 甲's post
        JsonObject post = new JsonObject();
        post.addProperty("user_id", a);
        post.addProperty("content", "甲的帖子");
        post.addProperty("type", "text");
        api.server().store.insert("post", post);
        JsonObject comment = new JsonObject();
        // The post's id is read from the same object passed to insert, tying the comment to that
        // post.
        comment.addProperty("post_id", post.get("id").getAsLong());
        comment.addProperty("user_id", myId);
        comment.addProperty("content", "改图");
        comment.addProperty("image_url", "http://127.0.0.1:1/p.jpg");
        api.server().store.insert("comment", comment);
        // The callback sets done whether or not an error is reported; the wait only ensures
        // sign-in has finished before the main screen is built.
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000048", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_me).performClick();
        // Draining the main looper runs the tab switch posted by the click before the page index
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LycheeActivity.PAGE_ME, activity.getPageIndex());

        // The name view may not exist yet, so the check tolerates null until the nickname appears.
        Wait.until(() -> {
            TextView name = (TextView) activity.findViewById(R.id.tv_nickname);
            return name != null && "我自己".contentEquals(name.getText());
        });
        assertEquals("签名四十八", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        // 圈: 1 comes from my single follow link to 甲, and 粉: 2 from 甲 and 乙 following me.
        assertEquals("圈: 1", ((TextView) activity.findViewById(R.id.tv_follower_count)).getText().toString());
        assertEquals("粉: 2", ((TextView) activity.findViewById(R.id.tv_followees_count)).getText().toString());
        // the joined-topics line counts the topics the server says I joined
        Wait.until(() -> {
            TextView topics = (TextView) activity.findViewById(R.id.tv_follow_topic);
            return topics != null && topics.getText().toString().endsWith("(共 2个)");
        });
        // the post / picture-comment tab row, below the followed-topics row
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.user_news_listview)).getRefreshableView();
        // At least two data rows are needed: the followed-topics row and the tab row read next.
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
        // Position header count + 1 is the second data row, the tab row.
        android.view.View tab = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("我的帖子(0)", ((TextView) tab.findViewById(R.id.tv_my_post)).getText().toString());
        // Having no post of my own gives 0, and the one comment with an image gives 1.
        assertEquals("我的改图(1)", ((TextView) tab.findViewById(R.id.tv_my_comment)).getText().toString());
    }

    /** From the me tab: my repost's topic opens the topic page, whose member line lists the topic's members. */
    @Test
    public void repostsTopicOpensItsPageAndMembers() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        apistub.Store st = api.server().store;
        long me = st.createUser("86", "13500000046", "pw1234", "转发者").get("id").getAsLong();
        long a = st.createUser("86", "13500000047", "pw1234", "原作者").get("id").getAsLong();
        // The topic is managed by 原作者 and both users join it, so its member list later holds 2.
        long tid = st.insert("topic", apistub.ApiServer.obj("title", "漫展同好", "manager_id", a)).get("id").getAsLong();
        st.link("topic_follow", a, tid);
        st.link("topic_follow", me, tid);
        long orig = st.insert("post", apistub.ApiServer.obj("user_id", a, "topic_id", tid, "content", "原帖", "type", "text"))
                .get("id").getAsLong();
        // My post reposts the original and names the same topic, so the topic page lists both
        // posts.
        st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "转一下", "type", "text", "reposted_id", orig,
                "topic_id", tid));
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000046", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.user_news_listview)).getRefreshableView();
        // Three data rows are awaited because the repost is the third, after the topics row and
        // the tab row.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() >= 3);
        android.view.View repost = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        // Tapping the repost's topic label starts the topic page with an LZTopic under the topic
        // extra.
        repost.findViewById(R.id.tv_topic).performClick();
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(tid, ((com.melrerex.model.LZTopic) open.getSerializableExtra("topic")).getId());
        com.melrerex.topic.TopicDetailActivity topicPage = Robolectric.buildActivity(
                com.melrerex.topic.TopicDetailActivity.class, open).setup().get();
        // Waits until the page shows its more-members view, which is clicked below.
        Wait.until(() -> topicPage.findViewById(R.id.tv_more_followers) != null);
        // the comment box waits for a comment row's reply: the page gives it no post of its own
        assertEquals(android.view.View.GONE, topicPage.findViewById(R.id.commentBox).getVisibility());
        ListView posts = ((com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView) topicPage
                .findViewById(R.id.topic_news_listview)).getRefreshableView();
        // Two posts: the original and my repost, both carrying tid.
        Wait.until(() -> posts.getAdapter() != null && posts.getAdapter().getCount() - posts.getHeaderViewsCount()
                - posts.getFooterViewsCount() == 2);
        for (int i = 0; i < 2; i++) {  // the repost's row and the original's, each with its own layout
            posts.getAdapter().getView(posts.getHeaderViewsCount() + i, null, posts);
        }
        // The more-members control starts UserListActivity; its intent is taken from the topic
        // page's shadow.
        topicPage.findViewById(R.id.tv_more_followers).performClick();
        UserListActivity members = Robolectric.buildActivity(UserListActivity.class,
                shadowOf(topicPage).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) members.findViewById(R.id.user_listview)).getRefreshableView();
        // Both topic members, 原作者 and me, must be listed.
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
                - rows.getFooterViewsCount() == 2);
        // Draining the main looper at the end runs tasks still queued after the rows loaded, so
        // failures in them surface within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void topicFollowedAgainShowsMyAvatarOnce() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        apistub.Store st = api.server().store;
        // This user's id is not kept, since signing in by phone makes it the current user.
        st.createUser("86", "13500000045", "pw1234", "关注者");
        long a = st.createUser("86", "13500000044", "pw1234", "版主").get("id").getAsLong();
        JsonObject t = apistub.ApiServer.obj("title", "漫展同好", "manager_id", a);
        // An empty core_members array is stored with the topic, so the page reads a topic with no
        // core members.
        t.add("core_members", new com.google.gson.JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000045", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // The page is opened from a bare LZTopic holding only the id, so the rest of the topic
        // data must come from the server.
        com.melrerex.model.LZTopic topic = new com.melrerex.model.LZTopic();
        topic.setId(tid);
        com.melrerex.topic.TopicDetailActivity page = Robolectric.buildActivity(com.melrerex.topic.TopicDetailActivity.class,
                new android.content.Intent().putExtra("topic", topic)).setup().get();
        final TextView follow = (TextView) page.findViewById(R.id.tv_follow);
        final android.view.ViewGroup avatars = (android.view.ViewGroup) page.findViewById(R.id.ll_latest_followers);
        // Each click on the follow area must flip the label in turn: 取消关注 after following, 关注
        // after unfollowing, 取消关注 after following again; waiting for each label keeps a click from
        // starting while the previous one is still pending.
        for (String label : new String[] {"取消关注", "关注", "取消关注"}) {
            page.findViewById(R.id.ll_follow).performClick();
            Wait.until(() -> follow.getText().toString().equals(label));
        }
        // follow, unfollow, follow again: my avatar once in the followers row
        Wait.until(() -> avatars.getChildCount() > 0);
        // After the first avatar appears, the extra idle gives a second add time to happen before
        // counting.
        Wait.idleFor(200);
        // One child means the repeated follow added my avatar only once.
        assertEquals(1, avatars.getChildCount());
    }

    /** My picture comment's 分享 opens the share panel; 分享到次元 reposts the comment's post with my words. */
    @Test
    public void pictureCommentSharesToFeed() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        apistub.Store st = api.server().store;
        long me = st.createUser("86", "13500000051", "pw1234", "改图人").get("id").getAsLong();
        long a = st.createUser("86", "13500000052", "pw1234", "原作者").get("id").getAsLong();
        // 原作者's post gets one picture comment from me; its text is what the repost screen must
        // show.
        long post = st.insert("post", apistub.ApiServer.obj("user_id", a, "content", "原帖", "type", "text"))
                .get("id").getAsLong();
        st.insert("comment", apistub.ApiServer.obj("post_id", post, "user_id", me, "content", "我改的图",
                "image_url", "http://127.0.0.1:1/p.jpg"));
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000051", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.user_news_listview);
        ListView list = ptr.getRefreshableView();
        // The tab row appears only after loading, so the picture-comment tab is waited for before
        // clicking.
        Wait.until(() -> activity.findViewById(R.id.tv_my_comment) != null);
        activity.findViewById(R.id.tv_my_comment).performClick();
        // Switching to the picture-comment tab shows my comment's share control; the wait ends
        // when it is on screen.
        Wait.until(() -> activity.findViewById(R.id.tv_share) != null && activity.findViewById(R.id.tv_share).isShown());
        // the pull header, its time line now set, stays hidden above the list (no strip over the title bar)
        assertEquals(-ptr.getChildAt(0).getHeight(), ptr.getPaddingTop());
        // The share panel is a popup window, read back from the application's shadow after
        // draining the looper.
        activity.findViewById(R.id.tv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View panel = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // 分享到次元 starts ShareToLycheeActivity; its intent is taken from the activity's shadow.
        panel.findViewById(R.id.tv_share_to_lychee).performClick();
        android.content.Intent open = shadowOf(activity).getNextStartedActivity();
        com.melrerex.news.ShareToLycheeActivity repost = Robolectric.buildActivity(
                com.melrerex.news.ShareToLycheeActivity.class, open).setup().get();
        // The repost screen shows the comment's text as the description of what is shared.
        assertEquals("我改的图", ((TextView) repost.findViewById(R.id.tv_desc)).getText().toString());
        ((android.widget.EditText) repost.findViewById(R.id.et_content)).setText("转给大家看");
        // Title-bar item 2 sends the repost; its effect is checked only on the server, where a
        // second post appears.
        repost.onTitleBarItemClick(2);
        Wait.until(() -> st.newestFirst("post").size() == 2);
        JsonObject mine = st.newestFirst("post").get(0);
        // The newest post is my repost: it points at the commented post and carries the typed
        // words as its content.
        assertEquals(post, mine.get("reposted_id").getAsLong());
        assertEquals("转给大家看", mine.get("content").getAsString());
    }
    /** A topic's member list: following a member, then tapping the toggle again, unfollows her. */
    @Test
    public void memberRowToggleUndoesTheFollow() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        apistub.Store st = api.server().store;
        long me = st.createUser("86", "13500000053", "pw1234", "看客").get("id").getAsLong();
        long a = st.createUser("86", "13500000054", "pw1234", "画师").get("id").getAsLong();
        // Only 画师 joins the topic, so the member list holds one row.
        long tid = st.insert("topic", apistub.ApiServer.obj("title", "同好", "manager_id", a)).get("id").getAsLong();
        st.link("topic_follow", a, tid);
        // Sign-in here just saves a token for me in settings, with no sign-in request.
        com.melrerex.base.define.AppSettings.saveUserSigninInfo(st.issueToken(me), me, 3600);
        // The list is opened as the PARTICIPATE kind, with the topic id under tid.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                UserListActivity.class).putExtra("type", UserListFragment.UserType.PARTICIPATE.type).putExtra("tid", tid);
        UserListActivity members = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.user_listview)).getRefreshableView();
        Wait.until(() -> rows(list) == 1);
        // The follow toggle of the single member row; this same view is clicked twice.
        android.view.View follow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.iv_follow);
        follow.performClick();
        // The first click must both create the follow link and mark the toggle selected; waiting
        // for both keeps the second click from running before that state is set.
        Wait.until(() -> st.linked("follow", me, a) && follow.isSelected());
        follow.performClick();
        // The second click must remove the link from the server.
        Wait.until(() -> !st.linked("follow", me, a));
    }

    /** Pulling up my posts loads their next page; my picture comments are not loaded again behind them. */
    @Test
    public void pullUpOnPostsLeavesPictureCommentsAlone() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        apistub.Store st = api.server().store;
        long me = st.createUser("86", "13500000055", "pw1234", "我自己").get("id").getAsLong();
        // 22 posts of mine in all (21 numbered plus 原帖), more than the 20 that the first load
        // shows.
        for (int i = 0; i < 21; i++) {
            st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "帖" + i, "type", "text"));
        }
        long post = st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "原帖", "type", "text"))
                .get("id").getAsLong();
        // One picture comment on 原帖 is the only item the 改图 tab should list.
        st.insert("comment", apistub.ApiServer.obj("post_id", post, "user_id", me, "content", "改图",
                "image_url", "http://127.0.0.1:1/p.jpg"));
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000055", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);

        LycheeActivity activity = Robolectric.buildActivity(LycheeActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.user_news_listview)).getRefreshableView();
        // The first load shows 20 posts plus the two fixed rows, the followed-topics row and the
        // tab row.
        Wait.until(() -> rows(list) == 20 + 2);
        // The me page is found in the fragment manager with its page index as tag, so its
        // load-more handler can be called directly.
        UserHomeFragment page = (UserHomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(LycheeActivity.PAGE_ME));
        // The load-more handler is called directly with no view; the next page adds the remaining
        // two posts, 24 rows in all.
        page.onPullUpToLoadMore(null);
        Wait.until(() -> rows(list) == 22 + 2);
        // A one-second wall-clock wait gives any other load set off by the pull-up time to finish,
        // so it would show in the count below.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        activity.findViewById(R.id.tv_my_comment).performClick();
        // The picture-comment tab must hold its one comment plus the two fixed rows, with no extra
        // rows left by the pull-up.
        assertEquals(1 + 2, rows(list));
    }

    /**
     * Data rows only: the adapter count minus headers and footers, or 0 while no adapter is set,
     * so waits can poll before the list is bound.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }
}
