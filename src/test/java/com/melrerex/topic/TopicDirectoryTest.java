/*
 * Checks the topic directory screens against the stub server. These include an attribute's
 * directory, the category list, the official-notice list, the hot list reached from a notice link,
 * and the all-topics page. The topic helper makes every topic start with its manager as one
 * follower. Extra follows then set which topic counts as hottest. Most tests wait for a row count
 * on a pull-to-refresh list, then tap a row and read the intent the screen recorded.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.News.activity.AllCiyoActivity;
import com.melrerex.erciyuan.News.activity.NewMyCiyoActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The topics of one attribute, as the topic profile's attribute row opens the directory
 * (title, English key, type 0), hottest first; a tapped row opens that topic. The category list
 * (from the app's categories file) opens a category's directory; an official notice's link opens the hot
 * list, whose rows open their topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDirectoryTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private long topic(Store st, String title, String attribute, long manager) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("attribute", attribute);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        // The manager follows the new topic, so each topic starts with one follower.
        st.link("topic_follow", manager, tid);
        return tid;
    }

    @Test
    public void attributeDirectoryListsItsTopicsHottestFirst() {
        Store st = api.server().store;
        long a = st.createUser("86", "13800000021", "pw", "甲").get("id").getAsLong();
        long b = st.createUser("86", "13800000022", "pw", "乙").get("id").getAsLong();
        topic(st, "萌一", "萌", a);
        long hot = topic(st, "萌二", "萌", b);
        // The topic of attribute "萌" created second gets a second follower and must come first;
        // the "燃" topic must not appear at all.
        st.link("topic_follow", a, hot);
        topic(st, "燃一", "燃", a);

        Intent intent = new Intent().putExtra("title", "萌次元").putExtra("key", "meng").putExtra("type", 0);
        CiyuanListTopicByAttributeOrCategoryActivity screen = Robolectric
                .buildActivity(CiyuanListTopicByAttributeOrCategoryActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_listview)).getRefreshableView();
        // The directory asked for by key "meng" lists exactly the two topics of attribute "萌".
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        TopicListviewItemView first = (TopicListviewItemView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("萌二", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        TopicListviewItemView second = (TopicListviewItemView) list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("萌一", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());

        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CiyuanTopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // With -1 as the default, a missing "tid" extra would fail the comparison.
        assertEquals(hot, opened.getLongExtra("tid", -1));
    }

    @Test
    public void categoriesOpenTheirDirectoryAndHotTopicsOpen() {
        Store st = api.server().store;
        long a = st.createUser("86", "13800000023", "pw", "甲").get("id").getAsLong();
        long tid = topic(st, "热一", "燃", a);

        TopicCategoryListActivity categories = Robolectric.buildActivity(TopicCategoryListActivity.class).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.lv_topic_category);
        // The category list is read from the app's categories file, not the server, and the test
        // expects 10 entries there.
        assertEquals(10, list.getAdapter().getCount());
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("动漫", ((TextView) first.findViewById(R.id.tv_category_name)).getText().toString());
        first.performClick();
        Intent directory = shadowOf(categories).getNextStartedActivity();
        assertEquals(CiyuanListTopicByAttributeOrCategoryActivity.class.getName(), directory.getComponent().getClassName());
        // The tapped category's name is passed on as the directory's "key" extra.
        assertEquals("动漫", directory.getStringExtra("key"));

        // the hot list as an official notice links to it, its title bar on top
        JsonObject notice = new JsonObject();
        notice.addProperty("from", a);
        notice.addProperty("message", "热门次元");
        // The url's action parameter names the hot topic list.
        notice.addProperty("url", "erciyuan://?action=view_hot_topic_list");
        st.insert("official", notice);
        com.melrerex.base.define.AppSettings.saveUserSigninInfo(st.issueToken(a), a, Store.TOKEN_LIFETIME);
        com.melrerex.notification.CiyuanListOfficialActivity officials = Robolectric
                .buildActivity(com.melrerex.notification.CiyuanListOfficialActivity.class).setup().get();
        final ListView notices = ((PullToRefreshListView) officials.findViewById(R.id.official_listview)).getRefreshableView();
        Wait.until(() -> notices.getAdapter().getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount() == 1);
        // the row: avatar on the left, the message beside it, not stacked under it
        android.view.View row = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
        // Lays the row out 720 px wide with free height, so positions and the measured height can
        // be compared.
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 720, row.getMeasuredHeight());
        android.view.View avatar = row.findViewById(R.id.riv_avatar);
        int x = 0;
        // Adds each view's left offset, from the message view up to the row, to get the message's
        // x inside the row.
        for (android.view.View v = row.findViewById(R.id.tv_content); v != row; v = (android.view.View) v.getParent()) {
            x += v.getLeft();
        }
        assertEquals("热门次元", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The message must start at or right of the avatar's right edge, and the row must be less
        // than twice the avatar's height plus its top offset. For example, with an avatar top of
        // 12, a height of 48 and a right edge of 60, the message must start at x 60 or more and
        // the row must be under 108 px tall.
        assertTrue(x >= avatar.getRight() && row.getMeasuredHeight() < 2 * avatar.getHeight() + avatar.getTop());
        row.performClick();
        ExploreHotTopicListActivity hot = Robolectric.buildActivity(ExploreHotTopicListActivity.class,
                shadowOf(officials).getNextStartedActivity()).setup().get();
        // The title bar must end at or above the list's top, so the two do not overlap.
        assertTrue(hot.findViewById(R.id.title_bar_view).getBottom() <= hot.findViewById(R.id.hot_topic_listview).getTop());
        final ListView hotList = ((PullToRefreshListView) hot.findViewById(R.id.hot_topic_listview)).getRefreshableView();
        Wait.until(() -> hotList.getAdapter().getCount() - hotList.getHeaderViewsCount() - hotList.getFooterViewsCount() == 1);
        hotList.getAdapter().getView(hotList.getHeaderViewsCount(), null, hotList).performClick();
        Intent opened = shadowOf(hot).getNextStartedActivity();
        assertEquals(CiyuanTopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The hot row opens the topic created at the start of this test.
        assertEquals(tid, opened.getLongExtra("tid", -1));
    }

    @Test
    public void officialNoticeWithoutActionOpensNothing() {
        Store st = api.server().store;
        long a = st.createUser("86", "13800000025", "pw", "甲").get("id").getAsLong();
        JsonObject notice = new JsonObject();
        notice.addProperty("from", a);
        notice.addProperty("message", "欢迎");
        // This url has no action parameter, so tapping the notice must start no screen.
        notice.addProperty("url", "erciyuan://?tid=1");
        st.insert("official", notice);
        com.melrerex.base.define.AppSettings.saveUserSigninInfo(st.issueToken(a), a, Store.TOKEN_LIFETIME);
        com.melrerex.notification.CiyuanListOfficialActivity officials = Robolectric
                .buildActivity(com.melrerex.notification.CiyuanListOfficialActivity.class).setup().get();
        final ListView notices = ((PullToRefreshListView) officials.findViewById(R.id.official_listview)).getRefreshableView();
        Wait.until(() -> notices.getAdapter().getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount() == 1);

        notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices).performClick();
        assertEquals(null, shadowOf(officials).getNextStartedActivity());
    }

    @Test
    public void emptyOfficialListCanBePulledAgain() {
        Store st = api.server().store;
        long a = st.createUser("86", "13800000026", "pw", "甲").get("id").getAsLong();
        com.melrerex.base.define.AppSettings.saveUserSigninInfo(st.issueToken(a), a, Store.TOKEN_LIFETIME);
        com.melrerex.notification.CiyuanListOfficialActivity officials = Robolectric
                .buildActivity(com.melrerex.notification.CiyuanListOfficialActivity.class).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) officials.findViewById(R.id.official_listview);
        // The empty first answer must end the refresh.
        Wait.until(() -> !pull.isRefreshing());
        assertEquals(android.view.View.VISIBLE, officials.findViewById(R.id.ll_no_content).getVisibility());
        // The no-content view shows and the list stays visible, so it can still be pulled.
        assertEquals(android.view.View.VISIBLE, pull.getVisibility());
    }

    @Test
    public void allTopicsPageShowsFollowedTopicsAndOpensTheirFullList() {
        // the topic groups are not answered here: the followed topics show all the same
        Store st = api.server().store;
        long me = st.createUser("86", "13800000024", "pw", "我").get("id").getAsLong();
        for (String title : new String[]{"一", "二", "三", "四", "五"}) {
            JsonObject t = new JsonObject();
            t.addProperty("title", title);
            // Each topic gets an empty index_url and its manager's follow link.
            t.addProperty("index_url", "");
            t.addProperty("manager_id", me);
            st.link("topic_follow", me, st.insert("topic", t).get("id").getAsLong());
        }
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        final AllCiyoActivity screen = Robolectric.buildActivity(AllCiyoActivity.class).setup().get();
        // Waits until the slot view ciyo_name4 holds text, which shows the followed topics reached
        // the page.
        Wait.until(() -> ((TextView) screen.findViewById(R.id.ciyo_name4)).getText().length() > 0);
        View more = screen.findViewById(R.id.all_ciyo_look_at_more);
        // With five followed topics, the look-at-more view must be visible and must lead to the
        // full list.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(NewMyCiyoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
