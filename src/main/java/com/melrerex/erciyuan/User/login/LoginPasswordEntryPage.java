/*
 * A login page view with two modes, chosen once in initUI from the retrieve flag on the shared
 * LoginUserInformation singleton: password login (formatted phone plus password) and password
 * reset (six-digit code plus new password). Text watchers copy input into mPhone, mPassword and
 * mCode and swap the next button between disabled and enabled drawables. The click handler sends
 * requests through LoginNetLoadData tagged with page id 4, and the outcomes come back as EventBus
 * events that the subscribers accept only for that id. A Timer drives the resend countdown and
 * stores the seconds left in the singleton so a new instance can resume. Events arrive only
 * between a register call (handleBack or onActivityPaused) and onStop, which unregisters.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onTouch only gives press feedback and returns false, so the click listener still receives the
 * same gesture.
 */
public class LoginPasswordEntryPage extends RelativeLayout implements LoginPage, View.OnTouchListener {


    /**
     * Used to inflate the layout, send analytics events and start network requests.
     */
    private final Context mContext;

    private View        mLoginPasswordEntryPage;
    private EditText       mPhoneEditText;//输入手机号
    private EditText       mPasswordEdittext;//输入密码
    /**
     * Bound only in reset mode; it holds the new password. Fields that belong to the other mode
     * stay null.
     */
    private EditText       mSetPasswordEdit;//输入密码
    private TextView    mForgetPassword;//忘记密码
    private ImageView   mOutImg;//离开登陆注册页面的圆圈叉叉
    private RelativeLayout      mPasswordNextImg;//通用下一步按键
    /**
     * In login mode this holds the phone digits with the spaces removed. In reset mode the code
     * watcher writes the typed code here, and the enable check reads it.
     */
    private String      mPhone;
    private String      mPassword;
    private RelativeLayout.LayoutParams mLayoutParams;
    private TextView    mErrorText;
    private ImageView   mCiyoNiangImg;//Ciyo娘图片
    private EditText    mCodeEdit;//输入验证码
    private TextView mCodeText;//验证码字样
    private TextView mResendText;//重新发送
    /**
     * Never longer than 6 characters, because the code watcher cuts anything beyond that.
     */
    private String mCode;//ResetCode
    private RelativeLayout mForgetPasswordRll;

    /**
     * Separator placed between the 3-4-4 phone groups. afterTextChanged splits on a single space
     * to remove it again.
     */
    private String addString=" ";
    /**
     * Set just before the formatter calls setText, which re-enters onTextChanged synchronously.
     * The nested call sees it, clears it and returns.
     */
    private boolean isRun=false;
    private boolean isChange=true;
    /**
     * Holds at most one live countdown. verificationCountDown cancels the old one before it starts
     * another, and onClose cancels it too.
     */
    private Timer mCountDownTimer;





    /**
     * initUI must run first, because verificationCountDown returns early while mResendText is
     * null. As a result the countdown only runs in reset mode, and the start analytics event is
     * only sent in login mode.
     */
    public LoginPasswordEntryPage(Context context) {
        super(context);
        mContext=context;

        initUI();
        // A stored value of 0 means no countdown is in progress, so a full 60 seconds starts. If
        // an earlier page stopped with 42 left, the countdown resumes from 42.
        if (LoginUserInformation.getInstance().getTotalTime()==0) {
            verificationCountDown(60);
        }else {
            verificationCountDown(LoginUserInformation.getInstance().getTotalTime());
        }

        if(!LoginUserInformation.getInstance().isRetrieve()){
            MobclickAgent.onEvent(mContext,"pwd_login_start");
        }

    }



