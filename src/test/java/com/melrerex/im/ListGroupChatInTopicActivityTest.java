/*
 * Fills the API server's store with one topic and 55 group chats and signs in a second user. The
 * test then opens the topic's group chat list and checks its paging. The first answer brings 50
 * chats and a section header, a pull from the end brings the other 5, and pulling is then switched
 * off. rows counts list rows without the ListView's own header and footer views.
 */
package com.melrerex.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic's group chats: the first page shows, and pulling up at the list end adds the further chats. */
@RunWith(RobolectricTestRunner.class)
public class ListGroupChatInTopicActivityTest {

    /**
     * Runs the API server the app talks to during each test; its store holds the users, the topic
     * and the groups.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void pullingUpLoadsTheFurtherChatsOfTheTopic() throws Exception {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000011", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000012", "pw", "bob").get("id").getAsLong();
        JsonObject topic = new JsonObject();
        topic.addProperty("title", "Painters");
        topic.addProperty("manager_id", alice);
        long tid = st.insert("topic", topic).get("id").getAsLong();
        for (int i = 0; i < 55; i++) {
            JsonObject group = new JsonObject();
            group.addProperty("name", "Club " + i);
            group.addProperty("topic_id", tid);
            group.addProperty("creator_id", alice);
            // Each group gets alice as a member; bob, who opens the list, is in none of them.
            st.link("group_member", alice, st.insert("im_group", group).get("id").getAsLong());
        }
        Wait.deviceId();
        // Signs in as bob with a lifetime of 30L * 24 * 3600 = 2,592,000, which is thirty days if
        // counted in seconds.
        AppSettings.saveUserSigninInfo(st.issueToken(bob), bob, 30L * 24 * 3600);
        LZTopic lzTopic = new LZTopic();
        lzTopic.setId(tid);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListGroupChatInTopicActivity.class).putExtra("topic", lzTopic);
        ListGroupChatInTopicActivity activity = Robolectric.buildActivity(ListGroupChatInTopicActivity.class, intent).setup().get();
        PullToRefreshBase<ListView> ptr = (PullToRefreshBase<ListView>) activity.findViewById(R.id.group_chat_listview);
        final ListView list = ptr.getRefreshableView();
        // the section header and the first page of 50 chats
        Wait.until(() -> rows(list) == 51);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
        // onCreate and onResume each ask for the first page; the second answer is in before the pull
        Thread.sleep(300);
        Wait.idleFor(50);

        // setRefreshing starts the load from the end, as a pull-up would. The list then holds 1 +
        // 55 = 56 rows, and with every chat loaded the mode turns DISABLED.
        ptr.setRefreshing();
        Wait.until(() -> !ptr.isRefreshing());
        assertEquals(56, rows(list));
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
    }

    private static int rows(ListView list) {
        // For example, an adapter count of 51 with no ListView headers or footers gives 51.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
