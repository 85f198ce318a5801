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
import org.robolectric.shadows.ShadowLooper;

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
}
