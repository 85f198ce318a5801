package com.melrerex.erciyuan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Runs the program under Robolectric: starts the server stand-in (the app's base URL points at
 * it), boots the Application from the manifest, starts the manifest's launcher activity and
 * follows the screens it opens, and writes what the last screen shows under the build dir:
 * start/screen.txt (the screens passed and the view tree with texts) and
 * start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        StringBuilder route = new StringBuilder();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the device's id, as a phone has one (the requests carry it)
            Wait.deviceId();
            // the user allows storage, which the launcher asks for on the first start
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            route.append("application: ").append(app.getClass().getName()).append('\n');
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, launcher.activityInfo.name);

            Activity current = null;
            Intent next = launch;
            for (int step = 0; step < 8 && next != null; step++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                route.append("screen: ").append(cls.getName()).append('\n');
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                current = controller.get();
                // the screens' own timers and animations (the launch image fades for 3 s) and the
                // server's answers
                for (int i = 0; i < 20 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(50);
                }
                if (next != null && next.getComponent() == null) {
                    route.append("opens (outside the app): ").append(next).append('\n');
                    next = null;
                }
                if (next != null && !current.isFinishing()) {
                    // the screen stays open under the next one: the route goes on to the next
                    route.append("  (stays open below)\n");
                }
            }
            shadowOf(Looper.getMainLooper()).idle();

            File dir = new File(buildDir(), "start");
            dir.mkdirs();
            StringBuilder text = new StringBuilder();
            text.append(route);
            text.append("shown: ").append(current.getClass().getName()).append('\n');
            dump(current.getWindow().getDecorView(), 0, text);
            text.append("server: ").append(server.baseUrl()).append('\n');
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "screen.txt")), StandardCharsets.UTF_8)) {
                w.write(text.toString());
            }
            writePng(current.getWindow().getDecorView(), new File(dir, "screen.png"));
            System.out.println(text);
            System.out.println("written: " + dir.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * The build dir (target/ or the -Dbuild.dir one): the folder of the resources the build made,
     * as the build wrote it into test_config.properties.
     */
    private static File buildDir() throws Exception {
        java.util.Properties config = new java.util.Properties();
        try (java.io.InputStream in = StartRunner.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            if (in != null) {
                config.load(in);
            }
        }
        String apk = config.getProperty("android_resource_apk");
        return apk != null ? new File(apk).getAbsoluteFile().getParentFile() : new File("target");
    }

    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.append(" \"").append(t).append('"');
            } else if (h != null && h.length() > 0) {
                out.append(" hint \"").append(h).append('"');
            }
        } else if (v.getContentDescription() != null) {
            out.append(" [").append(v.getContentDescription()).append(']');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
