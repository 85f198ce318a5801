package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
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
 * Job 43: the signed-in user's followed topics, all pages loaded before the list shows; a tapped
 * topic opens its page.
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
        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CiyuanTopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(followed, opened.getLongExtra("tid", -1));
    }
}
