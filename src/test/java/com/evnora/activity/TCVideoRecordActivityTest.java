/*
 * Robolectric tests of the record screen's music panel against a stub API server whose store
 * supplies the "bgm" rows. Each test opens the screen through openRecorder(), taps the music
 * button and uses Wait.until() for the asynchronous list load, download and toast. The first two
 * tests seed two tracks and check row order and text, that a tapped row downloads its file to
 * bgmPath, and that its "use" button fills the selected path, id and duration. The last two stop
 * the server first and check that the list stays empty and that the failure is shown as a toast.
 */
package com.evnora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnora.music.TCMusicSelectView;
import com.google.gson.JsonObject;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.SdcardUtils;
import com.tencent.ugc.TXUGCRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apistub.ApiServerRule;
import apistub.Store;

/** The record screen's music panel lists the hot music, a chosen track becomes the recording's music. */
@RunWith(RobolectricTestRunner.class)
public class TCVideoRecordActivityTest {

    /**
     * The rule's server and its store are the source of the hot music list; two tests stop that
     * server to make the request fail.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The record screen with the extras the topic screen's "short video" button gives. */
    private static TCVideoRecordActivity openRecorder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCVideoRecordActivity.class);
        // Minimum 5000 ms and maximum 30000 ms; the first test relies on both, for the refused
        // early stop and the automatic end after 30 s.
        intent.putExtra("record_config_min_duration", 5000);
        intent.putExtra("record_config_max_duration", 30000);
        intent.putExtra("record_config_mic_vocice", 1);
        intent.putExtra("record_config_recommend_quality", 2);
        intent.putExtra("record_config_aspect_ratio", 0);
        intent.putExtra("record_config_home_orientation", 1);
        TCVideoRecordActivity activity = Robolectric.buildActivity(TCVideoRecordActivity.class, intent).setup().get();
        SdcardUtils.getInstance().initStoragePath(activity); // the splash screen does this at start
        return activity;
    }

    @Test
    public void chosenHotMusicGoesToTheRecorder() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        long songId;
        // Rows are inserted while holding the store's monitor; the second insert is the newer
        // track, and its id is kept to compare with selectedMusicId.
        synchronized (st) {
            JsonObject older = new JsonObject();
            older.addProperty("name", "樱花落下");
            older.addProperty("singer_name", "小林");
            older.addProperty("duration_sec", 95);
            older.addProperty("file", "first track");
            st.insert("bgm", older);
            JsonObject newer = new JsonObject();
            newer.addProperty("name", "夏日祭");
            newer.addProperty("singer_name", "青山");
            newer.addProperty("duration_sec", 62);
            newer.addProperty("file", "summer festival track");
            songId = st.insert("bgm", newer).get("id").getAsLong();
        }
        TCVideoRecordActivity activity = openRecorder();
        activity.findViewById(R.id.btn_music_rec).performClick();
        assertEquals(View.VISIBLE, TCVideoRecordActivity.musicPanel.getVisibility());

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.more_music_list)).getRefreshableView();
        // Waits for exactly two data rows, counting the adapter's items minus its header views.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        ListAdapter rows = list.getAdapter();
        View first = rows.getView(1, null, list); // the list's header sits at 0
        // The newer insert is at the first data row, so the list shows the newest track first.
        assertEquals("夏日祭", ((TextView) first.findViewById(R.id.xml_music_item_name)).getText().toString());
        assertEquals("青山", ((TextView) first.findViewById(R.id.xml_music_item_author)).getText().toString());
        // 62 seconds is shown as minutes and two-digit seconds, 1:02.
        assertEquals("1:02", ((TextView) first.findViewById(R.id.xml_music_item_time)).getText().toString());

        // choosing the track downloads it and previews it; its row then offers "use"
        list.performItemClick(first, 1, 1);
        // Passing first as convertView rebinds that same row, so the poll sees its use button turn
        // visible once the download has set bgmPath.
        Wait.until(() -> TCVideoRecordActivity.bgmPath != null
                && rows.getView(1, first, list).findViewById(R.id.xml_music_item_use).getVisibility() == View.VISIBLE);
        String path = TCVideoRecordActivity.bgmPath;
        // The downloaded file holds exactly the seeded "file" text, so the row fetched its own
        // track's content.
        assertEquals("summer festival track", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        ((Button) first.findViewById(R.id.xml_music_item_use)).performClick();
        // The selection takes the downloaded path, the seeded id as a string and the seeded
        // duration in seconds.
        assertEquals(path, TCVideoRecordActivity.selectedMusicPath);
        assertEquals(String.valueOf(songId), TCVideoRecordActivity.selectedMusicId);
        assertEquals(62, TCVideoRecordActivity.selectedMusicDuration);
        // Using a track closes the music panel.
        assertEquals(View.GONE, TCVideoRecordActivity.musicPanel.getVisibility());

        // recording takes the chosen music; stopping before the shortest length is refused
        Button record = (Button) activity.findViewById(R.id.btn_record_rec);
        record.performClick();
        TXUGCRecord recorder = TXUGCRecord.getInstance(activity);
        // The recorder's private fields show that the chosen path reached it and that recording
        // started.
        assertEquals(path, ReflectionHelpers.getField(recorder, "bgmPath"));
        assertTrue((Boolean) ReflectionHelpers.getField(recorder, "recording"));
        // This second tap comes at once, under the 5000 ms minimum, so the screen shows a toast
        // and the button keeps its stop text.
        record.performClick();
        assertEquals("至少要录制5秒哦", Wait.toastText());
        assertEquals("停止", record.getText().toString());
        // After idling for the 30000 ms maximum, the recording has ended by itself and the button
        // shows its record text again.
        Wait.idleFor(30000); // the longest length ends the recording
        assertEquals("录制", record.getText().toString());
        assertEquals(false, ReflectionHelpers.getField(recorder, "recording"));
    }

    @Test
    public void useTakesTheTrackOfItsOwnRow() throws Exception {
        Store st = api.server().store;
        Wait.deviceId();
        long olderId;
        synchronized (st) {
            JsonObject older = new JsonObject();
            older.addProperty("name", "樱花落下");
            older.addProperty("singer_name", "小林");
            older.addProperty("duration_sec", 95);
            older.addProperty("file", "first track");
            // Here the older track's id is kept, to show that "use" follows its own row and not
            // the last download.
            olderId = st.insert("bgm", older).get("id").getAsLong();
            JsonObject newer = new JsonObject();
            newer.addProperty("name", "夏日祭");
            newer.addProperty("singer_name", "青山");
            newer.addProperty("duration_sec", 62);
            newer.addProperty("file", "summer festival track");
            st.insert("bgm", newer);
        }
        TCVideoRecordActivity activity = openRecorder();
        activity.findViewById(R.id.btn_music_rec).performClick();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.more_music_list)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        ListAdapter rows = list.getAdapter();
        // Position 2 holds the older track and 1 the newer one, after the header at 0.
        View older = rows.getView(2, null, list);
        View newer = rows.getView(1, null, list);

        // the older track is downloaded first, then the newer one
        list.performItemClick(older, 2, 2);
        // Polls the file's content rather than bgmPath alone, so the wait ends only once the first
        // track has fully landed.
        Wait.until(() -> "first track".equals(read(TCVideoRecordActivity.bgmPath)));
        list.performItemClick(newer, 1, 1);
        Wait.until(() -> "summer festival track".equals(read(TCVideoRecordActivity.bgmPath)));

        // "use" on the older track's row records with the older track
        ((Button) rows.getView(2, older, list).findViewById(R.id.xml_music_item_use)).performClick();
        // Although the newer track was downloaded last, the selection follows the tapped row: the
        // older id, 95 seconds and the first track's file.
        assertEquals(String.valueOf(olderId), TCVideoRecordActivity.selectedMusicId);
        assertEquals(95, TCVideoRecordActivity.selectedMusicDuration);
        assertEquals("first track", read(TCVideoRecordActivity.selectedMusicPath));
    }

    /**
     * Returns null for a null path or a missing file, so Wait.until() can poll before a download
     * exists.
     */
    private static String read(String path) throws Exception {
        return path == null || !new File(path).exists() ? null
                : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pullingUpBeforeTheHotMusicArrivesLoadsNothing() {
        Wait.deviceId();
        // With the server stopped before the screen opens, the first page of hot music never
        // arrives.
        api.server().stop();
        TCVideoRecordActivity activity = openRecorder();
        activity.findViewById(R.id.btn_music_rec).performClick();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.more_music_list);
        ((TCMusicSelectView) activity.findViewById(R.id.music_select_view_rec)).onPullUpToLoadMore(pull);
        // A load-more before any first page leaves the list with no adapter, or with only header
        // and footer views.
        ListView list = pull.getRefreshableView();
        assertTrue(list.getAdapter() == null
                || list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void unreachableMusicListSaysSo() {
        Wait.deviceId();
        api.server().stop();
        TCVideoRecordActivity activity = openRecorder();
        activity.findViewById(R.id.btn_music_rec).performClick();
        // The toast follows the failed request asynchronously, so the test waits for it before
        // reading its text.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("获取热门歌曲出错哦~", Wait.toastText());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.more_music_list)).getRefreshableView();
        assertTrue(list.getAdapter() == null
                || list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
    }
}
