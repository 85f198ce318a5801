/*
 * Parses hand-written server answers with a default Gson into NewsData, LZLoginUser and TopicData.
 * It then checks what the getters derive from the JSON fields, including the nested author, topic
 * manager and reposted post.
 */
package com.melrerex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.Gson;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server answers parsed into the beans the way the requests parse them (a plain Gson). */
@RunWith(RobolectricTestRunner.class)
public class BeanJsonTest {

    /**
     * One user object serves as post author, topic manager and signed-in user.
     */
    private static final String USER = "{\"id\":7,\"nickname\":\"Ann\",\"avatar_url\":\"http://img/a.png\","
            + "\"followers_count\":3,\"my_followee\":true}";

    @Test
    public void timelinePageCarriesAuthorTopicAndRepost() {
        String body = "{\"next_cursor\":\"2\",\"posts\":[{\"id\":5,\"content\":\"hi\",\"create_time\":1700000000,"
                + "\"author\":" + USER + ",\"liked\":true,\"liked_count\":2,\"commented_count\":1,"
                + "\"topic\":{\"id\":3,\"title\":\"T\",\"color\":\"ff0000\",\"followed\":true,\"manager\":" + USER + "},"
                + "\"reposted\":{\"id\":4,\"content\":\"orig\"}}]}";
        NewsData page = new Gson().fromJson(body, NewsData.class);
        assertEquals("2", page.getNextCursor());
        // getResultCode must give SUCCESS even though the body carries no result field.
        assertEquals(NewsData.SUCCESS, page.getResultCode());
        LZNews news = page.getNewsList().get(0);
        assertEquals("Ann", news.getUser().getNickName());
        assertTrue(news.getUser().isFollowed());
        assertEquals(7, news.getTopic().getManager().getId());
        // The topic's colour string "ff0000" must come back from getTopicColor as Color.RED.
        assertEquals(Color.RED, news.getTopicColor());
        assertEquals("T", news.getTopicName());
        assertEquals(4, news.getRepostedNews().getId());
        assertEquals(2, news.getLikeCount());
        assertTrue(news.isLike());

        // addNewsList appends another page's posts to this page's list: one plus one gives two.
        page.addNewsList(new Gson().fromJson("{\"posts\":[{\"id\":6}]}", NewsData.class).getNewsList());
        assertEquals(2, page.getNewsList().size());
    }

    @Test
    public void signInAnswerAndTopicPage() {
        LZLoginUser login = new Gson().fromJson("{\"access_token\":\"tok\",\"expire_in\":2592000,\"is_new\":true,"
                + "\"user\":" + USER + "}", LZLoginUser.class);
        assertEquals("tok", login.getToken());
        assertEquals(2592000L, login.getExpireIn());
        assertTrue(login.isNew());
        assertEquals(7, login.getUser().getId());

        TopicData topics = new Gson().fromJson("{\"next_cursor\":null,\"topics\":[{\"id\":3,\"title\":\"T\","
                + "\"is_private\":true,\"apply_to_follow\":true,\"categories\":[\"动漫\"]}]}", TopicData.class);
        // A JSON null cursor stays null.
        assertNull(topics.getNextCursor());
        LZTopic topic = topics.getTopicList().get(0);
        assertTrue(topic.isPrivate());
        assertTrue(topic.isApplyToFollow());
        assertEquals("动漫", topic.getCategories().get(0));
    }
}
