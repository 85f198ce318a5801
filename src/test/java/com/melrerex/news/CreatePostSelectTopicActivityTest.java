/*
 * Seeds a user who manages and follows one topic, then opens CreatePostSelectTopicActivity signed
 * in as that user. It waits for that topic's row in the pull-to-refresh list, taps it, and checks
 * that the activity's result is RESULT_OK with an LZTopic extra "topic" carrying the seeded
 * topic's id. rowOf searches the adapter's rows, not the list's attached children, and returns
 * null until the row exists, which keeps the wait polling.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.topic.TopicListviewItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServerRule;
import apistub.Store;

/**
 * The new post's other topic picker (ActivityLauncher.startToCreateNewsSelectTopicActivityForResult, from
 * the picture post's next step; nothing built opens it): the topics the user joined are listed, and
 * tapping one returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePostSelectTopicActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void tappedTopicIsReturned() {
        // Every store read and write below runs under the store's monitor.
        Store st = api.server().store;
        Wait.deviceId();
        long tid;
        synchronized (st) {
            long me = st.createUser("86", "13800000273", "pw", "发帖人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展同好");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            // Links the user to the topic in topic_follow; the picker is expected to list the
            // topic because of this link.
            st.link("topic_follow", me, tid);
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePostSelectTopicActivity.class);
        CreatePostSelectTopicActivity screen = Robolectric.buildActivity(CreatePostSelectTopicActivity.class, intent).setup().get();
        // The id names the pull-to-refresh wrapper; the ListView that holds the rows is its
        // refreshable view.
        final ListView list = (ListView) ((PullToRefreshBase<?>) screen.findViewById(R.id.follow_topic_listview)).getRefreshableView();
        // The topics arrive in the background, so the row is polled for until it appears.
        Wait.until(() -> rowOf(list, "漫展同好") != null);
        // The click goes to a row freshly built by rowOf, so the row's own click handling must set
        // the result.
        rowOf(list, "漫展同好").performClick();

        // The result is read from the shadow straight after the click, with no wait, so the click
        // handler sets it synchronously.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(tid, ((LZTopic) shadowOf(screen).getResultIntent().getSerializableExtra("topic")).getId());
    }

    /** The topic row showing that title, or null. */
    private static View rowOf(ListView list, String title) {
        // Each row is built afresh with getView and a null convertView. Only TopicListviewItemView
        // rows whose tv_title exactly equals the title match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof TopicListviewItemView) {
                TextView shown = (TextView) row.findViewById(R.id.tv_title);
                if (shown != null && title.equals(shown.getText().toString())) {
                    return row;
                }
            }
        }
        // Null while no row shows that title, for example before the topics have loaded.
        return null;
    }
}
