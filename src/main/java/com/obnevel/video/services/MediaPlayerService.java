/*
 * Keeps one IMediaPlayer in a static field that every caller shares, and gives helpers that build
 * the intent for this service and start it; binding is refused because onBind returns null.
 */
package com.obnevel.video.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {

    private static IMediaPlayer player;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setPlayer(IMediaPlayer avplayer) {
        // Passing the player already held skips the teardown, so it is not released under its
        // caller; a different old player is stopped if playing, then released.
        if (player != null && player != avplayer) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
        player = avplayer;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

}
