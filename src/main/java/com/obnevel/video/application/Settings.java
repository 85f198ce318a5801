/*
 * Reads player options from the app's default SharedPreferences. Each getter looks up its key from
 * a string resource and returns the stored value, with false for switches and "" for text when
 * nothing is stored. Only the player type is converted, from text to a number.
 */
package com.obnevel.video.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obnevel.video.R;

public class Settings {
    private Context context;
    private SharedPreferences preferences;

    public Settings(Context context) {
        // Keeps the application context, so holding a Settings object does not keep the passed-in
        // activity alive.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = context.getString(R.string.pref_key_enable_background_play);
        return preferences.getBoolean(key, false);
    }

    public int getPlayerType() {
        String key = context.getString(R.string.pref_key_player);
        // The player type is stored as text and parsed here.
        String value = preferences.getString(key, "");
        int player;
        // "2" gives 2; the empty default or any non-numeric text throws NumberFormatException and
        // gives 0.
        try {
            player = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            player = 0;
        }
        return player;
    }

    public boolean isMediaCodecEnabled() {
        String key = context.getString(R.string.pref_key_using_media_codec);
        return preferences.getBoolean(key, false);
    }

    public boolean isMediaCodecAutoRotate() {
        String key = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return preferences.getBoolean(key, false);
    }

    public boolean isOpenSlEsEnabled() {
        String key = context.getString(R.string.pref_key_using_opensl_es);
        return preferences.getBoolean(key, false);
    }

    public String getPixelFormat() {
        String key = context.getString(R.string.pref_key_pixel_format);
        // Returned as stored, with no check; "" when never set.
        return preferences.getString(key, "");
    }

    public boolean isNoViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_no_view);
        return preferences.getBoolean(key, false);
    }

    /**
     * The surface, texture and no-view switches are read on their own; nothing here stops more
     * than one from being true.
     */
    public boolean isSurfaceViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_surface_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_texture_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = context.getString(R.string.pref_key_enable_detached_surface_texture);
        return preferences.getBoolean(key, false);
    }
}
