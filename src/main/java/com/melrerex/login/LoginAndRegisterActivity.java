/*
 * Runs one screen that handles phone sign-up, password login, password reset by SMS code and
 * third-party login. Two pagers that do not slide on their own carry the UI: formPager shows
 * either the four sign-up and login forms or, after the forgot-password link, the two reset forms,
 * while bottomPager swaps the social-login panel for an empty view. The fields mode, pageId, step
 * and subStep together decide what the single action button and the title bar's left button do, so
 * every page change must also update them. UserManager calls report back through callbacks, and
 * their error texts go through a Handler to a toast. A finished login or the last profile step
 * ends in exitAfterLogin, which may wipe stored data, syncs group chats and closes the activity.
 */
package com.melrerex.login;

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
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.SmsCodeManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CanNotSlideViewPage;
import com.melrerex.view.FixedSpeedScroller;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.utils.VersionUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 登录注册 页面
 */
public class LoginAndRegisterActivity extends BaseActivity{
    /**
     * 常量
     */
    //表单页面（注册登录 / 忘记密码 / 重设密码）
    private static final int REGISTER_FORM = 1001;
    /**
     * Value of pageId while formPager holds passwordAdapter. The action button then goes to
     * handleForgotStep, and the left button goes to the subStep-based back logic instead of
     * closing the screen.
     */
    private static final int FORGET_FORM = 1002;
    private static final int RESET_FORM = 1003;

    //忘记密码的步骤
    private static final int STEP_ONE = 20;
    /**
     * subStep values for the reset flow. STEP_ONE matches password pager index 0 (phone entry),
     * and STEP_TWO matches index 1 (code plus new password), as kept in step by
     * updateRegisterStep.
     */
    private static final int STEP_TWO = 21;

    /**
     * 变量
     */
    private String phone;
    private String password;
    /**
     * phone, password and verifyCode are read from the forms when the action button is pressed.
     * sendRegisterCode then reuses phone from step 10, so the number must be captured before the
     * code page opens.
     */
    private String verifyCode;
    private String nickname;
    /**
     * Kept apart from phone so the reset flow does not overwrite the number typed for login. It is
     * set at STEP_ONE and read later by resendCode and submitNewPassword.
     */
    private String resetPhone;
    /**
     * Sent to the server at step 13. It stays "female" unless the sex selection callback picks the
     * male button.
     */
    private String gender = "female";

    /**
     * Compared with the "uid" stored in AppSettings inside clearLoginData. A match only resets IM,
     * and a mismatch also wipes local data.
     */
    private long uid = 0;
    /**
     * Set to false only by exitAfterLogin. onDestroy tells the app that the login screen closed
     * only in that case, so backing out of the screen skips that notice.
     */
    private boolean keepSession = true;
    /**
     * Set to true only after a successful password reset. needsAccountReset returns it, so it
     * decides whether clearLoginData does any work.
     */
    private boolean passwordReset = false;
    /**
     * Holds at most one countdown at a time. A new successful resend cancels the old timer before
     * replacing it, and onDestroy cancels whatever is left.
     */
    private Timer resendTimer;
    /**
     * Passed as-is to both GroupChatApi calls in exitAfterLogin.
     */
    boolean exitFlag = false;

    /**
     * 页面层级
     * 0 -> 注册
     * 1 -> 登录
     * */
    int mode = 0;
    /**
     * Registration step 10 to 13, which matches formPager index 0 to 3. Only updateTitleBar
     * changes it. submitCurrentStep, updateActionButton, onLeftButtonClick and handleBackPress
     * read it.
     */
    private int step = 10;
    /**
     * Which reset page is showing. The action button and left button read it only while pageId is
     * FORGET_FORM.
     */
    int subStep = STEP_ONE;
    /**
     * Names the adapter that formPager holds. It is set to FORGET_FORM when the forgot link is
     * clicked and back to REGISTER_FORM by returnToLogin.
     */
    int pageId = REGISTER_FORM;

    /**
     * 登录用户信息
     */
    LZLoginUser loginUser;

    /**
     * 第三方登录
     */
    private IWXAPI wxApi;
    /**
     * Registered in onCreate for the "wechat_login_code" local broadcast and unregistered and
     * cleared in onDestroy.
     */
    private WechatLoginReceiver wechatReceiver;

    /**
     * pagerAdapter
     */
    private List<View> formViews = new ArrayList<View>();
    /**
     * Index 0 is the social-login panel and index 1 an empty view. updateActionButton shows 0 at
     * step 10 and 1 at step 11.
     */
    private List<View> socialViews = new ArrayList<View>();
    /**
     * Order matters: index 0 must be forgotForm and index 1 resetForm, because updateRegisterStep
     * maps those indexes to STEP_ONE and STEP_TWO.
     */
    private List<View> passwordViews = new ArrayList<View>();

    /**
     * UI
     */
    CanNotSlideViewPage formPager;
    private CanNotSlideViewPage bottomPager;

