/*
 * Runs phone login, a four-step phone registration, a two-step password reset and third-party
 * sign-in through WeChat, Sina Weibo and QQ, all on one screen. One view pager shows either the
 * login/register pages or the reset pages, and its adapter is swapped between them. A second pager
 * at the bottom shows or hides the social login options. The single operation button branches on
 * currentType, then currentLoginType, then the step field, and the title-bar back button walks the
 * same fields backwards. Swiping is off, so the pager moves only through setCurrentItem, and the
 * step fields must be updated in the same place.
 */
package com.melrerex.erciyuan.User.login;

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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.base.utils.HttpUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.CanNotSlideViewPage;
import com.melrerex.base.view.FixedSpeedScroller;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.jalderio.c;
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

public class LoginAndRegisterActivity extends BaseActivity
{
	/**
	 * Created in onCreate. loginByWeChat sends the auth request through it, and the answer comes
	 * back later as a local broadcast that WechatLoginReceiver handles.
	 */
	private IWXAPI api;

	/**
	 * Swiping is disabled on this pager, so setCurrentItem calls from the step methods are the
	 * only way it moves. Its adapter is switched between registerAndLoginAdapter and
	 * forgetPasswordAdapter.
	 */
	private CanNotSlideViewPage canNotSlideViewPager;
	private RegisterAdapter registerAndLoginAdapter;// 注册和登录Viewpage的adapetr
	/**
	 * Add order fixes the page indices: 0 is the shared login/register tab form and 1 to 3 are
	 * register steps 2 to 4. getViewpagerIndex and
	 * setRegisterStepAndSomeExecuteOperationByViewpagerIndex rely on this mapping.
	 */
	private List<View> registerFormViews = new ArrayList<>();// 注册和登录界面

	private SocialLoginAndTipsView socialLoginAndTipsView;
	private CanNotSlideViewPage bottomSocialLoginViewPage;// 底部的viewpage,包含第三方和协议提示
	private SocialLoginAdapter socialLoginAdapter;
	/**
	 * Page 0 is the social login and tips view. Page 1 is an empty View, selected once
	 * registration moves past step 1 so the social buttons disappear.
	 */
	private List<View> socialLoginViews = new ArrayList<>();

	// =========注册和登录界面==========================//
	private LoginRegisterFormView forRegisterAndLoginRegisterFormView;

	// =========注册================================//
	// ===第一步手机号注册===//
	private LoginRegisterFormView registerFirstFormView;
	// ===第二步输入昵称===//
	private LoginRegisterFormView registerSecondFormView;
	// ===第三步输入用户信息===//
	private LoginRegisterFormView registerThirdView;
	// ===============================//

	// ===忘记密码=======================//
	private ForgetPasswordAdapter forgetPasswordAdapter;
	/**
	 * Page 0 asks for the phone number. Page 1 asks for the code and the new password.
	 */
	private List<View> forgetPasswordViews = new ArrayList<>();
	/**
	 * Captured at reset step 1 and read later by both sendCodeForForgetPassword and resetPassword.
	 */
	private String findPasswordPhone;
	// 忘记密码第一步输入电话号码
	private LoginRegisterFormView forgetPasswordFormPhoneView;
	/**
	 * Resend-code button on the reset page. Its clickable flag also means no countdown is running,
	 * and it is checked before the automatic performClick on entering page 1.
	 */
	private TextView sendCodeForForgetPasswordTextView;
	// 忘记密码第二步输入验证码设置新密码
	private LoginRegisterFormView forgetPasswordFormCodeView;
	// =============================//

	private String phone;
	/**
	 * Set at register step 2 together with password. Both are read again by signinForRegister.
	 */
	private String code;
	private String password;
	/**
	 * Set at register step 3. Step 4 sends gender and location, where gender is changed only by
	 * selectSex and location only by the QQ or WeChat profile data.
	 */
	private String nickname;
	private String gender = "female", location = "";
	/**
	 * User returned by the sign-in after phone registration. It is read at step 3 to prefill and
	 * compare the nickname, and it is reset to null whenever a social login starts.
	 */
	private LZLoginUser signUpUser;

	/**
	 * Compared with the stored uid to choose between only disconnecting IM and wiping all local
	 * user data.
	 */
	private long lastUserId = 0;
	/**
	 * Remains true until enterMainOrIntroActivity runs. onDestroy calls ErCiYuanApp.t().k() only
	 * when it has become false.
	 */
	private boolean isCancel = true;
	private boolean isNeedOpenRecommendTopicActivity = false;// 标志位，是否跳转到推荐关注界面
	/**
	 * When false, a finished login sends a user-login broadcast instead of launching the main
	 * activity.
	 */
	private boolean openActivityAfterLogin = true;

	/**
	 * Read from the intent in onCreate. Only LOGIN_TYPE opens the login tab; any other value opens
	 * the register tab.
	 */
	private int wantLoginType = LoginAndRegisterActivity.LOGIN_TYPE;
	public static final int REGISTER_TYPE = 0;
	public static final int LOGIN_TYPE = 1;

	/**
	 * Login sub-modes kept in currentLoginType. USE_OTHER_ACCOUNT_TYPE is only tested in
	 * isForgetGesPassword, where it is handled like the forgot-password mode.
	 */
	public static final int NORMAL_LOGIN_TYPE = 1001;
	public static final int FORGET_GES_PASSWORD_LOGIN_TYPE = 1002;
	public static final int USE_OTHER_ACCOUNT_TYPE = 1003;

	/**
	 * The operation button and onTitleLeftClick branch on this value first, before looking at any
	 * step field.
	 */
	private int currentType = REGISTER_TYPE;// 选择的是注册或者登陆

	/**
	 * Each step matches one pager index: STEP_1 is 0, STEP_2 is 1, STEP_3 is 2 and STEP_4 is 3.
	 */
	private final static int REGISTER_STEP_1 = 10;
	private final static int REGISTER_STEP_2 = 11;
	private final static int REGISTER_STEP_3 = 12;
	private final static int REGISTER_STEP_4 = 13;

	/**
	 * These match pages 0 and 1 of forgetPasswordAdapter.
	 */
	private final static int FORGET_PASSWORD_STEP_1 = 20;
	private final static int FORGET_PASSWORD_STEP_2 = 21;

	private int currentRegisterStep = REGISTER_STEP_1;
	private int currentForgetPasswordStep = FORGET_PASSWORD_STEP_1;
	private int currentLoginType = NORMAL_LOGIN_TYPE;

	private TextView operationTextView;
	/**
	 * 登陆和注册的提示
	 */
	private TextView operationTipsTextView;
	/**
	 * 发送验证码textView
	 */
	private TextView sendCodeTextView;

	/**
	 * One progress dialog is shared by all network calls. Each callback dismisses it before
	 * branching on the result.
	 */
	private LZProgressDialog progressDialog;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so WeChat results are received only
	 * while this activity exists.
	 */
	private WechatLoginReceiver wechatLoginReceiver;

	@Override
	protected void reLoadAfterMemory()
	{
	}

