package com.obnevel.video.widget.media;

import android.content.Context;
import android.widget.MediaController;

/** The play controls of the live room's video view; enabled once the video is ready. */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context) {
        super(context);
    }
}
