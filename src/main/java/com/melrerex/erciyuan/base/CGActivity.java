/*
 * Plays a bundled intro video on a full-screen surface and, when playback finishes, opens the
 * guide-login screen and closes itself. The surface callbacks own the player: one is built,
 * prepared and started in surfaceCreated, and released in surfaceDestroyed. No playback starts
 * until the surface exists.
 */
package com.melrerex.erciyuan.base;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melrerex.erciyuan.R;
import com.melrerex.login.GuideLoginActivity;

import java.io.IOException;

public class CGActivity extends BaseActivity {
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private SurfaceView cgSurfaceView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout picks it up.
		setTheme(R.style.AppNoAnimationTheme);
		this.setContentView(R.layout.play_cg_view);
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		cgSurfaceView = (SurfaceView) findViewById(R.id.sv_cg);
		surfaceHolder = cgSurfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing and clearing the field means a later surfaceCreated builds a fresh
                // player instead of reusing a released one.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // An asset is read through a descriptor into the package file, so the start
                    // offset and length are needed to address just this video.
                    AssetFileDescriptor afd = getAssets().openFd("ciyov2.mp4");
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(afd.getFileDescriptor(),
                                afd.getStartOffset(), afd.getLength());
                    } finally {
                        // The descriptor is closed in finally once setDataSource has taken it,
                        // even if that call throws.
                        afd.close();
                    }
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Finishing after startActivity keeps Back from returning to the
							// video.
							Intent intent = new Intent(CGActivity.this, GuideLoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
                    // prepare() runs synchronously; the prepared listener above then starts
                    // playback.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
            }
        });
	}
}
