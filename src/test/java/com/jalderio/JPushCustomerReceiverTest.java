/*
 * Tests the push-open receiver by sending the push SDK's notification-opened broadcast to the app,
 * idling the main looper so the receiver runs, and reading the activity it started from the
 * application's shadow. The started intent is then used to build a LycheeActivity, which itself
 * starts the screen for the post, page or user named in the push, so most checks take two hops:
 * receiver to main screen, then main screen to target. Later taps reach the already built main
 * screen through newIntent, and pushes while the app is in front arrive as a "pushPromotionAction"
 * broadcast. A push with no type must start nothing.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.content.pm.ActivityInfo;

import com.melrerex.erciyuan.User.activity.UserInfoListActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.topic.SimpleWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A tapped push, in the push SDK's broadcast form, opens the messages tab, or the post, page or
 * user it names.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushCustomerReceiverTest {

    /**
     * Builds the broadcast the push SDK sends on a tap. setPackage keeps delivery inside this app,
     * and only a filter that lists both this action and this category matches it. The EXTRA string
     * is the push's JSON payload: a type, and optionally pid, url or uid.
     */
    private static Intent opened(String extra) {
        return new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addCategory("com.melrerex.erciyuan")
                .putExtra("cn.jpush.android.EXTRA", extra);
    }

    /**
     * With nothing running, a comment push must start LycheeActivity with the push type in
     * toMessageFragmentForPushType. Building that activity from the same intent then checks that
     * it reads the extra and opens on PAGE_MESSAGE.
     */
    @Test
    public void inTheBackgroundItStartsTheMainScreenOnTheMessagesTab() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"type\":\"comment\"}"));
        // Broadcast delivery is queued on the main looper, so nothing reaches the receiver, and no
        // start is recorded, until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes and returns the oldest recorded start, so each call uses
        // up one start.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opened nothing", started);
        assertEquals(LycheeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("comment", started.getStringExtra("toMessageFragmentForPushType"));

        // setup runs create, start and resume, so the page index is read after the activity has
        // handled its launch intent.
        LycheeActivity main = Robolectric.buildActivity(LycheeActivity.class, started).setup().get();
        assertEquals(LycheeActivity.PAGE_MESSAGE, main.getPageIndex());
    }

    @Test
    public void inTheBackgroundWithItsOwnTaskListedItStillStartsTheMainScreen() {
        // newer systems list the app's own task to it even while another app is in front
        Application app = RuntimeEnvironment.getApplication();
        // The task list alone makes the app look open, since its top activity is LycheeActivity.
        // The process entry for this pid, with IMPORTANCE_CACHED, says it is not in front, and the
        // receiver must still start the main screen with the type extra.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LycheeActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The third argument is the package list, left null here because only name, pid and
        // importance matter.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));

        app.sendBroadcast(opened("{\"type\":\"comment\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the receiver opened nothing", started);
        assertEquals("comment", started.getStringExtra("toMessageFragmentForPushType"));
    }

    @Test
    public void pushTapsOpenThePostOrPageTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"type\":\"promotion\",\"pid\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's start is consumed here to build the main screen. Every later target is
        // started by that activity, so it is read from the activity's shadow, not the app's.
        ActivityController<LycheeActivity> main = Robolectric.buildActivity(LycheeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Intent post = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), post.getComponent().getClassName());
        // The pid is the string "7" in the JSON but must arrive as a long extra. The default 0
        // would show that the extra was missing or not parsed.
        assertEquals(7L, post.getLongExtra("pid", 0));

        // the next tap reaches the open main screen (one main screen: it is brought forward)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.get().getPackageManager()
                .resolveActivity(new Intent(app, LycheeActivity.class), 0).activityInfo.launchMode);
        app.sendBroadcast(opened("{\"type\":\"official\",\"url\":\"http://ciyo.example/news\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // newIntent hands the second receiver start to the live activity, as the singleTask launch
        // mode asserted above brings an existing instance forward.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://ciyo.example/news", page.getStringExtra("url"));

        // with the app in front the push comes as a broadcast to the main screen
        main.get().sendBroadcast(new Intent("pushPromotionAction").putExtra("uid", "5"));
        // Delivers the in-app broadcast to the main screen, which must answer it by starting the
        // user screen with uid parsed to 5L.
        shadowOf(Looper.getMainLooper()).idle();
        Intent user = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserInfoListActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(5L, user.getLongExtra("uid", 0));

        // a page url that is an erciyuan:// link goes through the link router, not into a web page
        main.get().sendBroadcast(new Intent("pushPromotionAction").putExtra("url", "erciyuan://?action=view_status&pid=9"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent linked = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals(9L, linked.getLongExtra("pid", 0));
    }

    /**
     * The promotion link's title holds a bare "%" that is not followed by two hex digits, so it is
     * not valid percent-encoding. The test passes only if the main screen built from the
     * receiver's start is not finishing after it handles that link.
     */
    @Test
    public void aSaleWithAPercentSignInItsTitleStillOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"type\":\"promotion\",\"url\":"
                + "\"erciyuan://?action=show_promotion&promotion={'title':'好评率99%','url':'http://ciyo.example/sale'}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        LycheeActivity main = Robolectric.buildActivity(LycheeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(false, main.isFinishing());
    }

    /**
     * The JSON has a pid but no type; a null from getNextStartedActivity shows that no start was
     * recorded at all.
     */
    @Test
    public void aPushWithoutTypeOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(opened("{\"pid\":\"3\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
