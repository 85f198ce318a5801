// Stand-in for the Tencent LiteAV UGC SDK's TXUGCRecord (com.tencent.ugc), written for this build.
// There is no camera recorder here: recording is a state the recorder keeps (started, stopped). The
// background music is what a plain device can do: setBGM notes the file and answers its length in ms as
// the framework reads it (or 0), playBGMFromTime plays the file through the framework's MediaPlayer from
// startMs to the file's end, stopBGM stops it.
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.IOException;

public class TXUGCRecord {
    private static TXUGCRecord instance;

    private String bgmPath;
    private int recordSpeed;
    private MediaPlayer bgmPlayer;
    private boolean recording;

    private TXUGCRecord() {
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public int setBGM(String path) {
        bgmPath = path;
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing was opened
            }
        }
    }

    public void setRecordSpeed(int speed) {
        recordSpeed = speed;
    }

    /** Plays the file set by setBGM from startMs; false when there is none or the player cannot open it. */
    public boolean playBGMFromTime(int startMs, int endMs) {
        stopBGM();
        if (bgmPath == null) {
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(bgmPath);
            player.prepare();
            player.seekTo(startMs);
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            return false;
        }
        bgmPlayer = player;
        return true;
    }

    public boolean stopBGM() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        return true;
    }

    /** 0 when recording starts, -1 when it is already running. */
    public int startRecord() {
        if (recording) {
            return -1;
        }
        recording = true;
        return 0;
    }

    /** 0 when a running recording stops, -1 when none runs. */
    public int stopRecord() {
        if (!recording) {
            return -1;
        }
        recording = false;
        return 0;
    }
}
