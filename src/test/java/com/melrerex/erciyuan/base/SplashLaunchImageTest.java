/*
 * Checks that SplashScreenActivity downloads a launch image from the stubbed API on its first
 * start and shows it on the next one. The test encodes a 6 by 4 PNG, stores it base64 in the
 * launch_image_file table, and points launch_image at that file's URL on the server. The first
 * splash must still show the bundled, non-bitmap drawable. The test waits until the kept file has
 * exactly the PNG's byte length before starting a second splash, whose ImageView must hold a 6 by
 * 4 bitmap.
 */
package com.melrerex.erciyuan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import apistub.ApiServer;
import apistub.ApiServerRule;

/**
 * The start-up promotion: the launcher fetches the server's launch image and keeps it, and
 * the next start shows that image instead of the bundled one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchImageTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void servedLaunchImageShowsOnNextStart() throws Exception {
        Wait.deviceId();
        // The unusual 6 by 4 size lets the shown bitmap's width and height prove it was decoded
        // from this file.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(6, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        api.server().store.insert("launch_image_file", ApiServer.obj("name", "summer.png", "content_type", "image/png",
                "data", Base64.getEncoder().encodeToString(png.toByteArray())));
        api.server().store.insert("launch_image", ApiServer.obj("url",
                api.server().baseUrl() + "/app/launch_image/file/summer.png"));

        SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // nothing kept yet: the bundled picture
        assertFalse(((ImageView) first.findViewById(R.id.iv_splash)).getDrawable() instanceof BitmapDrawable);
        // The file is kept under the app's picture path with this fixed name.
        final File kept = new File(ErCiYuanApp.getInstance().getPicPath() + "launchImage.jpg");
        // Waiting for the exact encoded length makes sure the whole download is written. A partial
        // file would let the second splash start too early.
        Wait.until(() -> kept.length() == png.size());

        SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The cast needs a BitmapDrawable, so a splash still showing the bundled picture would
        // fail here.
        Bitmap shown = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.iv_splash)).getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());
    }
}
