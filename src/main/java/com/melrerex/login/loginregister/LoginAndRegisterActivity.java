/*
 * Runs one screen for phone login, a four-page phone sign-up wizard, a two-page password reset,
 * and WeChat, Weibo and QQ sign-in. A top ViewPager holds the form pages and a bottom one switches
 * between the social-login panel and an empty page. Which adapter the top pager uses, together
 * with the mode, formType, step and resetStep fields, decides what the single operation button and
 * the back action do. Server calls go through UserManager, and their callbacks move between pages,
 * show errors or finish in onLoginSuccess. onLoginSuccess either opens the main screen or returns
 * a LiveUser as the activity result, depending on the launch extras read in onCreate.
 */
package com.melrerex.login.loginregister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.login.lockpattern.LockPatternUtils;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.LiveManager;
import com.melrerex.manager.PathConfig;
import com.melrerex.manager.TopicListener;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.FileUtil;
import com.melrerex.util.NetUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CanNotSlideViewPage;
import com.melrerex.view.FixedSpeedScroller;
import com.melrerex.view.LZProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndRegisterActivity extends BaseActivity {

	/**
	 * 登录注册各种表单
	 */
	private CanNotSlideViewPage viewPager;
	/**
	 * viewPagerBottom shows the social-login and tips panel at index 0 and an empty view at index
	 * 1. updateStepTitle keeps it in step with the sign-up wizard, so the social options are
	 * visible only on the first page.
	 */
	private CanNotSlideViewPage viewPagerBottom;
	/**
	 * Pages of the login/sign-up pager, in insertion order: phone entry (login or first sign-up
	 * step), code and password, nickname, gender. Page index i corresponds to step 10 + i.
	 */
	private List<View> loginFormViews = new ArrayList<View>();
	/**
	 * Bottom pager pages: the social-login panel at index 0 and a blank placeholder at index 1.
	 */
	private List<View> socialViews = new ArrayList<View>();
	/**
	 * Pages shown while viewPager uses formPagerAdapter: phone number entry, then code and new
	 * password. Page index i corresponds to resetStep 20 + i.
	 */
	private List<View> resetViews = new ArrayList<View>();
	private LoginRegisterFormView loginForm;
	private LoginRegisterFormView registerForm;
	private LoginRegisterFormView nicknameForm;
	private LoginRegisterFormView settingsForm;
	private LoginRegisterFormView resetPhoneForm;
	private LoginRegisterFormView resetPasswordForm;
	private SocialLoginAndTipsView socialView;
	private LoginFormPagerAdapter formPagerAdapterB;
	private SocialPagerAdapter socialPagerAdapter;
	private FormPagerAdapter formPagerAdapter;
	/**
	 * Sent to the server at step 13. It keeps "female" unless the user picks item 1 in the sex
	 * selector.
	 */
	private String gender = "female";
	/**
	 * setupLockAndSession compares this against the stored "uid" setting to choose between
	 * resetting IM only and wiping all local data.
	 */
	private long uid = 0;

	/**
	 * 操作的文本
	 */
	private TextView operationTextView;
	/**
	 * 提示操作信息,注册时和登录时显示不同
	 */
	private TextView tipsTextView;

	/**
	 * 注册时候的发送验证码
	 */
	private TextView registerSendCodeView;

	/**
	 * 重置密码时候发送验证码
	 */
	private TextView resetSendCodeView;

	/**
	 * 最开始注册时的手机号，密码，验证码，昵称
	 */
	private String phoneNumber;
	/**
	 * Filled from the forms. Sign-up reads the phone at step 10 and the code and password at step
	 * 11. Phone login overwrites phoneNumber and password from the login form, and nickname comes
	 * from step 12.
	 */
	private String password;
	private String verifyCode;
	private String nickname;

	/**
	 * 重置密码时候的手机号
	 */
	private String resetPhoneNumber;

	/**
	 * 进度对话框
	 */
	private LZProgressDialog progressDialog;

	/**
	 * 登录成功后置为false，页面销毁时据此通知应用
	 */
	private boolean keepLoggedIn = true;

	/**
	 * 是否为新用户
	 */
	private boolean newUser = false;

	/**
	 * 是否需要在登录成功后启动应用
	 */
	private boolean openActivityAfterLogin = true;

	/**
	 * 传入的想要跳转的登陆方式 1,直接登录 其他,注册
	 */
	private int wantLoginType = 1;

	/**
	 * 用户操作模式，登录或者注册 0：注册，1：登录
	 */
	private int mode = 0;

	/**
	 * 注册步骤
	 */
	private int step = 10;

	/**
	 * 重置密码步骤
	 */
	private int resetStep = 20;

	/**
	 * 微信接口
	 */
	private IWXAPI wxApi;

	/**
	 * Set from the result of registerAccount and cleared whenever a social login is chosen. The
	 * nickname step reads its nickname to prefill the field and to decide whether to log the
	 * change event.
	 */
	private LZLoginUser loginUser;

	/**
	 * 当前表单类型 1001：登录，1002：重置密码
	 */
	private int formType = 1001;

	/**
	 * 登录注册类型，默认是直接登陆
	 */
	private final int LOGIN_DIRECTLY = 10001;

	/**
	 * Chosen by parseFromType. With this type, onLoginSuccess fetches a LiveUser and returns it as
	 * the activity result instead of opening the main screen.
	 */
	private final int LOGIN_WHILE_PLAYING_COOKIE = 10002;

	/**
	 * 当前登陆类型，默认是直接登录
	 */
	private int loginType = LOGIN_DIRECTLY;

	/**
	 * 微信登录结果广播接受者
	 */
	private WechatLoginReceiver wechatReceiver;

	/**
	 * The WeChat API and the local receiver for "wechat_login_code" are set up first, and
	 * onDestroy unregisters the receiver. Extras are read before initData because initData uses
	 * wantLoginType to pick the starting mode. setContentView must come before initData, since
	 * initViews looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 微信登录相关
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wechatReceiver = new WechatLoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wechat_login_code");
		LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, intentFilter);
		// Missing extras keep the field defaults: wantLoginType 1 (login) and
		// openActivityAfterLogin true.
		if (getIntent().hasExtra("wantLoginType")) {
			wantLoginType = getIntent().getIntExtra("wantLoginType", 1);
		}
		if (getIntent().hasExtra("openActivityAfterLogin")) {
			openActivityAfterLogin = getIntent().getBooleanExtra("openActivityAfterLogin", true);
		}
		parseFromType();
		setContentView(R.layout.login_and_register_view);
		initData();
	}

	/**
	 * 判断启动的来源，决定登录成功后的处理方式
	 */
	private void parseFromType() {
		// Only an exact match of the "fromType" extra switches loginType. Any other value, a null,
		// or an exception while reading the intent leaves LOGIN_DIRECTLY in place.
		try {
			if (getIntent().hasExtra("fromType")) {
				String fromType = getIntent().getStringExtra("fromType");
				if (!TextUtils.isEmpty(fromType) && fromType.equals("com.obnevel.sdk")) {
					loginType = LOGIN_WHILE_PLAYING_COOKIE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面时候注册监听事件以及一些基本数据
	 */
	private void initData() {
		initViews();
		// 如果传入的想要跳转到登录就立马将页面切换的登录页
		if (wantLoginType == 1) {
			// Any wantLoginType other than 1 starts in sign-up mode. In login mode, the phone
			// saved as "lastLoginPhone" after the last successful phone login or sign-up is
			// prefilled, with the cursor placed after its last character.
			switchMode(1);
			String phone = AppSettings.getString("lastLoginPhone", "");
			if (!TextUtils.isEmpty(phone)) {
				loginForm.getFirstEditText().setText(phone);
				loginForm.getFirstEditText().setSelection(phone.length());
			}
		} else {
			switchMode(0);
		}
	}

	/**
	 * Builds every page view, wires the listeners and installs the adapters. It must run before
	 * switchMode, because switchMode writes into loginForm and tipsTextView, which are created
	 * here.
	 */
	private void initViews() {
		operationTextView = (TextView) findViewById(R.id.tv_operation);
		viewPager = (CanNotSlideViewPage) findViewById(R.id.viewPager);
		viewPagerBottom = (CanNotSlideViewPage) findViewById(R.id.viewPager_bottom);
		// 弹出框
		progressDialog = new LZProgressDialog(this);
		// One dialog is shared by every network step. Callers toggle it through
		// showProgressDialog, and the LOGIN_WHILE_PLAYING_COOKIE path changes its message and
		// makes it non-cancelable.
		progressDialog.setMessage("");

		// 下面分6个表单
		loginForm = new LoginRegisterFormView(this);
		registerForm = new LoginRegisterFormView(this);
		nicknameForm = new LoginRegisterFormView(this);
		settingsForm = new LoginRegisterFormView(this);
		// Insertion order fixes the page indices that setStep and getAdjacentPage rely on: 0
		// phone, 1 code and password, 2 nickname, 3 gender.
		loginFormViews.add(loginForm);
		loginFormViews.add(registerForm);
		loginFormViews.add(nicknameForm);
		loginFormViews.add(settingsForm);

		// 第三方登录界面以及注册登录时的提示界面(这两个界面一直需要存在)
		socialView = new SocialLoginAndTipsView(this);
		socialView.setSocialLoginListener(socialLoginListener);
		// tipsTextView sits inside the social panel, so the protocol text set by switchMode is
		// visible only while the bottom pager shows index 0.
		tipsTextView = socialView.getOperationTipsTextView();
		View placeholderView = new View(this);
		socialViews.add(socialView);
		socialViews.add(placeholderView);

		// 重置密码界面
		resetPhoneForm = new LoginRegisterFormView(this);
		resetPhoneForm.updateForm(false, false, "忘记密码", "请输入手机号码", "", "", "");
		resetPhoneForm.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		resetPasswordForm = new LoginRegisterFormView(this);
		resetPasswordForm.updateForm(false, true, "重设密码", "输入验证码", "输入新密码", "发送验证码", "");
		resetPasswordForm.getSecondEditText().setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// Both send-code buttons start in the blue outlined style. The countdowns in
		// sendCodeListener and startResetCountdown swap in the sending style and restore this
		// style when they end.
		resetSendCodeView = resetPasswordForm.getAdditionFirstTextView();
		resetSendCodeView.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
		resetSendCodeView.setTextColor(getResources().getColor(R.color.ciyuan_blue));

		resetViews.add(resetPhoneForm);
		resetViews.add(resetPasswordForm);

		// 操作文本的位置
		LinearLayout.LayoutParams operaParams = (LinearLayout.LayoutParams) operationTextView.getLayoutParams();
		// The operation button's top margin is 6% of the screen height. For example, a 1920 px
		// screen gives 115.2, which the int cast truncates to 115 px.
		operaParams.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.06f);
		operationTextView.setLayoutParams(operaParams);

		// 设置viewPager的高，解决上面的vierpager和下面的viewPager对应的问题
		// 将登录的布局固定的高设置到viewpager上就行了
		loginForm.measure(0, 0);
		int loginFormHeight = loginForm.getMeasuredHeight();
		LinearLayout.LayoutParams vpParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
		vpParams.height = loginFormHeight;
		viewPager.setLayoutParams(vpParams);

		// Swiping is disabled on both pagers, so pages change only through this class's
		// setCurrentItem calls.
		viewPager.setPagingEnable(false);
		viewPagerBottom.setPagingEnable(false);

		// 调整viewPager的Scroller的滚动速度
		try {
			Interpolator sInterpolator = new AccelerateInterpolator();
			Field mScroller = null;

			// ViewPager's private mScroller is replaced by reflection with a FixedSpeedScroller
			// that runs 260 ms on an accelerating curve, and the same instance is set on both
			// pagers. If the field lookup or assignment throws, the exception is swallowed and the
			// pagers keep their default scroll speed.
			mScroller = ViewPager.class.getDeclaredField("mScroller");

			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
			scroller.setFixedDuration(260);
			mScroller.set(viewPager, scroller);
			mScroller.set(viewPagerBottom, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

		// 初始化各个表单
		registerForm.updateForm(false, true, "手机号码注册", "输入验证码", "设定密码", "重新发送", "");
		registerForm.getFirstEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		registerForm.getSecondEditText().setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		registerSendCodeView = registerForm.getAdditionFirstTextView();
		registerSendCodeView.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
		registerSendCodeView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
		nicknameForm.updateForm(false, false, "个人资料设置", "输入昵称", "", "", "");
		settingsForm.updateForm(false, false, "个人资料设置", "", "", "", "");
		// Only the gender page shows the sex selector. Its choices reach setGender through
		// formSelectListener.
		settingsForm.showSexSelection();
		settingsForm.setSelectItemCallback(formSelectListener);

		titleBar.setTitleDrawable(R.drawable.cy_logo_title_bar_logo);

		// 注册
		loginForm.getRegisterTabRelativeLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tabs only toggle mode and relabel loginForm. The current page and step are
				// left unchanged.
				switchMode(0);
			}
		});
		// 登录
		loginForm.getLoginTabRelativeLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(1);
			}
		});
		// 忘记登录密码
		loginForm.getAdditionSecondTextView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// formType 1002 sends the operation button and the back action into the reset
				// flow. setAdapter swaps in the two reset pages, and resetStep is set back to 20
				// to match the first of them.
				formType = 1002;
				resetStep = 20;
				viewPager.setAdapter(formPagerAdapter);
				operationTextView.setText("发送验证码");
				titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

				showKeyBoard();

				resetPhoneForm.getFirstEditText().requestFocus();
			}
		});
		// 注册或登录操作
		operationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single button dispatches on mode. Sign-up always goes to submitCurrentStep,
				// which switches on step. Login goes to phone login when formType is 1001 and to
				// handleResetStep when it is 1002.
				switch (mode) {
				case 0:
					// 注册操作
					submitCurrentStep();
					break;
				case 1:
					// 登录或者重置密码操作
					switch (formType) {
					case 1001:
						loginWithPhone();
						return;
					case 1002:
						handleResetStep(resetStep);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		});

		// 注册时候发送验证码
		registerSendCodeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handles a manual resend. It also runs through performClick from setStep when
				// page 1 opens while the button is still clickable. setOnClickListener makes the
				// button clickable from the start.
				sendRegisterVerifyCode();
			}
		});

		// 重置密码发送验证码
		resetSendCodeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendResetVerifyCode();
			}
		});
		// The adapters are created last, and the top pager starts on the login/sign-up pages.
		// formPagerAdapter is installed only by the forgot-password link.
		formPagerAdapterB = new LoginFormPagerAdapter();
		socialPagerAdapter = new SocialPagerAdapter();
		formPagerAdapter = new FormPagerAdapter();
		viewPager.setAdapter(formPagerAdapterB);
		viewPagerBottom.setAdapter(socialPagerAdapter);
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {
	}

	/**
	 * 根据模式更新页面UI
	 * 
	 * @param toMode
	 */
	private void switchMode(int toMode) {
		// Mode 0 (sign-up) shows only the phone field, underlines the register tab and shows the
		// protocol tips. Mode 1 (login) adds the password field and the forgot-password link,
		// underlines the login tab and hides the tips. Any other value stores mode but changes no
		// view. The pager is never moved here, so callers set the page themselves.
		mode = toMode;
		switch (mode) {
		case 0: {
			loginForm.updateForm(true, false, "手机号码注册", "输入手机号码", "", "", "");
			loginForm.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			loginForm.getRegisterDividerView().setVisibility(View.VISIBLE);
			loginForm.getLoginDividerView().setVisibility(View.INVISIBLE);
			operationTextView.setText("发送验证码");
			tipsTextView.setText(String.format(
					getResources().getString(R.string.register_login_protocol), "注册"));

			tipsTextView.setVisibility(View.VISIBLE);
		}
			break;
		case 1: {
			loginForm.updateForm(true, true, "手机号码登录", "输入手机号码", "输入密码", "", "忘记密码");
			loginForm.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			loginForm.getSecondEditText().setInputType(
					InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			loginForm.getAdditionSecondTextView().setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
			loginForm.getAdditionSecondTextView().setTextColor(getResources().getColor(R.color.ciyuan_blue));
			loginForm.getRegisterDividerView().setVisibility(View.INVISIBLE);
			loginForm.getLoginDividerView().setVisibility(View.VISIBLE);
			operationTextView.setText("登录");

			tipsTextView.setText(String.format(
					getResources().getString(R.string.register_login_protocol), "登录"));
			tipsTextView.setVisibility(View.INVISIBLE);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 前进到下一页
	 */
	private void goNextPage() {
		// Every page change goes getAdjacentPage, then setCurrentItem, then setStep, which updates
		// step, the title icon and may send a code, then updateStepTitle. The order matters
		// because updateStepTitle reads the step that setStep just wrote.
		int currentPage = getAdjacentPage(true);
		viewPager.setCurrentItem(currentPage);
		setStep(currentPage);
		updateStepTitle();
	}

	/**
	 * 返回前一页
	 */
	private void goPreviousPage() {
		// Uses the same sequence backwards. From page 0, getAdjacentPage clamps -1 to 0, so the
		// pager stays put.
		int currentPage = getAdjacentPage(false);
		viewPager.setCurrentItem(currentPage);
		setStep(currentPage);
		updateStepTitle();
	}

	/**
	 * 提交当前页码的数据到服务器
	 */
	private void submitCurrentStep() {
		// 判断当前步骤，决定做什么工作
		switch (step) {
		// 手机注册步骤
		case 10: {
			// 获取手机号，判断为空等情况，不为空时候将页面跳转到下一页
			phoneNumber = loginForm.getFirstEditText().getText().toString();
			// Step 10 checks the phone only locally. An empty value or any length other than 11
			// characters stops with a toast. Otherwise the pager moves to page 1, and setStep
			// sends the code for that page. For example, a 10-character entry fails the length
			// check.
			if (TextUtils.isEmpty(phoneNumber)) {
				UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
				return;
			}
			if (phoneNumber.length() != 11) {
				UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
				return;
			}
			hideKeyBoardInBse(titleBar);
			goNextPage();
		}
			break;
		case 11: {
			// Step 11 needs both a code and a password, then asks the server to check the code
			// together with the stored phone and password. Only a null error leads to
			// registerAccount. Otherwise the first error's message appears in a one-button dialog
			// and the user stays on page 1.
			verifyCode = registerForm.getFirstEditText().getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
				return;
			}
			password = registerForm.getSecondEditText().getText().toString();
			if (TextUtils.isEmpty(password)) {
				UIHelper.ToastBadMessage(R.string.toast_empty_pass);
				return;
			}
			hideKeyBoardInBse(titleBar);
			// 校验验证码
			showProgressDialog(progressDialog, true);
			UserManager.getInstance().checkVerifyCode(phoneNumber, password, null, verifyCode,
					new UserManager.ErrorOnlyCallback() {
						@Override
						public void onFinish(ErrorData errorData) {
							showProgressDialog(progressDialog, false);
							if (errorData == null) {
								// 验证码校验成功后
								registerAccount();
							} else {
								AlertDialogHelper dialogHelper = new AlertDialogHelper(
										LoginAndRegisterActivity.this,
										getResources().getString(R.string.app_name),
										ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1, null);
								dialogHelper.setOnlyButtonText("好的");
								dialogHelper.show();
							}
						}
					});
		}
			break;
		// 填写名字
		case 12: {
			nickname = nicknameForm.getFirstEditText().getText().toString();
			if (TextUtils.isEmpty(nickname)) {
				UIHelper.ToastBadMessage(R.string.toast_empty_nick);
				return;
			}
			// Nicknames containing @, #, a space, -, / or * are refused with a dialog before any
			// server call.
			if (nickname.contains("@") || nickname.contains("#") || nickname.contains(" ") || nickname.contains("-")
					|| nickname.contains("/") || nickname.contains("*")) {
				AlertDialogHelper dialogHelper = new AlertDialogHelper(this, getResources().getString(
						R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2,
						null);
				dialogHelper.setConfirmButtonText("确定");
				dialogHelper.show();
				return;
			}
			// The analytics event fires only when the server already had a non-empty nickname that
			// was prefilled and the user submitted a different one.
			if (loginUser != null && loginUser.getUser() != null && !TextUtils.isEmpty(loginUser.getUser().getNickName())
			        && !nickname.equals(loginUser.getUser().getNickName())) {
                MobclickAgent.onEvent(this, "signup_update_nickname");
            }
			hideKeyBoardInBse(titleBar);
			// Only the nickname is sent here, with gender null. Success advances to the gender
			// page. A false result or an error keeps the user on this page and shows a toast.
			UserManager.getInstance().updateProfile(nickname, null, new TopicListener.FollowResultListener() {

				@Override
				public void onResult(boolean bool) {
					if (bool) {
						// 昵称修改成功后
						goNextPage();
						updateStepTitle();
					} else {
						UIHelper.ToastBadMessage(R.string.toast_change_nick_failed);
					}
				}

				@Override
				public void onError(ErrorData errorData) {
					UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
				}
			});
		}
			break;
		// 选择性别
		case 13: {
			// Step 13 sends only the gender. Success sets newUser, which onLoginSuccess passes to
			// ActionRouter.startMain, and ends the flow there.
			UserManager.getInstance().updateProfile(null, gender, new TopicListener.FollowResultListener() {

				@Override
				public void onResult(boolean b) {
					if (b) {
						newUser = true;
						onLoginSuccess();
					} else {
						UIHelper.ToastBadMessage(R.string.toast_change_gender_failed);
					}
				}

				@Override
				public void onError(ErrorData errorData) {

					UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
				}
			});
		}
			break;
		}
	}

	/**
	 * @param isMoveForward
	 *            是否向前翻页
	 * @return 相邻页码，越界时为0
	 */
	private int getAdjacentPage(boolean isMoveForward) {
		// Returns the current item plus or minus one and sends any result outside 0..3 back to 0.
		// For example, page 3 forward gives 4, which becomes 0, and page 0 backward gives -1,
		// which also becomes 0. The reset flow uses the same helper even though its adapter has
		// only two pages.
		int currentPage = viewPager.getCurrentItem();
		if (isMoveForward) {
			// 向前
			currentPage += 1;
		} else {
			currentPage -= 1;
		}
		if (currentPage < 0 || currentPage > 3)
			currentPage = 0;
		return currentPage;
	}

	/**
	 * 设置当前的步骤
	 * 
	 * @param currentPage
	 *            当前页码
	 */
	private void setStep(int currentPage) {
		// Maps the page to a step (0→10, 1→11, 2→12, 3→13) and sets the left title icon: close on
		// 0, back on 1 and 3, none on 2. Page 1 sends the code at once unless a running countdown
		// has made the button unclickable. Page 2 prefills the nickname when loginUser already has
		// one. Any other page value changes nothing.
		if (currentPage == 0) {
			// 第一步的状态...手机号注册的时候
			titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
			step = 10;
		} else if (currentPage == 1) {
			// 第二步...点击发送验证码到填写密码的时候
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			step = 11;
			// 如果此时验证码没有发送，那么立即发送
			if (registerSendCodeView.isClickable()) {
				registerSendCodeView.performClick();
			}
		} else if (currentPage == 2) {
			// 第三步,设置用户昵称
			titleBar.setLeftButtonDrawable(0);
			step = 12;
			// 从数据源中获取数据昵称，如果存在的话

			if (nicknameForm != null && loginUser != null && loginUser.getUser() != null
					&& !TextUtils.isEmpty(loginUser.getUser().getNickName())) {
				nicknameForm.getFirstEditText().setText(loginUser.getUser().getNickName());
				nicknameForm.getFirstEditText().setSelection(loginUser.getUser().getNickName().length());
			}
		} else if (currentPage == 3) {
			// 第四步，设置用户性别
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			step = 13;
		}
	}

	/**
	 * 更新文本提示信息
	 */
	private void updateStepTitle() {
		// Sets the button label for each step. Steps 10 and 11 also flip the bottom pager. On
		// steps 11 and 12 the keyboard opens through a Runnable posted to titleBar with a 500 ms
		// delay, which is longer than the 260 ms page scroll set in initViews. Steps 12 and 13
		// leave the bottom pager where it was.
		if (step == 10) {
			operationTextView.setText("发送验证码");
			viewPagerBottom.setCurrentItem(0);
			hideKeyBoardInBse(titleBar);
		} else if (step == 11) {
			operationTextView.setText("契约成立");
			viewPagerBottom.setCurrentItem(1);
			titleBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyBoard();
				}
			}, 500);
		} else if (step == 12) {
			operationTextView.setText("下一步");
			titleBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyBoard();
				}
			}, 500);
		} else if (step == 13) {
			operationTextView.setText("完成");
		}
	}

	/*
	 * 选择性别的item
	 */
	private LoginRegisterFormView.SelectSexListener formSelectListener = new LoginRegisterFormView.SelectSexListener() {
		@Override
		public void onSexSelected(int position) {
			// Position 1 selects male and position 2 selects female. Any other position keeps the
			// current gender.
			switch (position) {
			case 1:
				setGender(true);
				break;
			case 2:
				setGender(false);
				break;
			default:
				break;
			}
		}
	};

	private void setGender(boolean isMale) {
	    // Logs an analytics event on every choice before storing the value that step 13 sends.
	    MobclickAgent.onEvent(this, "signup_update_sex");
		if (isMale)
			gender = "male";
		else
			gender = "female";
	}

	/**
	 * 注册时候发送手机验证码
	 */
	private void sendRegisterVerifyCode() {
	    // Sends a code to the phone saved at step 10, with country code "86" and type "1"; the
	    // reset flow passes "0" instead. sendCodeListener closes the dialog and, on success,
	    // starts the resend countdown.
	    MobclickAgent.onEvent(this, "send_register_verify_code");
		showProgressDialog(progressDialog, true);
		UserManager.getInstance().sendVerifyCode("86", phoneNumber, "1", sendCodeListener);
	}

	/** 注册 */
	private void registerAccount() {
	    // Runs only after checkVerifyCode reported no error. It signs in with the same phone and
	    // password, saves the phone as lastLoginPhone, keeps the returned user for the nickname
	    // prefill and moves to page 2. A failure shows the first error in a dialog and leaves the
	    // user on page 1.
	    MobclickAgent.onEvent(this, "signup_clicksignup");
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
			new AlertDialogHelper(LoginAndRegisterActivity.this, "提示", "错误", 1, new AlertDialogHelper.AlertDialogListener() {
				@Override
				public void onPositiveClick() {
				}

				@Override
				public void onNegativeClick() {
				}
			}).show();

			return;
		}

		UserManager.getInstance().loginByPhone(phoneNumber, password, new UserManager.LoginCallback() {
			@Override
			public void onLoginResult(ErrorData errorData, LZLoginUser lzLoginUser) {
				if (errorData == null) {
					// 成功
					// 存储最后一次登陆的手机号
					AppSettings.putString("lastLoginPhone", TextUtils.isEmpty(phoneNumber) ? ""
							: phoneNumber);
					loginUser = lzLoginUser;
					goNextPage();
				} else {
					AlertDialogHelper dialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this, "提示",
							ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1,
							new AlertDialogHelper.AlertDialogListener() {
								@Override
								public void onPositiveClick() {
								}

								@Override
								public void onNegativeClick() {
								}
							});
					dialogHelper.show();
				}
			}
		});

	}

	/**
	 * 登陆（通过手机号）
	 * */
	private void loginWithPhone() {
		// Checks the input in a fixed order: empty phone, then empty password, then a length other
		// than 11, and shows only the first failing toast. On success the phone is saved for
		// prefilling on the next visit, and onLoginSuccess finishes the flow. On error the dialog
		// shows the first server error message.
		phoneNumber = loginForm.getFirstEditText().getText().toString();
		password = loginForm.getSecondEditText().getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			UIHelper.ToastBadMessage(R.string.toast_empty_pass);
			return;
		}
		if (phoneNumber.length() != 11) {
			UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
			return;
		}
		showProgressDialog(progressDialog, true);

		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
			new AlertDialogHelper(LoginAndRegisterActivity.this, "提示", "错误", 1, new AlertDialogHelper.AlertDialogListener() {
				@Override
				public void onPositiveClick() {
				}

				@Override
				public void onNegativeClick() {
				}
			}).show();
			showProgressDialog(progressDialog, false);
			return;
		}
		UserManager.getInstance().loginByPhone(phoneNumber, password, new UserManager.LoginCallback() {
			@Override
			public void onLoginResult(ErrorData errorData, LZLoginUser lzLoginUser) {
				showProgressDialog(progressDialog, false);
				if (errorData == null) {
					// 成功
					// 存储最后一次登陆的手机号
					AppSettings.putString("lastLoginPhone", TextUtils.isEmpty(phoneNumber) ? ""
							: phoneNumber);
					onLoginSuccess();
				} else {
					AlertDialogHelper dialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this, "提示",
							ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1,
							new AlertDialogHelper.AlertDialogListener() {
								@Override
								public void onPositiveClick() {
								}

								@Override
								public void onNegativeClick() {
								}
							});
					dialogHelper.show();
				}
			}
		});
	}

	/**
	 * Used after a social login whose account has no nickname. It switches to sign-up mode and
	 * jumps straight to page 2, so the user sets a nickname and then a gender before step 13 calls
	 * onLoginSuccess.
	 */
	private void goToNicknameStep() {
		switchMode(0);
		viewPager.setCurrentItem(2);
		setStep(2);
		updateStepTitle();
	}

	/** qq登录 */
	private void loginWithQq() {

		// Authorizes through ShareSDK's QQ platform. showUser(null) starts the authorization, and
		// onComplete reads the platform's stored user id, token, name, gender and icon. Every
		// listener branch closes the progress dialog opened here.
		showProgressDialog(progressDialog, true);

		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

		Platform weibo = ShareSDK.getPlatform(QQ.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// Falls back to the default text when there is no throwable or message. Otherwise
				// the text is parsed as JSON, and only a "ret" value of -73 marks the token as
				// invalid. In that case the stored QQ account is removed and the user is asked to
				// tap again. Unparseable text is shown as it is.
				String error = t != null && !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : "授权出错";
				boolean isTokenInValid = false;
				if (!error.equals("授权出错")) {
					try {
						JSONObject jsonObject = new JSONObject(error);
						if (jsonObject.has("ret")) {
							if (jsonObject.getInt("ret") == -73) {
								isTokenInValid = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if (isTokenInValid) {
					ShareSDK.getPlatform(QQ.NAME).removeAccount();
					showMessage("再戳一次登陆试试吧，说不定触发隐藏关卡呢");
				} else {
					showMessage(error);
				}
				showProgressDialog(progressDialog, false);
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
				String openID = plat.getDb().getUserId();
				String token = plat.getDb().getToken();
				String name = plat.getDb().getUserName();
				String sex = plat.getDb().getUserGender();
				String faceUrl = plat.getDb().getUserIcon();

				name = TextUtils.isEmpty(name) ? "" : name;
				// Gender mapping: empty gives "male", "m" gives "male", and any other value gives
				// "female". An empty name or icon becomes "".
				sex = TextUtils.isEmpty(sex) ? "male" : (sex.equals("m") ? "male" : "female");
				faceUrl = TextUtils.isEmpty(faceUrl) ? "" : faceUrl;

				UserManager.getInstance().loginByQQ(name, sex, faceUrl, openID, token, new UserManager.ThirdPartyLoginCallback() {
					@Override
					public void onThirdPartyLoginResult(ErrorData errorData, LZLoginUser lzLoginUser,
							HashMap<String, String> thirdPartyParams) {
						showProgressDialog(progressDialog, false);
						if (errorData == null) {
							// 成功登陆
							if (lzLoginUser.getUser() != null && lzLoginUser.getUser().getTopicsCount() < 1) {
							}
							// newUser is recorded before branching, so the nickname path still
							// carries it to onLoginSuccess. An empty server nickname runs
							// onNewUserSetup and then the nickname and gender pages. Otherwise the
							// login ends at once.
							if (lzLoginUser.isNew()) {
								newUser = true;
							}

							if (TextUtils.isEmpty(lzLoginUser.getUser().getNickName())) {
								onNewUserSetup();
								goToNicknameStep();
							} else {
								onLoginSuccess();
							}
						} else {
							AlertDialogHelper helper = new AlertDialogHelper(LoginAndRegisterActivity.this,
									getResources().getString(R.string.app_name),
									ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1,
									new AlertDialogHelper.AlertDialogListener() {
										@Override
										public void onPositiveClick() {
										}

										@Override
										public void onNegativeClick() {
										}
									});
							helper.show();

							// When the server rejects the login, the cached QQ authorization is
							// removed, so the next tap goes through authorization again.
							ShareSDK.initSDK(LoginAndRegisterActivity.this);
							Platform weibo = ShareSDK.getPlatform(QQ.NAME);
							if (weibo != null) {
								weibo.removeAccount();
							}
						}
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int action) {
				showMessage("授权取消");
				showProgressDialog(progressDialog, false);
			}
		});
		weibo.showUser(null);
	}

	/**
	 * 微博登录
	 */
	private void loginWithWeibo() {
		// Follows the same pattern as the QQ flow on the SinaWeibo platform. Developer info from
		// ToolUtil.getSinaShareParams is set before the platform is fetched, and the "description"
		// entry of the returned data is sent as desc.
		showProgressDialog(progressDialog, true);
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		HashMap<String, Object> hashMap = ToolUtil.getSinaShareParams();

		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {

				String error = t != null && !TextUtils.isEmpty(t.getMessage()) ? t.getMessage() : "授权出错";
				showMessage(error);
				showProgressDialog(progressDialog, false);
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
				String token = plat.getDb().getToken();
				String openID = plat.getDb().getUserId();
				String name = plat.getDb().getUserName();
				String sex = plat.getDb().getUserGender();
				String faceUrl = plat.getDb().getUserIcon();

				name = TextUtils.isEmpty(name) ? "" : name;
				sex = TextUtils.isEmpty(sex) ? "male" : (sex.equals("m") ? "male" : "female");
				// A missing "description" key gives an empty string. A present value is cast to
				// String.
				String desc = data.containsKey("description") ? (String) data.get("description") : "";
				faceUrl = TextUtils.isEmpty(faceUrl) ? "" : faceUrl;

				UserManager.getInstance().loginByWeibo(name, sex, desc, faceUrl, openID, token, new UserManager.ThirdPartyLoginCallback() {

					@Override
					public void onThirdPartyLoginResult(ErrorData errorData, LZLoginUser lzLoginUser,
							HashMap<String, String> thirdPartyParams) {
						showProgressDialog(progressDialog, false);
						if (errorData == null) {
							// 成功登陆
							if (lzLoginUser.getUser() != null && lzLoginUser.getUser().getTopicsCount() < 1) {
							}
							if (lzLoginUser.isNew()) {
								newUser = true;
							}
							if (TextUtils.isEmpty(lzLoginUser.getUser().getNickName())) {
								onNewUserSetup();
								goToNicknameStep();
							} else {
								onLoginSuccess();
							}
						} else {
							AlertDialogHelper helper = new AlertDialogHelper(LoginAndRegisterActivity.this,
									getResources().getString(R.string.app_name),
									ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1,
									new AlertDialogHelper.AlertDialogListener() {
										@Override
										public void onPositiveClick() {
										}

										@Override
										public void onNegativeClick() {
										}
									});
							helper.show();
							Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
							if (weibo != null) {
								weibo.removeAccount();
							}
						}
					}
				});
			}

			@Override
			public void onCancel(Platform plat, int action) {
				showProgressDialog(progressDialog, false);
				showMessage("授权取消");
			}
		});
		weibo.showUser(null);
	}

	/**
	 * 微信登录
	 */
	private void loginWithWechat() {

		// Only sends an authorization request with scope snsapi_userinfo through the WeChat SDK.
		// The outcome arrives later as a "wechat_login_code" local broadcast, handled by
		// WechatLoginReceiver, which opens the progress dialog itself.
		UIHelper.ToastGoodMessage(R.string.toast_wechat_is_logining);

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		wxApi.sendReq(req);
	}

	/**
	 * 重置密码时翻页
	 */
	private void moveResetPage(boolean isPageForward) {
		// Changes pages in the reset flow. It goes through getAdjacentPage, so moving back from
		// page 0 stays on 0, and then through setResetStep. It never calls updateStepTitle.
		int currentPage = getAdjacentPage(isPageForward);
		viewPager.setCurrentItem(currentPage);
		setResetStep(currentPage);
	}

	/**
	 * 处理重置密码页面的UI逻辑
	 */
	private void setResetStep(int currentPage) {
		// Page 0 sets resetStep 20 with the send-code label. Page 1 sets 21 with the done label
		// and sends the reset code at once unless a countdown is still running. Both pages show
		// the back icon.
		if (currentPage == 0) {
			resetStep = 20;
			operationTextView.setText("发送验证码");
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		} else if (currentPage == 1) {
			resetStep = 21;
			operationTextView.setText("完成");
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			if (resetSendCodeView.isClickable()) {
				resetSendCodeView.performClick();
			}
		}

	}

	/**
	 * 处理重置密码的当前步骤
	 */
	private void handleResetStep(int resetStep) {
		// Step 20 checks the phone the same way sign-up does (non-empty, 11 characters), stores it
		// in resetPhoneNumber and moves to page 1. Step 21 submits the new password. Any other
		// value does nothing.
		switch (resetStep) {
		case 20: {
			resetPhoneNumber = resetPhoneForm.getFirstEditText().getText().toString();
			if (TextUtils.isEmpty(resetPhoneNumber)) {
				UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
				return;
			}
			if (resetPhoneNumber.length() != 11) {
				UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
				return;
			}
			moveResetPage(true);
		}
			break;
		case 21:
			resetPassword();
			break;

		default:
			break;
		}

	}

	/**
	 * Result listener for sign-up codes. A false result or an error closes the dialog, shows a
	 * toast and calls backStep, which returns from page 1 to page 0. Success makes the button
	 * unclickable, shows the sending style and starts a one-second countdown.
	 */
	private TopicListener.FollowResultListener sendCodeListener = new TopicListener.FollowResultListener() {

		@Override
		public void onResult(boolean bool) {
			showProgressDialog(progressDialog, false);

			if (!bool) {
				UIHelper.ToastBadMessage(R.string.toast_send_verify_code_failed);
				backStep();
			} else {
				// 发送验证码成功后
				registerSendCodeView.setClickable(false);
				registerSendCodeView
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));
				registerSendCodeView.setTextColor(getResources().getColor(R.color.white));

				// 计时器
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					// Countdown trace: the first run happens at once, decrements 60 to 59 and
					// shows 59. The 60th run shows 0. The 61st run, 60 seconds after the first,
					// sees 0, restores the button and cancels the task. Timer ticks run on the
					// Timer's own thread, so every view change goes through runOnUiThread.
					int remainingSeconds = 60;

					String resendTextFormat = "重发验证码   (%1$s)";

					@Override
					public void run() {

						if (remainingSeconds > 0) {
							remainingSeconds--;
						} else {
							// 当计时结束后,更改按钮状态,变为可用
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
						            registerSendCodeView.setText("重新发送");
						            registerSendCodeView.setBackgroundDrawable(getResources().getDrawable(
						                    R.drawable.white_button_blue_stroke_shape));
						            registerSendCodeView.setTextColor(getResources().getColor(
						                    R.color.ciyuan_blue));
						            registerSendCodeView.setClickable(true);
								}

							});
							cancel();
							return;
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								registerSendCodeView
										.setText(String.format(resendTextFormat, remainingSeconds));
							}
						});

					}
				};
				timer.schedule(task, 0, 1000);
			}
		}

		@Override
		public void onError(ErrorData errorData) {
			showProgressDialog(progressDialog, false);
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));

			backStep();
		}

	};

	private void sendResetVerifyCode() {
		// Sends a code to resetPhoneNumber stored at step 20, with type "0". No progress dialog is
		// shown, and a failure only shows a toast, leaving the user on the code page.
		UserManager.getInstance().sendVerifyCode("86", resetPhoneNumber, "0", new TopicListener.FollowResultListener() {
			@Override
			public void onResult(boolean bool) {
				if (bool) {
					startResetCountdown();
				} else {
					UIHelper.ToastBadMessage(R.string.toast_send_verify_code_failed);
				}
			}

			@Override
			public void onError(ErrorData errorData) {
				UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
			}
		});
	}

	/**
	 * Runs the same 60-second countdown as sign-up, but on resetSendCodeView. The button stays
	 * unclickable until it ends, which also keeps setResetStep from sending another code when page
	 * 1 is entered again.
	 */
	private void startResetCountdown() {
		resetSendCodeView.setClickable(false);
		resetSendCodeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));

		// 计时器
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			int remainingSeconds = 60;

			String resendTextFormat = "重发验证码   (%1$s)";

			@Override
			public void run() {

				if (remainingSeconds > 0) {
					remainingSeconds--;
				} else {
					// 当计时结束后,更改按钮状态,变为可用
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resetSendCodeView.setText("重新发送");
							resetSendCodeView.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.white_button_blue_stroke_shape));
							resetSendCodeView.setTextColor(getResources().getColor(R.color.ciyuan_blue));

							resetSendCodeView.setClickable(true);
						}
					});
					cancel();
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resetSendCodeView.setText(String.format(resendTextFormat, remainingSeconds));
					}
				});

			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// The local password is read from the reset form and hides the field of the same name.
		// Phone and password are checked before the code. Success shows a toast, refreshes the
		// app's user state and returns to the login form. A false result or an error stays on the
		// page.
		String password = resetPasswordForm.getSecondEditText().getText().toString();

		if (TextUtils.isEmpty(resetPhoneNumber) || TextUtils.isEmpty(password)) {
			UIHelper.ToastBadMessage(R.string.toast_please_input_password);
			return;
		}

		String verifyCode = resetPasswordForm.getFirstEditText().getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
			return;
		}
		hideKeyBoardInBse(titleBar);
		// 进行重置密码操作
        showProgressDialog(progressDialog, true);
        UserManager.getInstance().resetPasswordByCode(resetPhoneNumber, password, verifyCode, new UserManager.ChangePasswordCallbcak() {
		            @Override
		            public void onChangePasswordError(ErrorData errorData) {
                        showProgressDialog(progressDialog, false);
		                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
		            }

		            @Override
		            public void onChangePasswordCallback(boolean b) {
                        showProgressDialog(progressDialog, false);
		                if (b) {
		                    // 成功
		                    UIHelper.ToastGoodMessage(R.string.toast_reset_pass_successed);
		                    ErCiYuanApp.getInstance().refreshUserState();
		                    backToLogin();
		                } else {
		                    UIHelper.ToastBadMessage(R.string.toast_reset_pass_failed);
		                }
		            }
		        });
	}

	/**
	 * Undoes the forgot-password switch: formType goes back to 1001, the login pages return, the
	 * close icon is restored and login-mode labels are applied.
	 */
	private void backToLogin() {
		hideKeyBoardInBse(titleBar);
		formType = 1001;
		viewPager.setAdapter(formPagerAdapterB);
		titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
		switchMode(1);
	}

	/**
	 * 用户第一次登陆的时候设备手势和session
	 */
	private void setupLockAndSession() {
		// Does nothing unless formType is 1002 or 1003. Otherwise it clears the gesture lock and
		// resets the related settings (error count 5, next lock time 0). It then either resets
		// only IM or wipes local data, depending on the uid comparison, and finally sends the
		// close broadcasts.
		if (!isGestureModeEnabled())
			return;
		LockPatternUtils lockPatternUtils = new LockPatternUtils(this);
		lockPatternUtils.clearLock();
		AppSettings.putBoolean("is_create_gestures_password_success", false);
		AppSettings.putLong("nextLockScreenTime", 0L);
		AppSettings.putInt("gestures_password_error_count", 5);
		if (formType == 1002)
			AppSettings.putBoolean("isNeedOpenGesture", true);

		// 用户id
		long uid = AppSettings.getLong("uid", -1L);
		// A missing "uid" setting reads as -1, which differs from the field's initial 0, so that
		// case takes the clearLocalData branch.
		if (this.uid == uid) {
			IMManager.getInstance().reset();
		} else {
			clearLocalData();
		}
		sendCloseBroadcasts();
	}

	private boolean isGestureModeEnabled() {
		return formType == 1002 || formType == 1003;
	}

	/**
	 * 清理本地数据
	 */
	private void clearLocalData() {
		// Removes the ShareSDK accounts for "SinaWeibo" and QQ, zeroes the invite, sign-in and
		// follow counters, resets IM, deletes the cache directory, the cached login user and the
		// app's SQLite file, and then calls DatabaseControl.reinitialize. The reinitialize call
		// comes after the file deletion.
		ShareSDK.initSDK(this);
		Platform platformWeixin = ShareSDK.getPlatform("SinaWeibo");
		Platform platformQQ = ShareSDK.getPlatform(QQ.NAME);
		platformQQ.removeAccount();
		platformWeixin.removeAccount();
		/** 登录之后清除邀请好友的值 */
		AppSettings.putInt("inviteFriendCount", 0);
		/** 登录成功，将签到改成没签到 */
		AppSettings.putLong("lastSignTime", 0L);
		/** 登录成功，将follow的次数设为０ */
		AppSettings.putInt("followTopicCount", 0);
		IMManager.getInstance().reset();
		File file = new File(PathConfig.CACHE_PATH);
		if (file.exists())
			FileUtil.safelyDelete(file);
		LoginUserDataSource.getInstance().deleteCacheFile();
		File file2 = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
		if (file2.exists())
			file2.delete();
		DatabaseControl.reinitialize();
	}

	/**
	 * 发送关闭所有activity的广播--用广播代替，减少activity对其它Activity的引用
	 */
	private void sendCloseBroadcasts() {
		// Both actions go out through Context.sendBroadcast, which is system-wide, unlike the
		// LocalBroadcastManager used for the WeChat receiver.
		Intent intent = new Intent();
		intent.setAction("closeLycheeActivityAction");
		sendBroadcast(intent);

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("closeBaseActivityAction");
		sendBroadcast(broadcastIntent);
	}

	/**
	 * 消息机制处理
	 */
	private Handler messageHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so it uses the main Looper.
		// Messages without a "message" key are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.getData() == null)
				return;
			if (msg.getData().containsKey("message")) {
				String message = msg.getData().getString("message");
				UIHelper.ToastMessage(message);
			}
		}
	};

	private void showMessage(String message) {

		// Lets callbacks on any thread show a toast by routing the text through messageHandler in
		// a Bundle.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * 登录成功
	 */
	private void onLoginSuccess() {
		// For LOGIN_DIRECTLY, setting keepLoggedIn to false makes onDestroy call afterLogin. Lock
		// and session setup, the user-state refresh and the isLoginBefore flag then follow. With
		// openActivityAfterLogin, other activities are closed and the main screen opens with
		// newUser; otherwise only the login broadcast is sent. This path always finishes the
		// activity.
		switch (loginType) {
			// 登陆成功，直接进入app主界面
			case LOGIN_DIRECTLY:
				keepLoggedIn = false;
				setupLockAndSession();

				ErCiYuanApp.getInstance().refreshUserState();
				// 成功登陆的唯一标识
				AppSettings.putBoolean("isLoginBefore", true);
				if (openActivityAfterLogin) {
					BroadCastUtil.closeBaseActivity();
					BroadCastUtil.closeLycheeActivity();
					ActionRouter.startMain((Context) this, newUser);
				} else {
					// 发送登陆成功的广播
					BroadCastUtil.userLoginBroadcast();
				}
				finish();
				break;
			// 从pizus sdk启动时，登录成功后获取用户数据并返回结果
			case LOGIN_WHILE_PLAYING_COOKIE:
				// The dialog is made non-cancelable while the live user is fetched. The result is
				// returned with code 133 and the "user" extra. keepLoggedIn stays true on this
				// path, so onDestroy skips afterLogin.
				if (progressDialog != null) {
					progressDialog.setMessage("正在获取数据");
					progressDialog.setCancel(false);
				}

				showProgressDialog(progressDialog, true);
				LiveManager.getLiveUser(UserManager.getInstance().getCurrentUser(), new LiveVideoCallback() {
					@Override
					public void onLiveUserResult(com.obnevel.video.common.LiveUser user) {
						showProgressDialog(progressDialog, false);
						Intent intent = new Intent();
						intent.putExtra("user", user);
						setResult(133, intent);
						BroadCastUtil.userLoginBroadcast();
						finish();

					}
				});
				break;
			default:
				break;
		}

	}

	/**
	 * 微信登录结果广播监听者
	 */
	private class WechatLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 登陆成功的回调
			if (intent.getAction().equals("wechat_login_code")) {
				// A missing errCode reads as 0. Denied or cancelled authorization shows a toast
				// and stops. Any other code continues only when a "code" extra is present.
				int errorCode = intent.getIntExtra("errCode", 0);
				if (errorCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
					// 用户拒绝授权
					UIHelper.ToastBadMessage(R.string.toast_user_reject_pass);
					return;
				} else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					// 用户取消
					UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
					return;
				}
				// 登录成功后
				if (intent.hasExtra("code")) {
					progressDialog.setMessage("微信登录中");
					showProgressDialog(progressDialog, true);
					final String code = intent.getStringExtra("code");

					// Network calls run on a worker thread. The code is exchanged for access_token
					// and openid at WeChat's OAuth endpoint, and those two values then fetch the
					// userinfo JSON. Missing fields, IOException or JSONException all end in
					// onWechatLoginFailed.
					Thread t = new Thread() {
						@Override
						public void run() {
							super.run();
							String accessTokenUrl = String
									.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code",
											"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
							try {
								// 获取accessToken
								String tokenJson = NetUtil.getString(accessTokenUrl);
								JSONObject json = new JSONObject(tokenJson);
								if (json.has("openid") && json.has("access_token")) {
									String accessToken = json.getString("access_token");
									String openid = json.getString("openid");

									String userInfoUrl = String.format(
											"https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s",
											accessToken, openid);
									String userInfoJson = NetUtil.getString(userInfoUrl);
									JSONObject userObj = new JSONObject(userInfoJson);

									String sex = null;
									if (userObj.has("sex")) {
										sex = userObj.getString("sex");
									}

									String name = null;
									if (userObj.has("nickname")) {
										name = userObj.getString("nickname");
									}

									String faceUrl = null;
									if (userObj.has("headimgurl")) {
										faceUrl = userObj.getString("headimgurl");
									}

									faceUrl = TextUtils.isEmpty(faceUrl) ? "" : faceUrl;
									// Gender mapping: an empty or missing value gives "male", "1"
									// gives "male", and any other value gives "female".
									// loginByWechat takes faceUrl, sex and name in that order.
									sex = TextUtils.isEmpty(sex) ? "male" : (sex.equals("1") ? "male" : "female");
									name = TextUtils.isEmpty(name) ? "" : name;
									UserManager.getInstance().loginByWechat(faceUrl, sex, name, openid, accessToken,
											new UserManager.ThirdPartyLoginCallback() {
												@Override
												public void onThirdPartyLoginResult(ErrorData errorData, LZLoginUser loginUser,
														HashMap<String, String> thirdPartyParams) {
													showProgressDialog(progressDialog, false);
													if (errorData == null) {
														// 成功登陆
														if (loginUser.getUser() != null
																&& loginUser.getUser().getTopicsCount() < 1) {
														}
														// Branches the same way as the QQ and Weibo results:
														// mark newUser, then either the nickname pages or
														// onLoginSuccess.
														if (loginUser.isNew()) {
															newUser = true;
														}
														if (TextUtils.isEmpty(loginUser.getUser().getNickName())) {
															onNewUserSetup();
															goToNicknameStep();
														} else {
															onLoginSuccess();
														}
													} else {
														AlertDialogHelper helper = new AlertDialogHelper(
																LoginAndRegisterActivity.this,
																getResources().getString(R.string.app_name),
																ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)), 1,
																new AlertDialogHelper.AlertDialogListener() {
																	@Override
																	public void onPositiveClick() {
																	}

																	@Override
																	public void onNegativeClick() {
																	}
																});
														helper.show();
													}

												}
											});

								} else {
									onWechatLoginFailed();
								}

							} catch (IOException e) {
								e.printStackTrace();
								onWechatLoginFailed();
							} catch (JSONException e) {
								e.printStackTrace();
								onWechatLoginFailed();
							}
						}
					};
					t.start();
				}
			}
		}
	}

	private void onNewUserSetup() {
		// Runs lock and session setup before a social-login user is sent to the nickname page.
		setupLockAndSession();
	}

	private void onWechatLoginFailed() {
		// Called from the WeChat worker thread, so the dialog and toast are moved onto the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(progressDialog, false);
				UIHelper.ToastBadMessage("微信登录失败");
			}
		});
	}

	/**
	 * 后退键监听
	 */
	@Override
	public void onBackAction() {
		// In sign-up mode, step 10 closes the screen and other steps go back a page through
		// backStep. In login mode, plain login closes the screen. In the reset flow, step 20
		// returns to the login form and step 21 goes back to the phone page.
		switch (mode) {
		case 0:
			hideKeyBoardInBse(titleBar);
			if (step == 10) {
				// 当前第一页时候
				finish();
				break;
			}
			backStep();
			break;
		case 1:
			switch (formType) {
			case 1001:
				finish();
				break;
			case 1002:
				switch (resetStep) {
				case 20:
					backToLogin();
					break;
				case 21:
					moveResetPage(false);
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void backStep() {
		// Back is ignored on step 12, which matches the missing left icon that setStep sets on
		// that page. Other steps go back one page.
		if (step != 12)
			goPreviousPage();
	}

	/**
	 * The three adapters differ only in their list. instantiateItem adds the stored view and
	 * returns it as its key, so isViewFromObject can compare by identity, and destroyItem removes
	 * that same view. The views are reused, not rebuilt.
	 */
	private class FormPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return resetViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(resetViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(resetViews.get(position));

			return resetViews.get(position);
		}

	}

	/**
	 * Backs the top pager with the four login/sign-up pages.
	 */
	private class LoginFormPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return loginFormViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(loginFormViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(loginFormViews.get(position));

			return loginFormViews.get(position);
		}

	}

	/**
	 * Backs the bottom pager with the social panel and the placeholder.
	 */
	private class SocialPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return socialViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(socialViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(socialViews.get(position));

			return socialViews.get(position);
		}

	}

	/**
	 * 第三方登录监听
	 */
	private SocialLoginAndTipsView.SocialLoginListener socialLoginListener = new SocialLoginAndTipsView.SocialLoginListener() {
		@Override
		public void onSocialLoginSelected(int itemIndex) {
			// loginUser is cleared first, so the nickname prefill in setStep cannot use a user
			// left over from an earlier phone sign-up. Item 1 is WeChat, 2 is Weibo and 3 is QQ;
			// any other index is ignored.
			MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_third_signup");
			loginUser = null;
			switch (itemIndex) {
			case 1:
				loginWithWechat();
				break;
			case 2:
				loginWithWeibo();
				break;
			case 3:
				loginWithQq();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the local receiver added in onCreate. afterLogin runs only when keepLoggedIn
		// was cleared by a direct login that succeeded.
		if (wechatReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
			wechatReceiver = null;
		}
		hideKeyBoardInBse(titleBar);

		if (!keepLoggedIn) {
			ErCiYuanApp.getInstance().afterLogin();
		}
		super.onDestroy();
	}

}
