/*
 * Full-screen view for the password-setting step of login. It inflates its layout, enables the
 * next button once the field has text, and on a tap sends the password with the stored access
 * token to setPasswordApi. The outcome comes back as an EventBus BindingEvent, handled on the main
 * thread. That event either moves the host activity to page 3 or shows the first error tip. The
 * page gets those events only while registered, through handleBack or onActivityPaused, until
 * onStop unregisters it.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.erciyuan.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginSetPasswordPage extends RelativeLayout implements View.OnTouchListener, LoginPage {

    private final Context mContext;

    private View mSetPasswordPage;

    private EditText mPasswordEditText;

    private ImageView mPasswordNextImg,mPasswordOutImg, mSetPassWordCiyoNiang;
    private TextView mSetPasswordErrorText; // 提示错误信息

    private RelativeLayout.LayoutParams mLayoutParams;

    /**
     * Latest text of the password field, written by the TextWatcher and read on the next-button
     * click; it is null until the first edit, which TextUtils.isEmpty treats as empty.
     */
    private String mPassword;

    public LoginSetPasswordPage(Context context) {
        super(context);
        this.mContext = context;

        initUI();
    }

    private void initUI() {
        mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with a null root, so the layout root's own layout params are dropped and
        // mLayoutParams makes it fill this view.
        mSetPasswordPage = inflate(mContext, R.layout.erciyuan_user_login_set_password, null);
        this.addView(mSetPasswordPage, mLayoutParams);

        mPasswordNextImg = (ImageView) mSetPasswordPage.findViewById(R.id.login_password_next_img);
        mSetPassWordCiyoNiang = (ImageView) mSetPasswordPage.findViewById(R.id.login_user_set_pass_ciyo_niang);

        // mNoDoubleClickListener is already set here, although it is declared below, because
        // instance field initialisers run before the constructor body calls initUI.
        mPasswordNextImg.setOnClickListener(mNoDoubleClickListener);
        mPasswordNextImg.setOnTouchListener(this);
        // Starts in the disabled look because the field is empty; afterTextChanged sets the image
        // from then on.
        mPasswordNextImg.setImageResource(R.drawable.login_sign_big_button_disable);

        mPasswordOutImg = (ImageView) mSetPasswordPage.findViewById(R.id.login_password_out);
        mSetPasswordErrorText = (TextView) mSetPasswordPage.findViewById(R.id.login_set_password_error_messages_text);

        mPasswordOutImg.setOnClickListener(mNoDoubleClickListener);
        mPasswordOutImg.setOnTouchListener(this);

        // A click listener makes the root clickable, so it takes taps; onNoDoubleClick has no
        // branch for it, so those taps do nothing.
        mSetPasswordPage.setOnClickListener(mNoDoubleClickListener);

        mPasswordEditText = (EditText) mSetPasswordPage.findViewById(R.id.login_password_edittext);
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPassword = editable.toString();

                if (TextUtils.isEmpty(mPassword)) {
                    mPasswordNextImg.setImageResource(R.drawable.login_sign_big_button_disable);
                } else {
                    mPasswordNextImg.setImageResource(R.drawable.login_sign_big_next_shape);
                }

                // Bold when there is any text, normal when cleared: typing one character switches
                // the field to bold, and deleting it switches back.
                if (editable.toString().length() > 0) {
                    mPasswordEditText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    mPasswordEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

        mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // b is true while the password field has focus, and the closed-eyes image is shown
                // only then.
                if (b){

                    mSetPassWordCiyoNiang.setImageResource(R.drawable.login_ciyo_niang_closed_eyes);
                }else {

                    mSetPassWordCiyoNiang.setImageResource(R.drawable.login_ciyo_niang_src);
                }

            }

        });
    }

    /**
     * 接收设置密码的结果
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initForgetPasswordData(LoginMessageEvent.BindingEvent event) {
        // Only events for page id 2 are handled, the same value this page passes as the last
        // argument of setPasswordApi.
        if (event.getPageId() == 2) {
            if (event.getResult()) {
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.instantiatePage(3);
            }

            // Checked independently of getResult(); only the first entry of getErrors() is turned
            // into a tip through ErrorCodeTable.
            if (event.getBindingErrorData() != null) {

                mSetPasswordErrorText.setVisibility(View.VISIBLE);

                mSetPasswordErrorText.setText(ErrorCodeTable.getTipsString(event.getBindingErrorData().getErrors().get(0)));
            }
        }
    }

    public void onClose() {
    }

    @Override
    public void handleBack() {
        // The isRegistered check keeps repeated back handling to a single subscription.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityPaused() {
        // Subscribes this page to the default EventBus so BindingEvent results reach
        // initForgetPasswordData.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        // Ends the subscription; results posted after this are not delivered to the page.
        EventBus.getDefault().unregister(this);
    }

    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {

            if (v == mPasswordNextImg) {

                // Does nothing when no password has been typed, which matches the disabled button
                // image.
                if (TextUtils.isEmpty(mPassword)) return;

                // The result arrives later through initForgetPasswordData, not as a return value.
                LoginNetLoadData.getInstance().setPasswordApi(mContext, LoginUserInformation.getInstance().getAccess_token(), mPassword, 2);

            } else if (v == mPasswordOutImg) {

                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.instantiatePage(3);
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Touch feedback only: a press shrinks the next button to 95% or dims the exit image, and
        // release or cancel restores it.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (view.getId() == R.id.login_password_next_img) {

                    mPasswordNextImg.setScaleX(0.95f);
                    mPasswordNextImg.setScaleY(0.95f);
                } else if (view.getId() == R.id.login_password_out) {

                    // ImageView.setAlpha(int) takes 0 to 255, so 144 is about 56% opacity; 255
                    // restores full opacity.
                    mPasswordOutImg.setAlpha(144);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (view.getId() == R.id.login_password_next_img) {

                    mPasswordNextImg.setScaleX(1.0f);
                    mPasswordNextImg.setScaleY(1.0f);
                } else if (view.getId() == R.id.login_password_out) {

                    mPasswordOutImg.setAlpha(255);
                }

                break;
            default:

                break;
        }

        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
}
