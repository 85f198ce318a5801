/*
 * Checks the special-subject screens against the stub server. The first test goes from the
 * launcher to the list, then to a subject's detail, and then reopens the detail from a bare id.
 * The detail list is one flat adapter of sectioned rows: the subject's head, then a header and
 * rows for its posts or topics, then a header and rows for the other subjects. Two refresh tests
 * edit the stored subject under the store lock and pull again. One expects the new sections to
 * replace the rows; the other, whose edit leaves the subject with no items, expects the old rows
 * to stay.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServerRule;
import apistub.Store;

/**
 * Special subjects (ActivityLauncher.startToSpecialSubjectListActivity, as scheme actions,
 * official notifications and the web view open it): the list shows the server's subjects; tapping one
 * opens its detail, which lists the subject's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialSubjectListActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Data rows only, excluding header and footer views the pull-to-refresh list adds.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void subjectOpensWithItsPosts() {
        Store st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            long author = st.createUser(null, "13800000061", "pw", "编辑").get("id").getAsLong();
            JsonArray postIds = new JsonArray();
            // Each post id is collected as inserted, so post_ids lists the two posts in this
            // order; the detail is expected to show them in the same order.
            for (String text : new String[] {"春番推荐", "夏番推荐"}) {
                JsonObject post = new JsonObject();
                post.addProperty("user_id", author);
                post.addProperty("content", text);
                postIds.add(st.insert("post", post).get("id").getAsLong());
            }
            JsonObject older = new JsonObject();
            older.addProperty("name", "旧专题");
            older.addProperty("description", "去年的");
            // The older subject is inserted first and has no posts; the list is expected to put
            // the later subject at its first data row.
            st.insert("special_subject", older);
            JsonObject subject = new JsonObject();
            subject.addProperty("name", "新番导视");
            subject.addProperty("description", "本季必看");
            subject.add("post_ids", postIds);
            st.insert("special_subject", subject);
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToSpecialSubjectListActivity(from, false);
        Intent listIntent = shadowOf(from).getNextStartedActivity();
        SpecialSubjectListActivity listScreen = Robolectric.buildActivity(SpecialSubjectListActivity.class, listIntent).setup().get();
        final ListView list = ((PullToRefreshListView) listScreen.findViewById(R.id.special_subject_listview)).getRefreshableView();
        // Two rows, one per subject in the store.
        Wait.until(() -> rows(list) == 2);
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("新番导视", ((TextView) newest.findViewById(R.id.tv_special_subject)).getText().toString());

        newest.performClick();
        Intent detailIntent = shadowOf(listScreen).getNextStartedActivity();
        // The tapped row must start the detail screen, checked by class name before that intent is
        // used to build the screen.
        assertEquals(SpecialSubjcetDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        SpecialSubjcetDetailActivity detail = Robolectric.buildActivity(SpecialSubjcetDetailActivity.class, detailIntent).setup().get();
        final ListView items = ((PullToRefreshListView) detail.findViewById(R.id.spcial_subjcet_listview)).getRefreshableView();
        // head, the posts' header and two posts, the other subjects' header and the older subject
        Wait.until(() -> rows(items) == 6);
        // From at: at is the head with the description, at+1 the posts' header, at+2 and at+3 the
        // two posts, at+4 the other subjects' header and at+5 the older subject.
        int at = items.getHeaderViewsCount();
        assertEquals("本季必看", ((TextView) items.getAdapter().getView(at, null, items)
                .findViewById(R.id.tv_special_description)).getText().toString());
        assertEquals("春番推荐", ((TextView) items.getAdapter().getView(at + 2, null, items)
                .findViewById(R.id.tv_post_title)).getText().toString());
        assertEquals("夏番推荐", ((TextView) items.getAdapter().getView(at + 3, null, items)
                .findViewById(R.id.tv_post_title)).getText().toString());
        assertEquals("旧专题", ((TextView) items.getAdapter().getView(at + 5, null, items)
                .findViewById(R.id.tv_subject_name)).getText().toString());

        // opened by its id alone, as a notice or a link opens it: the title comes with the answer
        long id = ((com.melrerex.base.bean.LZSpecialSubject) detailIntent.getSerializableExtra("specialSubject")).getId();
        ActivityLauncher.startToSpecialSubjcetDetailActivity(from, id, false);
        SpecialSubjcetDetailActivity byId = Robolectric.buildActivity(SpecialSubjcetDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The title text is the view tagged 0 inside the title bar; the wait passes only once that
        // text equals the stored subject name.
        final TextView title = (TextView) byId.findViewById(R.id.title_bar_view).findViewWithTag(0);
        Wait.until(() -> "新番导视".equals(title.getText().toString()));
    }

    @Test
    public void refreshedSubjectWithOtherSectionsListsTheNewRows() {
        Store st = api.server().store;
        Wait.deviceId();
        JsonObject subject;
        long tid;
        synchronized (st) {
            long author = st.createUser(null, "13800000062", "pw", "编辑").get("id").getAsLong();
            JsonArray postIds = new JsonArray();
            for (String text : new String[] {"春番推荐", "夏番推荐"}) {
                postIds.add(st.insert("post", post(author, text)).get("id").getAsLong());
            }
            JsonObject older = new JsonObject();
            older.addProperty("name", "旧专题");
            st.insert("special_subject", older);
            subject = new JsonObject();
            subject.addProperty("name", "新番导视");
            subject.add("post_ids", postIds);
            // The stored record replaces the local one so that its assigned id can be read later.
            subject = st.insert("special_subject", subject);
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "追番次元");
            topic.addProperty("manager_id", author);
            topic.add("core_members", new JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToSpecialSubjcetDetailActivity(from, subject.get("id").getAsLong(), false);
        SpecialSubjcetDetailActivity detail = Robolectric.buildActivity(SpecialSubjcetDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.spcial_subjcet_listview);
        final ListView items = ptr.getRefreshableView();
        // Six rows again, laid out as in the first test: head, posts' header, two posts, other
        // subjects' header, older subject.
        Wait.until(() -> rows(items) == 6);

        // the subject now holds a topic and no posts
        synchronized (st) {
            // The edits go to the record st.get returns, under the lock; the refresh below expects
            // its answer to reflect them.
            JsonObject stored = st.get("special_subject", subject.get("id").getAsLong());
            stored.add("post_ids", new JsonArray());
            JsonArray topicIds = new JsonArray();
            topicIds.add(tid);
            stored.add("topic_ids", topicIds);
        }
        ptr.setRefreshing();
        // head, the topics' header and the topic, the other subjects' header and the older subject
        Wait.until(() -> rows(items) == 5);
        int at = items.getHeaderViewsCount();
        // At at+2, past the head and the topics' header, the topic row shows the topic's title.
        assertEquals("追番次元", ((TextView) items.getAdapter().getView(at + 2, null, items)
                .findViewById(R.id.tv_title)).getText().toString());
        // The other subjects' section is unchanged, now at at+4 because one topic replaced two
        // posts.
        assertEquals("旧专题", ((TextView) items.getAdapter().getView(at + 4, null, items)
                .findViewById(R.id.tv_subject_name)).getText().toString());
    }

    @Test
    public void refreshedSubjectWithNoItemsLeftKeepsItsRows() {
        Store st = api.server().store;
        Wait.deviceId();
        JsonObject subject = new JsonObject();
        synchronized (st) {
            long author = st.createUser(null, "13800000063", "pw", "编辑").get("id").getAsLong();
            JsonArray postIds = new JsonArray();
            postIds.add(st.insert("post", post(author, "春番推荐")).get("id").getAsLong());
            subject.addProperty("name", "新番导视");
            subject.add("post_ids", postIds);
            subject = st.insert("special_subject", subject);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToSpecialSubjcetDetailActivity(from, subject.get("id").getAsLong(), false);
        SpecialSubjcetDetailActivity detail = Robolectric.buildActivity(SpecialSubjcetDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.spcial_subjcet_listview);
        final ListView items = ptr.getRefreshableView();
        // head, the posts' header and the post
        Wait.until(() -> rows(items) == 3 && !ptr.isRefreshing());

        synchronized (st) {
            st.get("special_subject", subject.get("id").getAsLong()).add("post_ids", new JsonArray());
        }
        ptr.setRefreshing();
        // The count is expected to stay at 3, so the wait is on the refresh ending rather than on
        // a row count, which would hold at once.
        Wait.until(() -> !ptr.isRefreshing());
        assertEquals(3, rows(items));
        // After an answer with no posts the old post row stays at at+2, where it was.
        assertEquals("春番推荐", ((TextView) items.getAdapter().getView(items.getHeaderViewsCount() + 2, null, items)
                .findViewById(R.id.tv_post_title)).getText().toString());
    }

    /**
     * Builds a post record with only an author and content.
     */
    private static JsonObject post(long author, String text) {
        JsonObject post = new JsonObject();
        post.addProperty("user_id", author);
        post.addProperty("content", text);
        return post;
    }
}
