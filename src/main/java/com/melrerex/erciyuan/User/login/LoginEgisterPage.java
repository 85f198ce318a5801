/*
 * Shows the SMS verification-code step of the login flow and handles four modes, chosen from flags
 * on the LoginUserInformation singleton: code login, registration, password retrieval and phone
 * binding. The constructor builds the view and starts a resend countdown, resuming the stored
 * remaining seconds when the phone matches the one saved under "old_phone". Button clicks pass
 * through a no-double-click listener that checks the entered code and calls LoginNetLoadData with
 * page id 1. The results come back as EventBus events on the main thread and are filtered by that
 * same page id. The page subscribes in handleBack and onActivityPaused, unsubscribes in onStop,
 * and onClose cancels the countdown timer.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录注册界面
 */

public class LoginEgisterPage extends RelativeLayout implements View.OnTouchListener, LoginPage {

    private final Context mContext;
    private View mEgisterView;
    private ImageView mSignOutImg;
    private TextView mReginsterSnigText;
    private TextView mSignText;
    private VerificationCodeView mVerificationCodeEditText;
    private TextView mPasswordLogin;
    private RelativeLayout mSignInRll;
    private RelativeLayout mUserNextRll;
    private RelativeLayout mLoginNextRll;
    private TextView mResendText;
    private TextView mRegisterBangdinText;
    private TextView mPromptTextView;
    private TextView mErrorText;
    /**
     * Holds the code handed over by the code view's onComplete callback. It stays null until the
     * first completion, and both submit paths check it for emptiness and for at least six
     * characters.
     */
    private String mCode;
    /**
     * Login results and registration results both arrive as RegistrationEvent, so this flag tells
     * initRegistrationData which case it is handling. It is reset only after a successful login.
     */
    private boolean isSignInRll;
    /**
     * Holds the Timer of the most recent countdown so that onClose can stop it.
     */
    private Timer mCountDownTimer;

    public LoginEgisterPage(Context context) {
        super(context);
        this.mContext = context;
        initUI();
        // The default "null" string stands for no stored phone, which is why it is compared
        // alongside the empty check.
        String oldPhone = AppSettings.loadStringPreferenceByKey("old_phone", "null");
        String userPhone = LoginUserInformation.getInstance().getUserPhone();
        // When a phone was stored before and it equals the current phone, the countdown resumes
        // from the saved seconds. For example, leaving with 42 seconds left and coming back gives
        // a 42-second countdown, while a saved value of 0 starts a fresh 60.
        if (!oldPhone.isEmpty() && !oldPhone.equals("null")) {
            if (userPhone.equals(AppSettings.loadStringPreferenceByKey("old_phone", "null"))) {
                if (LoginUserInformation.getInstance().getTotalTime() == 0) {
                    verificationCountDown(60);//60s倒计时
                } else {
                    verificationCountDown(LoginUserInformation.getInstance().getTotalTime());
                }
            } else {
                verificationCountDown(60);//60s倒计时
                AppSettings.saveStringPreferenceByKey("old_phone", userPhone);
            }
        } else {
            // This is the first visit with no stored phone: the current phone is recorded so that
            // later visits can compare against it.
            AppSettings.saveStringPreferenceByKey("old_phone", userPhone);
            verificationCountDown(60);//60s倒计时
        }
    }

