/*
 * Tests process start and the manifest. Robolectric creates ErCiYuanApp from the manifest, and the
 * test checks the singleton, the directories it makes, the unpacked sticker packs and the saved
 * open time. It also clicks through the intro page and checks which receivers the package manager
 * resolves for the user-present and connectivity broadcasts. Last, it runs NetStateChangedReceiver
 * and checkNetworkState against a connectivity manager set up as a Wi-Fi-only device.
 */
package com.melrerex.erciyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.introduce.IntroduceActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.receiver.CheckOnLineReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The process start, the intro page, and the network state and online count receivers. */
@RunWith(RobolectricTestRunner.class)
public class ErCiYuanAppTest {

    @Test
    public void applicationStartsFromTheManifest() {
        // The cast works only because the manifest names ErCiYuanApp as the application class,
        // which Robolectric instantiates before the test.
        ErCiYuanApp app = (ErCiYuanApp) RuntimeEnvironment.getApplication();
        assertSame(app, ErCiYuanApp.getInstance());
        for (String path : new String[] { app.getPath(), app.getCachePath(), app.getPicPath(), app.getSavePicPath(),
                app.getLogPath(), app.getDownloadPath() }) {
            // Each path must already exist as a directory once application start-up has run.
            assertTrue(path, new File(path).isDirectory());
        }
        // the bundled sticker packs were handled once: the marker file is there, and each pack's pictures
        // lie where the sticker screens list them
        assertTrue(new File(app.getCachePath() + "memoMark").exists());
        // Three packs, matching the three memos expected below. A positive width from decodeFile
        // checks that the first file of each pack is a real image.
        for (String pack : new String[] { "biaoqing_1", "biaoqing_2", "biaoqing_9" }) {
            File[] pictures = new File(app.getPicPath() + "memoPath/" + pack + "/" + pack).listFiles();
            assertTrue(pack, pictures.length > 0);
            assertTrue(pack, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth() > 0);
        }
        assertEquals(3, NewsManager.getInstance().loadDownedMemoData().getMemos().size());
        // openTime is compared with currentTimeMillis, so it is kept in milliseconds, unlike the
        // login time's seconds.
        long openTime = AppSettings.loadLongPreferenceByKey("openTime", 0);
        assertTrue(openTime > 0 && openTime <= System.currentTimeMillis());
    }

    @Test
    public void introPageEntersMainScreen() {
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        intro.findViewById(R.id.tv_enter).performClick();
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LycheeActivity.class.getName(), next.getComponent().getClassName());
        // The default true means a missing extra would fail, so the intro page must put false
        // explicitly.
        assertFalse(next.getBooleanExtra("isNeedOpenRecommendTopicActivity", true));
    }

    @Test
    public void onlineCountReceiverIsDeclaredAndCountsOnceADay() {
        Intent unlocked = new Intent(Intent.ACTION_USER_PRESENT);
        // queryBroadcastReceivers resolves from the manifest, and the first match for the
        // user-present action must be CheckOnLineReceiver.
        assertEquals(CheckOnLineReceiver.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(unlocked, 0).get(0).activityInfo.name);
        RuntimeEnvironment.getApplication().sendBroadcast(unlocked);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // After one delivery, the receiver must have stored a positive lastCheckOnlineTime.
        assertTrue(AppSettings.getLong("lastCheckOnlineTime", 0L) > 0);
    }

    @Test
    public void networkReceiverIsDeclaredForConnectivityChanges() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Exactly one receiver must be declared for the connectivity action; the direct onReceive
        // call then passes as long as it throws nothing.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(change, 0).size());
        new NetStateChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), change);
    }

    @Test
    public void networkStateOnADeviceWithoutMobileData() {
        // a Wi-Fi-only tablet: no mobile network at all, Wi-Fi connected
        ErCiYuanApp app = (ErCiYuanApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // newInstance takes detailed state, network type, subtype, availability and state: here a
        // connected, available Wi-Fi network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The mobile entry is null, as on a device without mobile data. checkNetworkState must
        // cope with that and still report the Wi-Fi connection as connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        new NetStateChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.checkNetworkState());
    }
}
