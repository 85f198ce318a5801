package com.obnevel.video.util;

/**
 * Constants of the video module: the log tags its screens write under and the suffix of common query
 * parameters that the server calls append after their "param=" value.
 */
public class AppConstants {

    public static final String TAG = "obnevel.video";
    public static final String LOG_TAG = TAG;
    public static final String logTag = TAG;

    /** Appended after the URL-encoded "param" value; the module sends no further common parameters. */
    public static final String URL_PARAM_SUFFIX = "";
    public static final String commonParams = URL_PARAM_SUFFIX;

    private AppConstants() {
    }
}
