/*
 * Validates the phone and password typed into the login layout, then hands them to UserManager's
 * phone sign-in. Its callback does one of two things. On success it opens the main screen or the
 * post-registration profile screen, closes the other login and register screens through the app
 * object, and finishes this one. On failure it shows the first error's tip. The register link only
 * starts RegisterStepOneActivity and leaves this screen open.
 */
package com.melrerex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.view.TitleBarView;

/**
 * Sign in with phone number and password. Opened by the login guide and wherever an action needs
 * a signed-in user. A user who has a nickname goes to the main screen; one who has not yet set
 * up a profile goes to the profile step of registration.
 */
public class LoginActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;
	private EditText phoneEditText;
	private EditText passwordEditText;
	private TextView loginTextView;
	private TextView registerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		initViews();
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		loginTextView = (TextView) findViewById(R.id.tv_login);
		registerTextView = (TextView) findViewById(R.id.tv_register);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle("登录");
		// onTitleBarItemClick closes the screen only for item index 1; any other index is ignored.
		titleBarView.setOnItemClickListener(this);
		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signin();
			}
		});
		registerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterStepOneActivity.class));
			}
		});
	}

	@Override
	public void onTitleBarItemClick(int index) {
		if (index == 1) {
			finish();
		}
	}

	/**
	 * Empty fields are caught one toast at a time, phone before password, so no request is sent
	 * with either blank. The text is not trimmed, so a field holding only spaces passes.
	 */
	private void signin() {
		String phone = phoneEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The button stays disabled while the request runs, so a second tap cannot send a
			// second sign-in. The callback re-enables it first, on both the success and the error
			// path.
			loginTextView.setEnabled(false);
			UserManager.getInstance().signInByPhone(phone, password, new UserManager.SigninCallback() {

				@Override
				public void callback(ErrorData errorData, LZLoginUser loginUser) {
					loginTextView.setEnabled(true);
					if (errorData == null) {
						// the chat of whoever signed in before ends; the main screen connects this user's
						IMManager.getInstance().disConnectIm();
						Intent intent;
						// A nickname is the test of a finished profile: a missing user or an empty
						// nickname sends the user to UserSettingAfterRegister instead of
						// LycheeActivity.
						if (loginUser.getUser() != null && !TextUtils.isEmpty(loginUser.getUser().getNickName())) {
							intent = new Intent(LoginActivity.this, LycheeActivity.class);
						} else {
							intent = new Intent(LoginActivity.this, UserSettingAfterRegister.class);
						}
						startActivity(intent);
						// The next screen is started first; then the other login and register
						// screens are closed and this one finishes, leaving only the new screen of
						// the sign-in flow.
						ErCiYuanApp.getInstance().closeLoginOrRegisterActivity();
						finish();
					} else {
						// Only the first error's code becomes a tip, so this relies on errorData
						// holding at least one error.
						Toast.makeText(LoginActivity.this,
								ErrorCodeTable.getTipsString(errorData.getErrors().get(0).getCode()),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
