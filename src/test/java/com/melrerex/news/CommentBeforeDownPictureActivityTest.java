/*
 * Drives the picture screen's save button end to end against the server from ApiServerRule. A post
 * whose one picture is an uploaded JPEG is seeded. Tapping save shows a prompt whose positive
 * button starts CommentBeforeDownPictureActivity. The comment posted there is checked in the
 * store, and the RESULT_OK handed back to NewsPictureViewActivity sets off the download. The
 * comment screen is built from the exact intent the picture screen started, and the download is
 * only awaited after that result is delivered, so the steps must run in this order. The saved file
 * is compared byte for byte with the upload and with the media scan broadcast.
 */
package com.melrerex.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import apistub.ApiServerRule;
import apistub.Store;

/**
 * Saving a post's picture from the full-screen view asks for a comment first; once the
 * comment is stored the picture is downloaded into the save folder and handed to the media scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the saved picture
public class CommentBeforeDownPictureActivityTest {

    /**
     * The rule supplies the server: its store is seeded below and its base URL forms the picture's
     * address.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void commentThenPictureIsSaved() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 ARGB bitmap compressed to JPEG at quality 90. These exact bytes become the upload
        // and are compared with the saved file at the end, so the test passes only if the saved
        // file is the served bytes unchanged.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        long me;
        long postId;
        String pictureUrl;
        // Seeding runs under the store's monitor. The author owns the upload and the post, and the
        // reader me is the one signed in, so the stored comment must carry me's id.
        synchronized (st) {
            long author = st.createUser("86", "13800000311", "pw", "画手").get("id").getAsLong();
            me = st.createUser("86", "13800000312", "pw", "读者").get("id").getAsLong();
            JsonObject file = new JsonObject();
            file.addProperty("content_type", "image/jpeg");
            file.addProperty("data", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            file.addProperty("user_id", author);
            // The picture's address is the server's base URL, then /upload/file/, then the new
            // upload row's id; for example, id 5 gives base + "/upload/file/5".
            pictureUrl = api.server().baseUrl() + "/upload/file/" + st.insert("upload", file).get("id").getAsLong();
            JsonObject post = new JsonObject();
            post.addProperty("user_id", author);
            post.addProperty("content", "新画的");
            post.addProperty("image_url", pictureUrl);
            JsonArray pics = new JsonArray();
            pics.add(pictureUrl);
            // image_url and the single pic_urls entry both point at the same upload.
            post.add("pic_urls", pics);
            postId = st.insert("post", post).get("id").getAsLong();
            // Signs in as the reader with a token the store issued for that user, valid for
            // Store.TOKEN_LIFETIME.
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        // The news extra is parsed by Gson from JSON carrying the stored post's id, content and
        // image_url, so the screen and the store agree on the post.
        LZNews news = new Gson().fromJson("{\"id\":" + postId + ",\"content\":\"新画的\",\"image_url\":\"" + pictureUrl + "\"}", LZNews.class);
        // as a post's picture opens it (NewsItemPicView)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPictureViewActivity.class)
                .putExtra("type", 0).putExtra("pictureUrl", pictureUrl)
                .putExtra("newsId", postId).putExtra("news", news);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        NewsPictureViewActivity screen = Robolectric.buildActivity(NewsPictureViewActivity.class, intent).setup().get();

        // the first tap on save asks for a comment
        screen.findViewById(R.id.iv_download_pic).performClick();
        // The latest dialog is the comment prompt. ask is kept so the later wait can tell it apart
        // from the dialogs that follow.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_positive).performClick();
        // getNextStartedActivity takes the intent the positive button started off the shadow's
        // queue; it must name the comment screen.
        Intent commentIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentBeforeDownPictureActivity.class.getName(), commentIntent.getComponent().getClassName());

        // Built from the very intent the picture screen started, so it carries whatever extras
        // that screen put in.
        CommentBeforeDownPictureActivity commentScreen = Robolectric.buildActivity(CommentBeforeDownPictureActivity.class, commentIntent).setup().get();
        ((EditText) commentScreen.findViewById(R.id.et_comment)).setText("太好看了，抱走");
        // The title bar's send control is found by the view tag 2, an Integer, not by an id.
        commentScreen.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        // Posting runs in the background; the screen finishing marks that it is done and has set
        // its result code.
        Wait.until(commentScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(commentScreen).getResultCode());
        // The newest stored comment is the one just posted: its post, author and text must match
        // what was typed.
        synchronized (st) {
            JsonObject comment = st.newestFirst("comment").get(0);
            assertEquals(postId, comment.get("post_id").getAsLong());
            assertEquals(me, comment.get("user_id").getAsLong());
            assertEquals("太好看了，抱走", comment.get("content").getAsString());
        }

        // back on the picture, the download runs at once
        shadowOf(screen).receiveResult(commentIntent, Activity.RESULT_OK, null);
        // The wait goes past the progress dialog: it needs a dialog other than ask that is showing
        // and has a tv_message view.
        Wait.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog(); // the progress dialog first, then the one that tells
            return d != ask && d.isShowing() && d.findViewById(R.id.tv_message) != null;
        });
        assertEquals("图片已经保存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The save folder must hold exactly one file, so nothing else may be written there during
        // the test.
        File[] saved = new File(ErCiYuanApp.getInstance().getSavePicPath()).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(saved[0].toPath()));
        Intent scan = null;
        // Of the ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts sent, the last one is kept and checked.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                scan = sent;
            }
        }
        // The scan's data URI path must be the saved file's absolute path.
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
    }
}
