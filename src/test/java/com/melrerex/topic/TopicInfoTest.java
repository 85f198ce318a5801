package com.melrerex.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 36: the topic profile as the topic page opens it (the topic, reloaded from the server), its
 * counts and newest followers, then a visitor joins with the follow bar.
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
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        final long tid = st.insert("topic", t).get("id").getAsLong();
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", fan, tid);

        AppSettings.saveUserSigninInfo(st.issueToken(visitor), visitor, Store.TOKEN_LIFETIME);
        LZUser me = new LZUser();
        me.setId(visitor);
        me.setNickName("路人");
        LoginUserDataSource.getInstance().saveCacheToDisk(me);

        LZTopic passed = new LZTopic();
        passed.setId(tid);
        passed.setTitle("萌次元");
        Intent intent = new Intent().putExtra("topic", passed).putExtra("isNeedReloadMoreDetail", true);
        final CiyuanTopicInfoActivity screen = Robolectric.buildActivity(CiyuanTopicInfoActivity.class, intent)
                .setup().get();
        final TextView followers = (TextView) screen.findViewById(R.id.tv_follower_count);
        Wait.until(() -> "2".equals(followers.getText().toString()));
        assertEquals("萌次元", ((TextView) screen.findViewById(R.id.tv_topic_name)).getText().toString());
        assertEquals("可爱的东西", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("领主", ((TextView) screen.findViewById(R.id.tv_manage_name)).getText().toString());
        assertEquals(String.valueOf(tid), ((TextView) screen.findViewById(R.id.tv_topic_id)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.follow_topic_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_invite_people_follow_topic).getVisibility());

        screen.findViewById(R.id.follow_topic_bar).performClick();
        Wait.until(() -> st.linked("topic_follow", visitor, tid));
        Wait.until(() -> screen.findViewById(R.id.follow_topic_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_invite_people_follow_topic).getVisibility());
    }
}
