/*
 * Plays the video at the "url" intent extra on a SurfaceView through MediaPlayerHelper, which also
 * drives the seek bar. A play button toggles pause and start, and taps reported by the helper
 * slide the bottom control bar out or show it again. Each start of playback restarts a one-second
 * timer that writes current and total time into a label. Both the timer and the helper are
 * released in onDestroy.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrerex.logger.Logger;
import com.melrerex.helper.MediaPlayerHelper;
import com.melrerex.util.DateUtil;
import com.melrerex.erciyuan.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends BaseActivity
{
	private Button backButton;
	private SeekBar seekBar;
	private ImageButton playButton;
	private SurfaceView surfaceView;
	private RelativeLayout seekBottomRelativeLayout;
	private MediaPlayerHelper mediaPlayerHelper;
	private String url;
	private ProgressBar pb;
	private TextView timeTextView;
	/**
	 * Holds at most one running Timer; countTime cancels the previous one before replacing it, and
	 * onDestroy cancels the last.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_view);
		url = getIntent().getStringExtra("url");
		Logger.getInstance().verbose(url);
		init();

	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void init()
	{
		backButton = (Button) findViewById(R.id.back);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		playButton = (ImageButton) findViewById(R.id.play);
		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		seekBottomRelativeLayout = (RelativeLayout) findViewById(R.id.rl_seek_bottom);
		pb = (ProgressBar) findViewById(R.id.pb);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		// The helper receives the url, surface and seek bar before initPlayer; the callback set
		// next reacts to playback and tap events.
		mediaPlayerHelper = new MediaPlayerHelper(url, surfaceView, seekBar);
		mediaPlayerHelper.initPlayer();
		mediaPlayerHelper.setPlayerCallback(new MediaPlayerHelper.PlayerCallback() {

			@Override
			public void onStop()
			{

			}

			@Override
			public void onStart()
			{
				// The loading spinner is hidden once playback starts.
				pb.setVisibility(View.INVISIBLE);
				// Called on every onStart, and each call replaces the previous Timer.
				countTime();
			}

			@Override
			public void onPause()
			{

			}

			@Override
			public void onCompletion()
			{

			}

			@Override
			public void onClick()
			{
				// Visible bar: slide it down by its own height over 500 ms and hide it only when
				// the animation ends, so the slide is seen; hidden bar: show it at once with no
				// animation.
				boolean isSeekBarShown = seekBottomRelativeLayout.getVisibility() == View.VISIBLE;
				if (isSeekBarShown)
				{
					Animation animation = new TranslateAnimation(0, 0, 0, seekBottomRelativeLayout.getHeight());
					animation.setDuration(500);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							seekBottomRelativeLayout.setVisibility(View.INVISIBLE);
						}
					});
					seekBottomRelativeLayout.startAnimation(animation);
				}
				else
				{
					seekBottomRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The button reads the player state on each tap rather than keeping its own flag.
				if (mediaPlayerHelper.isMediaPlaying())
				{
					mediaPlayerHelper.pause();
					playButton.setImageResource(R.drawable.pause);
				}
				else
				{
					mediaPlayerHelper.start();
					playButton.setImageResource(R.drawable.play);
				}

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopping the timer first means no new tick queries the helper after it is destroyed; a
		// tick already running may still finish.
		if (timer != null)
			timer.cancel();
		if (mediaPlayerHelper != null)
			mediaPlayerHelper.destroy();
	}

	/**
	 * Runs once at once and then every 1000 ms on the Timer's background thread, which is why the
	 * text is set through runOnUiThread.
	 */
	private void countTime()
	{
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run()
			{
				// Both times come from the helper as numbers cast to long before formatting, and
				// are joined as current/total.
				String totalTimeStr = DateUtil.formatLongToTimeStr((long) mediaPlayerHelper.getTotalTime());
				final String timeStr = DateUtil.formatLongToTimeStr((long) mediaPlayerHelper.getCurrentPosition()) + "/" + totalTimeStr;
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						timeTextView.setText(timeStr);
					}
				});
			}
		}, 0, 1 * 1000);
	}

}
