/*
 * Tests ImageGalleryActivity, opened through ActivityLauncher.startToFullImageGalleryActivity from
 * a bare host activity, so the intent is the one the launcher builds. The first test checks
 * several things: the pager opens on the tapped index, the post's comments are read exactly once,
 * and saving first starts NewsDetailActivity for a comment. It also checks that both a comment and
 * a reply made there let the save go on. The other tests cover a picture served as
 * application/octet-stream, a 404 HTML answer that saves nothing, and a signed-out visitor who
 * signs in and comments before saving. Sign-in is set before the gallery is built, except in the
 * visitor test, where it happens while the gallery is open.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.view.ViewPager;

import apistub.ApiServerRule;
import apistub.Store;

/** A post's pictures open full screen at the tapped one; saving asks for a comment first. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void opensAtTappedPictureAndAsksForCommentBeforeSaving() {
        Wait.deviceId();
        Store st = api.server().store;
        long postId, poster;
        synchronized (st) {
            // me is the viewer who signs in, poster owns the post, and other writes both seeded
            // comments, so the viewer starts with no comment of their own.
            long me = st.createUser(null, "13800000311", "pw", "看图").get("id").getAsLong();
            poster = st.createUser(null, "13800000313", "pw", "发图").get("id").getAsLong(); // so a row tap replies
            JsonObject post = new JsonObject();
            post.addProperty("user_id", poster);
            post.addProperty("content", "三张图");
            postId = st.insert("post", post).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
            LZUser self = new LZUser(); // signing in also keeps the signed-in user
            self.setId(me);
            LoginUserDataSource.getInstance().saveCacheToDisk(self);
            long other = st.createUser(null, "13800000312", "pw", "路人").get("id").getAsLong();
            // Two comments by other on the post; a row tap on one of them later makes the viewer's
            // text a reply.
            for (String text : new String[] {"好看", "求原图"}) {
                JsonObject c = new JsonObject();
                c.addProperty("post_id", postId);
                c.addProperty("user_id", other);
                c.addProperty("content", text);
                st.insert("comment", c);
            }
        }
        // counts the comment list requests: the screen reads the comments once to see whether the viewer commented
        final java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        // Uses reflection to reach the server's private "exact" route map. It wraps the
        // /comment/timeline/post handler so each request adds one to reads and is then answered by
        // the original handler.
        java.util.Map<String, apistub.ApiServer.Handler> routes = org.robolectric.util.ReflectionHelpers.getField(api.server(), "exact");
        final apistub.ApiServer.Handler timeline = routes.get("/comment/timeline/post");
        routes.put("/comment/timeline/post", req -> {
            reads.incrementAndGet();
            return timeline.handle(req);
        });
        // Three multi_photos entries give the pager three pages. The author object carries
        // poster's id and nickname.
        LZNews news = new Gson().fromJson("{\"id\":" + postId + ",\"author\":{\"id\":" + poster + ",\"nickname\":\"发图\"},\"annotation\":{\"multi_photos\":"
                + "[\"http://127.0.0.1:1/a.jpg\",\"http://127.0.0.1:1/b.jpg\",\"http://127.0.0.1:1/c.jpg\"]}}", LZNews.class);

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Index 1 is the tapped picture, so the pager must open on the second of the three pages.
        ActivityLauncher.startToFullImageGalleryActivity(host, 1, news);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ImageGalleryActivity screen = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        // The test waits for the first comment read, then idles a further second so that a second
        // read would have time to happen; exactly one read is allowed.
        Wait.until(() -> reads.get() > 0);
        Wait.idleFor(1000);
        assertEquals(1, reads.get());

        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The save tap shows the prompt; its tv_message text is checked before the positive button
        // is pressed.
        screen.findViewById(R.id.image_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("抱图评论是对PO主的一种肯定哦",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();
        // The positive button starts NewsDetailActivity for the same post rather than a separate
        // comment screen, and the save button stays visible meanwhile.
        Intent comment = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(postId, ((LZNews) comment.getSerializableExtra("news")).getId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_save).getVisibility());

        // a comment made on the post screen counts: back in the gallery the save goes on
        org.robolectric.android.controller.ActivityController<NewsDetailActivity> first =
                Robolectric.buildActivity(NewsDetailActivity.class, comment).setup();
        // The controller is kept in first so this detail screen can be taken through pause, stop
        // and destroy once its result is used.
        NewsDetailActivity detail = first.get();
        Wait.idleFor(500);
        ((android.widget.EditText) detail.findViewById(R.id.et_comment)).setText("收图");
        detail.findViewById(R.id.iv_send).performClick();
        // The comment is posted in the background; RESULT_OK on the detail screen marks that it
        // was stored.
        Wait.until(() -> shadowOf(detail).getResultCode() == android.app.Activity.RESULT_OK);
        // Hands the detail screen's own result code and data to the gallery, which must then have
        // originalLoaded set.
        shadowOf(screen).receiveResult(comment, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(screen.originalLoaded);
        // Torn down before a second detail screen is built from the same intent.
        first.pause().stop().destroy();

        // on the post the gallery gave, a reply to a comment and then a comment both reach that post, and
        // the reply alone counts for the save as well
        NewsDetailActivity again = Robolectric.buildActivity(NewsDetailActivity.class, comment).setup().get();
        Wait.idleFor(500);
        android.widget.ListView list = ((com.melrerex.pulltorefresh.PullToRefreshListView) again
                .findViewById(R.id.news_detail_listview)).getRefreshableView();
        // Position headers + 2 must be other's comment, which sits below the viewer's own new
        // comment. The wait needs more rows than that position and that row's tv_username to read
        // 路人.
        Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 2 && "路人".equals(((TextView) list
                .getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.tv_username))
                .getText().toString())); // 路人's comment below the viewer's own, once the comments are read
        // Scrolls the row into view, then clicks the attached child. getChildAt counts from the
        // first visible position, so position 5 with first visible 3 is child 2.
        list.setSelection(list.getHeaderViewsCount() + 2);
        Wait.idleFor(50);
        list.getChildAt(list.getHeaderViewsCount() + 2 - list.getFirstVisiblePosition()).performClick();
        // "同求" goes first as a reply to the tapped comment, then "再来一张" as a plain comment. Each
        // must become the newest stored comment on the post, and it has replyed_id exactly when
        // its text is "同求".
        for (final String text : new String[] {"同求", "再来一张"}) {
            ((android.widget.EditText) again.findViewById(R.id.et_comment)).setText(text);
            again.findViewById(R.id.iv_send).performClick();
            Wait.idleFor(1000);
            Wait.until(() -> {
                synchronized (st) {
                    JsonObject last = st.newestFirst("comment").get(0);
                    return text.equals(last.get("content").getAsString()) && last.get("post_id").getAsLong() == postId
                            && last.has("replyed_id") == "同求".equals(text);
                }
            });
            // The box empties once the answer for this send has come back, so the next text is not
            // typed over a pending one.
            Wait.until(() -> ((android.widget.EditText) again.findViewById(R.id.et_comment)).getText().length() == 0); // the answer reached the box
        }
        // RESULT_OK has been set by the time both sends are done, the reply coming first.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void pictureServedWithoutAnImageTypeIsSaved() throws Exception {
        Wait.deviceId();
        Store st = api.server().store;
        // Five bytes stored with content type application/octet-stream; the saved file must equal
        // them exactly even though the type names no image.
        byte[] bytes = {1, 2, 3, 4, 5};
        String url;
        long postId;
        synchronized (st) {
            long me = st.createUser(null, "13800000314", "pw", "存图").get("id").getAsLong();
            url = api.server().baseUrl() + "/upload/file/" + st.insert("upload", apistub.ApiServer.obj("content_type",
                    "application/octet-stream", "data", java.util.Base64.getEncoder().encodeToString(bytes), "user_id", me)).get("id").getAsLong();
            postId = st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "一张图")).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
            LZUser self = new LZUser();
            self.setId(me);
            LoginUserDataSource.getInstance().saveCacheToDisk(self);
        }
        // saveImage is called directly, skipping the button and the comment prompt.
        ImageGalleryActivity screen = galleryOfOnePicture(postId, url);

        screen.saveImage();
        // Waits for a showing dialog with a tv_message view; its text must then say the picture
        // was saved.
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null;
        });
        assertEquals("图片已经保存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The saved file is looked for in the public Pictures directory, which must hold exactly
        // one file.
        java.io.File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void pictureAnsweredWithNotFoundIsNotSaved() throws Exception {
        Wait.deviceId();
        // A separate HttpServer on a port the system picks (port 0). It answers every path with
        // status 404 and a small HTML page.
        com.sun.net.httpserver.HttpServer gone = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        gone.createContext("/", ex -> {
            byte[] page = "<html><body>404 Not Found</body></html>".getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gone.start();
        // try/finally stops that server even when an assertion fails.
        try {
            Store st = api.server().store;
            long postId;
            synchronized (st) {
                long me = st.createUser(null, "13800000316", "pw", "存图").get("id").getAsLong();
                postId = st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "一张图")).get("id").getAsLong();
                AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
            }
            String url = "http://127.0.0.1:" + gone.getAddress().getPort() + "/a.jpg";
            ImageGalleryActivity screen = galleryOfOnePicture(postId, url);

            screen.saveImage();
            // The latest dialog right after saveImage is the progress dialog. Once it hides, it
            // must still be the latest, so no result dialog followed.
            Dialog progress = ShadowDialog.getLatestDialog();
            Wait.until(() -> !progress.isShowing());
            assertEquals(progress, ShadowDialog.getLatestDialog()); // no "图片已经保存"
            java.io.File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
            // listFiles gives null when the directory does not exist; null and empty both count as
            // no saved file.
            assertEquals(0, saved == null ? 0 : saved.length);
        } finally {
            gone.stop(0);
        }
    }

    @Test
    public void visitorWhoLogsInFromTheGallerySavesAfterCommenting() {
        Wait.deviceId();
        Store st = api.server().store;
        String url;
        long postId, me;
        synchronized (st) {
            // The upload is three bytes typed image/png, and no one is signed in while seeding.
            me = st.createUser(null, "13800000315", "pw", "游客").get("id").getAsLong();
            url = api.server().baseUrl() + "/upload/file/" + st.insert("upload", apistub.ApiServer.obj("content_type",
                    "image/png", "data", java.util.Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}), "user_id", me)).get("id").getAsLong();
            postId = st.insert("post", apistub.ApiServer.obj("user_id", me, "content", "一张图")).get("id").getAsLong();
        }
        AppSettings.clearUserSigninInfo(); // a visitor opens the gallery
        ImageGalleryActivity screen = galleryOfOnePicture(postId, url);

        screen.findViewById(R.id.image_save).performClick(); // asks the visitor to log in
        synchronized (st) {
            // The sign-in happens while the gallery stays open, and the second save tap then asks
            // for a comment.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        screen.findViewById(R.id.image_save).performClick(); // back in the gallery: comment first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent comment = shadowOf(screen).getNextStartedActivity();
        // A RESULT_OK with no data is enough for the save to go on, which ends in the
        // saved-picture dialog.
        shadowOf(screen).receiveResult(comment, android.app.Activity.RESULT_OK, null);
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null
                    && "图片已经保存".equals(((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        });
    }

    /** The full-screen gallery of a post with the one picture at url, opened as the post's picture opens it. */
    private static ImageGalleryActivity galleryOfOnePicture(long postId, String url) {
        // The post JSON carries only the id and one multi_photos entry, and index 0 is opened.
        LZNews news = new Gson().fromJson("{\"id\":" + postId + ",\"annotation\":{\"multi_photos\":[\"" + url + "\"]}}", LZNews.class);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.startToFullImageGalleryActivity(host, 0, news);
        return Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
