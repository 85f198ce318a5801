/*
 * Lets a newly signed-in user set a nickname, gender and avatar, then submits them to the server
 * and handles the reply. A picked and cropped picture arrives through setAvatarUriAndView and is
 * shown without caching. Pressing the complete button first uploads that picture, if there is one,
 * and then calls submitUserData with the returned URL. The server's answer comes back as an
 * EventBus BindingEvent tagged with page id 3, so the page must be registered (handleBack or
 * onActivityPaused) before the reply arrives; onStop unregisters it. Name, gender, avatar URI and
 * URL are fields shared between the click handler, the upload callback and the event handler.
 */
package com.melrerex.erciyuan.User.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.logger.Logger;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.base.tool.NoDoubleClickListener;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginUploadUserDataPage extends RelativeLayout implements View.OnTouchListener, LoginPage {
    private View mUploadUserDataPage;
    private RelativeLayout mSrcBoyRll;
    private RelativeLayout mSrcGirlRll;
    private RelativeLayout mCompleteRll;
    private ImageView mUserOutImg;
    private ImageView mHeadImg;
    private ImageView mUserGirlImg, mUserBoyImg;
    private EditText mUserNameEd;
    /**
     * Last text typed into the name field; stays null if the user never types, even though the
     * field shows the current nickname as a hint.
     */
    private String mUserName;
    /**
     * Remote URL returned by the picture upload; null until an upload for the current mAvatorUri
     * succeeds.
     */
    private String mAvatorUrl;
    /**
     * Local URI of the cropped avatar; its presence decides whether the complete button uploads a
     * picture first.
     */
    private Uri mAvatorUri;
    private SelectPhotoPopupHelper mSelectPhotoPopupHelper;
    /**
     * Null until a gender block is tapped, and submitted as null in that case.
     */
    private String mGender = null;
    private TextView mBoyNameText, mGirlNameText, mUploadErrorText;
    private LZProgressDialog mLzProgressDialog;
    private final Context mContext;

    public LoginUploadUserDataPage(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    private void initUI() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mUploadUserDataPage = View.inflate(mContext, R.layout.erciyuan_user_login_upload_user, null);
        addView(mUploadUserDataPage, params);
        mHeadImg = (ImageView) mUploadUserDataPage.findViewById(R.id.login_head_img);
        mHeadImg.setOnClickListener(mNoDoubleClickListener);
        mCompleteRll = (RelativeLayout) mUploadUserDataPage.findViewById(R.id.login_user_complete);
        mCompleteRll.setOnClickListener(mNoDoubleClickListener);
        mCompleteRll.setOnTouchListener(this);

        mUserNameEd = (EditText) mUploadUserDataPage.findViewById(R.id.login_user_name_ed);
        mSrcBoyRll = (RelativeLayout) mUploadUserDataPage.findViewById(R.id.login_src_boy);
        mSrcGirlRll = (RelativeLayout) mUploadUserDataPage.findViewById(R.id.login_src_girl);
        mUserOutImg = (ImageView) mUploadUserDataPage.findViewById(R.id.login_user_out);
        mUserBoyImg = (ImageView) mUploadUserDataPage.findViewById(R.id.login_user_boy_img);
        mUserGirlImg = (ImageView) mUploadUserDataPage.findViewById(R.id.login_user_girl_img);
        mBoyNameText = (TextView) mUploadUserDataPage.findViewById(R.id.login_upload_boy_name_text);
        mGirlNameText = (TextView) mUploadUserDataPage.findViewById(R.id.login_upload_girl_name_text);
        mUploadErrorText = (TextView) mUploadUserDataPage.findViewById(R.id.login_upload_error_messages_text);
        mUserOutImg.setOnClickListener(mNoDoubleClickListener);
        mUserOutImg.setOnTouchListener(this);
        mSrcBoyRll.setOnClickListener(mNoDoubleClickListener);
        mSrcGirlRll.setOnClickListener(mNoDoubleClickListener);

        // The existing nickname is only a hint, so submitting without typing sends a null name
        // rather than this value.
        String nickName = LoginUserDataSource.getInstance().getLoginUser().getNickName();
        mUserNameEd.setHint(nickName);

        mUserNameEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Typing any character restyles the complete button and bolds the text. Clearing the
            // field only resets the typeface, so the button keeps its active background.
            @Override
            public void afterTextChanged(Editable s) {
                mUserName = s.toString();
                if (s.toString().length() > 0) {
                    mCompleteRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
                    mUserNameEd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    mUserNameEd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

    }

    /**
     * An empty path means cropping produced nothing: the error line is shown and the head image
     * falls back to the default drawable, while any earlier mAvatorUri is left as it was.
     */
    public void setAvatarUriAndView(String path) {
        if (TextUtils.isEmpty(path)) {
            mUploadErrorText.setVisibility(VISIBLE);
            mUploadErrorText.setText("图片裁剪失败");
            mHeadImg.setImageResource(R.drawable.default_146px_dark);
            return;
        }

        mAvatorUri = Uri.parse(path);
        getImageWithoutCache(mAvatorUri, mHeadImg);
    }

    /**
     * Memory and disk caching are both off so a new crop written to the same path is shown fresh
     * instead of as the cached bitmap for that URI.
     */
    public void getImageWithoutCache(Uri uri, ImageView imgView) {
        // Load without disk or memory cache
        if (uri != null) {
            Glide.with(mContext).load(uri).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgView);
        } else {
            Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgView);
        }
    }

    /**
     * Uploads the picture and, on success, submits the profile. The result is used only if the URI
     * still equals mAvatorUri, so a picture replaced while its upload was running is reported as
     * failed instead of being submitted.
     */
    private void uploadPic(Uri uri) {
        UploadFileHelper uploadHelper = new UploadFileHelper(mContext, uri);
        uploadHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {

            @Override
            public void onResponse(String filePath) {
                // The progress dialog is created and dismissed within this same callback on every
                // branch.
                mLzProgressDialog = new LZProgressDialog(mContext, R.string.about);
                mLzProgressDialog.setMessage("正在提交数据");
                mLzProgressDialog.show();
                if (filePath != null) {
                    if (uri.equals(mAvatorUri)) {
                        mAvatorUrl = filePath;
                        mLzProgressDialog.dismiss();
                        submitUserData();
                    } else {
                        mLzProgressDialog.dismiss();
                        LZToast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mLzProgressDialog.dismiss();
                }
            }

            // Upload progress is ignored.
            public void onProcess(double progress, double percent) {

            }

            @Override
            public void onErrorResponse(ErrorData error) {
                LZToast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(error);
            }
        });
    }

    /**
     * Sends avatar URL, name, stored access token ("null" if none is saved) and gender. The
     * trailing 3 is the page id that the BindingEvent carries back and that initForgetPasswordData
     * filters on.
     */
    private void submitUserData() {
        LoginNetLoadData
                .getInstance()
                .codeUserDataApi(mContext, mAvatorUrl, mUserName, AppSettings.loadStringPreferenceByKey("access_token", "null"), mGender,
                        3);
    }

    /**
     * One listener serves the head image, the complete button, both gender blocks and the exit
     * image, telling them apart by comparing view references.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onNoDoubleClick(View v) {
            // Opens the photo picker anchored to the hosting activity's title bar; this relies on
            // that static activity reference being set.
            if (v == mHeadImg) {
                mSelectPhotoPopupHelper = new SelectPhotoPopupHelper(NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity);
                mSelectPhotoPopupHelper.show(NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.titleBar);
                mCompleteRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
            } else if (v == mCompleteRll) {
                // With a picture picked, the data is sent once the picture is up.
                if (mAvatorUri != null) {
                    uploadPic(mAvatorUri);
                } else {
                    submitUserData();
                }

            } else if (v == mSrcBoyRll) {

                // Selecting male swaps the girl block to the default background and the boy block
                // to its highlighted one, and flips the two label colours; the female branch
                // mirrors this.
                mGender = "male";
                Drawable srcGirls = getContext().getResources().getDrawable(R.drawable.erciyuan_user_upload_sex_default);
                mSrcGirlRll.setBackground(srcGirls);
                Drawable src = getContext().getResources().getDrawable(R.drawable.erciyuan_user_upload_sex_boy);
                mSrcBoyRll.setBackground(src);
                mBoyNameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                mGirlNameText.setTextColor(Color.parseColor("#13C0F8"));
                mUserGirlImg.setImageResource(R.drawable.erciyuan_user_login_andregister_girl_select);
                mUserBoyImg.setImageResource(R.drawable.erciyuan_user_login_andregister_boy_notselect);

                mCompleteRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
            } else if (v == mSrcGirlRll) {

                mGender = "female";
                Drawable srcBoys = getContext().getResources().getDrawable(R.drawable.erciyuan_user_upload_sex_default);
                mSrcBoyRll.setBackground(srcBoys);
                Drawable srcGirl = getContext().getResources().getDrawable(R.drawable.erciyuan_user_upload_sex_girl);
                mSrcGirlRll.setBackground(srcGirl);
                mGirlNameText.setTextColor(Color.parseColor("#FFFFFFFF"));
                mBoyNameText.setTextColor(Color.parseColor("#13C0F8"));
                mUserBoyImg.setImageResource(R.drawable.erciyuan_user_login_andregister_boy_select);
                mUserGirlImg.setImageResource(R.drawable.erciyuan_user_login_andregister_girl_notselect);
                mCompleteRll.setBackgroundResource(R.drawable.login_sign_big_next_shape);
            } else if (v == mUserOutImg) {
                // Leaves without submitting anything.
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
            }
        }
    };

    /**
     * Runs on the main thread because it touches views. Only events for page id 3 are handled,
     * which matches the id sent by submitUserData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initForgetPasswordData(LoginMessageEvent.BindingEvent event) {
        if (event.getPageId() == 3) {
            // On success the login user is rebuilt from the token held in LoginUserInformation
            // plus the local name and avatar URL, either of which may be null, before moving on.
            if (event.getResult()) {
                LZLoginUser loginUser = new LZLoginUser();
                loginUser.setToken(LoginUserInformation.getInstance().getAccess_token());
                LZUser iLUser = new LZUser();
                iLUser.setNickName(mUserName);
                iLUser.setAvatarUrl(mAvatorUrl);
                loginUser.setUser(iLUser);
                UserManager.getInstance().setLoginUser(loginUser);
                NewLoginAndRegisterActivity.gNewLoginAndRegisterActivity.enterMainOrIntroActivity();
            }
            // Independent of the result flag: if error data is present, only its first error is
            // turned into a tip, so the list must have at least one entry.
            if (event.getBindingErrorData() != null) {
                mUploadErrorText.setVisibility(VISIBLE);
                mUploadErrorText.setText(ErrorCodeTable.getTipsString(event.getBindingErrorData().getErrors().get(0)));
            }
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void handleBack() {
        // The isRegistered check keeps EventBus from throwing on a second registration, since both
        // this and onActivityPaused register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityPaused() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here means a BindingEvent posted after onStop is not delivered to this
        // page.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The complete button shrinks to 95% while pressed and the exit image dims to alpha 144 of
     * 255. Both are restored on UP or CANCEL so a drag off the view does not leave them stuck.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.login_user_complete) {
                    mCompleteRll.setScaleX((float) 0.95);
                    mCompleteRll.setScaleY((float) 0.95);
                } else if (v.getId() == R.id.login_user_out) {
                    mUserOutImg.setAlpha(144);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.login_user_complete) {
                    mCompleteRll.setScaleX((float) 1.0);
                    mCompleteRll.setScaleY((float) 1.0);
                } else if (v.getId() == R.id.login_user_out) {
                    mUserOutImg.setAlpha(255);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }
}
