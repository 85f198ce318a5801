/*
 * Checks cursor paging of TopicManager.getLatestTopics against the server held by the rule. fetch
 * runs one request and waits for its callback, and the test follows each returned next cursor
 * until the last page reports "0".
 */
package com.melrerex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServerRule;

/**
 * Paging: a list is fetched a page at a time, each page naming the cursor of the next ("0" after
 * the last). The manager names the topic API host in full; the request stack sends it to the
 * configured base URL (the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class TopicManagerPagingTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Wraps the asynchronous call: the callback fills either the list or the one-slot error array,
     * both final so the anonymous class can write them. The wait stops on either, and any error
     * fails the test.
     */
    private TopicData fetch(String cursor) {
        final List<TopicData> page = new ArrayList<TopicData>();
        final ErrorData[] error = new ErrorData[1];
        // Asks for pages of 2 topics.
        TopicManager.getInstance().getLatestTopics(cursor, 2, new TopicManager.GetTopicListCallback() {
            @Override
            public void onResponse(TopicData topicData) {
                page.add(topicData);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                error[0] = errorData;
            }
        });
        Wait.until(() -> !page.isEmpty() || error[0] != null);
        assertNull(error[0]);
        return page.get(0);
    }

    @Test
    public void pagesFollowTheNextCursorToTheEnd() {
        long manager = api.server().store.createUser("86", "13800000041", "pw", "m").get("id").getAsLong();
        for (String title : new String[]{"one", "two", "three"}) {
            JsonObject topic = new JsonObject();
            topic.addProperty("title", title);
            topic.addProperty("manager_id", manager);
            api.server().store.insert("topic", topic);
        }

        // Worked case: three topics with a page size of 2 give a first page of three and two,
        // newest first, then a second page holding one with cursor "0".
        TopicData first = fetch("0");
        TopicData second = fetch(first.getNextCursor());

        assertEquals(2, first.getTopicList().size());
        assertEquals("three", first.getTopicList().get(0).getTitle());
        assertEquals("two", first.getTopicList().get(1).getTitle());
        assertEquals(1, second.getTopicList().size());
        assertEquals("one", second.getTopicList().get(0).getTitle());
        assertEquals("0", second.getNextCursor());
    }
}
