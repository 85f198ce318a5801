/*
 * Plays a frame animation in an ImageView from eight drawables. The constructor loads the frames,
 * shows the first one and calls start at once. start sets running and sends message 0 to a
 * FrameTickHandler that was given this view. stop only clears the running flag, and clearFrames
 * empties the frame list and the image. frameIndex, lastFrame and running are package-visible
 * fields kept alongside the handler.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步妹子
 */

public class RunningGirlView extends ImageView {

	Handler frameHandler;

	List<Drawable> frames = new ArrayList<Drawable>();

	int frameIndex = 0;
	/**
	 * Index of the last loaded frame; it stays 0 when no frame loaded.
	 */
	int lastFrame = 0;
	boolean running = false;

	public RunningGirlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.frameHandler = new FrameTickHandler(this);
		this.loadFrames();
		this.start();
	}

	/**
	 * 加载帧
	 */
	@SuppressWarnings("deprecation")
	private void loadFrames() {
		// Running out of memory partway through keeps the frames already added, so fewer than
		// eight frames may be loaded.
		try {
			frames.add(getResources().getDrawable(R.drawable.running010001));
			frames.add(getResources().getDrawable(R.drawable.running010002));
			frames.add(getResources().getDrawable(R.drawable.running010003));
			frames.add(getResources().getDrawable(R.drawable.running010004));
			frames.add(getResources().getDrawable(R.drawable.running010005));
			frames.add(getResources().getDrawable(R.drawable.running010006));
			frames.add(getResources().getDrawable(R.drawable.running010007));
			frames.add(getResources().getDrawable(R.drawable.running010008));
		} catch (OutOfMemoryError e) {
		}

		if (frames.size() > 0) {
			// Example: if only five frames loaded, lastFrame is 4.
			lastFrame = frames.size() - 1;
			setImageDrawable(frames.get(0));
		}

	}

	/**
	 * 开始启动帧
	 */
	public void start() {
		running = true;
		// Sends the handler message 0 each time start is called; the flag is set first.
		frameHandler.sendEmptyMessage(0);
	}

	public void stop() {
		// Only clears the flag; no pending handler message is removed here.
		running = false;
	}

	public void clearFrames() {
		// frames is created with the object and never set to null here, so the size check is what
		// decides whether anything happens.
		if (frames != null && frames.size() > 0) {
			frames.clear();
			setImageDrawable(null);
		}
	}

}