    private LoginRegisterFormView profileForm;
    private LoginRegisterFormView phoneForm;
    private LoginRegisterFormView registerForm;
    private LoginRegisterFormView nicknameForm;
    LoginRegisterFormView forgotForm;
    private LoginRegisterFormView resetForm;
    private SocialLoginAndTipsView socialView;
    /**
     * The one submit button for every flow. Its label is rewritten by setMode, updateActionButton,
     * updateRegisterStep and the forgot-password link, and its click is routed by mode and pageId.
     */
    TextView actionButton;
    /**
     * The first extra button on registerForm. A click sends the registration SMS code, and
     * updateTitleBar also clicks it when the code page opens.
     */
    TextView verifyButton;
    /**
     * The first extra button on resetForm. A click sends the reset code, it stays unclickable
     * while a send is pending or counting down, and updateRegisterStep clicks it when the reset
     * code page opens.
     */
    TextView resendButton;
    private TextView protocolText;
    LZProgressDialog progressDialog;

    private SocialPagerAdapter socialAdapter;
    private FormPagerAdapter formAdapter;
    PasswordPagerAdapter passwordAdapter;

    /* ------------------------------------------------------------------*/
    @Override
    protected void clearMemory() {
    }
    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object is created and the app registered here, before any request.
        // loginWithWechat later sends its auth request through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // The WeChat auth result comes back as a local broadcast, not as an activity result. The
        // receiver must therefore be registered for as long as the activity lives.
        wechatReceiver = new WechatLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechat_login_code");
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, filter);

        // The content view must be set before initState, because initViews finds the pagers and
        // the button by id.
        setContentView(R.layout.login_and_register_view);
        initState();
    }

    private void initState() {
        initViews();

        // Returning users start in login mode with the last used phone filled in and the cursor at
        // its end. Everyone else starts in register mode.
        if (AppSettings.getBoolean("isLoginBefore", false)) {
            setMode(1);

            String lastPhone = AppSettings.getString("lastLoginPhone", "");
            if (!TextUtils.isEmpty(lastPhone)) {
                phoneForm.getFirstEdit().setText(lastPhone);
                phoneForm.getFirstEdit().setSelection(lastPhone.length());
            }
        } else {
            setMode(0);
        }
    }

    private void initViews() {
        actionButton = (TextView) findViewById(R.id.tv_operation);
        formPager = (CanNotSlideViewPage) findViewById(R.id.viewPager);
        bottomPager = (CanNotSlideViewPage) findViewById(R.id.viewPager_bottom);

        // One progress dialog is shared by every network call on this screen. Each callback hides
        // it on both success and error.
        progressDialog = new LZProgressDialog(this);

        // 获取表单
        phoneForm = new LoginRegisterFormView(this);
        registerForm = new LoginRegisterFormView(this);
        nicknameForm = new LoginRegisterFormView(this);
        profileForm = new LoginRegisterFormView(this);

        // The add order sets pager indexes 0 to 3, which updateTitleBar turns into steps 10 to 13.
        // Reordering these lines would change what each step validates and submits.
        formViews.add(phoneForm);
        formViews.add(registerForm);
        formViews.add(nicknameForm);
        formViews.add(profileForm);

        // 获取social和透明，操作上方
        socialView = new SocialLoginAndTipsView(this);
        // The social panel reports the chosen platform through socialCallback, which calls the
        // matching login method.
        socialView.setLoginTypeCallback(socialCallback);
        protocolText = socialView.getOperationTips();
        // Shown in bottomPager once registration reaches the code page, so the social buttons and
        // protocol text are gone from then on.
        View emptyView = new View(this);

        socialViews.add(socialView);
        socialViews.add(emptyView);

        // 获取忘记密码
        forgotForm = new LoginRegisterFormView(this);
        // The forgot form uses only its first field, which takes numbers, for the phone.
        forgotForm.updateContent(false, false, "忘记密码", "请输入手机号码", "", "", "");
        forgotForm.getFirstEdit().setInputType(InputType.TYPE_CLASS_NUMBER);

        // 获取重设密码
        resetForm = new LoginRegisterFormView(this);
        resetForm.updateContent(false, true, "重设密码", "输入验证码","输入新密码", "发送验证码", "");
        resetForm.getSecondEdit().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Restyled the same way as verifyButton on the registration form.
        resendButton = resetForm.getFirstAddition();
        resendButton.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
        resendButton.setTextColor(this.getResources().getColor(R.color.timeline_top));

        passwordViews.add(forgotForm);
        passwordViews.add(resetForm);

        // 设置Action Button距离顶部的Margin
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        // The gap scales with screen height. For example, a 1920 px tall screen gives (int)(1920 *
        // 0.06f) = 115 px above the action button.
        buttonParams.topMargin = (int) (Define.screenHeight * 0.06f);
        actionButton.setLayoutParams(buttonParams);

        // 设置注册主页面的高度
        phoneForm.measure(0, 0);
        LinearLayout.LayoutParams formParams = (LinearLayout.LayoutParams) formPager.getLayoutParams();
        formParams.height = phoneForm.getMeasuredHeight();
        formPager.setLayoutParams(formParams);

        // 禁止formPager滑动
        formPager.setPagingEnable(false);
        bottomPager.setPagingEnable(false);

        // 设置viewPager切换动画
        {
            try {
                Interpolator interpolator = new AccelerateInterpolator();
                // Uses reflection to replace ViewPager's private mScroller with a
                // FixedSpeedScroller so page changes take 260 ms. The same scroller object is set
                // on both pagers. If the field is missing or cannot be set, the exceptions are
                // swallowed and the default scroller stays.
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(formPager.getContext(), interpolator);
                scroller.setDuration(260);
                scrollerField.set(formPager, scroller);
                scrollerField.set(bottomPager, scroller);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        // 注册两个步骤
        registerForm.updateContent(false, true, "手机号码注册", "输入验证码", "设定密码", "重新发送", "");
        // The code field is plain text and the password field hides its input. verifyButton sits
        // next to the code field.
        registerForm.getFirstEdit().setInputType(InputType.TYPE_CLASS_TEXT);
        registerForm.getSecondEdit().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        verifyButton = registerForm.getFirstAddition();
        verifyButton.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
        verifyButton.setTextColor(this.getResources().getColor(R.color.timeline_top));

        // 个人资料设置
        nicknameForm.updateContent(false, false, "个人资料设置", "输入昵称", "", "","");
        profileForm.updateContent(false, false, "个人资料设置", "", "", "","");
        // Only this form shows the sex choice. Its callback sets gender before step 13 sends it.
        profileForm.showSexSelection();
        profileForm.setSelectItemCallback(selectCallback);

        // 大标题logo
        titleBar.setTitleDrawable(R.drawable.cy_logo_title_bar_logo);

        // ---- onClickListener ----
        // 注册选项卡
        phoneForm.getRegisterTab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(0);
            }
        });

        // 登录选项卡
        phoneForm.getLoginTab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });

        // 忘记密码
        phoneForm.getSecondAddition().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching pageId and the adapter moves the screen into the reset flow while mode
                // stays as it was. subStep is reset to STEP_ONE to match the first page of the new
                // adapter, and the left icon becomes a back arrow.
                pageId = FORGET_FORM;
                subStep = STEP_ONE;
                formPager.setAdapter(passwordAdapter);
                actionButton.setText("发送验证码");
                titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
                refreshTitleBar();

                forgotForm.getFirstEdit().requestFocus();
            }
        });

        // In mode 0 every click goes to submitCurrentStep, whatever pageId is. In mode 1, pageId
        // chooses between login and the current reset step.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case 0:
                        submitCurrentStep();
                        break;
                    case 1:
                        switch (pageId) {
                            case REGISTER_FORM:
                                submitLogin();
                                break;
                            case FORGET_FORM:
                                handleForgotStep(subStep);
                                break;
                        }
                        break;
                }
            }
        });

        // 重新发送验证码
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRegisterCode();
            }
        });

        // 重设密码时发送验证码
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        // All three adapters exist before any click can happen, so the forgot-password listener
        // can rely on passwordAdapter when it runs.
        formAdapter = new FormPagerAdapter();
        socialAdapter = new SocialPagerAdapter();
        passwordAdapter = new PasswordPagerAdapter();

        formPager.setAdapter(formAdapter);
        bottomPager.setAdapter(socialAdapter);
    }

    /**
     * @param mode
     * 0 - register
     * 1 - login
     */
    //切换注册 / 登录选项卡
    private void setMode(int mode) {
        // Rebuilds phoneForm for the chosen tab on each switch. Register shows one number field;
        // login adds a password field and the forgot link. The tab dividers, the action label and
        // the protocol line follow the tab.
        this.mode = mode;
        switch (mode) {
            case 0:
                // 注册
                phoneForm.updateContent(true, false, "手机号码注册", "输入手机号码", "", "", "");
                phoneForm.getFirstEdit().setInputType(InputType.TYPE_CLASS_NUMBER);

                phoneForm.getRegisterDivider().setVisibility(View.VISIBLE);
                phoneForm.getLoginDivider().setVisibility(View.INVISIBLE);

                actionButton.setText("发送验证码");

                // The same protocol string is filled with the action word for each mode, but it is
                // visible only in register mode.
                protocolText.setText(String.format(this.getResources().getString(R.string.register_login_protocol), "注册"));
                protocolText.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 登录
                phoneForm.updateContent(true, true, "手机号码登录", "输入手机号码", "输入密码", "", "忘记密码");
                phoneForm.getFirstEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
                phoneForm.getSecondEdit().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                phoneForm.getSecondAddition().setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
                phoneForm.getSecondAddition().setTextColor(this.getResources().getColor(R.color.timeline_top));

                phoneForm.getRegisterDivider().setVisibility(View.INVISIBLE);
                phoneForm.getLoginDivider().setVisibility(View.VISIBLE);

                actionButton.setText("登录");

                protocolText.setText(String.format(this.getResources().getString(R.string.register_login_protocol), "登录"));
                protocolText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // 移动页面，在{@link #mode 0}中用
    final void nextPage() {
        // Order matters: updateTitleBar sets step from the new index, and updateActionButton then
        // reads that step to pick the label, the bottom page and the keyboard focus.
        int index = getPageIndex(true);
        formPager.setCurrentItem(index);
        updateTitleBar(index);
        updateActionButton();
    }

    private void previousPage() {
        // Same sequence as nextPage, moving one page back. getPageIndex sends anything below 0 to
        // 0.
        int index = getPageIndex(false);
        formPager.setCurrentItem(index);
        updateTitleBar(index);
        updateActionButton();
    }

    /* ------------------------------------注册 ---------------------------------------------*/
    final void submitCurrentStep() {
        // Each step checks its own form and either moves on locally (step 10) or calls the server
        // (steps 11 to 13). The next page opens only when that call reports success.
        switch (step) {
            case 10: // 手机号码
                // Step 10 only checks that the phone is not empty and has exactly 11 characters.
                // No request is made here: nextPage opens index 1, and updateTitleBar then clicks
                // verifyButton to send the code.
                phone = phoneForm.getFirstEdit().getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
                } else if (phone.length() != 11) {
                    UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
                } else {
                    hideKeyBoardInBse(titleBar);
                    nextPage();
                }
                break;
            case 11: // 验证码和密码
                // The code is checked before the password, so an empty code hides any password
                // problem. Both go to registerWithCode together with the phone from step 10.
                verifyCode = registerForm.getFirstEdit().getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
                } else {
                    password = registerForm.getSecondEdit().getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        UIHelper.ToastBadMessage(R.string.toast_empty_pass);
                    } else {
                        hideKeyBoardInBse(titleBar);
                        showProgressDialog(progressDialog, true);
                        UserManager.getInstance().registerWithCode(phone, password, null, verifyCode, new UserManager.RegisterCallback() {
                            @Override
                            public void onError(ErrorData errorData) {
                                showProgressDialog(progressDialog, false);
                                MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_fail");
                                // Only the first error is shown. It goes through the Handler, so
                                // the toast runs on the thread that created the activity and not
                                // on the callback's thread.
                                String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
                                Message msg = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("message", errorMsg);
                                msg.setData(data);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onRegisterCallback(boolean success) {
                                showProgressDialog(progressDialog, false);
                                if (success) {
                                    MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_success");

                                    // Saving these makes the next launch open in login mode with
                                    // this phone filled in, through initState.
                                    AppSettings.putString("lastLoginPhone", phone);
                                    AppSettings.putBoolean("isLoginBefore", true);
                                    switchToProfileSetup();
                                } else {
                                    MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_fail");
                                }
                            }
                        });
                    }
                }
                break;
            case 12: // 昵称
                // An empty nickname gets a toast. A nickname holding any of @ # space - / * gets a
                // dialog instead; for example, "a b" fails on the space and nothing is sent.
                nickname = nicknameForm.getFirstEdit().getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_nick);
                } else if (nickname.contains("@") || nickname.contains("#") || nickname.contains(" ") || nickname.contains("-") || nickname.contains("/") || nickname.contains("*")) {
                    AlertDialogHelper dlg = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～", 2, null);
                    dlg.setPositiveText("确定");
                    dlg.show();
                } else {
                    // The rename event is sent only when a nickname was already loaded into
                    // loginUser and the user typed a different one.
                    if (loginUser != null
                            && loginUser.getUser() != null
                            && !TextUtils.isEmpty(loginUser.getUser().getNickName())
                            && !nickname.equals(loginUser.getUser().getNickName())) {
                        MobclickAgent.onEvent(this, "signup_update_nickname");
                    }
                    hideKeyBoardInBse(titleBar);
                    // Passes only the nickname, with gender null. On success, nextPage opens the
                    // sex selection page at step 13.
                    UserManager.getInstance().updateUserProfile(nickname, null, new UserManager.UpdateUserProfileCallback() {
                        @Override
                        public void onError(ErrorData errorData) {
                            String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
                            Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putString("message", errorMsg);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onUpdateUserProfileCallback(boolean success) {
                            if (success) {
                                nextPage();
                            }
                        }
                    });
                }
                break;
            case 13: // 性别
                // Sends only the gender chosen earlier, or the default. Success finishes the whole
                // flow through exitAfterLogin.
                UserManager.getInstance().updateUserProfile(null, gender, new UserManager.UpdateUserProfileCallback() {
                    @Override
                    public void onError(ErrorData errorData) {
                        String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putString("message", errorMsg);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onUpdateUserProfileCallback(boolean success) {
                        if (success) {
                            exitAfterLogin();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Moves one page and sends anything outside 0 to 3 back to 0. For example, index 3 forward
     * gives 4, which becomes 0, and index 0 back gives -1, which becomes 0. In the reset flow,
     * movePage only goes forward from 0 and back from 1, so it stays inside the two pages.
     */
    private int getPageIndex(boolean forward) {
        int index = formPager.getCurrentItem();
        if (forward) {
            index = index + 1;
        } else {
            index = index - 1;
        }

        if (index < 0 || index > 3) {
            index = 0;
        }
        return index;
    }

    // 更新titleBar
    private void updateTitleBar(int index) {
        // The only place step changes: each pager index sets its step and the matching left-button
        // icon.
        if (index == 0) {
            titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
            step = 10;
        } else if (index == 1) {
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
            step = 11;
            // Opening the code page sends the SMS code automatically, so the user never presses
            // the send button first.
            if (verifyButton.isClickable()) {
                verifyButton.performClick();
            }
        } else if (index == 2) {
            // Drawable 0 removes the left icon on the nickname page. handleBackPress also ignores
            // step 12, so the registered account cannot go back to the code page.
            titleBar.setLeftButtonDrawable(0);
            step = 12;
            // Fills in the nickname from an earlier login, with the cursor at the end, when one is
            // known.
            if (nicknameForm != null && loginUser != null && loginUser.getUser() != null && !TextUtils.isEmpty(loginUser.getUser().getNickName())) {
                nicknameForm.getFirstEdit().setText(loginUser.getUser().getNickName());
                nicknameForm.getFirstEdit().setSelection(loginUser.getUser().getNickName().length());
            }
        } else if (index == 3) {
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
            step = 13;
        }
    }

    final void updateActionButton() {
        if (step == 10) {
            actionButton.setText("发送验证码");
            // Step 10 shows the social panel under the form. Step 11 switches bottomPager to the
            // empty view.
            bottomPager.setCurrentItem(0);
            hideKeyBoardInBse(titleBar);
        } else if (step == 11) {
            actionButton.setText("契约成立");
            bottomPager.setCurrentItem(1);
            // The 500 ms delay is longer than the 260 ms page scroll set in initViews, so focus
            // and keyboard go to the field after the code page has settled.
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerForm.getFirstEdit().requestFocus();
                    showKeyBoardInBase(titleBar, registerForm.getFirstEdit());
                }
            }, 500);
        } else if (step == 12) {
            actionButton.setText("下一步");
            // Same delayed focus as step 11, for the nickname field.
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nicknameForm.getFirstEdit().requestFocus();
                    showKeyBoardInBase(titleBar, nicknameForm.getFirstEdit());
                }
            }, 500);
        } else if (step == 13) {
            actionButton.setText("完成");
        }
    }

    /**
     * Any change of sex choice is logged. The value is only stored here and is sent later at step
     * 13.
     */
    private void setGender(boolean isMale) {
        MobclickAgent.onEvent(this, "signup_update_sex");
        if (isMale) {
            gender = "male";
        } else {
            gender = "female";
        }
    }

    // 发送注册验证码

    private SmsCodeManager.SendCodeCallback sendCodeCallback = new SmsCodeManager.SendCodeCallback() {
        @Override
        public void onError(ErrorData errorData) {
            showProgressDialog(progressDialog, false);
            String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("message", errorMsg);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void sendSMSCodeCallback(boolean success) {
            showProgressDialog(progressDialog, false);
            if (!success) {
                postToastBadMessage("发送验证码失败");
            }
        }
    };

    final void sendRegisterCode() {
        // Uses the phone saved at step 10, so this must run after submitCurrentStep has read it.
        MobclickAgent.onEvent(this, "send_register_verify_code");

        showProgressDialog(progressDialog, true);
        UserManager.getInstance().sendVerifyCode("86", phone, "1", sendCodeCallback);
    }

    // 注册
    final void submitRegistration() {
        // Registers with phone and password but no code. Empty values show a generic error dialog;
        // success stores the same login flags as step 11 and goes to profile setup.
        MobclickAgent.onEvent(this, "signup_clicksignup");
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            AlertDialogHelper dlg = new AlertDialogHelper(this, "提示", "错误", 1, new AlertDialogHelper.AlertDialogHelperCallback() {
                @Override
                public void onAlertDialogHelperDone(boolean isYes, boolean isAlertSelected) {
                }
            });
            dlg.show();
        } else {
            UserManager.getInstance().register(phone, password, new UserManager.RegisterCallback() {
                @Override
                public void onError(ErrorData errorData) {
                    showProgressDialog(progressDialog, false);
                    MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_fail");
                    String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("message", errorMsg);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void onRegisterCallback(boolean success) {
                    showProgressDialog(progressDialog, false);
                    if (success) {
                        MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_success");
                        AppSettings.putString("lastLoginPhone", phone);
                        AppSettings.putBoolean("isLoginBefore", true);

                        postToastBadMessage("");
                        switchToProfileSetup();
                    } else {
                        MobclickAgent.onEvent(LoginAndRegisterActivity.this, "signup_fail");
                    }
                }
            });
        }
    }

    // 登陆
    final void submitLogin() {
        // Fields are checked in this order: empty phone, empty password, then phone length of
        // exactly 11. Only the first failing check is reported.
        phone = phoneForm.getFirstEdit().getText().toString();
        password = phoneForm.getSecondEdit().getText().toString();

        if (TextUtils.isEmpty(phone)) {
            UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
        } else if (TextUtils.isEmpty(password)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_pass);
        } else if (phone.length() != 11) {
            UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
        } else {
            showProgressDialog(progressDialog, true);
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                AlertDialogHelper dlg = new AlertDialogHelper(this, "提示", "错误", 1, new AlertDialogHelper.AlertDialogHelperCallback() {
                    @Override
                    public void onAlertDialogHelperDone(boolean isYes, boolean isAlertSelected) {
                    }
                });
                dlg.show();

                showProgressDialog(progressDialog, false);
            } else {
                UserManager.getInstance().login(phone, password, new UserManager.LoginCallback() {
                    @Override
                    public void onError(ErrorData errorData) {
                        showProgressDialog(progressDialog, false);
                        MobclickAgent.onEvent(LoginAndRegisterActivity.this, "login_fail");
                        String errorMsg = ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0));
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putString("message", errorMsg);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onLoginCallback(LZLoginUser user) {
                        showProgressDialog(progressDialog, false);
                        // A null user, or a user with no inner user, counts as failure and gets a
                        // generic dialog. Otherwise the user is kept in loginUser and the screen
                        // exits.
                        if (user != null && user.getUser() != null) {
                            MobclickAgent.onEvent(LoginAndRegisterActivity.this, "login_success");
                            AppSettings.putString("lastLoginPhone", phone);
                            AppSettings.putBoolean("isLoginBefore", true);

                            loginUser = user;
                            exitAfterLogin();
                        } else {
                            MobclickAgent.onEvent(LoginAndRegisterActivity.this, "login_fail");

                            AlertDialogHelper dlg = new AlertDialogHelper(LoginAndRegisterActivity.this,
                                    "提示",
                                    "错误",
                                    1,
                                    new AlertDialogHelper.AlertDialogHelperCallback() {

                                        @Override
                                        public void onAlertDialogHelperDone(boolean isYes, boolean isAlertSelected) {
                                        }
                                    });
                            dlg.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reused after a successful registration. Setting mode 0 makes the action button go to
     * submitCurrentStep, and jumping straight to index 2 sets step 12 so the nickname page is
     * next.
     */
    final void switchToProfileSetup() {
        setMode(0);
        formPager.setCurrentItem(2);
        updateTitleBar(2);
        updateActionButton();
    }

    /* ----------------------------- 第三方登录-----------------------------------*/
    private SocialLoginAndTipsView.LoginTypeCallback socialCallback = new SocialLoginAndTipsView.LoginTypeCallback() {
        /**
         * 1 - WeChat
         * 2 - Weibo
         * 3 - QQ
         */
        @Override
        public void onLoginTypeSelected(int type) {
            // Type 1 is WeChat, 2 is Weibo and 3 is QQ. Any other value does nothing.
            switch (type) {
                case 3:
                    loginWithQq();
                    break;
                case 2:
                    loginWithWeibo();
                    break;
                case 1:
                    loginWithWechat();
                    break;
            }
        }
    };

    final void loginWithQq() {
        // The dialog is shown before ShareSDK starts, and the listener receives this activity.
        // showUser(null) asks the QQ platform for the current user's details.
        showProgressDialog(progressDialog, true);

        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        Platform qWeibo = ShareSDK.getPlatform(QQ.NAME);
        qWeibo.setPlatformActionListener(new QqLoginListener(this));
        qWeibo.showUser(null);
    }

    final void loginWithWeibo() {
        showProgressDialog(progressDialog, true);

        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        // Weibo needs its platform settings from ToolUtil set on ShareSDK before the platform
        // object is fetched.
        HashMap<String, Object> paramsMap = ToolUtil.getSinaShareParams();
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, paramsMap);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(new WeiboLoginListener(this));
        sinaWeibo.showUser(null);
    }

    final void loginWithWechat() {
        // No progress dialog is shown here. WechatLoginReceiver shows it only once an auth code
        // arrives, because the user may cancel inside WeChat.
        UIHelper.ToastGoodMessage(R.string.toast_wechat_is_logining);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat OAuth scope that requests the user's profile.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi.sendReq(req);

    }
    /* ---------------------------------------------------------------------- */

    /* 处理忘记密码流程 --------------------------------------------------------**/
    // 更新密码过程中的adapter
    class PasswordPagerAdapter extends PagerAdapter {
        /**
         * Serves the two reset forms. instantiateItem and destroyItem add and remove the same view
         * objects from passwordViews, and isViewFromObject compares by identity.
         */
        private PasswordPagerAdapter() {
        }

        @Override
        public int getCount() {
            return passwordViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(passwordViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(passwordViews.get(position));
            return passwordViews.get(position);
        }
    }

    private void movePage(boolean moveForward) {
        // The reset-flow version of nextPage and previousPage: it reuses getPageIndex, then
        // updates subStep, the label and the icon.
        int index = getPageIndex(moveForward);
        formPager.setCurrentItem(index);

        updateRegisterStep(index);
    }

    private void updateRegisterStep(int index) {
        if (index == 0) {
            subStep = STEP_ONE;
            actionButton.setText("发送验证码");
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        } else if (index == 1) {
            subStep = STEP_TWO;
            actionButton.setText("完成");
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
            // Opening the code page sends the reset code automatically, unless a send or countdown
            // has left resendButton unclickable.
            if (resendButton.isClickable()) {
                resendButton.performClick();
            }
        }
    }

    final void handleForgotStep(int step) {
        // The step parameter receives subStep from the action button and hides the step field of
        // the same name.
        switch (step) {
            case STEP_ONE:
                // Same phone checks as registration step 10. Passing them moves to the code page,
                // which triggers the send.
                resetPhone = forgotForm.getFirstEdit().getText().toString();
                if (TextUtils.isEmpty(resetPhone)) {
                    UIHelper.ToastBadMessage(R.string.toast_phone_num_invalid);
                } else if (resetPhone.length() != 11) {
                    UIHelper.ToastBadMessage(R.string.toast_phone_format_invalid);
                } else {
                    movePage(true);
                }
                break;
            case STEP_TWO:
                submitNewPassword();
                break;
        }
    }

    // 重新发送
    final void resendCode() {
        // Disabled before the request so repeated taps cannot send twice. An error or a failed
        // send enables it again; success leaves it off while the countdown task runs.
        resendButton.setClickable(false);
        UserManager.getInstance().sendVerifyCode("86", resetPhone, "0", new SmsCodeManager.SendCodeCallback() {
            @Override
            public void onError(ErrorData errorData) {
                resendButton.setClickable(true);
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            }

            @Override
            public void sendSMSCodeCallback(boolean success) {
                if (success) {
                    resendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sending_code_shape));
                    // Cancelling the old timer keeps only one countdown running. The new one
                    // starts at once and ticks every 1000 ms.
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendTimer = new Timer();
                    resendTimer.schedule(new ResendCountdownTask(LoginAndRegisterActivity.this), 0L, 1000L);
                } else {
                    resendButton.setClickable(true);
                    postToastBadMessage("发送验证码失败");
                }
            }
        });
    }

    private void submitNewPassword() {
        String newPass = resetForm.getSecondEdit().getText().toString();
        // Phone and password are checked together, and the code after them. So an empty code is
        // reported only when both of the others are filled.
        if (TextUtils.isEmpty(resetPhone) || TextUtils.isEmpty(newPass)) {
            UIHelper.ToastBadMessage(R.string.toast_please_input_password);
        } else {
            String code = resetForm.getFirstEdit().getText().toString();
            if (TextUtils.isEmpty(code)) {
                UIHelper.ToastBadMessage(R.string.toast_verify_code_invalid);
            } else {
                hideKeyBoardInBse(titleBar);
                showProgressDialog(progressDialog, true);
                UserManager.getInstance().resetPassword(resetPhone, newPass, code, new UserManager.ChangePasswordCallbcak() {
                    @Override
                    public void onError(ErrorData errorData) {
                        showProgressDialog(progressDialog, false);
                        // 更改密码出错返回
                        UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
                    }

                    @Override
                    public void onChangePasswordCallback(boolean success) {
                        showProgressDialog(progressDialog, false);
                        if (success) {
                            UIHelper.ToastGoodMessage(R.string.toast_reset_pass_successed);
                            // Marks the account for reset. The next exitAfterLogin, after logging
                            // in with the new password, then clears the gesture lock and may wipe
                            // local data.
                            passwordReset = true;
                            ErCiYuanApp.getInstance().refreshLoginState();
                            returnToLogin();
                        } else {
                            UIHelper.ToastBadMessage(R.string.toast_reset_pass_failed);
                        }
                    }
                });
            }
        }
    }

    // 标题栏按钮换过后重绘
    private void refreshTitleBar() {
        // Forces a redraw so the left icon just changed by the forgot-password link appears at
        // once.
        titleBar.invalidate();
    }

    final void returnToLogin() {
        hideKeyBoardInBse(titleBar);

        // Restores the state the login tab expects: pageId and adapter back to the sign-up and
        // login forms, the close icon, and login mode via setMode.
        pageId = REGISTER_FORM;
        formPager.setAdapter(formAdapter);
        titleBar.setLeftButtonDrawable(R.drawable.title_bar_close);
        setMode(1);
    }


    /**
     * Created on the activity's thread, so messages from network callbacks are handled and toasted
     * there. An empty or missing message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String message = msg.getData().getString("message");
            if (!TextUtils.isEmpty(message)) {
                UIHelper.ToastBadMessage(message);
            }
        }
    };

    /**
     * Lets callbacks post a toast without touching UI from their own thread.
     */
    private void postToastBadMessage(String message) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("message", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    final void exitAfterLogin() {
        // Setting keepSession to false first means onDestroy will notify the app that login
        // finished.
        keepSession = false;
        clearLoginData();

        ErCiYuanApp.getInstance().refreshLoginState();
        // Asks other open screens to close before this one finishes.
        BroadCastUtil.closeBaseActivity();
        BroadCastUtil.closeLycheeActivity();

        int versionCode = AppSettings.getInt("appVersionCode", 0);
        // A stored code of 0 (first install), or a current version higher than the stored one,
        // gets a full group-chat reload and the new code saved. For example, stored 12 and current
        // 12 syncs; current 13 reloads and stores 13.
        if (versionCode != 0 && VersionUtil.getAppVersionCode() <= versionCode) {
            GroupChatApi.syncGroupChats((Context) this, exitFlag);
        } else {
            // 首次安装或版本更新
            GroupChatApi.reloadGroupChats(this, true, exitFlag);
            AppSettings.putInt("appVersionCode", VersionUtil.getAppVersionCode());
        }

        this.finish();
    }

    // FormView ViewPager Adapter
    private class FormPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return formViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(formViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(formViews.get(position));
            return formViews.get(position);
        }
    }

    // Social ViewPager Adapter
    private class SocialPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return socialViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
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

    // 清除手势密码等登录数据
    private void clearLoginData() {
        // Does nothing unless a password reset succeeded on this screen. It then clears the
        // gesture pattern and its stored flags, lock time and counter.
        if (needsAccountReset()) {
            new LockPatternUtils(this).clearPattern();

            AppSettings.putBoolean("is_create_gestures_password_success", false);
            AppSettings.putLong("nextLockScreenTime", 0L);
            AppSettings.putInt("gestures_password_error_count", 5);

            if (pageId == FORGET_FORM) {
                AppSettings.putBoolean("isNeedOpenGesture", true);
            }

            // 与上次登录的用户id比较
            long uidCache = AppSettings.getLong("uid", -1L);
            if (uid == uidCache) {
                IMManager.getInstance().reset();
            } else {
                clearLocalData();
            }

            // Sent only after a reset has cleared the account data.
            sendCloseBroadcasts();
        }
    }

    private boolean needsAccountReset() {
        // True only after submitNewPassword succeeded.
        return passwordReset;
    }

    // 清除会话
    final void clearSession() {
        // Follows the same passwordReset rule as clearLoginData.
        clearLoginData();
    }

    // 清除本地缓存数据
    private void clearLocalData() {
        // Removes the stored QQ and Weibo accounts, zeroes the cached counters, resets IM, deletes
        // the database file and then resets DatabaseControl.
        ShareSDK.initSDK(this);
        Platform sinaWeibo = ShareSDK.getPlatform("SinaWeibo");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);

        qq.removeAccount();
        sinaWeibo.removeAccount();

        // 邀请好友数量,签到时间,关注话题数量
        AppSettings.putInt("inviteFriendCount", 0);
        AppSettings.putLong("lastSignTime", 0L);
        AppSettings.putInt("followTopicCount", 0);

        IMManager.getInstance().reset();

        final File userDB = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
        if (userDB.exists()) {
            userDB.delete();
        }

        DatabaseControl.reset();
    }

    private void sendCloseBroadcasts() {
        // Uses global broadcasts, not LocalBroadcastManager, so any receiver registered for these
        // actions gets them.
        Intent intent = new Intent();
        intent.setAction("closeLycheeActivityAction");
        this.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("closeBaseActivityAction");
        this.sendBroadcast(intent2);
    }

    @Override
    public void onLeftButtonClick() {
        // In mode 0, step 10 closes the screen and later steps go back one page. In mode 1, the
        // login page closes the screen, reset page 0 returns to login, and reset page 1 goes back
        // to reset page 0.
        switch (mode) {
            case 0:
                hideKeyBoardInBse(titleBar);
                if (step == 10) {
                    this.finish();
                } else {
                    handleBackPress();
                }
                break;
            case 1:
                switch (pageId) {
                    case REGISTER_FORM:
                        finish();
                        break;
                    case FORGET_FORM:
                        switch (subStep) {
                            case STEP_ONE:
                                returnToLogin();
                                break;
                            case STEP_TWO:
                                movePage(false);
                                break;
                        }
                }

                break;
        }
    }

    // 新建用户资料，步骤之间的跳转
    final void handleBackPress() {
        // Step 12 is ignored so the nickname page cannot go back. Step 13 returns to 12, and step
        // 11 returns to the phone page.
        if (step != 12) {
            previousPage();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so a late WeChat result cannot reach a destroyed activity.
        // A pending countdown timer is cancelled for the same reason.
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
            wechatReceiver = null;
        }

        hideKeyBoardInBse(titleBar);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (!keepSession) {
            ErCiYuanApp.getInstance().onLoginActivityClosed();
        }
        super.onDestroy();
    }

    /**
     * Turns the WeChat auth broadcast into a login. An errCode of -4 (denied) or -2 (cancelled)
     * shows a toast. Any other code, including the default 0, starts WechatLoginThread with the
     * received code, as long as a "code" extra is present.
     */
    class WechatLoginReceiver extends BroadcastReceiver {
        private WechatLoginReceiver() {
        }

        LoginAndRegisterActivity getActivity() {
            return LoginAndRegisterActivity.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wechat_login_code")) {
                int errorCode = intent.getIntExtra("errCode", 0);
                if (errorCode == -4) {
                    UIHelper.ToastBadMessage(R.string.toast_user_reject_pass);
                } else if (errorCode == -2) {
                    UIHelper.ToastBadMessage(R.string.toast_cancel_login_by_user);
                } else if (intent.hasExtra("code")) {
                    progressDialog.setMessage("微信登录中");
                    showProgressDialog(progressDialog, true);
                    String code = intent.getStringExtra("code");
                    new WechatLoginThread(this, code).start();
                }
            }
        }
    }

    /**
     * 控制性别选择的类
     */
    private LoginRegisterFormView.SexSelectCallback selectCallback = new LoginRegisterFormView.SexSelectCallback() {
        @Override
        public void onSexSelected(int sex) {
            // 1 is the boy button, 2 the girl button
            setGender(sex == 1);
        }
    };

}
