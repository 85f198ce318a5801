/*
 * Lets the user bind or unbind a Sina Weibo account for sharing through ShareSDK. updateBindState
 * checks whether the platform holds a valid session and rewires the one button either to remove
 * the account or to start binding. bindWeibo registers a listener whose callbacks only post
 * message code 3, 4 or 5 to messageHandler. The handler then updates the toasts, the progress
 * dialog and the button on the main thread.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.R;

import java.util.HashMap;

public class BindShareActivity extends BaseActivity {

	private LZProgressDialog progressDialog;
	private TextView bindView;
	/**
	 * Created during field initialisation on the main thread, so it is bound to that looper. Code
	 * 3 is error, 4 is success and 5 is cancel, matching the listener in bindWeibo.
	 */
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				LZToast.makeText(BindShareActivity.this, "绑定失败请重试", 1).show();
				dismissProgress();
				break;
			case 4:
				// Success refreshes the button before hiding the progress dialog, so the button
				// shows the newly bound state.
				updateBindState();
				dismissProgress();
				LZToast.makeText(BindShareActivity.this, "绑定成功", 1).show();
				break;
			case 5:
				LZToast.makeText(BindShareActivity.this, "绑定取消", 1).show();
				dismissProgress();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_share_activity);
		init();
	}
	
	private void init(){
		initViews();
		// Must come after initViews, because updateBindState writes to bindView, which initViews
		// looks up.
		updateBindState();
	}
	
	private void updateBindState(){
		// The SDK is initialised before each platform lookup, because this method runs at start,
		// after each unbind and after each successful bind.
		ShareSDK.initSDK(this);
		final Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		boolean isValidWeibo = sinaWeibo.isValid();

		if (isValidWeibo) {
			bindView.setText("取消绑定");
			bindView.setBackgroundDrawable(getResources().getDrawable(R.drawable.unfollow_button_shape));
			// Each call sets a new listener that replaces the old one, so the button always acts
			// on the state just read.
			bindView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sinaWeibo.removeAccount();
					// Reads the state again right after removal, so the button matches the new
					// session state.
					updateBindState();
				}
			});
		} else {
			bindView.setText("绑定");
			bindView.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_button_shape));
			bindView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bindWeibo();
				}
			});
			
		}
		
		
	}

	private void initViews() {
		bindView = (TextView) findViewById(R.id.tv_bind);
		progressDialog = new LZProgressDialog(this);
		progressDialog.setMessage("微博绑定中");
		
		setTitle("绑定分享平台");
		setTitleMode(1);
	}

	@Override
	protected void clearMemory() {}

	@Override
	protected void reLoadAfterMemory() {}
	
	/**
	 * 绑定微博
	 */
	private void bindWeibo(){
		
		// Progress is shown first and is dismissed by whichever of the three handler messages
		// arrives.
		showProgress();
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		HashMap<String, Object> sinaParams = ToolUtil.getSinaShareParams();
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaParams);
		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				messageHandler.sendEmptyMessage(3);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				messageHandler.sendEmptyMessage(4);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				messageHandler.sendEmptyMessage(5);
			}
		});
		// showUser starts the request, and its outcome reaches the listener registered above.
		sinaWeibo.showUser(null);
	}
	
	private void showProgress(){
		// These checks stop a repeated show or dismiss from acting twice on the dialog.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
