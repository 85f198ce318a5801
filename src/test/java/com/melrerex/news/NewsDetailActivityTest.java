/*
 * Tests NewsDetailActivity, opened with only the extra "pid", against the seeded server. The tests
 * cover list contents, plain, reply, @, picture and kaomoji comments, post and comment likes, and
 * the likers list. seed runs before each test: it creates an author with a post and two comments,
 * and signs in a separate reader both in AppSettings and as the cached LZUser in
 * LoginUserDataSource. Each test first waits for the list to hold the post row and both comments
 * beyond its headers, since loading runs in the background. A new comment is then judged by the
 * row count rising by one and by the newest row of the store's comment table. commentRow and
 * rowNamed scroll a row into view before reading it, so clicks land on attached rows.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.news.timeline.LikerListActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.SearchUserItemView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServerRule;
import apistub.Store;

/** Read a post with its comments, comment on it. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Set by seed before each test and read by the tests to check stored rows.
     */
    private Store st;
    private long reader;
    private long postId;

    @Before
    public void seed() {
        st = api.server().store;
        Wait.deviceId();
        synchronized (st) {
            // The author writes the post and both comments; the reader is signed in, so every new
            // comment must carry the reader's id.
            long author = st.createUser(null, "13800000001", "pw", "作者").get("id").getAsLong();
            reader = st.createUser(null, "13800000002", "pw", "读者").get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("title", "周末漫展");
            post.addProperty("content", "有人一起去吗");
            postId = st.insert("post", post).get("id").getAsLong();
            // Two comments, so a loaded list holds its headers, one post row and two comment rows.
            for (String text : new String[] {"我去", "算我一个"}) {
                JsonObject c = new JsonObject();
                c.addProperty("post_id", postId);
                c.addProperty("user_id", author);
                c.addProperty("content", text);
                st.insert("comment", c);
            }
            AppSettings.saveUserSigninInfo(st.issueToken(reader), reader, Store.TOKEN_LIFETIME);
        }
        LZUser self = new LZUser(); // signing in also keeps the signed-in user (UserManager.saveLoginUserInfo)
        self.setId(reader);
        self.setNickName("读者");
        LoginUserDataSource.getInstance().saveCacheToDisk(self);
    }

    private NewsDetailActivity open() {
        // Only the post id goes in, as the long extra pid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", postId);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsPostAndNewestCommentsFirst() {
        NewsDetailActivity activity = open();
        final ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // 1 + 2 counts the post row and the two seeded comments; the row right after the headers
        // is the post.
        Wait.until(() -> list.getAdapter().getCount() == 1 + 2 + list.getHeaderViewsCount());
        // the first row is the post itself
        android.view.View postRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周末漫展", ((TextView) postRow.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void commentIsStoredAndListed() {
        NewsDetailActivity activity = open();
        final ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
        // Loaded means the post row plus both seeded comments beyond the headers.
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());

        // an empty comment is refused on the device
        activity.findViewById(R.id.iv_send).performClick();
        // The toast is checked with no wait after the click, so an empty box is refused before any
        // request is made.
        assertEquals(activity.getString(R.string.no_comment_tip), Wait.toastText());

        ((EditText) activity.findViewById(R.id.et_comment)).setText("带上我");
        activity.findViewById(R.id.iv_send).performClick();
        // One more row once the server has stored the comment.
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            JsonObject last = st.newestFirst("comment").get(0);
            assertEquals("带上我", last.get("content").getAsString());
            assertEquals(reader, last.get("user_id").getAsLong());
        }
    }

    /** Tapping someone's comment makes the box reply to it; the reply is stored with the replied comment's id. */
    @Test
    public void replyToACommentIsStoredWithTheRepliedId() {
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        long replied;
        synchronized (st) {
            // commentRow(list, 0) shows the newest comment, so tapping it should make the next
            // send a reply to this id.
            replied = st.newestFirst("comment").get(0).get("id").getAsLong();
        }
        Wait.until(() -> commentRow(list, 0) != null);
        commentRow(list, 0).performClick();
        EditText box = (EditText) activity.findViewById(R.id.et_comment);
        // The hint names the author of the comment being replied to, in the exact form "回复  作者:"
        // with two spaces.
        assertEquals("回复  作者:", box.getHint().toString());

        box.setText("几点集合");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            JsonObject last = st.newestFirst("comment").get(0);
            assertEquals("几点集合", last.get("content").getAsString());
            assertEquals(replied, last.get("replyed_id").getAsLong());
        }
        // The reply becomes the newest row, and its text follows comment_format filled with the
        // replied author's nickname and the reply.
        Wait.until(() -> commentRow(list, 0) != null && ((TextView) commentRow(list, 0).findViewById(R.id.tv_comment)).getText().toString()
                .equals(activity.getString(R.string.comment_format, "作者", "几点集合")));
    }

    /** @user: the box's @ button opens the followees; the one picked goes into the box and the stored comment. */
    @Test
    public void atAFolloweeFromTheBox() {
        long friend;
        synchronized (st) {
            friend = st.createUser(null, "13800000003", "pw", "小明").get("id").getAsLong();
            st.link("follow", reader, friend); // the @ list holds those who follow each other
            st.link("follow", friend, reader);
        }
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());

        activity.findViewById(R.id.iv_at_or_select_content).performClick();
        // The @ button starts AtPeopleActivity for a result; its intent is used both to build the
        // picker and to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AtPeopleActivity.class.getName(), asked.intent.getComponent().getClassName());
        AtPeopleActivity picker = Robolectric.buildActivity(AtPeopleActivity.class, asked.intent).setup().get();
        final ListView people = ((PullToRefreshBase<ListView>) picker.findViewById(R.id.lv_at_people)).getRefreshableView();
        Wait.until(() -> rowNamed(people, "小明") != null);
        rowNamed(people, "小明").performClick();
        // Here the title bar's done control is found by view id 2.
        picker.findViewById(R.id.title_bar_view).findViewById(2).performClick(); // 完成
        assertTrue(picker.isFinishing());
        // The picker's own result code and data are handed to the detail screen.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        EditText box = (EditText) activity.findViewById(R.id.et_comment);
        // The picked nickname goes in as "@" + nickname + a space; the appended text follows it,
        // and the stored content is both together.
        assertEquals("@小明 ", box.getText().toString());
        box.append("一起来");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            assertEquals("@小明 一起来", st.newestFirst("comment").get(0).get("content").getAsString());
        }
    }

    /**
     * Picture: the box's album button starts the picker under request 20001; the picture it hands back
     * goes up through the upload path with the comment; the stored comment carries its url and the row shows it.
     */
    @Test
    public void pictureCommentIsUploadedAndStored() throws Exception {
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        // A 40x30 PNG written under the app's picture path is the photo the picker hands back
        // below.
        File photo = new File(ErCiYuanApp.getInstance().getPicPath() + "picked.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.ll_select_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The album button must start the picker with request code 20001.
        assertEquals(20001, asked.requestCode);
        java.util.ArrayList<String> picked = new java.util.ArrayList<String>();
        picked.add("file://" + photo.getAbsolutePath());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("alreadySelectPicturePaths", picked));

        ((EditText) activity.findViewById(R.id.et_comment)).setText("现场图");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            JsonObject last = st.newestFirst("comment").get(0);
            assertEquals("现场图", last.get("content").getAsString());
            JsonObject upload = st.newestFirst("upload").get(0);
            // The comment's image_url must be the base URL, /upload/file/ and the newest upload's
            // id, and that upload must belong to the reader.
            assertEquals(api.server().baseUrl() + "/upload/file/" + upload.get("id").getAsLong(), last.get("image_url").getAsString());
            assertEquals(reader, upload.get("user_id").getAsLong());
        }
        Wait.until(() -> commentRow(list, 0) != null);
        // The newest comment row shows the picture in iv_cover.
        assertEquals(android.view.View.VISIBLE, commentRow(list, 0).findViewById(R.id.iv_cover).getVisibility());

        // the next comment is text only: the picture went with the last one
        ((EditText) activity.findViewById(R.id.et_comment)).setText("再说一句");
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 5 + list.getHeaderViewsCount());
        synchronized (st) {
            assertFalse(st.newestFirst("comment").get(0).has("image_url"));
            // Still exactly one upload, so the picture was not sent again with the text-only
            // comment.
            assertEquals(1, st.table("upload").size());
        }
    }

    /** Kaomoji, on a fresh install: the box's kaomoji panel shows the server's pages; a tapped key goes into the comment. */
    @Test
    public void kaomojiCommentOnAFreshInstall() {
        synchronized (st) {
            // One emoticon page holding a single key whose key and value are the same text.
            JsonObject page = new JsonObject();
            page.addProperty("name", "短语");
            page.addProperty("title", "(＾▽＾)");
            com.google.gson.JsonArray keys = new com.google.gson.JsonArray();
            JsonObject key = new JsonObject();
            key.addProperty("key", "(＾▽＾)");
            key.addProperty("value", "(＾▽＾)");
            keys.add(key);
            page.add("emoticons", keys);
            st.insert("emoticon_page", page);
        }
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        activity.findViewById(R.id.iv_yan_text).performClick();
        Wait.idleFor(300); // the panel opens once the keyboard is down
        Wait.until(() -> activity.findViewById(R.id.tv_key) != null && activity.findViewById(R.id.tv_key).isShown());
        // The key's TextView sits inside the tappable parent. A positive size shows layout has run
        // before the click.
        android.view.View keyView = (android.view.View) activity.findViewById(R.id.tv_key).getParent(); // the key's tappable area
        assertTrue(keyView.getWidth() > 0 && keyView.getHeight() > 0);
        keyView.performClick();
        // The tapped key's value fills the empty box.
        assertEquals("(＾▽＾)", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
        activity.findViewById(R.id.iv_send).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount());
        synchronized (st) {
            assertEquals("(＾▽＾)", st.newestFirst("comment").get(0).get("content").getAsString());
        }
    }

    /** Kaomoji: a page's keys show in their order on every row, the third row as the others. */
    @Test
    public void kaomojiKeysKeepTheirOrderOnEveryRow() {
        java.util.List<String> order = new java.util.ArrayList<String>();
        synchronized (st) {
            JsonObject page = new JsonObject();
            page.addProperty("name", "短语");
            page.addProperty("title", "(＾▽＾)");
            com.google.gson.JsonArray keys = new com.google.gson.JsonArray();
            // Twelve keys k1 to k12 fill several rows; order records the sequence they must show
            // in.
            for (int i = 1; i <= 12; i++) {
                JsonObject key = new JsonObject();
                key.addProperty("key", "k" + i);
                key.addProperty("value", "k" + i);
                keys.add(key);
                order.add("k" + i);
            }
            page.add("emoticons", keys);
            st.insert("emoticon_page", page);
        }
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        activity.findViewById(R.id.iv_yan_text).performClick();
        Wait.idleFor(300); // the panel opens once the keyboard is down
        Wait.until(() -> activity.findViewById(R.id.tv_key) != null && activity.findViewById(R.id.tv_key).isShown());
        java.util.List<String> shown = new java.util.ArrayList<String>();
        // keys walks the whole window depth-first in child order, so its list matches order only
        // if every row keeps the page's key order.
        keys(activity.getWindow().getDecorView(), shown);
        assertEquals(order, shown);
        com.melrerex.base.data.EmoticonDataSource.getInstance().getCacheFile().delete(); // the other tests' box starts as on a fresh install
    }

    /** The kaomoji keys shown, row by row as they read. */
    private static void keys(android.view.View view, java.util.List<String> out) {
        // Only shown tv_key views are collected, so keys on hidden views add nothing.
        if (view.getId() == R.id.tv_key && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                keys(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Like the post from the detail screen, then unlike it; the server's like link and the likers row follow. */
    @Test
    public void likeAndUnlikeThePost() {
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());

        // The first tap likes and the second unlikes. Each waits for the reader's like_post link
        // to the post to appear or vanish, then checks a freshly built post row.
        postRow(list).findViewById(R.id.ll_support).performClick();
        Wait.until(() -> st.linked("like_post", reader, postId));
        assertTrue(postRow(list).findViewById(R.id.tv_support).isSelected());
        assertEquals(android.view.View.VISIBLE, postRow(list).findViewById(R.id.ll_liker).getVisibility());

        postRow(list).findViewById(R.id.ll_support).performClick();
        Wait.until(() -> !st.linked("like_post", reader, postId));
        assertFalse(postRow(list).findViewById(R.id.tv_support).isSelected());
        assertEquals(android.view.View.GONE, postRow(list).findViewById(R.id.ll_liker).getVisibility());
    }

    /** Like a comment; the server keeps the like and the row shows the count. */
    @Test
    public void likeAComment() {
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        long cid;
        synchronized (st) {
            cid = st.newestFirst("comment").get(0).get("id").getAsLong();
        }
        Wait.until(() -> commentRow(list, 0) != null);
        TextView support = (TextView) commentRow(list, 0).findViewById(R.id.tv_comment_support);
        // The newest comment starts with no likes.
        assertEquals("0", support.getText().toString());
        support.performClick();
        Wait.until(() -> st.linked("like_comment", reader, cid));
        // The count text reaches "1" once the like is stored and the row is rebuilt.
        Wait.until(() -> "1".equals(((TextView) commentRow(list, 0).findViewById(R.id.tv_comment_support)).getText().toString()));
        assertTrue(commentRow(list, 0).findViewById(R.id.tv_comment_support).isSelected());
    }

    /** Who liked: when the likers outnumber the avatars, the last one shows the count and opens the likers list. */
    @Test
    public void likersRowOpensTheLikersList() {
        synchronized (st) {
            // Seven new users each like the post.
            for (int i = 0; i < 7; i++) {
                st.link("like_post", st.createUser(null, "1390000000" + i, "pw", "粉丝" + i).get("id").getAsLong(), postId);
            }
        }
        NewsDetailActivity activity = open();
        final ListView list = listOf(activity);
        Wait.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        android.view.ViewGroup likers = (android.view.ViewGroup) postRow(list).findViewById(R.id.ll_liker);
        android.view.View count = null;
        // Among the liker slots, the visible one whose tv_number is also visible must show the
        // total 7. Its avatar is the one that opens the list, and if several slots match, the last
        // is kept.
        for (int i = 0; i < likers.getChildCount(); i++) {
            TextView number = (TextView) likers.getChildAt(i).findViewById(R.id.tv_number);
            if (likers.getChildAt(i).getVisibility() == android.view.View.VISIBLE && number.getVisibility() == android.view.View.VISIBLE) {
                assertEquals("7", number.getText().toString());
                count = likers.getChildAt(i).findViewById(R.id.riv_avator);
            }
        }
        assertNotNull(count);
        count.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LikerListActivity.class.getName(), started.getComponent().getClassName());
        LikerListActivity likerList = Robolectric.buildActivity(LikerListActivity.class, started).setup().get();
        final ListView fans = ((PullToRefreshListView) likerList.findViewById(R.id.liker_listview)).getRefreshableView();
        // The likers list must hold seven rows once its headers and footers are left out.
        Wait.until(() -> fans.getAdapter().getCount() - fans.getHeaderViewsCount() - fans.getFooterViewsCount() == 7);
    }

    private static ListView listOf(NewsDetailActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.news_detail_listview)).getRefreshableView();
    }

    /** The post row (the list's first row after its headers), as the list shows it. */
    private static android.view.View postRow(ListView list) {
        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // like state shows without scrolling.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /** The row of the index-th comment (0 = newest), scrolled into view as a user would, or null while it is not there. */
    private static android.view.View commentRow(ListView list, int index) {
        // Skips the headers and the post row; with one header, index 0 gives position 2.
        int position = list.getHeaderViewsCount() + 1 + index;
        // Null while the list has too few rows, which keeps a wait polling.
        if (position >= list.getAdapter().getCount()) {
            return null;
        }
        // setSelection scrolls the row into view, and the short idle lets layout attach it before
        // the child is read.
        list.setSelection(position);
        Wait.idleFor(20);
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Null when the attached child at that slot is not a comment row.
        return row instanceof CommentItemView ? row : null;
    }

    /** The people row of that nickname, scrolled into view, or null. */
    private static SearchUserItemView rowNamed(ListView list, String name) {
        // Scrolls to each position in turn and returns the first SearchUserItemView whose
        // tv_user_name equals the name.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            Wait.idleFor(20);
            android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row instanceof SearchUserItemView && name.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                return (SearchUserItemView) row;
            }
        }
        // Null when no row shows that nickname yet.
        return null;
    }
}