    private void initUI() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is inflated without a parent and then added with MATCH_PARENT params, so the
        // layout fills this page.
        mEgisterView = inflate(mContext, R.layout.erciyuan_user_login_register, null);
        addView(mEgisterView, params);
        //退出
        mSignOutImg = (ImageView) mEgisterView.findViewById(R.id.login_sign_out);
        // The button gets both a click listener and a touch listener. onTouch returns false, so
        // the press feedback runs first and the click is still delivered.
        mSignOutImg.setOnClickListener(mNoDoubleClickListener);
        mSignOutImg.setOnTouchListener(this);
        //发送提示文字
        mPromptTextView = (TextView) mEgisterView.findViewById(R.id.login_sign_prompt);
        mReginsterSnigText = (TextView) mEgisterView.findViewById(R.id.login_register_snig_text);
        mSignInRll = (RelativeLayout) mEgisterView.findViewById(R.id.login_sign_in_rll);
        mSignInRll.setOnClickListener(mNoDoubleClickListener);
        mSignText = (TextView) mEgisterView.findViewById(R.id.login_sign_text);
        //验证码
        mVerificationCodeEditText = (VerificationCodeView) mEgisterView.findViewById(R.id.login_register_edittext);
        mVerificationCodeEditText.setOnClickListener(mNoDoubleClickListener);
        //重新发送短信
        mResendText = (TextView) mEgisterView.findViewById(R.id.login_resend_text);
        mResendText.setOnClickListener(mNoDoubleClickListener);
        mResendText.setOnTouchListener(this);
        //密码登录
        mPasswordLogin = (TextView) mEgisterView.findViewById(R.id.login_password_login);
        //登录时候的下一步
        mLoginNextRll = (RelativeLayout) mEgisterView.findViewById(R.id.login_sign_in_rll);
        //注册找回时候的下一步
        mRegisterBangdinText = (TextView) mEgisterView.findViewById(R.id.login_register_bangdin_text);
        mUserNextRll = (RelativeLayout) mEgisterView.findViewById(R.id.Login_user_next_rll);
        mLoginNextRll.setOnTouchListener(this);
        mUserNextRll.setOnTouchListener(this);
        mUserNextRll.setOnClickListener(mNoDoubleClickListener);
        mPasswordLogin.setOnClickListener(mNoDoubleClickListener);

        //错误提示语
        mErrorText = (TextView) mEgisterView.findViewById(R.id.login_register_error_messages_text);