	@Override
	protected void clearMemory()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The app is registered with WeChat before any SendAuth request can be sent through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		wechatLoginReceiver = new WechatLoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wechat_login_code");
		// Registered with LocalBroadcastManager, so only local broadcasts with the action
		// "wechat_login_code" reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(wechatLoginReceiver, filter);
		// Both extras are optional. Without them the screen opens on the login tab and launches
		// the main activity after login.
		if (getIntent().hasExtra("wantLoginType"))
		{
			wantLoginType = getIntent().getIntExtra("wantLoginType", LoginAndRegisterActivity.LOGIN_TYPE);
		}

		if (getIntent().hasExtra("openActivityAfterLogin"))
		{
			openActivityAfterLogin = getIntent().getBooleanExtra("openActivityAfterLogin", true);
		}
		setContentView(R.layout.login_and_register_view);
		// init must run after setContentView because initViews looks up the layout's views by id.
		init();

	}

	private void init()
	{
		initViews();
		// Only an explicit LOGIN_TYPE selects login. REGISTER_TYPE or any unknown value falls
		// through to the register tab.
		if (wantLoginType == LoginAndRegisterActivity.LOGIN_TYPE)
		{
			selectType(LOGIN_TYPE);
			// 登陆的时候，默认显示最后一次登陆的手机号
			String phone = AppSettings.loadStringPreferenceByKey("lastLoginPhone", "");
			// The prefilled number comes from "lastLoginPhone", which is saved only after a
			// successful phone sign-in. The cursor is placed at its end.
			if (!TextUtils.isEmpty(phone))
			{
				forRegisterAndLoginRegisterFormView.getFirstEditText().setText(phone);
				forRegisterAndLoginRegisterFormView.getFirstEditText().setSelection(phone.length());
			}
		}
		else
		{
			selectType(REGISTER_TYPE);
		}
	}

	private void initViews()
	{
		operationTextView = (TextView) findViewById(R.id.tv_operation);
		canNotSlideViewPager = (CanNotSlideViewPage) findViewById(R.id.viewPager);
		bottomSocialLoginViewPage = (CanNotSlideViewPage) findViewById(R.id.viewPager_bottom);

		progressDialog = new LZProgressDialog(this);
		// An empty message is used for normal requests. WechatLoginReceiver later replaces it with
		// a WeChat-specific message.
		progressDialog.setMessage("");
		// ======================注册和登陆界面=================================//
		forRegisterAndLoginRegisterFormView = new LoginRegisterFormView(this);
		// =====================注册界面=======================//
		// =====第一步手机号注册====//
		registerFirstFormView = new LoginRegisterFormView(this);
		// =====第二步输入昵称======//
		registerSecondFormView = new LoginRegisterFormView(this);
		// =====第三步输入用户信息===//
		registerThirdView = new LoginRegisterFormView(this);
		// Insertion order fixes the register pager indices 0 to 3 that the step logic depends on.
		registerFormViews.add(forRegisterAndLoginRegisterFormView);
		registerFormViews.add(registerFirstFormView);
		registerFormViews.add(registerSecondFormView);
		registerFormViews.add(registerThirdView);
		// =====================================================//

		// =====================底部分割线和第三方登陆view======================//
		socialLoginAndTipsView = new SocialLoginAndTipsView(this);
		socialLoginAndTipsView.setSocialLoginListener(socialLoginListener);
		operationTipsTextView = socialLoginAndTipsView.getOperationTipsTextView();
		// A blank second bottom page, so moving the bottom pager to index 1 hides the social login
		// row.
		View view = new View(this);
		socialLoginViews.add(socialLoginAndTipsView);
		socialLoginViews.add(view);
		// =======================================================================//

		// ========================找回密码界面====================================//
		forgetPasswordFormPhoneView = new LoginRegisterFormView(this);
		forgetPasswordFormPhoneView.setForm(false, false, "忘记密码", "请输入手机号码", "", "", "");
		forgetPasswordFormPhoneView.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		forgetPasswordFormCodeView = new LoginRegisterFormView(this);
		forgetPasswordFormCodeView.setForm(false, true, "重设密码", "输入验证码", "输入新密码", "发送验证码", "");
		forgetPasswordFormCodeView.getSecondEditText().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The first addition text view on the reset code page acts as its send/resend button. It
		// gets the same styling as the register send-code button.
		sendCodeForForgetPasswordTextView = forgetPasswordFormCodeView.getAdditionFirstTextView();
		sendCodeForForgetPasswordTextView.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
		sendCodeForForgetPasswordTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));

		forgetPasswordViews.add(forgetPasswordFormPhoneView);
		forgetPasswordViews.add(forgetPasswordFormCodeView);
		// =======================================================================//

		// ======按钮距离顶部======//
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operationTextView.getLayoutParams();
		// Puts 6% of the screen height above the button. For example, a 1920 px screen gives 1920
		// * 0.06 = 115.2, cast to a topMargin of 115.
		params.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.06f);
		operationTextView.setLayoutParams(params);

		// measure(0, 0) measures with an UNSPECIFIED spec, which gives the form's natural height.
		// That height becomes the fixed pager height shared by every page, including the reset
		// pages.
		forRegisterAndLoginRegisterFormView.measure(0, 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) canNotSlideViewPager.getLayoutParams();
		layoutParams.height = forRegisterAndLoginRegisterFormView.getMeasuredHeight();
		canNotSlideViewPager.setLayoutParams(layoutParams);
		// Turns off swiping so the user cannot jump between steps without passing the button
		// checks.
		canNotSlideViewPager.setPagingEnable(false);
		bottomSocialLoginViewPage.setPagingEnable(false);

		// 调用自定义的Scroller
		try
		{
			Interpolator interpolator = new AccelerateInterpolator();
			// Reaches ViewPager's private mScroller by reflection and replaces it, so
			// setCurrentItem animations take 260 ms. If the field cannot be found or set, the
			// exception is swallowed and the default scroller stays.
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);

			FixedSpeedScroller scroller = new FixedSpeedScroller(canNotSlideViewPager.getContext(), interpolator);
			scroller.setmDuration(260); // 调整速度
			f.set(canNotSlideViewPager, scroller);
			// The same scroller instance is assigned to both the main pager and the bottom pager.
			f.set(bottomSocialLoginViewPage, scroller);
		}
		catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e)
		{
		}

		// Page 1, register step 2: verification code and password, with the resend text in the
		// first addition view.
		registerFirstFormView.setForm(false, true, "手机号码注册", "输入验证码", "设定密码", "重新发送", "");
		registerFirstFormView.getFirstEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		registerFirstFormView.getSecondEditText().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		sendCodeTextView = registerFirstFormView.getAdditionFirstTextView();
		sendCodeTextView.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
		sendCodeTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
		registerSecondFormView.setForm(false, false, "个人资料设置", "输入昵称", "", "", "");
		registerThirdView.setForm(false, false, "个人资料设置", "", "", "", "");
		// Page 3, register step 4, shows only the sex selector. Picks arrive through
		// selectSexCallback.
		registerThirdView.showSelectSexLayout();
		registerThirdView.setSelectSexCallback(selectSexCallback);

		titleBar.setTitleDrawable(R.drawable.cy_logo_title_bar_logo);
		forRegisterAndLoginRegisterFormView.getRegisterTabRelativeLayout().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectType(REGISTER_TYPE);
			}
		});
		forRegisterAndLoginRegisterFormView.getLoginTabRelativeLayout().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectType(LOGIN_TYPE);
			}
		});
		// The forgot-password link swaps the main pager to the reset adapter while currentType
		// stays LOGIN_TYPE. The button then routes through executeForgetPassword.
		forRegisterAndLoginRegisterFormView.getAdditionSecondTextView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 忘记密码
				currentLoginType = FORGET_GES_PASSWORD_LOGIN_TYPE;
				currentForgetPasswordStep = FORGET_PASSWORD_STEP_1;
				canNotSlideViewPager.setAdapter(forgetPasswordAdapter);
				operationTextView.setText("发送验证码");
				titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
				showKeyboardInBase();
				forgetPasswordFormPhoneView.getFirstEditText().requestFocus();
			}
		});
		// Dispatches first on currentType. For login it then branches on currentLoginType, so a
		// normal login and a password reset share one button.
		operationTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (currentType)
				{
					// 注册按钮点击事件
					case REGISTER_TYPE:
						executeRegisterStep();
						break;
					// 登陆按钮点击事件
					case LOGIN_TYPE:
						switch (currentLoginType)
						{
							// 登陆按钮点击事件
							case NORMAL_LOGIN_TYPE:
								signinForLogin();
								break;
							// 找回密码按钮点击事件
							case FORGET_GES_PASSWORD_LOGIN_TYPE:

								executeForgetPassword(currentForgetPasswordStep);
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

		// 发送验证码
		sendCodeTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendCode();
			}
		});

		sendCodeForForgetPasswordTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendCodeForForgetPassword();
			}
		});

		// Adapters are created only after all page lists are filled, because getCount returns the
		// list sizes.
		registerAndLoginAdapter = new RegisterAdapter();
		socialLoginAdapter = new SocialLoginAdapter();
		forgetPasswordAdapter = new ForgetPasswordAdapter();
		canNotSlideViewPager.setAdapter(registerAndLoginAdapter);
		bottomSocialLoginViewPage.setAdapter(socialLoginAdapter);
	}

	/**
	 * 选择注册或者登陆
	 */
	private void selectType(int type)
	{
		// Both tabs reconfigure the same page-0 form in place instead of changing pages. Only the
		// fields, dividers and button text change.
		currentType = type;
		switch (currentType)
		{
			case REGISTER_TYPE:
				forRegisterAndLoginRegisterFormView.setForm(true, false, "手机号码注册", "输入手机号码", "", "", "");
				forRegisterAndLoginRegisterFormView.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				forRegisterAndLoginRegisterFormView.getRegisterDividerView().setVisibility(View.VISIBLE);
				forRegisterAndLoginRegisterFormView.getLoginDividerView().setVisibility(View.INVISIBLE);

				operationTextView.setText("发送验证码");
				// The protocol tip is visible on the register tab. On the login tab the text is
				// set but the view is hidden.
				operationTipsTextView.setText(String.format(getResources().getString(R.string.register_login_protocol), "注册"));
				operationTipsTextView.setVisibility(View.VISIBLE);
				break;
			case LOGIN_TYPE:
				forRegisterAndLoginRegisterFormView.setForm(true, true, "手机号码登录", "输入手机号码", "输入密码", "", "忘记密码");
				forRegisterAndLoginRegisterFormView.getFirstEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				forRegisterAndLoginRegisterFormView.getSecondEditText().setInputType(
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				forRegisterAndLoginRegisterFormView.getAdditionSecondTextView().setBackgroundResource(
						R.drawable.white_button_blue_stroke_shape);
				forRegisterAndLoginRegisterFormView.getAdditionSecondTextView().setTextColor(
						getResources().getColor(R.color.ciyuan_blue));
				forRegisterAndLoginRegisterFormView.getRegisterDividerView().setVisibility(View.INVISIBLE);
				forRegisterAndLoginRegisterFormView.getLoginDividerView().setVisibility(View.VISIBLE);

				operationTextView.setText("登录");
				operationTipsTextView
						.setText(String.format(getResources().getString(R.string.register_login_protocol), "登录"));
				operationTipsTextView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * 注册下一步
	 */
	private void registerNextStep()
	{
		// Order matters. The pager moves first, then the step is updated, which can auto-send the
		// code, and only then is the button text set from the new step.
		int index = getViewpagerIndex(true);
		canNotSlideViewPager.setCurrentItem(index);
		setRegisterStepAndSomeExecuteOperationByViewpagerIndex(index);
		setOperationButtonStringByRegisterStep();
	}

	/**
	 * 注册上一步
	 */
	private void registerLastStep()
	{
		int index = getViewpagerIndex(false);
		canNotSlideViewPager.setCurrentItem(index);
		setRegisterStepAndSomeExecuteOperationByViewpagerIndex(index);
		setOperationButtonStringByRegisterStep();
	}

	private void executeRegisterStep()
	{
		switch (currentRegisterStep)
		{
			case REGISTER_STEP_1:
				// Step 1 only validates the phone locally. The code is sent when page 1 is
				// entered, through the automatic click on sendCodeTextView.
				phone = forRegisterAndLoginRegisterFormView.getFirstEditText().getText().toString();
				if (TextUtils.isEmpty(phone))
				{
					UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
					return;
				}
				else if (phone.length() != 11)
				{
					UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
					return;
				}
				hideKeyBoardInBse(titleBar);
				registerNextStep();
				break;
			case REGISTER_STEP_2:
				code = registerFirstFormView.getFirstEditText().getText().toString();
				if (TextUtils.isEmpty(code))
				{
					UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
					return;
				}
				password = registerFirstFormView.getSecondEditText().getText().toString();
				if (TextUtils.isEmpty(password))
				{
					UIHelper.ToastBadMessage(R.string.toast_empty_pass);
					return;
				}
				hideKeyBoardInBse(titleBar);
				showOrDimissDialogInBase(progressDialog, true);
				// Sends phone, password and code. A null error continues with signinForRegister,
				// which signs in with the same phone and password. Otherwise a dialog shows the
				// tip for the first error.
				UserManager.a().a(phone, password, null, code, new UserManager.g()
				{
					@Override
					public void callback(ErrorData errorData)
					{
						showOrDimissDialogInBase(progressDialog, false);
						if (errorData == null)
						{
							signinForRegister();
						}
						else
						{
							AlertDialogHelper dialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this,
									getResources().getString(R.string.app_name),
									ErrorCodeTable.getTipsString(errorData.getErrors().get(0)), 1, null);
							dialogHelper.setPositiveText("好的");
							dialogHelper.show();
						}
					}
				});

				break;
			case REGISTER_STEP_3:
				nickname = registerSecondFormView.getFirstEditText().getText().toString();
				if (TextUtils.isEmpty(nickname))
				{
					UIHelper.ToastBadMessage(R.string.toast_empty_nick);
					return;
				}
				else if (nickname.contains("@") || nickname.contains("#") || nickname.contains(" ")
						|| nickname.contains("-") || nickname.contains("/") || nickname.contains("*"))
				{
					AlertDialogHelper dialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this,
							getResources().getString(R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2,
							null);
					dialogHelper.setNegativeText("确定");
					dialogHelper.show();
					return;
				}
				// Logs an analytics event only when the user changed a nickname that was prefilled
				// from signUpUser.
				if (signUpUser != null && signUpUser.getUser() != null
						&& !TextUtils.isEmpty(signUpUser.getUser().getNickName()))
				{
					if (!nickname.equals(signUpUser.getUser().getNickName()))
					{
						MobclickAgent.onEvent(this, "signup_update_nickname");
					}
				}
				hideKeyBoardInBse(titleBar);
				// A true response moves to step 4. false or an error response shows a toast and
				// keeps the user on step 3.
				UserManager.a().a(nickname, null, null, new BaseManager.OperationCallback()
				{
					@Override
					public void onResponse(boolean flag)
					{
						if (flag)
						{
							registerNextStep();
							setOperationButtonStringByRegisterStep();
						}
						else
						{
							UIHelper.ToastBadMessage(R.string.toast_change_nick_failed);
						}
					}

					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
					}
				});
				break;
			case REGISTER_STEP_4:
				// Sends only gender and location; gender is "female" unless the user picked male.
				// On success, isNeedOpenRecommendTopicActivity is set before leaving.
				UserManager.a().a(null, gender, location, new BaseManager.OperationCallback()
				{
					@Override
					public void onResponse(boolean flag)
					{
						if (flag)
						{
							isNeedOpenRecommendTopicActivity = true;
							enterMainOrIntroActivity();
						}
						else
						{
							UIHelper.ToastBadMessage(R.string.toast_change_gender_failed);
						}
					}

					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
					}
				});

				break;
			default:
				break;
		}
	}

	/**
	 * 获取下一个viewPage
	 */
	private int getViewpagerIndex(boolean isNext)
	{
		int currentIndex = canNotSlideViewPager.getCurrentItem();
		if (isNext)
		{
			currentIndex++;
		}
		else
		{
			currentIndex--;
		}
		// Results outside 0 to 3 wrap to 0. For example, next from page 3 gives 4, which becomes
		// 0, and back from page 0 gives -1, which also becomes 0. The same function is used for
		// the two-page reset pager.
		return currentIndex >= 0 && currentIndex <= 3 ? currentIndex : 0;
	}

	/**
	 * 根据viewpager位置设置注册步骤
	 */
	private void setRegisterStepAndSomeExecuteOperationByViewpagerIndex(int index)
	{
		if (index == 0)
		{
			titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
			currentRegisterStep = REGISTER_STEP_1;
		}
		else if (index == 1)
		{
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			currentRegisterStep = REGISTER_STEP_2;
			// A clickable button means no countdown is running. Entering page 1 therefore sends a
			// code automatically, but not again within the 60-second countdown.
			if (sendCodeTextView.isClickable())
			{
				sendCodeTextView.performClick();
			}
		}
		else if (index == 2)
		{
			currentRegisterStep = REGISTER_STEP_3;
			// Passing 0 as the drawable for step 3 goes together with goBackForRegister ignoring
			// back presses at this step.
			titleBar.setLeftButtonDrawable(0);
			// After a phone registration, or after a social login that kept signUpUser, the
			// server's nickname is prefilled with the cursor at its end.
			if (registerSecondFormView != null && signUpUser != null && signUpUser.getUser() != null
					&& !TextUtils.isEmpty(signUpUser.getUser().getNickName()))
			{
				registerSecondFormView.getFirstEditText().setText(signUpUser.getUser().getNickName());
				registerSecondFormView.getFirstEditText().setSelection(signUpUser.getUser().getNickName().length());
			}
		}
		else if (index == 3)
		{
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			currentRegisterStep = REGISTER_STEP_4;
		}
	}

	/**
	 * 设置每一个注册步骤操作按钮的文字
	 */
	private void setOperationButtonStringByRegisterStep()
	{
		if (currentRegisterStep == REGISTER_STEP_1)
		{
			operationTextView.setText("发送验证码");
			// Showing bottom page 0 brings back the social login row. Step 2 switches to the blank
			// page 1.
			bottomSocialLoginViewPage.setCurrentItem(0);
			hideKeyBoardInBse(titleBar);
		}
		else if (currentRegisterStep == REGISTER_STEP_2)
		{
			operationTextView.setText("契约成立");
			bottomSocialLoginViewPage.setCurrentItem(1);
			// The keyboard request is posted 500 ms later, after the 260 ms page scroll has
			// finished.
			titleBar.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showKeyboardInBase();
				}
			}, 500L);
		}
		else if (currentRegisterStep == REGISTER_STEP_3)
		{
			operationTextView.setText("下一步");
			titleBar.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showKeyboardInBase();
				}
			}, 500L);
		}
		else if (currentRegisterStep == REGISTER_STEP_4)
		{
			operationTextView.setText("完成");
		}
	}

	/**
	 * 选择性别
	 */
	private LoginRegisterFormView.SelectSexCallback selectSexCallback = new LoginRegisterFormView.SelectSexCallback()
	{
		@Override
		public void onSelect(int which)
		{
			// The selector reports 1 for male and 2 for female. Any other value leaves gender
			// unchanged.
			switch (which)
			{
				case 1:
					selectSex(true);
					break;
				case 2:
					selectSex(false);
					break;
			}
		}
	};

	/**
	 * 选择性别
	 *
	 * @param isMale
	 */
	private void selectSex(boolean isMale)
	{
		// The analytics event is logged on every pick, even when the same sex is selected again.
		MobclickAgent.onEvent(this, "signup_update_sex");
		if (isMale)
		{
			gender = "male";
		}
		else
		{
			gender = "female";
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode()
	{
		MobclickAgent.onEvent(this, "send_register_verify_code");
		showOrDimissDialogInBase(progressDialog, true);
		// Uses the phone from register step 1 with the arguments "86" and "1". The reset flow
		// sends "0" in the same position.
		UserManager.a().b("86", phone, "1", new BaseManager.OperationCallback()
		{
			@Override
			public void onResponse(boolean result)
			{
				showOrDimissDialogInBase(progressDialog, false);
				if (result)
				{
					// The button is disabled during the countdown. This clickable state is what
					// setRegisterStepAndSomeExecuteOperationByViewpagerIndex checks before
					// auto-clicking.
					sendCodeTextView.setClickable(false);
					sendCodeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));
					sendCodeTextView.setTextColor(getResources().getColor(R.color.white));
					// The Timer runs on its own thread, fires at once and then every 1000 ms, and
					// posts every view change to the UI thread. totalTime counts 60 down to 0 and
					// shows 59 to 0. The next tick restores the resend state and cancels the task,
					// about 60 s after the send.
					new Timer().schedule(new TimerTask()
					{
						int totalTime = 60;
						String formatString = "重发验证码   (%1$s)";

						@Override
						public void run()
						{
							if (totalTime > 0)
							{
								totalTime--;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										sendCodeTextView.setText(String.format(formatString, totalTime));
									}
								});
							}
							else
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										sendCodeTextView.setText("重新发送");
										sendCodeTextView.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.white_button_blue_stroke_shape));
										sendCodeTextView.setTextColor(getResources().getColor(R.color.ciyuan_blue));
										sendCodeTextView.setClickable(true);
									}
								});
								this.cancel();
							}
						}
					}, 0, 1000);
				}
				else
				{
					UIHelper.ToastBadMessage(R.string.toast_send_verify_code_failed);
					// When the send fails, the user is moved from page 1 back to the phone page.
					// goBackForRegister applies its step-3 guard.
					goBackForRegister();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				showOrDimissDialogInBase(progressDialog, false);
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
				goBackForRegister();
			}
		});
	}

	/**
	 * 注册
	 */
	private void signinForRegister()
	{
		MobclickAgent.onEvent(this, "signup_clicksignup");
		// Relies on phone from step 1 and password from step 2. If either is empty, a generic
		// error dialog is shown instead.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
		{
			UserManager.a().a(phone, password, new UserManager.e()
			{
				@Override
				public void callback(ErrorData errorData, LZLoginUser user)
				{
					if (errorData == null)
					{
						// The phone is remembered so the next login form can prefill it.
						AppSettings.saveStringPreferenceByKey("lastLoginPhone",
								TextUtils.isEmpty(phone) ? "" : phone);
						UserManager.a().a(user);
						// 第二步注册成功，保持当前user的全局变量，完善用户资料那一步需要根据当前的user获取用户原有信息
						signUpUser = user;
						// Moves from page 1 to page 2, the nickname step.
						registerNextStep();
						batchFollowVIP();
					}
					else
					{
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this,
								"提示", ErrorCodeTable.getTipsString((errorData.getErrors().get(0))), 1,
								new AlertDialogHelper.DialogCallback()
								{
									@Override
									public void onPositiveClick()
									{

									}

									@Override
									public void onNegativeClick()
									{

									}
								});
						alertDialogHelper.show();
					}
				}
			});
		}
		else
		{
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this, "提示", "错误", 1,
					new AlertDialogHelper.DialogCallback()
					{
						@Override
						public void onPositiveClick()
						{

						}

						@Override
						public void onNegativeClick()
						{

						}
					});
			alertDialogHelper.show();
		}
	}

	/**
	 * 登陆
	 */
	private void signinForLogin()
	{
		phone = forRegisterAndLoginRegisterFormView.getFirstEditText().getText().toString();
		password = forRegisterAndLoginRegisterFormView.getSecondEditText().getText().toString();

		// Checks run in order: empty phone, then empty password, then an exact length of 11. Only
		// the first failure is reported.
		if (TextUtils.isEmpty(phone))
		{
			UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
			return;
		}

		if (TextUtils.isEmpty(password))
		{
			UIHelper.ToastBadMessage(R.string.toast_empty_pass);
			return;
		}

		if (phone.length() != 11)
		{
			UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
			return;
		}
		// The dialog is shown only after local validation passes, so a bad input never leaves a
		// spinner open.
		showOrDimissDialogInBase(progressDialog, true);
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
		{
			UserManager.a().a(phone, password, new UserManager.e()
			{
				@Override
				public void callback(ErrorData errorData, LZLoginUser user)
				{
					showOrDimissDialogInBase(progressDialog, false);
					if (errorData == null)
					{
						c.a().a(String.valueOf(user.getUser().getId()),
								LoginAndRegisterActivity.this);
						// Saved only on success, which makes it the source of the phone prefill in
						// init.
						AppSettings.saveStringPreferenceByKey("lastLoginPhone",
								TextUtils.isEmpty(phone) ? "" : phone);
						UserManager.a().a(user);
						// A phone login always goes straight to the main flow. There is no
						// nickname step and no recommendation flag.
						enterMainOrIntroActivity();
					}
					else
					{
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
								LoginAndRegisterActivity.this, "提示",
								ErrorCodeTable.getTipsString((errorData.getErrors().get(0))), 1,
								new AlertDialogHelper.DialogCallback()
								{
									@Override
									public void onPositiveClick()
									{

									}

									@Override
									public void onNegativeClick()
									{

									}
								});
						alertDialogHelper.show();
					}

				}
			});
		}
		else
		{
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this, "提示", "错误", 1,
					new AlertDialogHelper.DialogCallback()
					{
						@Override
						public void onPositiveClick()
						{

						}

						@Override
						public void onNegativeClick()
						{

						}
					});
			alertDialogHelper.show();
			showOrDimissDialogInBase(progressDialog, false);
		}
	}

	private void batchFollowVIP()
	{
	}

	/**
	 * 设置第三方登陆后的界面
	 */
	private void setInfomationForSocialLogin()
	{
		// Switches the tab state to REGISTER_TYPE and jumps straight to page 2, the nickname step,
		// skipping the phone pages. The operation button then runs executeRegisterStep at
		// REGISTER_STEP_3.
		selectType(REGISTER_TYPE);
		canNotSlideViewPager.setCurrentItem(2);
		setRegisterStepAndSomeExecuteOperationByViewpagerIndex(2);
		setOperationButtonStringByRegisterStep();
	}

	/**
	 * 第三方登陆
	 */
	private SocialLoginAndTipsView.SocialLoginListener socialLoginListener = new SocialLoginAndTipsView.SocialLoginListener()
	{
		@Override
		public void onLogin(int type)
		{
			MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_third_signup");
			// Clears any user left from an earlier phone registration, so the nickname prefill
			// uses only fresh data.
			signUpUser = null;
			// Type 1 is WeChat, 2 is Sina Weibo and 3 is QQ. Other values only log the event.
			switch (type)
			{
				case 1:
					loginByWeChat();
					break;
				case 2:
					loginBySina();
					break;
				case 3:
					loginByQQ();
					break;
			}
		}
	};

	/**
	 * Created during construction on the UI thread, so it delivers to the main looper. This lets
	 * callbacks from the SDK or worker threads show toasts through sendHandleMessage.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle extras = msg.getData();
			if (extras != null && extras.containsKey("message"))
			{
				UIHelper.ToastMessage(extras.getString("message"));
			}
		}
	};

	/**
	 * qq登录
	 */
	private void loginByQQ()
	{
		showOrDimissDialogInBase(progressDialog, true);
		// Initialises ShareSDK on each attempt before the QQ platform is fetched.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		final Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener()
		{
			@Override
			public void onError(Platform platform, int i, Throwable throwable)
			{
				String errorMessge;
				if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()))
				{
					errorMessge = throwable.getMessage();
				}
				else
				{
					errorMessge = "授权出错";
				}
				boolean needLoginAgain = false;
				// The error message is parsed as JSON only when it is not the fallback text. A
				// "ret" of -73 clears the stored QQ account and shows a retry prompt. Messages
				// that are not JSON are shown as they are.
				if (!errorMessge.equals("授权出错"))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(errorMessge);
						if (jsonObject.has("ret"))
						{
							int code = jsonObject.getInt("ret");
							if (code == -73)
							{
								needLoginAgain = true;
							}
							else
							{
								needLoginAgain = false;
							}
						}
						else
						{
							needLoginAgain = false;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if (needLoginAgain)
				{
					ShareSDK.getPlatform(QQ.NAME).removeAccount();
					sendHandleMessage("再戳一次登陆试试吧，说不定触发隐藏关卡呢");
				}
				else
				{
					sendHandleMessage(errorMessge);
				}
				showOrDimissDialogInBase(progressDialog, false);
			}

			@Override
			public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap)
			{
				String uid = platform.getDb().getUserId();
				String accessToken = platform.getDb().getToken();
				String nickname = platform.getDb().getUserName();
				String gender = platform.getDb().getUserGender();
				String headUrl = platform.getDb().getUserIcon();
				nickname = TextUtils.isEmpty(nickname) ? "" : nickname;
				// An empty gender becomes "male", "m" becomes "male", and any other value becomes
				// "female".
				gender = TextUtils.isEmpty(gender) ? "male" : (gender.equals("m") ? "male" : "female");
				headUrl = TextUtils.isEmpty(headUrl) ? "" : headUrl;
				// City is taken only when the extra map holds it as a String. It is stored in the
				// location field for register step 4.
				if (hashMap != null && hashMap.containsKey("city") && hashMap.get("city") instanceof String)
				{
					location = (String) hashMap.get("city");
				}
				UserManager.a().a(nickname, gender, headUrl, uid, accessToken, new UserManager.d()
				{
					@Override
					public void callback(ErrorData errorData, LZLoginUser user, HashMap<String, String> tmpKey)
					{
						showOrDimissDialogInBase(progressDialog, false);
						if (errorData == null)
						{
							if (user != null)
							{
								UserManager.a().a(user);
							}
							// A new account gets the recommendation screen after entering the main
							// flow.
							if (user.isNew())
							{
								isNeedOpenRecommendTopicActivity = true;
								batchFollowVIP();
							}
							// If the server user has no nickname yet, the flow goes to the
							// nickname page instead of finishing.
							if (TextUtils.isEmpty(user.getUser().getNickName()))
							{
								operationAfterSignUpAndWriteData();
								setInfomationForSocialLogin();
							}
							else
							{
								enterMainOrIntroActivity();
							}
						}
						else
						{
							AlertDialogHelper alertDialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this,
									getResources().getString(R.string.app_name),
									ErrorCodeTable.getTipsString((errorData.getErrors().get(0))), 1,
									new AlertDialogHelper.DialogCallback()
									{
										@Override
										public void onPositiveClick()
										{

										}

										@Override
										public void onNegativeClick()
										{

										}
									});
							alertDialogHelper.show();

							// After a server-side failure the QQ authorization is removed, so the
							// next attempt authorizes again.
							ShareSDK.initSDK(LoginAndRegisterActivity.this);
							Platform platform2 = ShareSDK.getPlatform(QQ.NAME);
							if (platform2 != null)
								platform2.removeAccount();
						}
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int i)
			{
				sendHandleMessage("授权取消");
				showOrDimissDialogInBase(progressDialog, false);
			}
		});
		// showUser(null) starts authorization and fetches the user info. The listener above
		// receives the outcome.
		qq.showUser(null);
	}

	/**
	 * 新浪登录
	 */
	private void loginBySina()
	{
		showOrDimissDialogInBase(progressDialog, true);
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		HashMap<String, Object> map = ToolUtil.getSinaShareParams();
		// Sina developer info from ToolUtil is set before the platform is fetched, so getPlatform
		// picks it up.
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(new PlatformActionListener()
		{
			@Override
			public void onError(Platform platform, int i, Throwable throwable)
			{
				String errorMessge;
				if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()))
				{
					errorMessge = throwable.getMessage();
				}
				else
				{
					errorMessge = "授权出错";
				}
				sendHandleMessage(errorMessge);
				showOrDimissDialogInBase(progressDialog, false);
			}

			@Override
			public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap)
			{
				String token = platform.getDb().getToken(); // 获取令牌
				String uid = platform.getDb().getUserId();
				String nickname = platform.getDb().getUserName();
				String gender = platform.getDb().getUserGender();
				String headUrl = platform.getDb().getUserIcon();
				String desc = "";

				nickname = TextUtils.isEmpty(nickname) ? "" : nickname;
				gender = TextUtils.isEmpty(gender) ? "male" : (gender.equals("m") ? "male" : "female");
				// The profile description, when present, is sent as an extra argument. Other paths
				// do not send one.
				if (hashMap.containsKey("description"))
				{
					desc = (String) hashMap.get("description");
				}
				headUrl = TextUtils.isEmpty(headUrl) ? "" : headUrl;
				UserManager.a().a(nickname, gender, desc, headUrl, uid, token, new UserManager.d()
				{
					@Override
					public void callback(ErrorData errorData, LZLoginUser user, HashMap<String, String> tmpKey)
					{
						showOrDimissDialogInBase(progressDialog, false);
						if (errorData == null)
						{
							if (user != null)
							{
								UserManager.a().a(user);
							}
							if (user.isNew())
							{
								isNeedOpenRecommendTopicActivity = true;
								batchFollowVIP();
							}
							if (TextUtils.isEmpty(user.getUser().getNickName()))
							{
								operationAfterSignUpAndWriteData();
								setInfomationForSocialLogin();
							}
							else
							{
								enterMainOrIntroActivity();
							}
						}
						else
						{
							AlertDialogHelper alertDialogHelper = new AlertDialogHelper(LoginAndRegisterActivity.this,
									getResources().getString(R.string.app_name),
									ErrorCodeTable.getTipsString((errorData.getErrors().get(0))), 1,
									new AlertDialogHelper.DialogCallback()
									{
										@Override
										public void onPositiveClick()
										{

										}

										@Override
										public void onNegativeClick()
										{

										}
									});
							alertDialogHelper.show();

							// As with QQ, a failed server login drops the cached Sina
							// authorization.
							Platform platform2 = ShareSDK.getPlatform(SinaWeibo.NAME);
							if (platform2 != null)
							{
								platform2.removeAccount();
							}
						}
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int i)
			{
				showOrDimissDialogInBase(progressDialog, false);
				sendHandleMessage("授权取消");
			}
		});
		sina.showUser(null);
	}

	/**
	 * 微信登录
	 */
	private void loginByWeChat()
	{
		UIHelper.ToastGoodMessage(R.string.toast_wechat_is_logining);
		// The request asks for the "snsapi_userinfo" scope, which the later userinfo call needs.
		// The result arrives in WechatLoginReceiver.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		api.sendReq(req);
	}

	private class WechatLoginReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("wechat_login_code"))
			{
				// A missing errCode reads as 0 and passes through to the code check.
				int errcode = intent.getIntExtra("errCode", 0);
				if (errcode == -4)
				{
					// 用户拒绝授权
					UIHelper.ToastBadMessage(R.string.toast_user_reject_pass);
					return;
				}
				else if (errcode == -2)
				{
					// 用户取消
					UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
					return;
				}

				// Continues only when an authorization code is present.
				if (intent.hasExtra("code"))
				{
					progressDialog.setMessage("微信登录中");
					showOrDimissDialogInBase(progressDialog, true);
					final String wechatCode = intent.getStringExtra("code");
					// 得到openId以及accessToken
					new Thread()
					{
						@Override
						public void run()
						{
							super.run();
							// First exchanges the authorization code for openid and access_token.
							// Those two values are then used to fetch the user profile.
							String wechatUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code";
							String requestWechatUrl = String.format(wechatUrl, "YOUR_WECHAT_APP_ID",
									"YOUR_WECHAT_APP_SECRET", wechatCode);
							try
							{
								String result = HttpUtil.getString(requestWechatUrl);
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("openid") && jsonObject.has("access_token"))
								{
									wechatUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%1$s&openid=%2$s";
									requestWechatUrl = String.format(wechatUrl, jsonObject.getString("access_token"),
											jsonObject.getString("openid"));
									result = HttpUtil.getString(requestWechatUrl);
									JSONObject wechatJsonObject = new JSONObject(result);
									String gender = wechatJsonObject.has("sex") ?
											wechatJsonObject.getString("sex") : null;
									String nickname = wechatJsonObject.has("nickname") ? wechatJsonObject
											.getString("nickname") : null;
									String headUrl = wechatJsonObject.has("headimgurl") ? wechatJsonObject
											.getString("headimgurl") : null;
									headUrl = TextUtils.isEmpty(headUrl) ? "" : headUrl;
									// WeChat reports sex as a string. "1" becomes "male", any
									// other non-empty value becomes "female", and a missing value
									// becomes "male".
									gender = TextUtils.isEmpty(gender) ? "male"
											: (gender.equals("1") ? "male" : "female");
									nickname = TextUtils.isEmpty(nickname) ? "" : nickname;
									if (wechatJsonObject.has("city"))
									{
										location = wechatJsonObject.getString("city");
									}
									// Sends headUrl, gender, nickname, openid and token in that
									// order, which differs from the QQ and Sina calls. The
									// callback follows the same branches as theirs.
									UserManager.a().b(headUrl, gender, nickname,
											jsonObject.getString("openid"), jsonObject.getString("access_token"),
											new UserManager.d()
											{
												@Override
												public void callback(ErrorData errorData, LZLoginUser user,
												                     HashMap<String, String> tmpKey)
												{
													showOrDimissDialogInBase(progressDialog, false);
													if (errorData == null)
													{
														if (user != null)
														{
															UserManager.a().a(user);
														}
														if (user.isNew())
														{
															isNeedOpenRecommendTopicActivity = true;
															batchFollowVIP();
														}
														if (TextUtils.isEmpty(user.getUser().getNickName()))
														{
															operationAfterSignUpAndWriteData();
															setInfomationForSocialLogin();
														}
														else
														{
															enterMainOrIntroActivity();
														}
													}
													else
													{
														AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
																LoginAndRegisterActivity.this,
																getResources()
																		.getString(R.string.app_name),
																ErrorCodeTable.getTipsString((errorData.getErrors()
																		.get(0))), 1,
																new AlertDialogHelper.DialogCallback()
																{
																	@Override
																	public void onPositiveClick()
																	{

																	}

																	@Override
																	public void onNegativeClick()
																	{

																	}
																});
														alertDialogHelper.show();
													}
												}
											});
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
								// Network and parse failures both go through onWechatLoginFailed,
								// which is written to be called from this worker thread.
								onWechatLoginFailed();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								onWechatLoginFailed();
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * The pages are the prebuilt views held in registerFormViews, so a page is re-added rather
	 * than rebuilt. isViewFromObject compares by identity because instantiateItem returns the view
	 * itself.
	 */
	private class RegisterAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return registerFormViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(registerFormViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(registerFormViews.get(position));
			return registerFormViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Same pattern as RegisterAdapter, over the two bottom pages.
	 */
	private class SocialLoginAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return socialLoginViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(socialLoginViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(socialLoginViews.get(position));
			return socialLoginViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Same pattern as RegisterAdapter, over the two reset pages.
	 */
	private class ForgetPasswordAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return forgetPasswordViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(forgetPasswordViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(forgetPasswordViews.get(position));
			return forgetPasswordViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCodeForForgetPassword()
	{
		// Uses the phone captured at reset step 1. Unlike sendCode, it shows no progress dialog
		// and leaves the pager where it is on failure.
		UserManager.a().b("86", findPasswordPhone, "0", new BaseManager.OperationCallback()
		{
			@Override
			public void onResponse(boolean result)
			{
				if (!result)
				{
					UIHelper.ToastBadMessage(R.string.toast_send_verify_code_failed);
					return;
				}
				sendCodeForForgetPasswordTextView.setClickable(false);
				sendCodeForForgetPasswordTextView
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));
				// The same 60-tick countdown as sendCode: it shows 59 down to 0, then re-enables
				// the button on the following tick and cancels itself.
				new Timer().schedule(new TimerTask()
				{
					int totalTime = 60;
					String formatString = "重发验证码   (%1$s)";

					@Override
					public void run()
					{
						if (totalTime > 0)
						{
							totalTime--;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									sendCodeForForgetPasswordTextView.setText(String.format(formatString, totalTime));
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									sendCodeForForgetPasswordTextView.setText("重新发送");
									sendCodeForForgetPasswordTextView.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.white_button_blue_stroke_shape));
									sendCodeForForgetPasswordTextView.setTextColor(getResources().getColor(
											R.color.ciyuan_blue));
									sendCodeForForgetPasswordTextView.setClickable(true);
								}
							});
							this.cancel();
						}
					}
				}, 0, 1000);
			}

			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
			}
		});
	}

	/**
	 * 重置密码
	 */
	private void resetPassword()
	{
		String password = forgetPasswordFormCodeView.getSecondEditText().getText().toString();
		// An empty phone and an empty password both show the same password toast.
		if (TextUtils.isEmpty(findPasswordPhone) || TextUtils.isEmpty(password))
		{
			UIHelper.ToastBadMessage(R.string.toast_please_input_password);
			return;
		}
		String code = forgetPasswordFormCodeView.getFirstEditText().getText().toString();
		if (TextUtils.isEmpty(code))
		{
			UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
			return;
		}
		hideKeyBoardInBse(titleBar);
		showOrDimissDialogInBase(progressDialog, true);
		// Passes the reset phone, the new password and the code. A true result goes back to the
		// login tab.
		UserManager.a().a(findPasswordPhone, password, code, new UserManager.ChangePasswordCallbcak()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				showOrDimissDialogInBase(progressDialog, false);
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
			}

			@Override
			public void onChangePasswordCallback(boolean result)
			{
				showOrDimissDialogInBase(progressDialog, false);
				if (result)
				{
					UIHelper.ToastGoodMessage(R.string.toast_reset_pass_successed);
					ErCiYuanApp.t().g();
					goBackToLoginType();
				}
				else
				{
					UIHelper.ToastBadMessage(R.string.toast_reset_pass_failed);
				}
			}
		});
	}

	/**
	 * 处理重置密码，回到登录界面
	 */
	private void goBackToLoginType()
	{
		hideKeyBoardInBse(titleBar);
		currentLoginType = NORMAL_LOGIN_TYPE;
		// Puts back the login/register adapter and reconfigures page 0 as the login form.
		// currentLoginType returns to normal, so the button logs in again.
		canNotSlideViewPager.setAdapter(registerAndLoginAdapter);
		titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
		selectType(LOGIN_TYPE);
	}

	/**
	 * 执行忘记密码步骤操作
	 */
	private void executeForgetPassword(int step)
	{
		switch (step)
		{
			case FORGET_PASSWORD_STEP_1:
				findPasswordPhone = forgetPasswordFormPhoneView.getFirstEditText().getText().toString();
				if (TextUtils.isEmpty(findPasswordPhone))
				{
					UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
					return;
				}
				else if (findPasswordPhone.length() != 11)
				{
					UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
					return;
				}
				// The phone needs to be non-empty and exactly 11 characters before the pager moves
				// to the code page. Moving there auto-sends the code.
				forgetPasswordStep(true);
				break;
			case FORGET_PASSWORD_STEP_2:
				resetPassword();
				break;
			default:
				break;
		}
	}

	/**
	 * 忘记密码上一步或者下一步
	 */
	private void forgetPasswordStep(boolean isNext)
	{
		// Reuses getViewpagerIndex. On this two-page adapter it only goes from 0 to 1, from step
		// 1, or from 1 to 0, from back at step 2.
		int index = getViewpagerIndex(isNext);
		canNotSlideViewPager.setCurrentItem(index);
		setOperationTextAndStepForForgetPassword(index);
	}

	private void setOperationTextAndStepForForgetPassword(int index)
	{
		if (index == 0)
		{
			currentForgetPasswordStep = FORGET_PASSWORD_STEP_1;
			operationTextView.setText("发送验证码");
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		}
		else if (index == 1)
		{
			currentForgetPasswordStep = FORGET_PASSWORD_STEP_2;
			operationTextView.setText("完成");
			titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
			// The code is sent automatically on entering page 1 only when no countdown is running.
			if (sendCodeForForgetPasswordTextView.isClickable())
			{
				sendCodeForForgetPasswordTextView.performClick();
			}
		}
	}

	private void onWechatLoginFailed()
	{
		// Called from the WeChat worker thread. The dialog is dismissed on the UI thread and the
		// toast goes through handler.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showOrDimissDialogInBase(progressDialog, false);
			}
		});
		sendHandleMessage("授权出错");
	}

	private void sendHandleMessage(String message)
	{
		// Wraps the text in a Bundle under "message", which is the key handler reads.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onTitleLeftClick()
	{
		switch (currentType)
		{
			case REGISTER_TYPE:
				hideKeyBoardInBse(titleBar);
				// On the register tab, back at step 1 closes the screen and at later steps goes
				// back one page. Back at step 3 does nothing.
				if (currentRegisterStep == REGISTER_STEP_1)
				{
					finish();
				}
				else
				{
					goBackForRegister();
				}
				break;
			// On the login tab, back closes the screen in normal mode. In reset mode it leaves
			// from step 1 or returns to the phone page from step 2.
			case LOGIN_TYPE:
				switch (currentLoginType)
				{
					case NORMAL_LOGIN_TYPE:
						finish();
						break;
					case FORGET_GES_PASSWORD_LOGIN_TYPE:
						switch (currentForgetPasswordStep)
						{
							case FORGET_PASSWORD_STEP_1:
								goBackToLoginType();
								break;
							case FORGET_PASSWORD_STEP_2:
								forgetPasswordStep(false);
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

	private void goBackForRegister()
	{
		// Step 3 follows a completed sign-in, so going back to the code page is blocked. Back from
		// step 4 returns to step 3.
		if (currentRegisterStep == REGISTER_STEP_3)
		{
			return;
		}
		registerLastStep();
	}

	@Override
	protected void onDestroy()
	{
		if (wechatLoginReceiver != null)
		{
			// Set to null after unregistering so a second onDestroy pass does not unregister
			// again.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLoginReceiver);
			wechatLoginReceiver = null;
		}
		hideKeyBoardInBse(titleBar);
		// isCancel is false only after enterMainOrIntroActivity has run.
		if (!isCancel)
		{
			ErCiYuanApp.t().k();
		}
		super.onDestroy();
	}

	private void enterMainOrIntroActivity()
	{
		// Marks the login as completed for onDestroy. Previous-user data is cleared first, only in
		// the forgot-password or other-account modes.
		isCancel = false;
		clearDataAfterReLoginForForgetGesPassword();
		ErCiYuanApp.t().g();
		AppSettings.saveBooleanPreferenceByKey("isLoginBefore", true);
		// Other activities are closed by broadcast before the main activity is launched, passing
		// along the recommendation flag. Without opening, only a login broadcast is sent.
		if (openActivityAfterLogin)
		{
			BroadCastUtil.closeBaseActivity();
			BroadCastUtil.closeLycheeActivity();
			ActivityLauncher.startToLycheeActivity(LoginAndRegisterActivity.this, isNeedOpenRecommendTopicActivity);
		}
		else
		{
			BroadCastUtil.userLoginBroadcast();
		}
		finish();
	}

	private void operationAfterSignUpAndWriteData()
	{
		// Social sign-ups that still need a nickname clean up the previous user's data here before
		// showing the nickname step.
		clearDataAfterReLoginForForgetGesPassword();
	}

	private void clearDataAfterReLoginForForgetGesPassword()
	{
		if (isForgetGesPassword())
		{
			// A missing "uid" reads as -1. The same user only disconnects IM, and a different user
			// gets a full wipe. In both cases the previous activities are closed.
			long currentUserId = AppSettings.loadLongPreferenceByKey("uid", -1);
			if (lastUserId == currentUserId)
			{
				IMManager.getInstance().disConnectIm();
			}
			else
			{
				clearUserDataForGesReLogin();
			}
			closeLastUserActivityForForgetGesPassword();
		}
	}

	private boolean isForgetGesPassword()
	{
		// Both the forgot-password mode and the other-account mode count as a re-login that may
		// need cleanup.
		return currentLoginType == FORGET_GES_PASSWORD_LOGIN_TYPE || currentLoginType == USE_OTHER_ACCOUNT_TYPE;
	}

	private void clearUserDataForGesReLogin()
	{
		// 清除三方登陆信息
		ShareSDK.initSDK(this);
		Platform sinaPlatform = ShareSDK.getPlatform("SinaWeibo");
		Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
		// Removes the stored QQ and Sina authorizations so the next user starts without them.
		qqPlatform.removeAccount();
		sinaPlatform.removeAccount();
		// The counters and the last sign time are reset to 0 for the incoming user.
		AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", 0);
		AppSettings.saveLongPreferenceByKey("lastSignTime", 0);
		AppSettings.saveIntegerPreferenceByKey("followTopicCount", 0);

		IMManager.getInstance().disConnectIm();
		// 清除未读消息cache文件
		File notiCache = new File(UnreadNotificationManager.CACHE_PATH);
		if (notiCache.exists())
		{
			FileUtil.safelyDelete(notiCache);
		}
		LoginUserDataSource.getInstance().deleteCacheFile();
		File dbFile = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
		if (dbFile.exists())
		{
			dbFile.delete();
		}
		DatabaseControl.a();
	}

	private void closeLastUserActivityForForgetGesPassword()
	{
		// Sent with the context's global sendBroadcast, not LocalBroadcastManager, using the
		// actions "closeLycheeActivityAction" and "closeBaseActivityAction".
		Intent intent = new Intent();
		intent.setAction("closeLycheeActivityAction");
		sendBroadcast(intent);

		Intent intent2 = new Intent();
		intent2.setAction("closeBaseActivityAction");
		sendBroadcast(intent2);
	}
}
