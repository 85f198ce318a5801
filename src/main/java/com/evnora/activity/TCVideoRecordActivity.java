/*
 * Records a short video: the record button starts recording, and a later tap stops it once the
 * minimum length has passed or shows a toast if it has not. The minimum and maximum lengths come
 * from the launching intent, and a delayed task stops recording at the maximum. The static fields
 * are state shared with the music panel; startRecord plays selectedMusicPath as background music
 * when it is set.
 */
package com.evnora.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evnora.music.TCAudioControl;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;
import com.tencent.ugc.TXUGCRecord;

/**
 * 短视频录制界面：录制按钮、配乐按钮和配乐面板
 */
public class TCVideoRecordActivity extends Activity implements View.OnClickListener {

    /**
     * 配乐面板里试听下载完成的音乐路径
     */
    public static String bgmPath;
    /**
     * 配乐面板里点击“使用”选定的音乐
     */
    public static String selectedMusicPath;
    public static String selectedMusicId;
    /**
     * 秒
     */
    public static int selectedMusicDuration;
    /**
     * 为true时，音乐下载完成交给音乐选择界面的回调处理，不在面板里试听
     */
    public static boolean useMusicCallback;
    /**
     * 配乐面板
     */
    public static TCAudioControl musicPanel;

    private TXUGCRecord recorder;
    private Button recordButton;
    private boolean recording;
    private long recordStartTime;
    /**
     * 毫秒
     */
    private int minDuration;
    /**
     * Also in milliseconds: a started recording stops on its own this long after it began.
     */
    private int maxDuration;

    private final Runnable stopAtMaxDuration = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record_rec);
        minDuration = getIntent().getIntExtra("record_config_min_duration", 5000);
        maxDuration = getIntent().getIntExtra("record_config_max_duration", 30000);
        recorder = TXUGCRecord.getInstance(this);

        musicPanel = (TCAudioControl) findViewById(R.id.music_panel_rec);
        recordButton = (Button) findViewById(R.id.btn_record_rec);
        recordButton.setOnClickListener(this);
        findViewById(R.id.btn_music_rec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_music_rec:
                if (!recording) {
                    musicPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_record_rec:
                if (!recording) {
                    startRecord();
                } else if (SystemClock.uptimeMillis() - recordStartTime < minDuration) {
                    // Shows the minimum in whole seconds, so the default of 5000 ms gives 5.
                    UIHelper.ToastBadMessage(getString(R.string.rec_too_short, minDuration / 1000));
                } else {
                    stopRecord();
                }
                break;
            default:
                break;
        }
    }

    private void startRecord() {
        // Stops any music still playing before the chosen track is set.
        recorder.stopBGM();
        if (!TextUtils.isEmpty(selectedMusicPath)) {
            int bgmDuration = recorder.setBGM(selectedMusicPath);
            recorder.playBGMFromTime(0, bgmDuration);
        }
        // On a nonzero result the state stays unchanged, so the button keeps its label and no
        // auto-stop is posted.
        if (recorder.startRecord() != 0) {
            return;
        }
        recording = true;
        recordStartTime = SystemClock.uptimeMillis();
        recordButton.setText(R.string.rec_stop);
        // stopRecord removes this post, so the timer of a stopped session cannot end a later one.
        recordButton.postDelayed(stopAtMaxDuration, maxDuration);
    }

    private void stopRecord() {
        // This guard lets both the timer and onDestroy call the method when nothing is recording.
        if (!recording) {
            return;
        }
        recordButton.removeCallbacks(stopAtMaxDuration);
        recorder.stopBGM();
        recorder.stopRecord();
        recording = false;
        recordButton.setText(R.string.rec_record);
    }

    @Override
    protected void onDestroy() {
        stopRecord();
        recorder.stopBGM();
        // Clears the shared field only while it still points at this screen's panel, and leaves
        // alone a panel set by another instance.
        if (musicPanel == findViewById(R.id.music_panel_rec)) {
            musicPanel = null;
        }
        super.onDestroy();
    }
}
