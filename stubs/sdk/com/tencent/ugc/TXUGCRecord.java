// Stand-in for the Tencent LiteAV UGC SDK's TXUGCRecord (com.tencent.ugc), written for this build.
// There is no recorder or audio engine here: the background music is noted (setBGM answers the
// file's length in ms as the framework reads it, or 0), and playing or stopping it plays nothing.
package com.tencent.ugc;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class TXUGCRecord {
    private static TXUGCRecord instance;

    private String bgmPath;
    private int recordSpeed;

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

    public boolean playBGMFromTime(int startMs, int endMs) {
        return false;
    }

    public boolean stopBGM() {
        return true;
    }
}
