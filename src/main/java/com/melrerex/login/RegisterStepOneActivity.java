/*
 * First of four registration screens: it collects a phone number and, once the field is non-empty,
 * sends it as the "phone" extra to RegisterStepTwoActivity. onCreate inflates the layout and
 * initViews wires up the title bar and the agreement link. Title bar clicks go through
 * onTitleBarItemClick, which either closes the screen or calls next(). The soft keyboard is
 * toggled 500 ms after setup by a runnable posted on the title bar.
 */
package com.melrerex.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

public class RegisterStepOneActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;

	private EditText phoneEditText;

	/** 用户使用协议 */
	private TextView userAgreementTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step_one);
		initViews();
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		userAgreementTextView = (TextView) findViewById(R.id.tv_user_agreement);
		// setFlags replaces all of the paint's existing flags with the underline flag rather than
		// adding it to them.
		userAgreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 文字下划线
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle("验证手机(1/4)");
		titleBarView.setRightButtonText("下一步");
		titleBarView.setOnItemClickListener(this);
		userAgreementTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStepOneActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		titleBarView.postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyBoard();
			}
		}, 500);

	}

	/**
	 * Index 1 hides the keyboard before finishing so it does not stay open over the previous
	 * screen, index 2 advances, and any other index is ignored.
	 */
	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		case 1:
			hideKeyBoard();
			finish();
			break;
		case 2:
			next();
			break;
		default:
			break;
		}
	}

	/** 下一步 */
	private void next() {
		String phone = phoneEditText.getText().toString();
		// Only emptiness is checked, so any non-empty text, including spaces, is passed on as the
		// phone number.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The activity is handed to the application singleton before the next screen starts,
			// and it is not finished here, so it stays on the back stack.
			ErCiYuanApp.getInstance().addRegisterStepOneActivity(this);
			Intent intent = new Intent(this, RegisterStepTwoActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
		}
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
	}

	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so the keyboard appears only if it is hidden at
		// that moment.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
