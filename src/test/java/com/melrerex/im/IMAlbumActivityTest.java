/*
 * Checks the picture album and picker end to end against a content provider that serves two files
 * from a temporary DCIM/Camera folder. The first test opens the album on its folder list and
 * checks that tapping the all-pictures row starts the picker with the same limit. The other tests
 * launch the album through ActivityLauncher, which sends it straight to the picker. In those tests
 * the test taps grid cells and the preview, and passes each result back to the screen below it.
 * The helpers find and texts walk the view tree to locate rows by their text.
 */
package com.melrerex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;

import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The album screen lists the device's picture folders from the media store and opens the picker, which hands
 * the chosen pictures back to the caller within its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class IMAlbumActivityTest {

    /**
     * Gives each test its own folder, where the picture files live; JUnit deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The device's media store: the pictures the test put on the device. */
    public static class MediaStoreOfTheTest extends ContentProvider {
        /**
         * Paths the provider reports, one row per entry in list order. It is static because
         * Robolectric creates the provider instance from the class, so cameraWithTwoPictures fills
         * the list and clears it first.
         */
        static final List<String> PATHS = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds a cursor with exactly the requested columns; each path in PATHS becomes one
            // row, filled column by column.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    File f = new File(PATHS.get(i));
                    // Each value follows from the path: DATA is the full path, BUCKET_DISPLAY_NAME
                    // is the parent folder's name, _ID counts from 1, and any other column gets
                    // 1000 plus the index. For a.jpg at index 0 in DCIM/Camera that gives bucket
                    // "Camera", id 1 and 1000 elsewhere; b.jpg gets id 2 and 1001.
                    row[k] = MediaStore.Images.Media.DATA.equals(col) ? f.getPath()
                            : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(col) ? f.getParentFile().getName()
                            : MediaStore.Images.Media._ID.equals(col) ? (Object) (long) (i + 1)
                            : (Object) (long) (1000 + i);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void foldersShowWithTheirCountsAndAllPicturesOpensThePicker() throws Exception {
        cameraWithTwoPictures();

        // as ActivityLauncher.startToIMAlbumActivityWithResult opens it from the chat's picture button
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMAlbumActivity.class)
                .putExtra("morePictureMaxCount", 9).putExtra("isNeedGoToAllPictureDirect", false);
        // isNeedGoToAllPictureDirect is false, so the album stays on its folder list instead of
        // moving on to the picker.
        final IMAlbumActivity activity = Robolectric.buildActivity(IMAlbumActivity.class, intent).setup().get();
        // The folder rows fill after setup returns, so the test waits for the camera row; both
        // rows count the same two pictures.
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("相机  (2)"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("所有图片  (2)"));

        // find returns the text view itself, but the click is handled by the enclosing
        // AlbumItemView, so the loop climbs parents until it reaches one.
        View row = find(activity.getWindow().getDecorView(), "所有图片  (2)");
        while (!(row instanceof AlbumItemView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The picker is started with the album's limit of 9 passed through unchanged.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMSelectPictureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra("morePictureMaxCount", -1));
    }

    @Test
    public void aCoverCallerGetsOnePictureBack() throws Exception {
        cameraWithTwoPictures();

        // as a cover is picked (topic and group covers): at most one picture, handed back
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Limit 1, request code 20001: the launcher starts the album for result, and with these
        // arguments the album at once starts the picker for result, so no folder tap is needed.
        ActivityLauncher.startToIMAlbumActivityWithResult(caller, 1, true, 20001);
        Intent albumIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        IMAlbumActivity album = Robolectric.buildActivity(IMAlbumActivity.class, albumIntent).setup().get();
        ShadowActivity.IntentForResult picking = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(IMSelectPictureActivity.class.getName(), picking.intent.getComponent().getClassName());

        final IMSelectPictureActivity picker = Robolectric.buildActivity(IMSelectPictureActivity.class, picking.intent)
                .setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.lv_picture);
        // Both thumbnails must be laid out before they can be tapped.
        Wait.until(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The second tap goes over the limit of one, so the picker refuses it with a toast and
        // keeps only the first picture.
        assertEquals("你最多可以再添加1张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_send_picture).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(1, picked.getStringArrayListExtra("alreadySelectPicturePaths").size());

        // The picker's result is handed to the album by hand. The album then finishes with
        // RESULT_OK and passes the same path list on to its caller.
        shadowOf(album).receiveResult(picking.intent, Activity.RESULT_OK, picked);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(picked.getStringArrayListExtra("alreadySelectPicturePaths"),
                shadowOf(album).getResultIntent().getStringArrayListExtra("alreadySelectPicturePaths"));
    }

    @Test
    public void aPictureRefusedAtTheLimitTakesOneTapOnceThereIsRoom() throws Exception {
        cameraWithTwoPictures();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startToIMAlbumActivityWithResult(caller, 1, true, 20001);
        IMAlbumActivity album = Robolectric.buildActivity(IMAlbumActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        final IMSelectPictureActivity picker = Robolectric.buildActivity(IMSelectPictureActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.lv_picture);
        Wait.until(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick(); // refused: one picture at most
        grid.getChildAt(0).performClick(); // unticked, so there is room again
        grid.getChildAt(1).performClick();

        picker.findViewById(R.id.tv_send_picture).performClick();
        assertTrue(picker.isFinishing());
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("alreadySelectPicturePaths");
        // Only b.jpg is kept. The refused tap left no pending state, so the single later tap on it
        // counted.
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).endsWith("b.jpg"));
    }

    @Test
    public void unTickingAllInThePreviewLeavesThePickerWithNothingTicked() throws Exception {
        cameraWithTwoPictures();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With a limit of 9 nothing is refused; one picture is ticked and the preview is opened
        // from the picker.
        ActivityLauncher.startToIMAlbumActivityWithResult(caller, 9, true, 20001);
        IMAlbumActivity album = Robolectric.buildActivity(IMAlbumActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        final IMSelectPictureActivity picker = Robolectric.buildActivity(IMSelectPictureActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        final GridView grid = (GridView) picker.findViewById(R.id.lv_picture);
        Wait.until(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.tv_preview).performClick();

        // the preview's tick is tapped off, then its send button
        ShadowActivity.IntentForResult previewing = shadowOf(picker).getNextStartedActivityForResult();
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewing.intent)
                .setup().get();
        preview.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        preview.findViewById(R.id.tv_send_picture).performClick();
        // The preview's result goes back to the picker by hand, as the album tests do with the
        // picker's result.
        shadowOf(picker).receiveResult(previewing.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        // With nothing ticked the picker stays open, the send label's count drops to 0, and the
        // first cell's tick mark is waited on until it is hidden.
        assertFalse(picker.isFinishing());
        assertEquals("发送(0)", ((TextView) picker.findViewById(R.id.tv_send_picture)).getText().toString());
        Wait.until(() -> !grid.getChildAt(0).findViewById(R.id.iv_ok).isShown());
    }

    /** Two pictures in the camera folder, as the media store lists them. */
    private void cameraWithTwoPictures() throws Exception {
        // The folder is DCIM/Camera under the temporary folder. PATHS is cleared because it is
        // static and an earlier test may have filled it.
        File camera = dir.newFolder("DCIM", "Camera");
        MediaStoreOfTheTest.PATHS.clear();
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File f = new File(camera, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Four bytes are written so that each file exists and is not empty.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            MediaStoreOfTheTest.PATHS.add(f.getPath());
        }
        // Registers the provider under the authority "media", where MediaStore image queries go,
        // so the album and picker read PATHS.
        Robolectric.setupContentProvider(MediaStoreOfTheTest.class, "media");
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, shown or not; it
     * returns null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every shown TextView, each parent before its children in child order.
     * Text of a view hidden by itself or an ancestor is left out, so a row counts only once it is
     * on screen.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
