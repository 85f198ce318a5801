/*
 * Checks the topic profile screen against the test API server. In the first test the profile gets
 * a topic carrying only its id and title plus the reload flag, so the counts, description, manager
 * name and follow-bar state it asserts can only come from the server's copy. The test then taps
 * the category chip and joins as a visitor. The second test starts from the topic page, builds the
 * profile from the intent the page started, and builds the member list from the intent the profile
 * started, so each screen runs on exactly what the previous one produced. names() reads the user
 * names from the list's data rows.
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
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.user.ListMyFollowActivity;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic profile as the topic page opens it (the topic, reloaded from the server), its
 * counts and newest followers, its category chip, then a visitor joins with the follow bar. The topic page's name opens
 * the profile, whose member row lists the topic's members.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicInfoTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void profileShowsServerCountsAndVisitorJoins() {
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000011", "pw", "领主").get("id").getAsLong();
        long fan = st.createUser("86", "13800000012", "pw", "粉丝").get("id").getAsLong();
        final long visitor = st.createUser("86", "13800000013", "pw", "路人").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "萌次元");
        t.addProperty("description", "可爱的东西");
        t.addProperty("attribute", "萌");
        JsonArray categories = new JsonArray();
        categories.add("动漫");
        t.add("categories", categories);
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        final long tid = st.insert("topic", t).get("id").getAsLong();
        // With two follow links, the manager's and the fan's, the expected follower count is 2,
        // and the visitor is not yet linked.
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", fan, tid);

        // The visitor is signed in and also saved as the cached login user before the profile is
        // built.
        AppSettings.saveUserSigninInfo(st.issueToken(visitor), visitor, Store.TOKEN_LIFETIME);
        LZUser me = new LZUser();
        me.setId(visitor);
        me.setNickName("路人");
        LoginUserDataSource.getInstance().saveCacheToDisk(me);

        LZTopic passed = new LZTopic();
        passed.setId(tid);
        passed.setTitle("萌次元");
        // The passed topic has no description, manager or category, so the values asserted below
        // show that the reload requested by isNeedReloadMoreDetail took place.
        Intent intent = new Intent().putExtra("topic", passed).putExtra("isNeedReloadMoreDetail", true);
        final CiyuanTopicInfoActivity screen = Robolectric.buildActivity(CiyuanTopicInfoActivity.class, intent)
                .setup().get();
        final TextView followers = (TextView) screen.findViewById(R.id.tv_follower_count);
        // The follower count is the sign that the reload has arrived, and the other fields are
        // read only after it shows "2".
        Wait.until(() -> "2".equals(followers.getText().toString()));
        assertEquals("萌次元", ((TextView) screen.findViewById(R.id.tv_topic_name)).getText().toString());
        assertEquals("可爱的东西", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("领主", ((TextView) screen.findViewById(R.id.tv_manage_name)).getText().toString());
        assertEquals(String.valueOf(tid), ((TextView) screen.findViewById(R.id.tv_topic_id)).getText().toString());
        // A visitor who does not follow sees the follow bar, and the invite row is hidden; after
        // joining, the two swap.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.follow_topic_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_invite_people_follow_topic).getVisibility());

        // the category chip: a tap on its name opens the category's topics
        View chip = screen.findViewById(R.id.tv_first_name);
        assertEquals("动漫", ((TextView) chip).getText().toString());
        // The chip's name view need not be clickable itself, so the loop climbs to the nearest
        // clickable ancestor, which takes the tap.
        while (!chip.isClickable()) {
            chip = (View) chip.getParent();
        }
        chip.performClick();
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(CiyuanListTopicByAttributeOrCategoryActivity.class.getName(), category.getComponent().getClassName());
        // The category screen receives the category name under "key".
        assertEquals("动漫", category.getStringExtra("key"));

        screen.findViewById(R.id.follow_topic_bar).performClick();
        // The join is confirmed on the server first, and then the screen must hide the follow bar
        // and show the invite row.
        Wait.until(() -> st.linked("topic_follow", visitor, tid));
        Wait.until(() -> screen.findViewById(R.id.follow_topic_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_invite_people_follow_topic).getVisibility());
    }

    @Test
    public void topicPageNameOpensProfileWhoseMemberRowListsMembers() {
        Wait.deviceId();
        Store st = api.server().store;
        long manager = st.createUser("86", "13800000014", "pw", "领主").get("id").getAsLong();
        long fan = st.createUser("86", "13800000015", "pw", "粉丝").get("id").getAsLong();
        long visitor = st.createUser("86", "13800000016", "pw", "路人").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "燃次元");
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", fan, tid);
        AppSettings.saveUserSigninInfo(st.issueToken(visitor), visitor, Store.TOKEN_LIFETIME);

        final CiyuanTopicDetailActivity page = Robolectric
                .buildActivity(CiyuanTopicDetailActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        // The topic page fills in after its own load, so each check first idles 100 ms with
        // Wait.idleFor and then looks for the name view.
        Wait.until(() -> {
            Wait.idleFor(100);
            return page.findViewById(R.id.tv_topic_name) != null;
        });
        page.findViewById(R.id.tv_topic_name).performClick();
        // The intent the page started is reused as it is to build the profile, so the profile
        // loads from whatever extras the page put in it.
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(CiyuanTopicInfoActivity.class.getName(), profile.getComponent().getClassName());

        final CiyuanTopicInfoActivity info = Robolectric.buildActivity(CiyuanTopicInfoActivity.class, profile).setup().get();
        // A count of 2 shows that the profile has loaded before the member row is tapped.
        Wait.until(() -> "2".equals(((TextView) info.findViewById(R.id.tv_follower_count)).getText().toString()));
        info.findViewById(R.id.ll_member).performClick();
        Intent members = shadowOf(info).getNextStartedActivity();
        assertEquals(ListMyFollowActivity.class.getName(), members.getComponent().getClassName());

        ListMyFollowActivity list = Robolectric.buildActivity(ListMyFollowActivity.class, members).setup().get();
        final ListView listView = ((PullToRefreshListView) list.findViewById(R.id.my_follow_listview)).getRefreshableView();
        // Two names are expected, the manager's and the fan's, because the visitor never joined.
        Wait.until(() -> names(listView).size() == 2);
        assertTrue(names(listView).contains("粉丝"));
        assertTrue(names(listView).contains("领主"));
    }

    /**
     * Collects the tv_user_name text of every data row and skips the header and footer positions.
     * Each row is built by the adapter with no recycled view. For example, with one header, two
     * members and one footer the adapter count is 4, so positions 1 and 2 are read.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        }
        return out;
    }
}
