/*
 * Plays a news item's video inline on a SurfaceView through MediaPlayerHelper, with a seek bar and
 * a play/pause button. The video mark on top opens the full-screen player. setUpData builds the
 * helper for the bound item. Its callbacks show the mark whenever playback stops, pauses or
 * completes, and hide the mark and the progress bar when playback starts. The owner calls
 * onDestroy to release the helper.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.melrerex.base.activity.VideoPlayActivity;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.MediaPlayerHelper;
import com.melrerex.model.LZNews;

public class NewsItemVideoView extends LinearLayout {
	private Context context;
	private SurfaceView surfaceView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private MediaPlayerHelper mediaPlayerHelper;
	private ProgressBar progressBar;
	public NewsItemVideoView(Context context) {
		this(context,null);
	}

	public NewsItemVideoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public NewsItemVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_video_view, null),new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	private void initView(){
		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		playButton = (ImageButton) findViewById(R.id.btn_play);
		// setUpData must run before this button is tapped, since the listener reads
		// mediaPlayerHelper, which is only assigned there.
		playButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(mediaPlayerHelper.isMediaPlaying()){
					mediaPlayerHelper.pause();
				}else{
					mediaPlayerHelper.start();
				}
			}
		});
	}
	public void setUpData(final LZNews news){
		// Each call builds a new helper bound to the shared surface and seek bar; the one from an
		// earlier call is destroyed first.
		if(mediaPlayerHelper!=null){
			mediaPlayerHelper.destroy();
		}
		mediaPlayerHelper = new MediaPlayerHelper(news.getVideoUrl(), surfaceView, seekBar);
		// The progress bar is hidden on the first start and nothing here shows it again. The mark
		// tracks every state change.
		mediaPlayerHelper.setPlayerCallback(new MediaPlayerHelper.PlayerCallback() {
			
			public void onStop() {
				// The mark is looked up on each callback rather than kept in a field, so it always
				// refers to the view inside this layout.
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			public void onStart() {
				findViewById(R.id.iv_video_mark).setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			
			public void onPause() {
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			public void onCompletion() {
				findViewById(R.id.iv_video_mark).setVisibility(View.VISIBLE);
			}
			
			public void onClick() {
			}
		});
		// Tapping the mark does not start inline playback; it hands the same URL to the
		// full-screen VideoPlayActivity.
		findViewById(R.id.iv_video_mark).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent mediaIntent = new Intent(context,VideoPlayActivity.class);
				mediaIntent.putExtra("url", news.getVideoUrl());
				context.startActivity(mediaIntent);
			}
		});
	}
	/**
	 * Releases the current helper. A later setUpData call still builds a new one, so the view can
	 * be bound again.
	 */
	public void onDestroy(){
		if(mediaPlayerHelper!=null){
			mediaPlayerHelper.destroy();
		}
	}
}
