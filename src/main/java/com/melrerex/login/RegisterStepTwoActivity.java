/*
 * Second registration screen: it sends an SMS code to the phone number from step one, checks the
 * code the user enters, and then signs up and logs in with the typed password. onCreate registers
 * an SMS event handler and builds the views. A delayed resend click sends the first code and
 * starts a 90-second countdown that locks the resend button. The "next" title button submits the
 * code. A successful check in the handler's case 3 triggers register(), which chains to signin(),
 * which opens UserSettingAfterRegister and finishes this activity.
 */
package com.melrerex.login;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class RegisterStepTwoActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener,
		View.OnClickListener {

	/**
	 * Phone number from step one; it is read once in onCreate and used for sending the code,
	 * verifying it, signing up and signing in.
	 */
	private String phone;

	/** 头顶的titlebar */
	private TitleBarView titleBarView;

	/** 输入框验证码 */
	private EditText codeEditText;

	/** 输入密码 */
	private EditText passwordEditText;

	/** 重发验证码 */
	private Button reSendButton;

	/** 倒计时计时器 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_two);
		phone = getIntent().getStringExtra("phone"); // 获取上一个界面的传过来的手机号码
		// The SMS handler is registered before the views are built, so it is already in place when
		// the delayed resend click requests the first code.
		registerSms(); // 注册验证短信
		initViews();
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		codeEditText = (EditText) findViewById(R.id.et_verification_code);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		reSendButton = (Button) findViewById(R.id.btn_re_send);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle("验证手机(2/4)");
		titleBarView.setRightButtonText("下一步");
		titleBarView.setOnItemClickListener(this);
		reSendButton.setOnClickListener(this);
		// Going through performClick reuses onClick, so the first send and its countdown follow
		// the same path as a manual resend.
		titleBarView.postDelayed(new Runnable() {// 延时模拟点击重发
			@Override
			public void run() {
				reSendButton.performClick();
			}
		}, 500);
	}

	@Override
	public void onTitleBarItemClick(int index) {
		// Index 1 leaves without hiding the keyboard; index 2 only submits the code, and signup
		// happens later from the SMS callback.
		switch (index) {
		case 1:
			finish();
			break;
		case 2:
			CheckCode();
			break;
		default:
			break;
		}
	}

	private void registerSms() {
		// 启动短信验证sdk
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

		EventHandler eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				switch (event) {

				case 3: // 提交验证码
					// A result of -1 is treated as success; any other value is reported as a wrong
					// code.
					if (result == -1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RegisterStepTwoActivity.this, "验证码正确", Toast.LENGTH_LONG).show();
								// Signup happens only after a successful code check, and the
								// password is read again from the field at that moment.
								register();

							}
						});

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RegisterStepTwoActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
							}
						});
					}
					break;
				case 2: // 获取验证码
					if (result == -1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RegisterStepTwoActivity.this, "发送短信成功", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(RegisterStepTwoActivity.this, "发送短信失败", Toast.LENGTH_LONG).show();
							}
						});
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void beforeEvent(int event, Object data) {
				super.beforeEvent(event, data);
			}

			@Override
			public void onRegister() {
				super.onRegister();
			}

			@Override
			public void onUnregister() {
				super.onUnregister();
			}

		};
		// The handler stays registered until onDestroy calls unRegisterSms, which removes every
		// handler held by the SDK, not only this one.
		SMSSDK.registerEventHandler(eventHandler);

	}

	/**
	 * Signs up with the phone and password and, when the callback gets a null ErrorData, shows
	 * success and chains to signin().
	 */
	private void register() {
		String password = passwordEditText.getText().toString();
		// If either value is empty, the method returns with no toast and no request.
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
			return;
		}
		UserManager.getInstance().signupByPhone(phone, password, null, new UserManager.SignupCallback() {

			@Override
			public void callback(ErrorData errorData) {
				if (errorData == null) {
					Toast.makeText(RegisterStepTwoActivity.this, getResources().getString(R.string.register_success),
							Toast.LENGTH_SHORT).show();
					signin();
				} else {
					Toast.makeText(RegisterStepTwoActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Logs in with the same phone and password used for signup; if either is empty, a generic
	 * error dialog with empty callbacks is shown instead.
	 */
	private void signin() {
		Toast.makeText(this, "开始登陆", Toast.LENGTH_SHORT).show();
		String password = passwordEditText.getText().toString();
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this, "提示", "错误", 1,
					new AlertDialogHelper.DialogCallback() {

						@Override
						public void onPositiveClick() {

						}

						@Override
						public void onNegativeClick() {

						}
					});
			alertDialogHelper.show();
		} else {
			UserManager.getInstance().signInByPhone(phone, password, new UserManager.SigninCallback() {

				@Override
				public void callback(ErrorData errorData, LZLoginUser lzLoginUser) {
					if (errorData == null) {
						// An account with fewer than one topic also follows a fixed user before
						// the settings screen opens, and the result of that follow is ignored.
						if (lzLoginUser.getUser() != null && lzLoginUser.getUser().getTopicsCount() < 1) {
							followCiYuanjiang();
						}
						goSettingActivity();
						// After UserSettingAfterRegister is started, the activity is handed to the
						// application singleton and then finished.
						ErCiYuanApp.getInstance().addRegisterStepTwoActivity(RegisterStepTwoActivity.this);
						finish();
					} else {
						// Only the first error's code is turned into the dialog text.
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(RegisterStepTwoActivity.this, "提示",
								ErrorCodeTable.getTipsString(errorData.getErrors().get(0).getCode()), 1,
								new AlertDialogHelper.DialogCallback() {

									@Override
									public void onPositiveClick() {

									}

									@Override
									public void onNegativeClick() {

									}
								});
						alertDialogHelper.show();
					}

				}
			});
		}
	}

	/** 倒计时 */
	private void startResendCountdown() {
		// Disabling clicks keeps a second send from starting while the countdown runs; any earlier
		// timer is cancelled so that only one task updates the button.
		reSendButton.setClickable(false);
		reSendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			private String formatString;
			private int totalTime;
			{
				// Example: the first run, with no delay, drops 90 to 89 and shows (89); after 90
				// runs, one per second, the value is 0, and the 91st run, about 90 seconds in,
				// restores the button.
				totalTime = 90;
				formatString = "重发验证码   (%1$s)";
			}

			@Override
			public void run() {
				if (totalTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reSendButton.setText("发送短信");
							reSendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.resend_shape));
							reSendButton.setClickable(true);
						}
					});
					// cancel() stops only this task; the Timer object stays until the next
					// countdown or onDestroy cancels it.
					cancel();
				} else {
					totalTime -= 1;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// %1$s formats the int through its string form, so 42 is shown as
							// (42).
							reSendButton.setText(String.format(formatString, totalTime));

						}
					});
				}

			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	private void CheckCode() {
		String code = codeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		// The code is checked before the password, and the code is submitted only when both are
		// non-empty; the reply arrives in the event handler's case 3.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			SMSSDK.submitVerificationCode("86", phone, code);// 提交验证码
		}
	}

	private void goSettingActivity() {
		Intent intent = new Intent(this, UserSettingAfterRegister.class);
		startActivity(intent);
	}

	private void unRegisterSms() {
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Follows each listed topic id in turn; the results are ignored and nothing waits for them.
	 */
	private void followDefaultTopic() {
		List<Long> topicIds = new ArrayList<Long>();
		topicIds.add(25076L);
		topicIds.add(25115L);
		topicIds.add(25169L);
		topicIds.add(25109L);
		topicIds.add(25362L);
		topicIds.add(25131L);
		topicIds.add(25158L);
		topicIds.add(25077L);
		for (int i = 0; i < topicIds.size(); i++) {
			long singleTopicId = topicIds.get(i);
			TopicManager.getInstance().followTopic(singleTopicId, new BaseManager.OperationCallback() {

				@Override
				public void onResponse(boolean isSuccess) {

				}

				@Override
				public void onErrorResponse(ErrorData errorData) {

				}
			});
		}
	}

	private void followCiYuanjiang() {
		// The id is sent to follow as its decimal string.
		long userId = 31721;
		UserManager.getInstance().follow(String.valueOf(userId), new BaseManager.OperationCallback() {

			@Override
			public void onResponse(boolean isSuccess) {

			}

			@Override
			public void onErrorResponse(ErrorData errorData) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Handlers are removed and the timer is cancelled before super.onDestroy, so no SMS event
		// or countdown tick reaches this activity's views after it is gone.
		unRegisterSms();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_re_send: // 重新发送
			// The countdown's first tick, scheduled with no delay, replaces the text set here.
			reSendButton.setText(getResources().getString(R.string.re_send_verification_code));
			SMSSDK.getVerificationCode("86", phone);
			startResendCountdown(); // 开始倒计时
			break;

		default:
			break;
		}
	}
}
