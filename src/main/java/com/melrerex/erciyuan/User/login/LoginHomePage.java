/*
 * A login-screen view that takes a phone number and then either requests a verification code or
 * first checks whether the number has an account, and that also offers third-party sign-in, help,
 * agreement and cancel actions. The constructor reads the retrieve flag from the
 * LoginUserInformation singleton and the binding flag from the hosting activity's intent, and
 * initUI uses them to show one of two sections of the inflated layout. A TextWatcher groups the
 * typed digits as 3-4-4 and rebuilds the bare number in mPhoneValue, which the next button sends
 * to LoginNetLoadData with page id 0. Replies come back as EventBus events on the main thread:
 * IsExistEvent goes to initData, which then requests a code, and SendCodeEvent goes to
 * initSendCodeData. Both handlers ignore other page ids, and they run only while this page is
 * registered, from handleBack or onActivityPaused until onStop.
 */
package com.melrerex.erciyuan.User.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginHomePage extends RelativeLayout implements View.OnTouchListener, LoginPage {
    /**
     * Tap counter for the page background, compared against 10 in the click listener.
     */
    private int mContinuous;

    /**
     * Read once from the hosting activity's intent, so the page's mode is fixed for its lifetime;
     * it is also written back into LoginUserInformation.
     */
    private final boolean isBinding;
    /**
     * Copied from LoginUserInformation at construction; together with isBinding it selects the
     * retrieve/binding section over the sign-in section.
     */
    private boolean isRetrieve;

    private LinearLayout mNotInputLL;
    private RelativeLayout mInputRll;
    private View mHomePage;
    private EditText mNumberInputEdText;
    private ImageView mNextImg;
    private ImageView mCiyoNiangImg;
    private ImageView mWeibo;
    private ImageView mWeixin;
    private ImageView mQQ;
    private TextView mHelpText;
    private TextView mAgreeText;
    private TextView mStandardText;
    private TextView mErrorMessagesText;
    private TextView mMsignIn;
    private TextView mHeaderText;
    private ImageView mCancelImg;
    private ImageView mBangdinCancel;
    /**
     * Separator placed between digit groups; the watcher strips and splits on a single space, so
     * it depends on this value being exactly one space.
     */
    private String addString = " ";
    /**
     * Set before the watcher reformats, so the nested onTextChanged caused by its own setText
     * clears the flag and returns instead of formatting again.
     */
    private boolean isRun = false;

    private final Context mContext;
    private String mRetrievePsText;
    /**
     * Phone digits without separators, rebuilt on each afterTextChanged; null until the first text
     * change reaches that point.
     */
    private String mPhoneValue;

    /**
     * Expects NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity to be set, since its intent
     * supplies the binding flag. Binding mode also clears the sign-in flag in the singleton before
     * the layout is built.
     */
    public LoginHomePage(Context context) {
        super(context);
        this.mContext = context;
        isRetrieve = LoginUserInformation.getInstance().isRetrieve();
        isBinding = NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.getIntent().getBooleanExtra("isBinding", false);
        LoginUserInformation.getInstance().setBinding(isBinding);
        if (isBinding) {
            LoginUserInformation.getInstance().setSignin(false);
        }
        MobclickAgent.onEvent(mContext, "login_register_start");//注册起点
        initUI();
    }

    /**
     * One listener serves every clickable view and dispatches on identity; views that initUI left
     * null in the current mode never match.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == mNextImg) {
                // With an empty number the tap does nothing, so substring(0, 1) never sees an
                // empty string; any number not starting with 1 shows an error instead.
                if (TextUtils.isEmpty(mPhoneValue)) return;
                String value = mPhoneValue.substring(0, 1);

                if (!value.equals("1")) {
                    mErrorMessagesText.setVisibility(VISIBLE);
                    mErrorMessagesText.setText(StringUtil.getResourceString(R.string.toast_cancel_login_phone));
                    return;
                }

                // Retrieve and binding go straight to a code request, while sign-in first asks
                // whether the number exists and continues in initData when the IsExistEvent
                // arrives. Page id 0 ties both replies to this page.
                if (isRetrieve || isBinding) {
                    LoginUserInformation.getInstance().setUserPhone(mPhoneValue);
                    LoginNetLoadData.sendCode(mContext, mPhoneValue, 0);
                } else {
                    LoginUserInformation.getInstance().setUserPhone(mPhoneValue);

                    LoginNetLoadData.getInstance().setPoneRequest(mContext, getPoneNumber(), 0);
                }

                // 微博第三方登录
            } else if (v == mWeibo) {
                MobclickAgent.onEvent(mContext, "weibo_login_start");
                LoginThirdParty.getInstance(mContext).loginBySina();
                // 微信第三方登录
            } else if (v == mWeixin) {
                MobclickAgent.onEvent(mContext, "wx_login_start");

                LoginThirdParty.getInstance(mContext).loginByWeChat();

            } else if (v == mQQ) {
                MobclickAgent.onEvent(mContext, "qq_login_start");

                LoginThirdParty.getInstance(mContext).loginByQQ();
            } else if (v == mCancelImg) {
                // The constructor reads this flag, so it is cleared before leaving; otherwise a
                // page built later would open in retrieve mode. The third-party receiver is then
                // unregistered and the activity handles the back step.
                if (LoginUserInformation.getInstance().isRetrieve()) {
                    LoginUserInformation.getInstance().setRetrieve(false);
                }
                LoginThirdParty.getInstance(mContext).UnregisterReceiver();
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.loginActivityBack();
            } else if (v == mStandardText) {
                ActivityLauncher.startToSimpleWebviewActivityWithoutClose(mContext, "http://ciyo.example/user_agreement.html", false, false);
            } else if (v == mHelpText) {
                FeedbackAPI.openFeedbackActivity();
            } else if (v == mHomePage) {
                // From the tenth tap on, every tap opens the dialog again, until its positive
                // button resets the count to zero.
                mContinuous++;
                if (mContinuous >= 10) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("按确认应用将自动卸载")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Flips the IS_MODE preference, which defaults to true: false
                                    // becomes true with a toast, and true becomes false with only
                                    // a log line.
                                    boolean mode = AppSettings.loadBooleanPreferenceByKey("IS_MODE", true);
                                    if (!mode) {
                                        AppSettings.saveBooleanPreferenceByKey("IS_MODE", true);
                                        UIHelper.ToastBadMessage("已切换正式模式");
                                        mContinuous = 0;
                                    } else {
                                        Log.d("LycheeActivity", "onNoDoubleClick: 已切换正式模式");
                                        AppSettings.saveBooleanPreferenceByKey("IS_MODE", false);
                                        mContinuous = 0;

                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            } else if (v == mBangdinCancel) {
                // Same exit as the cancel image, for the cancel image shown in retrieve and
                // binding modes.
                if (LoginUserInformation.getInstance().isRetrieve()) {
                    LoginUserInformation.getInstance().setRetrieve(false);
                }
                LoginThirdParty.getInstance(mContext).UnregisterReceiver();
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.loginActivityBack();
            }
        }
    };

    /**
     * Inflates one layout holding both sections and shows one of them. The social buttons,
     * agreement texts, mInputRll, mNotInputLL and mMsignIn are bound only in sign-in mode, and
     * mHeaderText only in retrieve/binding mode. The code below touches each of them only under
     * the matching flags.
     */
    private void initUI() {
        mHomePage = inflate(mContext, R.layout.erciyuan_user_login, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mHomePage, layoutParams);
        // Clicks on the background reach the listener as mHomePage and drive the tap counter.
        mHomePage.setOnClickListener(mNoDoubleClickListener);
        mBangdinCancel = (ImageView) mHomePage.findViewById(R.id.login_bangdin_cancel_img);
        mBangdinCancel.setOnClickListener(mNoDoubleClickListener);
        if (isRetrieve || isBinding) {
            mHomePage.findViewById(R.id.login_retrieve_rll).setVisibility(VISIBLE);
            mHomePage.findViewById(R.id.login_sign_rll).setVisibility(GONE);
            mNumberInputEdText = (EditText) mHomePage.findViewById(R.id.login_retrieve_input_et);
            mHeaderText = (TextView) mHomePage.findViewById(R.id.login_retrieve_the_password);
            mErrorMessagesText = (TextView) mHomePage.findViewById(R.id.login_retrieve_error_messages_text);
            mHelpText = (TextView) mHomePage.findViewById(R.id.login_bangdin_help_text);
            mHelpText.setOnClickListener(mNoDoubleClickListener);
            mNextImg = (ImageView) mHomePage.findViewById(R.id.login_retrieve_next_img);
            mNextImg.setOnClickListener(mNoDoubleClickListener);
            // onTouch returns false, so the press feedback does not consume the event and the
            // click listener still fires.
            mNextImg.setOnTouchListener(this);
            mCancelImg = (ImageView) mHomePage.findViewById(R.id.login_cancel_img);
            mCancelImg.setOnClickListener(mNoDoubleClickListener);
            mCancelImg.setOnTouchListener(this);
        } else {

            mHomePage.findViewById(R.id.login_retrieve_rll).setVisibility(GONE);
            mHomePage.findViewById(R.id.login_sign_rll).setVisibility(VISIBLE);

            mCancelImg = (ImageView) mHomePage.findViewById(R.id.login_cancel_img);
            mCancelImg.setOnClickListener(mNoDoubleClickListener);
            mCancelImg.setOnTouchListener(this);
            mNumberInputEdText = (EditText) mHomePage.findViewById(R.id.login_number_input_et);
            mAgreeText = (TextView) mHomePage.findViewById(R.id.login_agree_text);
            mStandardText = (TextView) mHomePage.findViewById(R.id.login_standard_text);
            mStandardText.setOnClickListener(mNoDoubleClickListener);
            mInputRll = (RelativeLayout) mHomePage.findViewById(R.id.login_input_rll);
            mNotInputLL = (LinearLayout) mHomePage.findViewById(R.id.login_not_input_ll);
            mNextImg = (ImageView) mHomePage.findViewById(R.id.login_next_img);
            mNextImg.setOnTouchListener(this);
            mMsignIn = (TextView) mHomePage.findViewById(R.id.login_sign_in);
            mWeixin = (ImageView) mHomePage.findViewById(R.id.login_weixin);
            mErrorMessagesText = (TextView) mHomePage.findViewById(R.id.login_error_messages_text);
            mCiyoNiangImg = (ImageView) mHomePage.findViewById(R.id.login_ciyo_niang);
            mQQ = (ImageView) mHomePage.findViewById(R.id.login_qq);
            mWeibo = (ImageView) mHomePage.findViewById(R.id.login_weibo);
            mHelpText = (TextView) mHomePage.findViewById(R.id.login_help_text);
            mHelpText.setOnClickListener(mNoDoubleClickListener);
            mWeixin.setOnClickListener(mNoDoubleClickListener);
            mWeibo.setOnTouchListener(this);
            mQQ.setOnTouchListener(this);
            mWeixin.setOnTouchListener(this);

            mQQ.setOnClickListener(mNoDoubleClickListener);
            mWeibo.setOnClickListener(mNoDoubleClickListener);
            // The next button is clickable from the start; onTextChanged later removes and
            // restores its listener as digits are deleted or the number is completed.
            mNextImg.setOnClickListener(mNoDoubleClickListener);
        }

        mNumberInputEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skip the change caused by our own setText below
                if (isRun) {
                    isRun = false;
                    return;
                }
                isRun = true;
                // Group the digits as 3-4-4 separated by spaces
                String fs = "";
                int index = 0;
                // Spaces are stripped and the groups are rebuilt from scratch, so edits in the
                // middle regroup as well. For example, 13812345678 gives 138 plus a space and sets
                // index to 3; since 7 < 11 it adds 1234 and a space and sets index to 7; 11 < 11
                // fails, so 5678 is appended, giving 138 1234 5678. The strict comparisons mean
                // exactly three digits stay 138 with no trailing space.
                String s1 = s.toString().replace(" ", "");
                if (0 + 3 < s1.length()) {
                    fs += s1.substring(0, 3) + addString;
                    index = 0 + 3;
                } else {
                    index = 0;
                }
                while (index + 4 < s1.length()) {
                    fs += s1.substring(index, index + 4) + addString;
                    index += 4;
                }
                fs = fs + s1.substring(index, s1.length());
                // setText runs this watcher again; isRun makes that nested onTextChanged return at
                // once. Setting the selection afterwards puts the cursor at the end, even after an
                // edit in the middle.
                mNumberInputEdText.setText(fs);
                mNumberInputEdText.setSelection(fs.length());

                if (s.length() > 0) {
                    mNumberInputEdText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    mNumberInputEdText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // start and before come from the user's edit, not from the reformat. The text 138
                // 1234 567 is 12 characters long, so typing the eleventh digit inserts at index 12
                // with before 0 and enables the button; deleting any single character disables it.
                if (start == 12 && before == 0) {
                    mNextImg.setImageResource(R.drawable.login_sign_big_next_shape);
                    mNextImg.setOnClickListener(mNoDoubleClickListener);
                } else if (before == 1) {
                    mNextImg.setOnClickListener(null);
                    mNextImg.setImageResource(R.drawable.login_sign_big_button_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || s.toString() == "") {
                    return;
                }
                // The number is rebuilt from the displayed groups on each change, so 138 1234 5678
                // becomes 13812345678; split drops trailing empty strings, so a trailing space
                // adds nothing.
                mPhoneValue = "";
                LoginUserInformation.getInstance().setUiShowPhone(s.toString());
                String[] pone = s.toString().split(" ");
                for (int i = 0; i < pone.length; i++) {
                    String p = pone[i];
                    // An empty group, from an empty field or adjacent spaces, stops here.
                    // mPhoneValue then keeps only the groups before it, and the layout toggle
                    // below still runs.
                    if (p.isEmpty()) {
                        break;
                    }
                    mPhoneValue = mPhoneValue + p;

                }
                // mInputRll and mNotInputLL are bound only in sign-in mode, hence the guard; the
                // two sections swap as the field moves between empty and non-empty.
                if (!isRetrieve && !isBinding) {
                    if (!s.toString().isEmpty()) {
                        mInputRll.setVisibility(VISIBLE);
                        mNotInputLL.setVisibility(GONE);
                    } else {
                        mInputRll.setVisibility(GONE);
                        mNotInputLL.setVisibility(VISIBLE);
                    }

                }

            }
        });


        // Each mode sets its own header and shows one cancel image: mBangdinCancel for binding and
        // retrieve, mCancelImg for sign-in. The help text is hidden only in retrieve mode.
        if (isBinding) {
            mHeaderText.setText("绑定手机号");
            mHelpText.setVisibility(VISIBLE);
            mCancelImg.setVisibility(GONE);
            mBangdinCancel.setVisibility(VISIBLE);
        } else if (isRetrieve) {
            mHeaderText.setText("密码找回");
            mHelpText.setVisibility(GONE);
            mCancelImg.setVisibility(GONE);
            mBangdinCancel.setVisibility(VISIBLE);
        } else {
            mHelpText.setVisibility(VISIBLE);
            mMsignIn.setText("手机号登录");
            mCancelImg.setVisibility(VISIBLE);
            mBangdinCancel.setVisibility(GONE);
        }
    }

    /**
     * Returns the number without separators, or null if the field has not changed yet.
     */
    protected String getPoneNumber() {
        return mPhoneValue;
    }


    /**
     * Handles the reply to a code request made with page id 0. On success it hides the error text,
     * logs the binding event in binding mode and calls unregisteredListener on the activity. Error
     * data is judged by its first entry only, so getErrors must be non-empty. A too-many-requests
     * tip or display message, or the send-code system-error message, also leads to
     * unregisteredListener; other errors are not handled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initSendCodeData(LoginMessageEvent.SendCodeEvent event) {
        int pageId = event.getPageId();
        if (pageId != 0) {
            return;
        }
        ErrorData data = event.getEntryErrorData();

        if (event.isSuccess()) {
            mErrorMessagesText.setVisibility(View.GONE);
            if (isBinding) {
                MobclickAgent.onEvent(mContext, "add_phone_finish");//添加手机结束
            }
            NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
        }
        if (data != null) {
            String msg = ErrorCodeTable.getTipsStringByErrorCode(data.getErrors().get(0).getCode());
            if ("请求太多，请稍后再试".equals(msg)) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            } else if (data.getErrors().get(0).getDisplayMessage().equals("请求太多，请稍后再试")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            } else if (data.getErrors().get(0).getDisplayMessage().equals("System error:http://api.ciyo.example/auth/send_sms_code")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            } else if (data.getErrors().get(0).getMesssage().equals("System error:http://api.ciyo.example/auth/send_sms_code")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
            }
        }
    }

    /**
     * Continues sign-in after the existence check. A result of 1 marks the number as registered
     * and sets sign-in to true, and 0 sets sign-in to false for registration. In both cases a code
     * is sent for the same page id. Any other result carrying error data runs the same first-error
     * checks as initSendCodeData and returns early on a match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData(LoginMessageEvent.IsExistEvent event) {
        int pageId = event.getPageId();
        if (pageId != 0) {
            return;
        }
        final String value = getPoneNumber();
        // If the field never changed, mPhoneValue is null and the reply is dropped.
        if (value == null) return;
        LoginUserInformation.getInstance().setUserPhone(value);
        if (!TextUtils.isEmpty(event.getResult()) && event.getResult().equals("1")) {
            MobclickAgent.onEvent(mContext, "phone_login_start");//手机登录起点
            LoginUserInformation.getInstance().setSignin(true);
            LoginNetLoadData.sendCode(mContext, value, pageId);

        } else if (!TextUtils.isEmpty(event.getResult()) && event.getResult().equals("0")) {
            MobclickAgent.onEvent(mContext, "phone_register_start");//手机注册起点
            LoginUserInformation.getInstance().setSignin(false);
            LoginNetLoadData.sendCode(mContext, value, pageId);

        } else if (event.getIsExistErrorData() != null) {
            ErrorData data = event.getIsExistErrorData();
            String msg = ErrorCodeTable.getTipsStringByErrorCode(data.getErrors().get(0).getCode());

            if ("请求太多，请稍后再试".equals(msg)) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
                return;
            } else if (data.getErrors().get(0).getDisplayMessage().equals("请求太多，请稍后再试")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
                return;
            } else if (data.getErrors().get(0).getDisplayMessage().equals("System error:http://api.ciyo.example/auth/send_sms_code")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
                return;
            } else if (data.getErrors().get(0).getMesssage().equals("System error:http://api.ciyo.example/auth/send_sms_code")) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.unregisteredListener();
                return;
            }

            // Errors that match none of the four checks show their mapped tip under the input when
            // the code has one; otherwise nothing is displayed.
            if (ErrorCodeTable.getTipsStringByErrorCode(data.getErrors().get(0).getCode()) != null) {
                mErrorMessagesText.setVisibility(VISIBLE);
                mErrorMessagesText.setText(ErrorCodeTable.getTipsStringByErrorCode(data.getErrors().get(0).getCode()));
            }

        }
    }

    /**
     * Stops delivery to both subscriber methods. greenrobot EventBus throws when an already
     * registered subscriber is registered again, so the register calls below each need an onStop
     * before a repeat.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClose() {

    }

    /**
     * One of the two places where this page starts receiving IsExistEvent and SendCodeEvent.
     */
    @Override
    public void handleBack() {
        EventBus.getDefault().register(this);

    }

    /**
     * Registers for login events the same way handleBack does.
     */
    @Override
    public void onActivityPaused() {
        EventBus.getDefault().register(this);

    }

    /**
     * Gives press feedback by id: buttons scale to 0.95 on down and back to 1 on up or cancel, and
     * the cancel image changes alpha. Every path returns false, so the click listener still gets
     * the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.login_weibo) {
                    mWeibo.setScaleX(0.95f);
                    mWeibo.setScaleY(0.95f);
                } else if (v.getId() == R.id.login_qq) {
                    mQQ.setScaleX(0.95f);
                    mQQ.setScaleY(0.95f);
                } else if (v.getId() == R.id.login_weixin) {
                    mWeixin.setScaleX(0.95f);
                    mWeixin.setScaleY(0.95f);
                } else if (v.getId() == R.id.login_retrieve_next_img || v.getId() == R.id.login_next_img) {
                    mNextImg.setScaleX(0.95f);
                    mNextImg.setScaleY(0.95f);
                } else if (v.getId() == R.id.login_cancel_img) {
                    // ImageView.setAlpha(int) takes 0 to 255, so 130 is about half opacity, and
                    // 255 restores it.
                    mCancelImg.setAlpha(130);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.login_weibo) {
                    mWeibo.setScaleX(1);
                    mWeibo.setScaleY(1);
                } else if (v.getId() == R.id.login_qq) {
                    mQQ.setScaleX(1);
                    mQQ.setScaleY(1);
                } else if (v.getId() == R.id.login_weixin) {
                    mWeixin.setScaleX(1);
                    mWeixin.setScaleY(1);
                } else if (v.getId() == R.id.login_retrieve_next_img || v.getId() == R.id.login_next_img) {
                    mNextImg.setScaleX(1);
                    mNextImg.setScaleY(1);
                } else if (v.getId() == R.id.login_cancel_img) {
                    mCancelImg.setAlpha(255);
                }
                return false;
        }
        return false;
    }
}
