/*
 * Music panel that inflates its layout, finds the music select view and gives it this panel
 * together with the device's music list. The return button hides the panel and stops the
 * recorder's background music. getLocalSong queries the media store for the titles and artists of
 * music files, sorted by title. It also refreshes the local list when the select view has one.
 */
package com.evnora.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制界面的配乐面板，承载音乐选择界面（热门歌曲和本地音乐）
 */
public class TCAudioControl extends LinearLayout {

    private TCMusicSelectView musicSelectView;

    public TCAudioControl(Context context) {
        super(context);
        init(context);
    }

    public TCAudioControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.audio_ctrl_rec, this);
        musicSelectView = (TCMusicSelectView) findViewById(R.id.music_select_view_rec);
        // getLocalSong runs only after musicSelectView is found, because it reads
        // musicSelectView.localMusicList.
        musicSelectView.initView(this, getLocalSong());
        musicSelectView.setReturnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                TXUGCRecord.getInstance(context).stopBGM();
            }
        });
    }

    /**
     * 读取本机的音乐文件，并刷新本地音乐列表
     */
    public List<LocalSong> getLocalSong() {
        List<LocalSong> songs = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    LocalSong song = new LocalSong();
                    song.name = cursor.getString(0);
                    song.singer = cursor.getString(1);
                    songs.add(song);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        if (musicSelectView.localMusicList != null) {
            musicSelectView.localMusicList.setData(songs);
        }
        return songs;
    }

    /**
     * 本地音乐
     */
    public static class LocalSong {
        public String name;
        public String singer;
    }
}