        //设置提示语
        String string = "输入 " + LoginUserInformation.getInstance().getUiShowPhone() + " 收到的验证码";
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // The span runs from index 3, just after "输入 ", to 16 and colours and bolds the phone
        // text. A length over 15 means at least 16 characters, so the end index fits. A
        // 13-character phone gives 3 + 13 + 7 = 23 characters, and the span covers exactly the
        // phone.
        if (string.length() > 15) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFF5A623"));
            builder.setSpan(foregroundColorSpan, 3, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            builder.setSpan(styleSpan, 3, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mPromptTextView.setText(builder);
        //根据登录状态初始化页面显示
        if (LoginUserInformation.getInstance().isSignin()) {
            mSignText.setText("登录验证");
            mSignInRll.setVisibility(VISIBLE);
            mPasswordLogin.setVisibility(VISIBLE);
            //登录
            mReginsterSnigText.setText("登 录");
            mSignInRll.setVisibility(VISIBLE);
            mUserNextRll.setVisibility(GONE);
        } else {
            if (LoginUserInformation.getInstance().isRetrieve() || LoginUserInformation.getInstance().isBinding()) {
                mPasswordLogin.setVisibility(GONE);
                mSignText.setText("号码验证");
                mSignInRll.setVisibility(GONE);
                mRegisterBangdinText.setText("完 成");
                mSignInRll.setVisibility(GONE);
                mUserNextRll.setVisibility(VISIBLE);

            } else {
                mPasswordLogin.setVisibility(GONE);
                mSignText.setText("注册验证");
                mSignInRll.setVisibility(GONE);
                mRegisterBangdinText.setText("下一步");
                mSignInRll.setVisibility(GONE);
                mUserNextRll.setVisibility(VISIBLE);


            }
        }

        //短信验证码监听
        mVerificationCodeEditText.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                mCode = content;

            }

            @Override
            public void onCharacter() {
                mUserNextRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                mSignInRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
            }

            @Override
            public void onNoCharacter() {
                mUserNextRll.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                mSignInRll.setBackgroundResource(R.drawable.login_sign_big_button_disable);
            }
        });
    }

    /**
     * The handler dispatches by comparing the clicked view with the stored fields. Every network
     * call passes page id 1 so that the replies can be matched in the event handlers below.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (view == mResendText) {//重新发送
                // Resending asks for a new SMS and restarts a full 60-second countdown, which
                // makes the resend text unclickable again.
                LoginNetLoadData.sendCode(mContext, LoginUserInformation.getInstance().getUserPhone(), 1);
                verificationCountDown(60);
            } else if (view == mUserNextRll) {//注册、找回或绑定的下一步
                //下一步提交验证码
                if (TextUtils.isEmpty(mCode)) {
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText("请输入验证码");
                    return;
                }
                if (mCode.length() < 6) {
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText("请输入完整验证码");
                    return;
                }
                // Binding sends the access token with the code. Retrieval and registration both go
                // through codeRegistration.
                if (LoginUserInformation.getInstance().isBinding()) {
                    LoginNetLoadData.getInstance().onBindingPhone(mContext, LoginUserInformation.getInstance().getUserPhone(), LoginUserInformation.getInstance().getAccess_token(), mCode, 1);
                } else {
                    LoginNetLoadData.getInstance().codeRegistration(mContext, LoginUserInformation.getInstance().getUserPhone(), mCode, 1);
                }

            } else if (view == mSignInRll) {//登录
                // The flag is set before the checks, so it is already true when the code is empty
                // or short.
                isSignInRll = true;
                if (TextUtils.isEmpty(mCode)) {
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText("请输入验证码");
                    return;
                }
                if (mCode.length() < 6) {
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText("请输入完整验证码");
                    return;
                }
                LoginNetLoadData.getInstance().signUp(mContext, LoginUserInformation.getInstance().getUserPhone(), mCode, 1);

            } else if (view == mPasswordLogin) {//密码登录
                // Asks the hosting activity to switch to page 4, the password-login page according
                // to the branch comment.
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.instantiatePage(4);

            } else if (view == mSignOutImg) {//退出

                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.loginActivityBack();

            }
        }
    };

    /**
     * 倒计时
     */
    protected void verificationCountDown(final int totaltime) {
        // Resend stays unclickable until the task reaches zero and turns it back on.
        mResendText.setClickable(false);
        // Each call creates its own Timer whose thread runs the task immediately and then every
        // 1000 ms. That thread cannot touch views, so every UI change goes through runOnUiThread.
        final Timer timer = new Timer();
        mCountDownTimer = timer;
        TimerTask timerTask = new TimerTask() {
            // This is the task's own copy of the counter, so ticks from different timers do not
            // share a count.
            int totalTime = totaltime;
            String formatString = "秒后可重新发送";

            @Override
            public void run() {

                // At zero the resend text is restored and made clickable on the UI thread, and
                // then the timer shuts itself down.
                if (totalTime <= 0) {
                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mResendText.setText("重新发送");
                            mResendText.setClickable(true);
                            mResendText.setTextColor(getResources().getColor(R.color.tab_item_text_color_selector));
                        }
                    });

                    // This cancels this task and its Timer. A new countdown always creates its own Timer.
                    cancel();
                    timer.cancel();
                } else {
                    // The counter is decremented before the label is shown, so a 60-second
                    // countdown shows 59 on its first, immediate tick. The value is also saved so
                    // that the constructor can resume it later.
                    totalTime--;
                    LoginUserInformation.getInstance().setTotalTime(totalTime);
                    //回到主线程更新ui
                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mResendText.setText(String.valueOf(totalTime) + formatString);
                            mResendText.setTextColor(Color.parseColor("#FFAAAAAA"));
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 发送短信验证码的数据返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initSendCodeData(LoginMessageEvent.SendCodeEvent event) {
        // Events tagged for other pages are ignored.
        if (event.getPageId() == 1) {
            ErrorData entryErrorData = event.getEntryErrorData();
            if (event.isSuccess()) {//发送成功
                mErrorText.setVisibility(View.GONE);
                // A successful send hides any earlier error and calls the activity's
                // unregisteredListener.
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            }
            if (entryErrorData != null) {
                mErrorText.setVisibility(VISIBLE);
                // Only the first error is used. The server's display message is preferred, and
                // when it is empty the text is looked up in ErrorCodeTable by error code.
                if (!TextUtils.isEmpty(entryErrorData.getErrors().get(0).getDisplayMessage())){
                    mErrorText.setText(entryErrorData.getErrors().get(0).getDisplayMessage());
                }
                else {
                    mErrorText.setText(ErrorCodeTable.getTipsStringByErrorCode(entryErrorData.getErrors().get(0).getCode()));
                }

            }
            // When countdown time remains, unregisteredListener is called here as well, whether or
            // not the send succeeded.
            if (LoginUserInformation.getInstance().getTotalTime() != 0) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            }
        }
    }

    /**
     * 注册或登录获取返回数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initRegistrationData(LoginMessageEvent.RegistrationEvent event) {
        if (event.getPageId() == 1) {
            ErrorData errorData = event.getErrorData();
            LZLoginUser lzLoginUser = event.getLzLoginUser();
            // A null errorData counts as success, and isSignInRll decides whether it was a login
            // or a registration.
            if (errorData == null) {
                if (isSignInRll) {//登录
                    MobclickAgent.onEvent(mContext, "phone_login_finish");//友盟登录统计
                    // The phone is stored as "lastLoginSignPhone", with an empty string when the
                    // phone is empty, before the user is saved and the activity moves on.
                    AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(LoginUserInformation.getInstance().getUserPhone()) ? "" : LoginUserInformation.getInstance().getUserPhone());
                    UserManager.getInstance().setLoginUser(lzLoginUser);//保存用户登录的基本信息
                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
                    isSignInRll = false;
                } else {//注册

                    AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(LoginUserInformation.getInstance().getUserPhone()) ? "" : LoginUserInformation.getInstance().getUserPhone());
                    MobclickAgent.onEvent(mContext, "phone_register_finish");//友盟注册统计
                    // The registration path continues only with a non-null token. The token is
                    // saved to preferences and to LoginUserInformation, and then the activity
                    // moves to page 2. Without a token nothing past the analytics event and the
                    // saved phone happens.
                    String token = lzLoginUser.getToken();
                    if (token != null) {
                        AppSettings.saveStringPreferenceByKey("access_token", lzLoginUser.getToken());//保存token

                        LoginUserInformation.getInstance().setAccess_token(token);//保存token
                        UserManager.getInstance().setLoginUser(lzLoginUser);//保存用户登录的基本信息
                        NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.instantiatePage(2);
                    }

                }
            } else {//登录或者注册错误
                // The message is built from the first error through ErrorCodeTable.getTipsString.
                mErrorText.setVisibility(VISIBLE);
                mErrorText.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
            }
        }
    }

    /**
     * 绑定信息返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initBindingData(LoginMessageEvent.BindingEvent event) {
        if (event.getPageId() == 1) {

            // A true result shows a toast, finishes the activity and clears the binding flag. The
            // error check below runs independently of this branch.
            if (event.getResult()) {
                UIHelper.ToastBadMessage(R.string.toast_cancel_login_binding);
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.finish();
                LoginUserInformation.getInstance().setBinding(false);
            }

            ErrorData bindingErrorData = event.getBindingErrorData();
            if (bindingErrorData != null) {
                mErrorText.setVisibility(VISIBLE);
                mErrorText.setText(ErrorCodeTable.getTipsString(bindingErrorData.getErrors().get(0)));
            }
        }
    }

    @Override
    public void onStop() {
        // After this call no send, registration or binding events reach this page until it
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClose() {
        // Only the most recent timer is held, so this stops that countdown and its thread.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void handleBack() {

        // Returning to this page subscribes it to the bus so that the network replies reach the
        // @Subscribe methods.
        EventBus.getDefault().register(this);
    }

    /**
     * 注册事件总线
     */
    @Override
    public void onActivityPaused() {
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A press shrinks the buttons to 95% and dims the icon and resend text. ACTION_UP
                // or ACTION_CANCEL restores them.
                if (v.getId() == R.id.login_sign_in_rll) {
                    mLoginNextRll.setScaleX(0.95f);
                    mLoginNextRll.setScaleY(0.95f);
                } else if (v.getId() == R.id.Login_user_next_rll) {
                    mUserNextRll.setScaleX(0.95f);
                    mUserNextRll.setScaleY(0.95f);
                } else if (v.getId() == R.id.login_sign_out) {
                    // ImageView.setAlpha(int) takes a value from 0 to 255, so 144 shows the icon
                    // at about 56% opacity and 255 restores it fully. The resend text instead uses
                    // the view's float alpha.
                    mSignOutImg.setAlpha(144);
                } else if (v.getId() == R.id.login_resend_text) {
                    mResendText.setAlpha(0.6f);
                }


                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.login_sign_in_rll) {
                    mLoginNextRll.setScaleX(1);
                    mLoginNextRll.setScaleY(1);
                } else if (v.getId() == R.id.Login_user_next_rll) {
                    mUserNextRll.setScaleX(1);
                    mUserNextRll.setScaleY(1);
                } else if (v.getId() == R.id.login_sign_out) {
                    mSignOutImg.setAlpha(255);
                } else if (v.getId() == R.id.login_resend_text) {
                    mResendText.setAlpha(1f);
                }

                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the click listeners still receive the
        // tap.
        return false;
    }
}
