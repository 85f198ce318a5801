package com.melrerex.erciyuan.Video.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A video view with a cover picture under the start button; the cover shows until the video plays.
 * One progress bar (set by the feed) tells whether a video is playing.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {

    private static ProgressBar bottomProgressBar;

    public ImageView thumbImageView;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.init(context);
    }

    public static void setBottomProgressBar(ProgressBar progressBar) {
        bottomProgressBar = progressBar;
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        thumbImageView.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE ? GONE : VISIBLE);
        if (bottomProgressBar != null) {
            bottomProgressBar.setIndeterminate(state == CURRENT_STATE_PREPARING);
            bottomProgressBar.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PREPARING
                    ? VISIBLE : INVISIBLE);
        }
    }
}
