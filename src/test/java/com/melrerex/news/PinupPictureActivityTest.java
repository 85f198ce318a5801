/*
 * Drives the sticker editor and the sticker shop against the stub server. Pictures and sticker
 * packs are put in the server's upload table, and the editor is given an upload URL as its
 * original picture. The main test goes from the editor to the shop, downloads a pack, returns to
 * the editor, pins a sticker from that pack and finishes into the send screen. Other tests turn
 * the shop, rotate a pinned sticker by dragging its corner, and open the editor on a picture the
 * server cannot serve. Native graphics mode makes Robolectric really encode and decode the PNG
 * bytes these tests build.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import apistub.ApiServer;
import apistub.ApiServerRule;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sticker editor. A pack downloaded from the shop unpacks into its own folder and shows in the
 * editor's row when the editor comes back; one of its stickers is pinned and 完成 goes on to the send screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinupPictureActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void downloadedPackIsPinnedAndDone() throws Exception {
        Wait.deviceId();
        // Starts from cleared app settings so values stored by earlier tests do not change what
        // the shop and editor show.
        AppSettings.clearAllPreference();
        String base = api.server().baseUrl();
        long pic = file("image/png", png(Color.YELLOW));
        // The pack is a zip of two PNGs under a top folder named "biaoqing_7"; the shop row points
        // at its upload URL and uses the yellow picture as a thumbnail.
        long zip = file("application/zip", zip("biaoqing_7"));
        api.server().store.insert("paster_package", ApiServer.obj("package_id", "7", "name", "喵星人",
                "url", base + "/upload/file/" + zip, "thumbnail_url", base + "/upload/file/" + pic));

        // 改图 on a post's picture
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PinupPictureActivity.class);
        edit.putExtra("originalPicUrl", base + "/upload/file/" + pic);
        edit.putExtra("replyId", 1L);
        ActivityController<PinupPictureActivity> controller = Robolectric.buildActivity(PinupPictureActivity.class, edit).setup();
        PinupPictureActivity pin = controller.get();
        // the start screen sets the storage paths before any other screen opens
        com.melrerex.util.SdcardUtils.getInstance().initStoragePath(pin);
        pin.findViewById(R.id.iv_download_memo).performClick();
        Intent shop = shadowOf(pin).getNextStartedActivity();
        // The editor is paused and stopped as it would be under the shop screen, so it can be
        // restarted after the shop.
        controller.pause().stop();

        DownloadMemoActivity download = Robolectric.buildActivity(DownloadMemoActivity.class, shop).setup().get();
        ListView list = ((PullToRefreshListView) download.findViewById(R.id.download_memo_listview)).getRefreshableView();
        // Waits until the adapter holds at least one row past the header rows, that is, the seeded
        // pack.
        Wait.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.tv_download).performClick();
        // The zip's own top folder is unpacked inside a folder named for the pack, hence
        // "biaoqing_7" twice in the path.
        File folder = new File(ErCiYuanApp.getInstance().getPicPath() + "memoPath/biaoqing_7/biaoqing_7");
        Wait.until(() -> "已下载".contentEquals(((android.widget.TextView) row.findViewById(R.id.tv_download)).getText()));
        // Two entries in the zip give two files in the unpacked folder.
        assertEquals(2, folder.list().length);
        download.finish();

        // back on the editor: the row is rebuilt with the three bundled packs and the downloaded one in front of
        // its two buttons
        controller.restart().resume();
        LinearLayout memos = (LinearLayout) pin.findViewById(R.id.ll_memo);
        // the row fills on the next layout pass
        Wait.until(() -> {
            Wait.idleFor(50);
            return memos.getChildCount() == 6;
        });
        // Child 0 is the downloaded pack, placed in front of the bundled packs; the click opens
        // its sticker popup.
        memos.getChildAt(0).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the sticker pages are made when the popup is laid out
        Wait.until(() -> {
            Wait.idleFor(50);
            return popup.findViewById(R.id.ll_whole_layout) != null;
        });
        // the pack's stickers show their pictures (files on the phone)
        final android.widget.ImageView sticker = (android.widget.ImageView) popup.findViewById(R.id.iv_picture);
        // The sticker's image is decoded from the unpacked file, so a BitmapDrawable shows that
        // the editor read the pack from disk.
        Wait.until(() -> sticker.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        popup.findViewById(R.id.ll_whole_layout).performClick();
        // Picking a sticker shows the pinned sticker's container over the picture.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.rl_content).getVisibility());

        // Title bar item 2 is the 完成 action.
        pin.onTitleBarItemClick(2);
        Intent send = shadowOf(pin).getNextStartedActivity();
        assertEquals(SendNewsActivity.class.getName(), send.getComponent().getClassName());
        // The send screen gets a path to the composed picture, which must already be written and
        // not empty.
        assertTrue(new File(send.getStringExtra("memoOrCommentPath")).length() > 0);
    }

    /** The sticker shop, turned with the phone, still shows a single list. */
    @Test
    public void stickerShopShowsOneListAfterTurning() {
        Wait.deviceId();
        ActivityController<DownloadMemoActivity> shop = Robolectric.buildActivity(DownloadMemoActivity.class).setup();
        // Recreating the shop runs the configuration-change path a screen rotation takes.
        shop.recreate();
        Wait.idleFor(100);
        android.view.ViewGroup content = (android.view.ViewGroup) shop.get().findViewById(R.id.content);
        int shown = 0;
        // Counts the visible children of the content view; any more than one would mean the
        // recreated shop shows a second list over the first.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    /** The pinned sticker's corner, dragged a quarter turn round its centre, turns the sticker with it. */
    @Test
    public void stickerCornerDraggedRoundTurnsTheSticker() throws Exception {
        Wait.deviceId();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PinupPictureActivity.class);
        edit.putExtra("originalPicUrl", api.server().baseUrl() + "/upload/file/" + file("image/png", png(Color.YELLOW)));
        edit.putExtra("replyId", 1L);
        PinupPictureActivity pin = Robolectric.buildActivity(PinupPictureActivity.class, edit).setup().get();
        LinearLayout memos = (LinearLayout) pin.findViewById(R.id.ll_memo);
        Wait.until(() -> {
            Wait.idleFor(50);
            return memos.getChildCount() > 2;
        });
        // The first pack in the row is picked without downloading anything, so a pack bundled with
        // the app is used.
        memos.getChildAt(0).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Wait.until(() -> {
            Wait.idleFor(50);
            return popup.findViewById(R.id.ll_whole_layout) != null;
        });
        popup.findViewById(R.id.ll_whole_layout).performClick();
        View sticker = pin.findViewById(R.id.rl_content);
        Wait.idleFor(100);

        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        // The sticker's centre in window coordinates, the point the drag turns about.
        float cx = at[0] + sticker.getWidth() / 2f, cy = at[1] + sticker.getHeight() / 2f;
        // The drag runs on a circle through a point 10 px inside the sticker's bottom-right
        // corner: for a 100×100 sticker the point is at (40, 40) from the centre, so r is about
        // 56.6 px.
        double r = Math.hypot(sticker.getWidth() / 2f - 10, sticker.getHeight() / 2f - 10);
        // The starting angle of that point; for a square sticker it is 45 degrees.
        double a0 = Math.atan2(sticker.getHeight() / 2f - 10, sticker.getWidth() / 2f - 10);
        long t = android.os.SystemClock.uptimeMillis();
        // Ten events, one down and nine moves, step 10 degrees each, so the last lies 90 degrees
        // from the first, for example from 45 to 135 degrees.
        for (int i = 0; i <= 9; i++) {
            double a = a0 + Math.toRadians(10 * i);
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : android.view.MotionEvent.ACTION_MOVE, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), 0);
            // Events go to the decor view with window coordinates, so they reach the sticker
            // through the normal touch dispatch.
            pin.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        // The sticker's rotation may differ from 90 degrees by up to 5 degrees.
        assertEquals(90, sticker.getRotation(), 5);
    }

    @Test
    public void pictureThatCannotBeFetchedLeavesTheEditorOpen() throws Exception {
        Wait.deviceId();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PinupPictureActivity.class);
        // a picture no longer on the server
        edit.putExtra("originalPicUrl", api.server().baseUrl() + "/upload/file/424242");
        edit.putExtra("replyId", 1L);
        PinupPictureActivity pin = Robolectric.buildActivity(PinupPictureActivity.class, edit).setup().get();
        // The dialog shown while the editor loads its picture; once it hides, the load has ended.
        final android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Wait.until(() -> !progress.isShowing());
        // The sleep and the extra idle let any callback that arrives after the dialog hides run
        // before the checks.
        Thread.sleep(200);
        Wait.idleFor(50);

        // No picture is shown, and the editor is not finishing, so a failed fetch does not close
        // the screen.
        assertEquals(null, ((android.widget.ImageView) pin.findViewById(R.id.iv_photo)).getDrawable());
        assertTrue(!pin.isFinishing());
    }

    /**
     * Stores bytes as a base64 upload owned by user 1 and returns the new upload id, which makes
     * the URL baseUrl + "/upload/file/" + id.
     */
    private long file(String type, byte[] data) {
        return api.server().store.insert("upload", ApiServer.obj("content_type", type, "data",
                Base64.getEncoder().encodeToString(data), "user_id", 1)).get("id").getAsLong();
    }

    /**
     * A 60×60 PNG of one colour, so each picture is a real, decodable image.
     */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A pack as the shop serves it: its folder with the sticker pictures. */
    private static byte[] zip(String folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        for (int i = 0; i < 2; i++) {
            // Entries "biaoqing_7/s0.png" and "biaoqing_7/s1.png", red then blue, both under the
            // pack's top folder.
            z.putNextEntry(new ZipEntry(folder + "/s" + i + ".png"));
            z.write(png(i == 0 ? Color.RED : Color.BLUE));
            z.closeEntry();
        }
        z.close();
        return out.toByteArray();
    }
}
