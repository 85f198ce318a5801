/*
 * Plays a news item's video inline on a surface with a seek bar and a play/pause button, and opens
 * a full-screen player from the video mark. setUpData must run before the play button is tapped,
 * because the button's listener uses the MediaPlayerHelper that setUpData creates. Each call to
 * setUpData releases the previous helper first. The helper's callbacks show the video mark when
 * playback stops, pauses or completes, and hide it along with the progress bar once playback
 * starts.
 */
package com.melrerex.news.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.MediaPlayerHelper;
import com.melrerex.model.LZNews;

public class NewsItemVideoView extends LinearLayout{
	private Context context;
	private SurfaceView surfaceView;
	private SeekBar seekBar;
	private ProgressBar progressBar;
	private ImageButton playButton;
	private MediaPlayerHelper mediaPlayerHelper;
	
	
	
	public NewsItemVideoView(Context context) {
		this(context,null);
	}
	public NewsItemVideoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public NewsItemVideoView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context=context;
		// Wrap-content height lets the inflated layout decide the view's height.
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_video_view, null),new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		initView();
	}
	private void initView(){
		surfaceView=(SurfaceView) findViewById(R.id.mSurfaceView);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		seekBar=(SeekBar) findViewById(R.id.seekbar);
		playButton=(ImageButton) findViewById(R.id.btn_play);
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles based on the player's current state.
				if(mediaPlayerHelper.isPlaying()){
					mediaPlayerHelper.pause();
				}else{
					mediaPlayerHelper.start();
				}
			}
		});
	}
	public void setUpData(final LZNews news){
		// Releasing first means a reused view drops the earlier video's player before binding the
		// new URL.
		if(mediaPlayerHelper!=null) mediaPlayerHelper.release();
		mediaPlayerHelper=new MediaPlayerHelper(news.getVideoUrl(),surfaceView,seekBar);
		mediaPlayerHelper.setPlayerCallback(new MediaPlayerHelper.PlayerCallback() {
			
			public void onStop() {
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onStart() {
				findViewById(R.id.iv_video_mark).setVisibility(View.GONE);
				// The progress bar is hidden only here, so it stays visible until playback first
				// starts.
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onPause() {
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onCompletion() {
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onClick() {
			}
		});
		findViewById(R.id.iv_video_mark).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens a separate player activity with the same URL, leaving the inline player as
				// it is.
				ActivityLauncher.startToVideoPlayActivity(context, news.getVideoUrl());
			}
		});
	}
	/**
	 * The owner must call this to release the player; it does nothing if setUpData was never
	 * called.
	 */
	public void onDestroy(){
		if(mediaPlayerHelper!=null) mediaPlayerHelper.release();
	}

}