    /**
     * Inflates the layout and shows one of its two containers. It binds listeners only for the
     * views of the active mode, so the other mode's fields remain null.
     */
    private void initUI() {
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mLoginPasswordEntryPage = inflate(mContext, R.layout.erciyuan_user_login_password_entry,null);
        addView(mLoginPasswordEntryPage, mLayoutParams);
        mOutImg = (ImageView) mLoginPasswordEntryPage.findViewById(R.id.login_password_out);
        mOutImg.setOnClickListener(mNoDoubleClickListener);
        mOutImg.setOnTouchListener(this);
        mCiyoNiangImg = (ImageView) mLoginPasswordEntryPage.findViewById(R.id.login_password_entry_niang);

        if (LoginUserInformation.getInstance().isRetrieve()){
            mLoginPasswordEntryPage.findViewById(R.id.login_password_entry_rll).setVisibility(GONE);
            mLoginPasswordEntryPage.findViewById(R.id.login_set_password_rll).setVisibility(VISIBLE);
            mCiyoNiangImg.setVisibility(GONE);
            //注册忘记密码用控件
            mCodeText=(TextView)mLoginPasswordEntryPage.findViewById(R.id.login_code_text);
            mForgetPassword = (TextView) mLoginPasswordEntryPage.findViewById(R.id.login_forget_password);
            mForgetPassword.setVisibility(GONE);
            mResendText = (TextView) mLoginPasswordEntryPage.findViewById(R.id.login_entry_set_password_resend_text);
            mSetPasswordEdit = (EditText) mLoginPasswordEntryPage.findViewById(R.id.login_set_password_edittext);
            mErrorText=(TextView)mLoginPasswordEntryPage.findViewById(R.id.login_entry_error_messages_text);
            mCodeEdit=(EditText)mLoginPasswordEntryPage.findViewById(R.id.login_set_code_edittext);
            mForgetPasswordRll=(RelativeLayout)mLoginPasswordEntryPage.findViewById(R.id.login_forget_password_img);
            // Only the look changes here. The click listener is still attached, so a tap sends the
            // reset request whatever the drawable is.
            mForgetPasswordRll.setBackgroundResource(R.drawable.login_sign_big_button_disable);
            mForgetPasswordRll.setOnClickListener(mNoDoubleClickListener);
            mForgetPasswordRll.setOnTouchListener(this);

            mResendText.setOnClickListener(mNoDoubleClickListener);
            //设置手机号高亮
            SpannableStringBuilder builder=new SpannableStringBuilder("输入 "+LoginUserInformation.getInstance().getUiShowPhone()+" 收到的验证码");
            StyleSpan blackBoldSpan=new StyleSpan(Typeface.BOLD);
            // The span 3..16 starts right after the 3-character "输入 " prefix and covers 13
            // characters. That is an 11-digit number in 3-4-4 form with two spaces, for example
            // "138 1234 5678".
            builder.setSpan(blackBoldSpan,3,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan yellowSpan=new ForegroundColorSpan(Color.parseColor("#F5A623"));
            builder.setSpan(yellowSpan,3,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCodeText.setText(builder);

            mCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The flag is checked again at edit time because it can change after
                    // construction. initForgetPasswordData clears it on success.
                    if (LoginUserInformation.getInstance().isRetrieve()){
                        mPhone=s.toString();
                        // Typing a 7th digit into "123456" gives "1234567". This is cut to
                        // "123456" and written back with setText, which runs the watcher again. On
                        // that second pass the length is 6, so the else branch stores the same
                        // code. setSelection keeps the cursor at the end.
                        if (mPhone.length()>6){
                            mCode=mPhone.substring(0,6);
                            mPhone=mCode;
                            mCodeEdit.setText(mCode);
                            mCodeEdit.setSelection(mPhone.length());
                        }else {
                            mCode=mPhone;
                        }
                    }else{
                        // Runs only if the flag was cleared after this page was built. It treats
                        // the field as a phone number: it saves the shown text and removes the
                        // spaces.
                        mPhone = "";
                        LoginUserInformation.getInstance().setUiShowPhone(s.toString());
                        String[] split = s.toString().split(" ");
                        for(int i = 0; i<split.length;i++){
                            String str = split[i];
                            mPhone+=str;
                        }
                    }
                    if(s.toString().length()>0) {
                        mCodeEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        mCodeEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    // In reset mode mPhone holds the code, so this enables the button's look once
                    // both the code and the new password are non-empty.
                    if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mPhone)){
                        mForgetPasswordRll.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                    }else {
                        mForgetPasswordRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    }
                }
            });
            //监听设置的密码
            mSetPasswordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mPassword=s.toString();
                    if(s.toString().length()>0) {
                        mSetPasswordEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        mSetPasswordEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mPhone)){
                        mForgetPasswordRll.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                    }else {
                        mForgetPasswordRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    }
                }
            });
        }else {
            // Login mode: the phone and password fields, the forget-password link and the Ciyo
            // image are shown.
            mLoginPasswordEntryPage.findViewById(R.id.login_password_entry_rll).setVisibility(VISIBLE);
            mLoginPasswordEntryPage.findViewById(R.id.login_set_password_rll).setVisibility(GONE);
            mCiyoNiangImg.setVisibility(VISIBLE);
            //登录用
            mPhoneEditText = (EditText) mLoginPasswordEntryPage.findViewById(R.id.login_phone_edittext);

            mPasswordEdittext = (EditText) mLoginPasswordEntryPage.findViewById(R.id.login_password_edittext);
            mForgetPassword = (TextView) mLoginPasswordEntryPage.findViewById(R.id.login_forget_password);
            mForgetPassword.setVisibility(VISIBLE);
            mForgetPassword.setOnClickListener(mNoDoubleClickListener);
            mPasswordNextImg = (RelativeLayout) mLoginPasswordEntryPage.findViewById(R.id.login_password_next_img);
            mErrorText = (TextView) mLoginPasswordEntryPage.findViewById(R.id.login_phone_error_messages_text);
            mPasswordNextImg.setOnClickListener(mNoDoubleClickListener);
            mPasswordNextImg.setOnTouchListener(this);
            // Shown as disabled until both the phone and the password fields have text.
            mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_button_disable);
            //监听输入的电话号码
            mPhoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //忘记密码时不执行
                    if (LoginUserInformation.getInstance().isRetrieve()){
                        return;
                    }

                    //下面的setText会再次触发本方法，跳过那一次
                    if(isRun){
                        isRun = false;
                        return;
                    }
                    isRun=true;

                    //按3-4-4的格式插入空格
                    String saveStr = s.toString().replace(" ","");
                    String str="";
                    int num=3;

                    if(num < saveStr.length()) {
                        String first = saveStr.substring(0, num);
                        str += first + addString;
                    }else {
                        num=0;
                    }
                    int newNum=num;
                    // The strict < means a final group of exactly 4 digits gets no trailing space,
                    // so the formatted text never ends with a separator.
                    while(newNum+4<saveStr.length()) {
                        String braces = saveStr.substring(newNum, newNum+4);
                        str+=braces+addString;
                        newNum+=4;
                    }
                    String last = saveStr.substring(newNum, saveStr.length());
                    str+=last;

                    mPhoneEditText.setText(str);
                    // The cursor always jumps to the end, even when the edit was made in the
                    // middle of the number.
                    mPhoneEditText.setSelection(str.length());
                    //设置文本显示长度
                    InputFilter[] filters={new InputFilter.LengthFilter(13)};
                    mPhoneEditText.setFilters(filters);

                    if(s.toString().length()!=0) {
                        mPhoneEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        mPhoneEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    // start 12 with before 0 is an insert at the 13th position, which completes
                    // the formatted number. before 1 is a single-character delete. The outer
                    // afterTextChanged runs after this and sets the background again, so its check
                    // decides the final look.
                    if (start==12 &&before==0){
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    }else if(before==1){
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    mPhone = "";
                    // Stores the formatted text in the singleton, where reset mode later shows it
                    // in the code prompt.
                    LoginUserInformation.getInstance().setUiShowPhone(s.toString());
                    String[] split = s.toString().split(" ");
                    for(int i = 0; i<split.length;i++){
                        String str = split[i];
                        mPhone+=str;
                    }
                    //手机号和密码都不为空时启用下一步按键
                    if (!TextUtils.isEmpty(mPassword) && !TextUtils.isEmpty(mPhone)){
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    }else {
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                    }
                    }

            });
            //设置登录密码
            mPasswordEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Password is kept verbatim, spaces included. Only the phone gets the split
                    // treatment.
                    mPassword=s.toString();
                    if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mPhone)){
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_button_disable);
                    }else {
                        mPasswordNextImg.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    }
                    if(s.toString().length()>0) {
                        mPasswordEdittext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else{
                        mPasswordEdittext.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                }
            });
            //Ciyo娘图片
            mPasswordEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        mCiyoNiangImg.setImageResource(R.drawable.login_ciyo_niang_closed_eyes);
                    }else{
                        mCiyoNiangImg.setImageResource(R.drawable.login_ciyo_niang_src);
                    }
                }
            });

        }

    }
    //验证码倒计时
    protected void verificationCountDown(final int totaltime){
        if(mResendText == null){
            return;
        }
        mResendText.setClickable(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new Timer();
        mCountDownTimer.schedule(new TimerTask() {
            // Per-task copy of the start value. Only the timer thread writes it; the posted
            // runnables read it later on the UI thread.
            int totalTime=totaltime;
            @Override
            public void run() {
                if(totalTime <= 0){
                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mResendText.setText("重新发送");
                            mResendText.setClickable(true);
                            mResendText.setTextColor(getResources().getColor(R.color.tab_item_text_color_selector));
                        }
                    });
                    // This cancels the TimerTask only. The Timer object is cancelled by the next
                    // verificationCountDown call or by onClose.
                    cancel();
                }else {
                    totalTime--;
                    // Saved on every tick, so the value ends at 0 when the countdown completes.
                    // The constructor then treats it as "start a new 60".
                    LoginUserInformation.getInstance().setTotalTime(totalTime);

                    NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mResendText.setText(String.valueOf(totalTime)+"秒后重发");
                        }
                    });
                }
            }
        },0,1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData(LoginMessageEvent.SendCodeEvent event){
        if (event.getPageId()!=4){
            return;
        }
        if (event.isSuccess()){
            mErrorText.setVisibility(GONE);
            verificationCountDown(60);
        }else {
            ErrorData entryErrorData = event.getEntryErrorData();
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText(ErrorCodeTable.getTipsStringByErrorCode(entryErrorData.getErrors().get(0).getCode()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initRegistrationData(LoginMessageEvent.RegistrationEvent event) {
        if (event.getPageId()!=4){
            return;
        }
        ErrorData errorData = event.getErrorData();
        LZLoginUser lzLoginUser = event.getLzLoginUser();
        if(errorData==null){
            MobclickAgent.onEvent(mContext,"pwd_login_finish");
            // Stores an empty string instead of null when no phone was captured.
            AppSettings.saveStringPreferenceByKey("lastLoginSignPhone", TextUtils.isEmpty(mPhone) ? "": mPhone);
            UserManager.getInstance().setLoginUser(lzLoginUser);
            NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
        }else{
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initForgetPasswordData(LoginMessageEvent.BindingEvent event){
        if (event.getPageId()!=4){
            return;
        }
        boolean result = event.getResult();
        if(result){
            LoginUserInformation.getInstance().setRetrieve(false);
            MobclickAgent.onEvent(mContext,"pwd_find_finish");
            NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.onlyStartPage(4);
        }
        ErrorData bindingErrorData = event.getBindingErrorData();
        // The tip is shown only when ErrorCodeTable maps the first error to a non-null string.
        if(bindingErrorData!=null&&ErrorCodeTable.getTipsString(bindingErrorData.getErrors().get(0))!=null){
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText(ErrorCodeTable.getTipsString(bindingErrorData.getErrors().get(0)));
        }
        // The first error's display message is matched against one exact exception text. On a
        // match the shown message is replaced with "账户或密码为空".
        String v = bindingErrorData!=null ? bindingErrorData.getErrors().get(0).getDisplayMessage() : null;
        if(v!=null && v.equals("java.lang.NullPointerException: Attempt to invoke virtual method 'int java.lang.String.length()' on a null object reference")){
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText("账户或密码为空");
        }
        if(v!=null && v.equals("java.lang.NullPointerException: Attempt to invoke virtual method 'int java.lang.String.length()' on a null object reference")){
            mErrorText.setVisibility(VISIBLE);
            mErrorText.setText("账户或密码为空");
        }

    }

    /**
     * Dispatches clicks by view identity. Views from the inactive mode are null fields, so their
     * branches never match.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if(v==mPasswordNextImg){
                // The checks run in order: empty phone, then empty password, then length other
                // than 11. Each shows its own message and stops before the request.
                if (TextUtils.isEmpty(mPhone) ){
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText(R.string.toast_phone_num_invalid);
                    return;
                }
                if (TextUtils.isEmpty(mPassword) ){
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText(R.string.toast_empty_pass);
                    return;
                }
                if (mPhone.length()!=11){
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText(R.string.toast_phone_format_invalid);
                    return;
                }
                if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPassword)){
                    mErrorText.setVisibility(VISIBLE);
                    mErrorText.setText("账号或密码为空！！");
                }
                // Page id 4 is the id that this page's subscribers accept.
                LoginNetLoadData.getInstance().codePasswordEntryApi(mContext,mPhone,mPassword,4);

            }else if(v==mForgetPasswordRll){
                // Uses the phone stored in the singleton, because in this mode mPhone holds the
                // code text. mPassword is the new password and mCode has at most 6 characters.
                LoginNetLoadData.getInstance().codeRetrievePasswordApi(mContext,LoginUserInformation.getInstance().getUserPhone(),mPassword,mCode,4);
            }else if(v==mForgetPassword){
                // The flag is set before page 0 is created, so pages built from now on read reset
                // mode in their own setup.
                LoginUserInformation.getInstance().setRetrieve(true);
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.instantiatePage(0);
            }else if(v==mOutImg){
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.loginActivityBack();
            }else if(v==mResendText){
                // Asks for a new code for the singleton's phone, tagged with page id 4.
                LoginNetLoadData.getInstance().sendCode(mContext,LoginUserInformation.getInstance().getUserPhone(),4);
            }
        }
    };


    @Override
    public void handleBack() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClose() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onActivityPaused() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(v.getId()==R.id.login_forget_password_img){
                    mForgetPasswordRll.setScaleX(0.95f);
                    mForgetPasswordRll.setScaleY(0.95f);
                }else if(v.getId()==R.id.login_password_next_img){
                    mPasswordNextImg.setScaleX(0.95f);
                    mPasswordNextImg.setScaleY(0.95f);
                }else if(v.getId()==R.id.login_password_out){
                    mOutImg.setAlpha(144);
                }break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(v.getId()==R.id.login_forget_password_img) {
                    mForgetPasswordRll.setScaleX(1f);
                    mForgetPasswordRll.setScaleY(1f);
                }else if(v.getId()==R.id.login_password_next_img){
                    mPasswordNextImg.setScaleX(1f);
                    mPasswordNextImg.setScaleY(1f);
                }else if (v.getId()==R.id.login_password_out){
                    mOutImg.setAlpha(255);
                } break;
            default:break;
        }
        return false;
    }
}
