/*
 * Shows a launch image, fades it in, and then decides where the app opens. The image is the last
 * downloaded one if it decodes, else the bundled drawable closest to the screen's aspect ratio.
 * After the fade, a missing or expired stored token leads to guide login. Otherwise, the user info
 * is fetched: a user with a nickname goes to LycheeActivity, and a null user, an empty nickname or
 * an error goes to guide login. Each launch also asks for a new launch image, which later launches
 * will show.
 */
package com.melrerex.erciyuan.base;

import com.melrerex.util.SdcardUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.login.GuideLoginActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashScreenActivity extends InstrumentedActivity {
	private ImageView iv_splash;
	/**
	 * Keeps onStart from restarting the fade and routing when the activity becomes visible again.
	 */
	private boolean fadeStarted;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").start(this);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.splash_view);
		// the storage folders that the settings and cache screens read
		SdcardUtils.getInstance().initStoragePath(this);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		getLaunchImageForSplash();
		downloadLaunchImage();
	}
	
	/**
	 * Uses the last downloaded launch image if it exists. A missing or undecodable file, or an
	 * OutOfMemoryError while decoding, falls back to a bundled image.
	 */
	private void getLaunchImageForSplash(){
		// The file name joined to the pic path gives the spot where the last download is looked
		// for.
		File launchImageFile = new File(ErCiYuanApp.getInstance().getPicPath()+"launchImage.jpg");
		if(launchImageFile.exists()){
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(launchImageFile.getAbsolutePath());
				if(bitmap == null){
					showBundledSplash();
				}else{
					iv_splash.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				showBundledSplash();
			}
		}else{
			showBundledSplash();
		}
	}
	
	private void downloadLaunchImage(){
		// The image on screen was already read above, so anything fetched here only shows on a
		// later launch.
		UserManager.getInstance().getLaunchImage();
	}
	
	private void showBundledSplash(){
		// Picks the bundled image whose width/height ratio is nearest the screen's. For example,
		// 480x800 gives 0.6. The distances are 0.0375, 0, 0.0375 and about 0.0141, so
		// default_480_800 wins.
		float widthPx = Define.widthPx;
		float heightPx = Define.heightPx;
		float appPixs = widthPx / heightPx;
		float pix720_1280 = 9f / 16f; //720 /1280
		float pix480_800 = 3f / 5f; //480 / 800
		float pix540_960 = 9f / 16f; //540/ 960
		float pix600_1024 = 75f / 128f; // 600/1024
		float mPix720_1280 = Math.abs(appPixs - pix720_1280);
		float mPix480_800 = Math.abs(appPixs - pix480_800);
		float mPix540_960 = Math.abs(appPixs - pix540_960);
		float mPix600_1024 = Math.abs(appPixs - pix600_1024);
		List<Float> pixList = new ArrayList<Float>();
		pixList.add(mPix720_1280);
		pixList.add(mPix480_800);
		pixList.add(mPix540_960);
		pixList.add(mPix600_1024);
		// The comparator sorts ascending, so index 0 holds the smallest distance.
		Collections.sort(pixList, new Comparator<Float>() {

			@Override
			public int compare(Float lhs, Float rhs) {
				if(lhs > rhs){
					return 1;
				}else if(lhs < rhs){
					return -1;
				}else{
					return 0;
				}
			}
		});
		// get(0) is a Float compared with a float, so it is unboxed and compared by value. On
		// ties, the earlier branch wins: 720x1280 and 540x960 share 9/16, so default_720_1280 is
		// chosen.
		if(pixList.get(0) == mPix720_1280){
			iv_splash.setImageResource(R.drawable.default_720_1280);
		}else if(pixList.get(0) == mPix480_800){
			iv_splash.setImageResource(R.drawable.default_480_800);
		}else if(pixList.get(0) == mPix540_960){
			iv_splash.setImageResource(R.drawable.default_540_960);
		}else if(pixList.get(0) == mPix600_1024){
			iv_splash.setImageResource(R.drawable.default_600_1024);
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Fades from half to full opacity over 3 seconds, and routing waits for the fade to end (unless
		// the user has left by then). The fade starts only on the first onStart.
		if(fadeStarted){
			return;
		}
		fadeStarted = true;
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv_splash, "alpha", 0.5f, 1f).setDuration(3000);
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
	    	
	    	@Override
	    	public void onAnimationEnd(Animator animation) {
	    		super.onAnimationEnd(animation);
	    		// A screen the user has left (back during the fade) opens nothing.
	    		if (isFinishing()) {
	    			return;
	    		}
	    		Intent intent = null;
	    		String access_token = AppSettings.loadStringPreferenceByKey("access_token", null);
	    		if(access_token != null){
	    			long login_time = AppSettings.loadLongPreferenceByKey("login_time", 0);
	    			long expire_time = AppSettings.loadLongPreferenceByKey("expire_in", 0);
	    			// Times are in seconds. With login_time 1000 and expire_in 3600, the token
	    			// counts as expired once the current time passes 4600. The 0 defaults make a
	    			// missing time count as expired.
	    			if(login_time + expire_time < System.currentTimeMillis() / 1000){
	    				intent = new Intent(SplashScreenActivity.this, GuideLoginActivity.class);
	    				startActivity(intent);
	    				finish();
	    			}else{
	    				UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
							
							@Override
							public void onResponse(LZUser user) {
								if(user == null || TextUtils.isEmpty(user.getNickName())){
									Intent intent = new Intent(SplashScreenActivity.this, GuideLoginActivity.class);
				    				startActivity(intent);
				    				finish();
								}else{
	    							Intent intent = new Intent(SplashScreenActivity.this, LycheeActivity.class);
	    							// what the launcher was started with (a topic shortcut's tid) goes on
	    							intent.putExtras(getIntent());
	    		    				startActivity(intent);
	    		    				finish();
								}
							}
							
							@Override
							public void onErrorResponse(ErrorData errorData) {
								Intent intent = new Intent(SplashScreenActivity.this, GuideLoginActivity.class);
			    				startActivity(intent);
			    				finish();
							}
						});
	    			}
	    		}else{
	    			intent = new Intent(SplashScreenActivity.this, GuideLoginActivity.class);
					startActivity(intent);
					finish();
	    		}
	    	}
	    });
		alphaAnimator.start();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // The JPush pause and resume hooks are paired with the activity's own lifecycle.
        JPushInterface.onPause(this);
    }
	
   
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
    
}
