package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apistub.ApiServer;

/**
 * Sharing the picture's post out of the app from the full-screen viewer. WeChat is not on
 * the device, so the share tells the user it failed and the menu closes; QQ (through ShareSDK) reports the share failed.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPictureViewShareTest {

    @Test
    public void wechatShareWithoutWechatShowsFailure() {
        LZNews news = new Gson().fromJson("{\"id\":88,\"content\":\"看这张\",\"image_url\":\"http://127.0.0.1:1/p.jpg\"}", LZNews.class);
        // as a post's picture opens it (NewsItemPicView)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPictureViewActivity.class)
                .putExtra("type", 0).putExtra("pictureUrl", news.getImageUrl())
                .putExtra("newsId", news.getId()).putExtra("news", news);
        NewsPictureViewActivity screen = Robolectric.buildActivity(NewsPictureViewActivity.class, intent).setup().get();

        screen.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        android.view.View wechat = popup.getContentView().findViewById(99);
        assertEquals(screen.getString(R.string.share_to_wechat),
                ((TextView) wechat.findViewById(R.id.title)).getText().toString());

        wechat.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.wechat_fail), Wait.toastText());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!popup.isShowing());

        // QQ goes through ShareSDK, which answers that the platform is not there
        screen.findViewById(R.id.iv_share).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow again = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        again.getContentView().findViewById(97).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.toast_share_failed), Wait.toastText());
    }

    /** A save still running when the viewer closes: its end opens no "saved" dialog on the closed screen. */
    @Test
    public void saveEndingAfterTheViewerClosedShowsNoDialog() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            long up;
            synchronized (server.store) {
                up = server.store.insert("upload", ApiServer.obj("content_type", "image/png",
                        "data", java.util.Base64.getEncoder().encodeToString(png.toByteArray()))).get("id").getAsLong();
            }
            // as a chat picture opens it: saved without commenting first
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPictureViewActivity.class)
                    .putExtra("type", NewsPictureViewActivity.WATCH_PIC_AND_DOWNLOAD)
                    .putExtra("pictureUrl", server.baseUrl() + "/upload/file/" + up);
            ActivityController<NewsPictureViewActivity> controller = Robolectric.buildActivity(NewsPictureViewActivity.class, intent).setup();
            java.io.File dir = new java.io.File(com.melrerex.erciyuan.ErCiYuanApp.getInstance().getSavePicPath());
            int before = dir.exists() ? dir.list().length : 0;
            controller.get().findViewById(R.id.iv_download_pic).performClick();
            android.app.Dialog saving = ShadowDialog.getLatestDialog();
            controller.get().finish(); // the viewer closes mid-save, as the relogin broadcast closes every screen
            controller.pause().stop().destroy();
            Wait.until(() -> dir.exists() && dir.list().length > before);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertTrue("no dialog opens after the viewer closed", ShadowDialog.getLatestDialog() == saving);
        } finally {
            server.stop();
        }
    }
}
