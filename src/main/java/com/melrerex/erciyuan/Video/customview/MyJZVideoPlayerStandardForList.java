package com.melrerex.erciyuan.Video.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayerStandard;
import com.melrerex.model.LZNews;

/**
 * The video view of one page of the vertical short-video feed (FragmentInner*): it plays the
 * video of the post it was set up with.
 */
public class MyJZVideoPlayerStandardForList extends JZVideoPlayerStandard {

    public ImageView mThumbImageView;
    protected LZNews news;
    protected int screen;
    protected int index;

    public MyJZVideoPlayerStandardForList(Context context) {
        super(context);
        mThumbImageView = thumbImageView;
    }

    public MyJZVideoPlayerStandardForList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbImageView = thumbImageView;
    }

    /** screen: how the feed shows the view (1 in the vertical feed); index: the post's place on the page. */
    public void setUp(int screen, LZNews news, int index) {
        this.screen = screen;
        this.news = news;
        this.index = index;
        setUp(news == null ? null : news.getVideoUrl());
    }

    public LZNews getNews() {
        return news;
    }

    /** Plays the video set up, unless it already plays; from names the screen that asks ("forlist"). */
    public void start(String from) {
        if (currentState != CURRENT_STATE_PLAYING && currentState != CURRENT_STATE_PREPARING) {
            startVideo();
        }
    }
}
