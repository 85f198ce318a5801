/*
 * A composer bar, built as a LinearLayout, that does two jobs: it posts news comments and replies,
 * and it sends one-to-one or group chat text. currentSendMode picks the job, and both the send
 * button and the keyboard's send action branch on it. In comment mode, comment() uploads any
 * attached image and then sendComment() calls CommentManager. In chat mode, chat() builds a text
 * message and hands it to IMManager. The constructors only inflate the layout, so initView must
 * run before nearly every other method, because it finds the child views and wires their
 * listeners. A paged emoticon panel, navigation items and a repeating delete loop all edit the
 * same EditText, and chat drafts are saved on detach and restored on attach.
 */
package com.melrerex.erciyuan.News.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.activity.TakePhotoActivity;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZExpressionData;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.RecentlyEmoticonDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.UploadFileHelper;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.utils.CheckIsRepeatUtil;
import com.melrerex.base.utils.DraftUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.base.view.YanTextKeyView;
import com.melrerex.base.view.YanTextViewPageItemView;
import com.melrerex.erciyuan.IM.chat.IMActivity;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.IM.selectpicture.IMAlbumActivity;
import com.melrerex.erciyuan.News.activity.NewsDetailActivity;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.login.LoginNetLoadData;
import com.melrerex.erciyuan.User.login.LoginUserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommentBoxView extends LinearLayout {

    /**
     * Computed once, when the class is first loaded, from the picture directory that SdcardUtils
     * reports at that moment.
     */
    public static final String COMMENTBOX_CHAT_OUTPUT_PATH = SdcardUtils.getInstance().getPicPath() + "chat_output.png";

    public static final int TAKE_PHOTO_CODE = 4000;
    /**
     * Message codes for continueDeleteHandler. START always deletes one character. CONTINUE
     * deletes only while continueDelete is still true.
     */
    private static final int CONTINUE_HANDLE_START = 0;
    private static final int CONTINUE_HANDLE_CONTINUE = 1;


    /**
     * The height of the text bar, 42 dp converted to pixels with rounding. With DENSITY 3, 3 × 42
     * + 0.5 = 126.5, which truncates to 126. The panels are sized to half the screen minus this
     * value.
     */
    private static final int EDIT_LAYOUT_HEIGHT = (int) (Define.DENSITY * 42f + 0.5f);
    private ViewPager viewPager;
    private LinearLayout dotLinearLayout;
    private LinearLayout dotGroupLinearLayout;
    private LinearLayout wholeNaviContentLinearLayout;
    private LinearLayout naviContentLinearLayout;
    private ImageView yanTextImageView;
    private LinearLayout wholeEdittextBarLinearLayout;
    private LinearLayout yanTextLinearLayout;

    private YanTextAdapter yanTextAdapter;
    private EmoticonData emoticonDataInYantextTxt;
    public SelectedOrUnSelectedImageview likedImageView;
    private ImageView atPeopleOrSendContentImageView;
    private EditText commentEditText;
    private CommentFinishCallback callback;
    private LinearLayout selectPhotoLinearLayout;
    private LinearLayout takePhotoLinearLayout;
    private ImageView takePhotoImageView;
    private ImageView selectPhotoImageView;
    public TextView sendImageView;
    private LinearLayout selectSendContentLinearLayout;

    /**
     * Set once the add-picture navigation item has been inserted, so a later rebuild of the
     * navigation row does not insert it a second time.
     */
    private boolean isHasExpressionShopView = false;
    /**
     * True while the emoticon panel is showing in place of the soft keyboard. The toggle button,
     * the EditText touch handler, the at/send button and hideYanTextLayout all change it.
     */
    private boolean isYanTextMode = false;
    /**
     * The pages behind YanTextAdapter, one view per page. getYanTextViewsList clears and refills
     * this list, and the adapter reads it directly.
     */
    private List<View> yantextViews = new ArrayList<View>();
    /**
     * -1 means no news target. sendComment creates a news comment only when this is greater than
     * 0.
     */
    private long newsId = -1;
    /**
     * -1 means no reply target. sendComment checks it only when newsId is not positive.
     */
    private long reply = -1;
    /**
     * 0 means not a group chat. When it is non-zero, this id is the draft key and takes priority
     * over the receiver's id.
     */
    private long groupChatId = 0;
    private LZProgressDialog progressDialog;
    private EmoticonData selectEmoticonData;
    private LZExpressionData selectExpressionData;
    /**
     * The local image picked for a comment. While it is non-null, comment() uploads it before
     * posting.
     */
    private Uri uri;
    /**
     * The URL returned by the image upload. sendComment passes it to CommentManager and also uses
     * it to choose the analytics event.
     */
    private String imageUrl;
    private boolean isbinding;
    private Context context;

    private LZUser receiverUser;
    private ChatCallBack chatCallBack;
    private KeyboardShowOrHideCallback keyboardShowOrHideCallback;
    private AtPeopleListener atPeopleListener;


    /**
     * Starts as 2, the value of SEND_MODE_COMMENT, so a new box posts comments until setSendMode
     * changes it.
     */
    public int currentSendMode = 2;

    private OnYanTextInputCallBack onYanTextInputCallBack;

    public interface OnYanTextInputCallBack {
        void onYanTextInput(String inputString);
    }

    /**
     * Inflates comment_box_view as one full-width child. No child view is looked up here; that
     * happens in initView.
     */
    public CommentBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view1 = inflater.inflate(R.layout.comment_box_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view1, layoutParams);
    }

    public CommentBoxView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view1 = inflater.inflate(R.layout.comment_box_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view1, layoutParams);
    }

    /**
     * Finds all child views, sizes the panels and installs every listener, so it must be called
     * once before any other method that touches a child view. likedImageView can replace the send
     * button only if it was assigned from outside before this call. The activity argument is used
     * for the account-binding check on each tap.
     */
    public void initView(boolean isHasLiked, final Activity activity) {
        dotGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_dot_group);
        wholeNaviContentLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_navi_content);
        wholeNaviContentLinearLayout.setVisibility(GONE);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps the dots in step with the pages: all dots turn light grey, then the dot at the
        // selected index turns dark. This works because getYanTextViewsList adds exactly one dot
        // per page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                Log.i("onPageSelected", String.valueOf(arg0));
                setAllDotImageViewToLightGrey();
                ImageView imageView = (ImageView) dotLinearLayout.getChildAt(arg0);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        yanTextAdapter = new YanTextAdapter();
        viewPager.setAdapter(yanTextAdapter);
        selectPhotoLinearLayout = (LinearLayout) findViewById(R.id.ll_select_photo);
        takePhotoLinearLayout = (LinearLayout) findViewById(R.id.ll_take_photo);
        selectSendContentLinearLayout = (LinearLayout) findViewById(R.id.ll_select_send_content);
        takePhotoImageView = (ImageView) findViewById(R.id.iv_take_photo);
        selectPhotoImageView = (ImageView) findViewById(R.id.iv_select_photo);
        wholeEdittextBarLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_edittext_bar);
        yanTextImageView = (ImageView) findViewById(R.id.iv_yan_text);
        yanTextLinearLayout = (LinearLayout) findViewById(R.id.ll_yan_text);
        progressDialog = new LZProgressDialog(context, R.string.commenting);
        naviContentLinearLayout = (LinearLayout) findViewById(R.id.ll_navi_content);


        dotLinearLayout = (LinearLayout) findViewById(R.id.ll_dot);


        android.widget.LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) yanTextLinearLayout.getLayoutParams();
        // The emoticon panel takes half the screen height minus the text bar. For a 1920-pixel
        // screen and a 126-pixel bar, that is 960 − 126 = 834 pixels.
        params.height = UIHelper.getScreenHeightPix(getContext()) / 2 - EDIT_LAYOUT_HEIGHT;

        yanTextLinearLayout.setLayoutParams(params);


        // The send-content panel gets the same height, so switching between the two panels does
        // not change the box's height.
        params = (LinearLayout.LayoutParams) selectSendContentLinearLayout.getLayoutParams();
        params.height = UIHelper.getScreenHeightPix(getContext()) / 2 - EDIT_LAYOUT_HEIGHT;
        selectSendContentLinearLayout.setLayoutParams(params);
        // Touching this area closes the keyboard. Returning true consumes the touch so it goes no
        // further.
        findViewById(R.id.view).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                hideSoftInput();
                return true;
            }
        });
        atPeopleOrSendContentImageView = (ImageView) findViewById(R.id.iv_at_or_select_content);
        sendImageView = (TextView) findViewById(R.id.iv_send);
        if (isHasLiked && likedImageView != null) {
            likedImageView.setVisibility(VISIBLE);
            sendImageView.setVisibility(GONE);
        }
        commentEditText = (EditText) findViewById(R.id.et_comment);
        commentEditText.addTextChangedListener(mTextWatcher);

        yanTextImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the mode. Entering emoticon mode hides the keyboard first, and the 200 ms
                // delay makes the panel changes run after that hide request rather than in the
                // same pass. Leaving the mode restores the smile icon and shows the keyboard
                // again. Either way, keyboardShowOrHideCallback is told whether the keyboard is
                // now meant to be up.
                isYanTextMode = !isYanTextMode;
                if (isYanTextMode) {
                    hideSoftInput();

                    yanTextImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            yanTextImageView.setImageResource(R.drawable.smile_face);
                            yanTextLinearLayout.setVisibility(VISIBLE);
                            hideSelectSendContentLinearLayout();
                            updateAndLoadEmoticonData();
                            if (null != keyboardShowOrHideCallback) {
                                keyboardShowOrHideCallback.keyboardChange(false);
                            }
                        }
                    }, 200);
                } else {
                    yanTextImageView.setImageResource(R.drawable.comment_smile);
                    yanTextLinearLayout.setVisibility(GONE);
                    showKeyBoard();
                    if (null != keyboardShowOrHideCallback) {
                        keyboardShowOrHideCallback.keyboardChange(true);
                    }

                }

            }
        });

        // Visitors are sent to log in and nothing else happens. For everyone else the keyboard and
        // any open emoticon panel close. In the chat modes the button opens the album picker with
        // request code 20001. In comment mode it asks atPeopleListener to start an @-mention.
        atPeopleOrSendContentImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;

                hideSoftInput();

                if (isYanTextMode) {
                    isYanTextMode = !isYanTextMode;
                    yanTextImageView.setImageResource(R.drawable.comment_smile);
                    yanTextLinearLayout.setVisibility(GONE);
                }
                switch (currentSendMode) {
                    case CommentBoxView.SEND_MODE_CHAT:
                    case SEND_MODE_GROUP_CHAT:
                        if (null != keyboardShowOrHideCallback) {
                            keyboardShowOrHideCallback.keyboardChange(false);
                        }
                        // Registers the IM activity with the app object before the picker opens,
                        // so it is set by the time the result comes back.
                        if (context instanceof IMActivity) {
                            ErCiYuanApp.getInstance().setImActivity((IMActivity) context);
                        }
                        if (context instanceof Activity) {
                            ActivityLauncher.startToIMAlbumActivityWithResult((Activity) context, 9, true, 20001);
                        }
                        break;
                    default:
                        if (atPeopleListener != null)
                            atPeopleListener.onAtPeople();
                        break;
                }


            }
        });

        // Opens IMAlbumActivity for a result with request code 20001. This happens only when the
        // context is an Activity.
        selectPhotoLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context instanceof IMActivity) {
                    ErCiYuanApp.getInstance().setImActivity((IMActivity) context);
                }
                Intent intent = new Intent(context, IMAlbumActivity.class);
                intent.putExtra("isNeedGoToAllPictureDirect", true);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 20001);
                }
            }
        });


        // Opens TakePhotoActivity with type 0 for a result with request code 20002. The caller's
        // activity must handle that code.
        takePhotoLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TakePhotoActivity.class);
                intent.putExtra("type", 0);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 20002);
                }
            }
        });

        sendImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In comment mode, a message made only of whitespace is rejected, and so is one
                // that CheckIsRepeatUtil reports as a repeat. Only then does the progress dialog
                // appear and comment() start. In the chat modes, blank text is rejected and chat()
                // sends at once without a dialog. Any other mode value does nothing.
                switch (currentSendMode) {
                    case CommentBoxView.SEND_MODE_COMMENT:

                        if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                            UIHelper.ToastBadMessage(R.string.no_comment_tip);
                            return;
                        }
                        if (CheckIsRepeatUtil.isCommentRepeat(commentEditText.getText().toString())) {
                            hideSoftInput();
                            UIHelper.ToastBadMessage(R.string.content_repeat);
                            return;
                        }
                        hideSoftInput();
                        progressDialog.show();
                        comment();
                        break;
                    case CommentBoxView.SEND_MODE_CHAT:
                    case SEND_MODE_GROUP_CHAT:

                        if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                            UIHelper.ToastBadMessage(R.string.no_content_tip);
                            return;
                        }
                        chat();
                }


            }
        });

        // Asks the server, with the stored access token, whether this user may post. A response
        // that parses as true makes the EditText focusable and gives it focus. Any other response
        // string, or an error that carries data, makes it unfocusable, so it cannot take typing.
        com.melrerex.erciyuan.User.login.LoginNetLoadData.onTryCreate(AppSettings.loadStringPreferenceByKey("access_token", ""), new LoginNetLoadData.TryCreateCallback() {
            @Override
            public void onResponse(String response) {
                boolean can = Boolean.parseBoolean(response);
                if (can) {
                    commentEditText.setFocusableInTouchMode(true);
                    commentEditText.setFocusable(true);
                    commentEditText.requestFocus();


                } else {
                    commentEditText.setFocusable(false);
                    commentEditText.setFocusableInTouchMode(false);
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (errorData != null) {
                    commentEditText.setFocusable(false);
                    commentEditText.setFocusableInTouchMode(false);
                }

            }
        });


        // On finger-up, visitors are redirected to log in and the touch is consumed. Other users
        // go through an asynchronous binding check. If it passes, the keyboard opens, the emoticon
        // panel closes and, in the chat modes, the send-content panel collapses. If it fails, the
        // keyboard is hidden. Returning false lets the EditText still handle the touch itself, for
        // example to place the cursor.
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return true;

                    LoginUserUtils.isUserBinding(activity, new LoginUserUtils.IsQualificationsCallback() {
                        @Override
                        public void Response(boolean isText) {
                            if (isText) {
                                showKeyBoard();
                                yanTextImageView.setImageResource(R.drawable.comment_smile);
                                yanTextLinearLayout.setVisibility(View.GONE);
                                isYanTextMode = false;
                                if (currentSendMode == SEND_MODE_CHAT || currentSendMode == SEND_MODE_GROUP_CHAT) {
                                    hideSelectSendContentLinearLayout();
                                }
                            } else {
                                hideSoftInput();
                            }

                        }
                    });
                }
                return false;
            }
        });
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Handles the keyboard's send action the same way as the send button, with two
                // differences. The emptiness test does not trim, so whitespace-only text passes.
                // Comment mode also skips the repeat check. Returning true consumes the action;
                // any other action returns false so the default handling runs.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    switch (currentSendMode) {
                        case CommentBoxView.SEND_MODE_COMMENT:
                            if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                                return true;
                            }
                            hideSoftInput();
                            progressDialog.show();
                            comment();
                            return true;
                        case CommentBoxView.SEND_MODE_CHAT:
                        case SEND_MODE_GROUP_CHAT:
                            if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                                return true;
                            }
                            chat();
                            return true;
                    }
                }
                return false;
            }
        });
    }

    private void setAllDotImageViewToLightGrey() {
        for (int i = 0; i < dotLinearLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) dotLinearLayout.getChildAt(i);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));
        }
    }

    /**
     * Closes the keyboard using the EditText's window token. This only has an effect while the
     * EditText is attached to a window.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * In the chat modes, the at/send button first gets its picture icon back. The send-content
     * panel is hidden in every mode.
     */
    public void hideSelectSendContentLinearLayout() {
        switch (currentSendMode) {
            case SEND_MODE_CHAT:
            case SEND_MODE_GROUP_CHAT:
                setAtPeopleOrSendContentImageViewSendPictureIcon();
                break;
        }
        selectSendContentLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Parses the emoticon text data only the first time and keeps it for later calls.
     * initEmoticonData then does nothing while the navigation row already has items.
     */
    private void updateAndLoadEmoticonData() {
        if (emoticonDataInYantextTxt == null) {
            emoticonDataInYantextTxt = StringUtil.getEmoticonDataFromYanTextTxt(context);
        }
        initEmoticonData(emoticonDataInYantextTxt);
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps fianlCommentStr equal to the current text. When a like button exists, empty text
        // shows the like button and any text shows the send button, never both at once.
        @Override
        public void afterTextChanged(Editable s) {
            fianlCommentStr = commentEditText.getText().toString();
            if (likedImageView != null) {
                if (TextUtils.isEmpty(fianlCommentStr)) {
                    likedImageView.setVisibility(VISIBLE);
                    sendImageView.setVisibility(GONE);
                } else {
                    sendImageView.setVisibility(VISIBLE);
                    likedImageView.setVisibility(GONE);
                }
            }
        }
    };

    public String fianlCommentStr;


    /**
     * SHOW_FORCED asks for the keyboard even when the EditText was not focused by a touch.
     */
    public void showKeyBoard() {


        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * When an image is attached, the upload finishes first, and its URL is stored in imageUrl
     * before sendComment reads it. If the upload fails, the progress dialog is dismissed and no
     * comment is sent. Without an image, the comment is sent directly.
     */
    private void comment() {

        if (uri != null) {
            UploadFileHelper uploadFileHelper = new UploadFileHelper(context, uri);
            uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {

                @Override
                public void onResponse(String result) {
                    imageUrl = result;
                    sendComment();
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    progressDialog.dismiss();
                    LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                    Logger.getInstance().error(errorData);
                }

                @Override
                public void onProcess(double progress, double totle) {
                }
            });
        } else {
            sendComment();
        }


    }


    /**
     * Builds a text message (content type 0, message type 0, marked as read) stamped in whole
     * seconds, so 12345678 ms becomes 12345. Group mode addresses recipient 0 plus groupChatId.
     * One-to-one mode requires receiverUser to be set. The context must be a BaseActivity because
     * of the cast below. The EditText is cleared on the UI thread.
     */
    private void chat() {

        String content = commentEditText.getText().toString();

        final LZMessage message = new LZMessage();
        message.setContentType(0);
        message.setContentBody(content);
        message.setMessageType(0);
        message.setReaded(true);
        message.setTime(System.currentTimeMillis() / 1000);

        switch (currentSendMode) {
            case SEND_MODE_GROUP_CHAT:
                message.setTo(0);
                message.setGroup(groupChatId);
                break;

            case SEND_MODE_CHAT:
                message.setTo(receiverUser.getId());
                message.setChatUserId(receiverUser.getId());
                break;
            default:
                break;
        }

        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentEditText.setText("");
            }
        });

        // onSendCallback fires before the network send, so the host can show the message at once.
        // The result arrives later through onChatCallback.
        if (chatCallBack != null) {
            chatCallBack.onSendCallback(message);
        }
        IMManager.getInstance().sendMessage(message, new ChatCallBack() {
            @Override
            public void onChatCallback(boolean isSuccess, LZMessage message) {
                if (chatCallBack != null) {
                    chatCallBack.onChatCallback(isSuccess, message);
                }
            }

            @Override
            public void onSendCallback(LZMessage message) {

            }

            @Override
            public void onChatCallbackForSendImage(boolean isSuccess, LZMessage message, String imageUrl) {

            }

            @Override
            public void onUploadImageProcess(LZMessage message, double percentage) {

            }
        });
    }

    /**
     * Shows the picture icon at 25 × 19 dp, converted with rounding. At DENSITY 2 that is 50 × 38
     * pixels.
     */
    private void setAtPeopleOrSendContentImageViewSendPictureIcon() {
        atPeopleOrSendContentImageView.setImageResource(R.drawable.commentbox_send_picture);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) atPeopleOrSendContentImageView.getLayoutParams();
        layoutParams.width = (int) (Define.DENSITY * 25f + 0.5f);
        layoutParams.height = (int) (Define.DENSITY * 19f + 0.5f);
        atPeopleOrSendContentImageView.setLayoutParams(layoutParams);
    }

    /**
     * Returns at once if the navigation row already holds items; refreshNaviContent empties the
     * row to force a rebuild. The nav height is set to 15% of the screen width, computed as an
     * integer: for 1080 pixels, 1080 / 100 = 10 and 10 × 15 = 150. The add-picture item goes to
     * the front of the outer container only once. performClick on the new emoticon item triggers
     * its selection handling immediately.
     */
    private void initEmoticonData(EmoticonData emoticonData) {
        if (naviContentLinearLayout.getChildCount() > 0) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wholeNaviContentLinearLayout.getLayoutParams();
        int item_with = UIHelper.getScreenWidthPix(context) / 100;
        params.height = (item_with) * 15;
        if (!isHasExpressionShopView) {
            PictureYantextNaviItemView addPictureItemView = new PictureYantextNaviItemView(context);
            addPictureItemView.setAddPicture();
            addPictureItemView.setOnSelectCallback(onPictureYantextSelectCallback);
            wholeNaviContentLinearLayout.addView(addPictureItemView, 0);
            isHasExpressionShopView = true;
        }
        PictureYantextNaviItemView itemView = new PictureYantextNaviItemView(context);
        itemView.setYanText(emoticonData);
        itemView.setOnSelectCallback(onPictureYantextSelectCallback);
        naviContentLinearLayout.addView(itemView);
        itemView.performClick();
    }


    /**
     * Text longer than 400 characters is refused and the progress dialog closed. Otherwise the
     * target is chosen in order: a positive newsId creates a comment, otherwise a positive reply
     * answers a comment, otherwise the dialog just closes. On success the callback's finish runs
     * and the text is cleared. On failure the tip for the first server error is shown, or a
     * generic failure toast if there are no error entries.
     */
    private void sendComment() {
        String content = commentEditText.getText().toString();
        if (content.length() > 400) {
            UIHelper.ToastBadMessage(R.string.toast_max_character_count);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        final BaseResponseCallBack<LZComment> callBack = new BaseResponseCallBack<LZComment>() {

            @Override
            public void onResponse(LZComment comment) {
                progressDialog.dismiss();
                LZToast.makeText(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.finish(comment);
                }
                commentEditText.setText("");
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss();
                if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0) {
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
                } else
                    LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(errorData);
            }
        };

        // The analytics event is "comment" for text only and "redraw" when an uploaded image URL
        // is present.
        if (newsId > 0) {
            if (imageUrl == null) {
                MobclickAgent.onEvent(context, "comment");
            } else {
                MobclickAgent.onEvent(context, "redraw");
            }
            CommentManager.getInstance().createComment(newsId, content, imageUrl, null, callBack);
        } else if (reply > 0) {
            CommentManager.getInstance().replyToComment(reply, content, imageUrl, callBack);

        } else {
            progressDialog.dismiss();
        }

    }


    /**
     * Adds a vertical divider 1 pixel wide, at full height, to the end of the navigation row.
     */
    private void addDividerForNaviBar() {
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.setting_divider));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = 1;
        naviContentLinearLayout.addView(view, layoutParams);
    }


    /**
     * Restores a chat draft. The group id is used as the key when non-zero, otherwise the
     * receiver's non-zero id. The cursor goes to the end of the restored text. The null check
     * covers attachment happening before initView has found the EditText.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String hasDraft = null;
        if (groupChatId != 0) {
            hasDraft = DraftUtil.INSTANCE.getDraft(String.valueOf(groupChatId));
        } else if (receiverUser != null && receiverUser.getId() != 0) {
            hasDraft = DraftUtil.INSTANCE.getDraft(String.valueOf(receiverUser.getId()));
        }

        if (StringUtil.noEmpty(hasDraft) && commentEditText != null) {
            commentEditText.setText(hasDraft);
            commentEditText.setSelection(hasDraft.length());

        }
    }

    /**
     * Saves the trimmed text as the draft, even when it is empty, under the same key order used on
     * attach. Nothing is saved in comment mode, where neither id is set.
     */
    @Override
    protected void onDetachedFromWindow() {
        String inputStr = commentEditText.getText().toString().trim();
        if (groupChatId != 0) {
            DraftUtil.INSTANCE.putDraft(String.valueOf(groupChatId), inputStr);
        } else if (receiverUser != null && receiverUser.getId() != 0) {
            DraftUtil.INSTANCE.putDraft(String.valueOf(receiverUser.getId()), inputStr);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Serves pages straight from yantextViews, and a page's key object is the view itself, so
     * isViewFromObject compares identity. destroyItem ignores positions beyond the list, because
     * the list may have been cleared before the ViewPager removes its old pages.
     */
    private class YanTextAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return yantextViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(yantextViews.get(position));
            return yantextViews.get(position);
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            if (yantextViews == null) {
                return;
            }
            if (position >= yantextViews.size()) {
                return;
            }
            ((ViewPager) container).removeView(yantextViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Empties the pages and dots and tells the adapter, so the ViewPager lets go of old views
     * before the rebuild. The set named with the fixed literal below is swapped for the recently
     * used set loaded from disk. Paging works on a clone, so the caller's data keeps all its
     * emoticons.
     */
    private void getYanTextViewsList(final EmoticonData emoticonData) {
        dotLinearLayout.removeAllViews();
        yantextViews.clear();
        yanTextAdapter.notifyDataSetChanged();

        EmoticonData localEmoticonData = emoticonData;

        if (emoticonData.getName().equals("最近")) {
            RecentlyEmoticonDataSource recentlyDataSource = RecentlyEmoticonDataSource.getInstance();
            recentlyDataSource.loadCacheFromDisk();
            localEmoticonData = recentlyDataSource.getRecentlyEmoticonData();
        }
        EmoticonData pageEmoticonData = localEmoticonData.clone();
        int index = 0;

        // Each page view consumes emoticons and returns the remainder
        while (pageEmoticonData.getEmoticons().size() > 0) {
            YanTextViewPageItemView item = new YanTextViewPageItemView(context);
            pageEmoticonData = item.setEmoticonData(pageEmoticonData, onYanTextKeyClick, deleteOrEnterCallBack);
            yantextViews.add(item);
            ImageView view = new ImageView(context);
            if (index == 0) {
                view.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));
            } else {
                view.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (Define.DENSITY * 6f),
                    (int) (Define.DENSITY * 6f));
            // These margins are raw pixels, while the dot size is in dp.
            layoutParams.leftMargin = 7;
            layoutParams.rightMargin = 7;
            dotLinearLayout.addView(view, layoutParams);
            index++;
        }
        // A new adapter is installed so the ViewPager starts again from page 0 with the new pages.
        // The first dot is already dark to match.
        yanTextAdapter = null;
        yanTextAdapter = new YanTextAdapter();
        viewPager.setAdapter(yanTextAdapter);
    }

    /**
     * Loads the disk cache before adding, so the new emoticon joins the stored list instead of
     * replacing it, then writes the list back.
     */
    private void saveEmoticonToRecentlyUser(Emoticon emoticon) {
        RecentlyEmoticonDataSource recentlyEmoticonDataSource = RecentlyEmoticonDataSource.getInstance();
        recentlyEmoticonDataSource.loadCacheFromDisk();
        recentlyEmoticonDataSource.addEmoticon(emoticon);
        recentlyEmoticonDataSource.saveCacheToDisk();
    }

    private YanTextViewPageItemView.DeleteOrEnterCallBack deleteOrEnterCallBack = new YanTextViewPageItemView.DeleteOrEnterCallBack() {
        @Override
        public void onEnter() {
            Log.i("onEnter", "onEnter");
            String oldStr = commentEditText.getText().toString();
            String newStr = oldStr + "\n";
            commentEditText.setText(newStr);
            commentEditText.setSelection(newStr.length());
        }

        @Override
        public void onContinueDelete(boolean start_continue_delete) {
            Log.i("onContinueDelete", "onContinueDelete");
            continueDelete = start_continue_delete;
            if (continueDelete) {
                continueDeleteHandler.sendEmptyMessage(CONTINUE_HANDLE_START);
            }
        }
    };

    private boolean continueDelete;
    /**
     * Each message removes the last character, wherever the cursor is, then checks again 100 ms
     * later. If text remains and continueDelete is still true, another START is queued. So "abc"
     * becomes "ab", then "a", then "" over roughly 200 ms, and the loop ends when the text is
     * empty.
     */
    private Handler continueDeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONTINUE_HANDLE_START:
                    break;
                case CONTINUE_HANDLE_CONTINUE:
                    if (!continueDelete) {
                        return;
                    }
                    break;
            }

            String oldStr = commentEditText.getText().toString();
            if (oldStr.length() > 0) {
                oldStr = oldStr.subSequence(0, oldStr.length() - 1)
                        .toString();
                commentEditText.setText(oldStr);
                commentEditText.setSelection(oldStr.length());
            }
            commentEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (commentEditText.getText().toString().length() > 0) {
                        if (continueDelete) {
                            continueDeleteHandler.sendEmptyMessageDelayed(CONTINUE_HANDLE_START, 0);
                        }
                    }
                }
            }, 100);
        }
    };

    private YanTextKeyView.OnKeyClickCallback onYanTextKeyClick = new YanTextKeyView.OnKeyClickCallback() {
        @Override
        public void onClick(Emoticon emoticon) {
            String newTxt = commentEditText.getText().toString() + emoticon.getValue();
            commentEditText.setText(newTxt);
            commentEditText.setSelection(newTxt.length());
            saveEmoticonToRecentlyUser(emoticon);
            if (onYanTextInputCallBack != null) {
                onYanTextInputCallBack.onYanTextInput(emoticon.getValue());
            }
        }
    };

    private PictureYantextNaviItemView.OnSelectCallback onPictureYantextSelectCallback = new PictureYantextNaviItemView.OnSelectCallback() {
        @Override
        public void onSelect(int type, EmoticonData emoticonData, LZExpressionData expressionData) {
            // Only type 0 is handled. The pager background and dot margin are set, the pages are
            // rebuilt for the chosen set, and then every PictureYantextNaviItemView in the
            // navigation row has its selected state set to false.
            if (type == 0) {
                viewPager.setBackgroundColor(getResources().getColor(R.color.press_color));
                setDotGroupMarginTop((int) (Define.DENSITY * 1f + 0.5f));

                selectEmoticonData = emoticonData;
                getYanTextViewsList(selectEmoticonData);

                if (naviContentLinearLayout != null && naviContentLinearLayout.getChildCount() > 0) {
                    for (int j = 0; j < naviContentLinearLayout.getChildCount(); j++) {
                        View view = naviContentLinearLayout.getChildAt(j);
                        if (view instanceof PictureYantextNaviItemView) {
                            PictureYantextNaviItemView pictYText = (PictureYantextNaviItemView) view;
                            pictYText.setSelectState(false);
                        }
                    }
                }
            }
        }


    };


    /**
     * Replaces the click handlers of the three controls and the EditText with one listener.
     * TYPE_NULL and removing the touch listener stop the keyboard from opening, so taps go only to
     * that listener. It must be called after initView, because views that are still null are
     * skipped.
     */
    public void setVisitorClickListener(OnClickListener listener) {

        if (yanTextImageView != null) {
            yanTextImageView.setOnClickListener(listener);
        }
        if (atPeopleOrSendContentImageView != null) {
            atPeopleOrSendContentImageView.setOnClickListener(listener);
        }

        if (sendImageView != null) {
            sendImageView.setOnClickListener(listener);
        }
        if (commentEditText != null) {
            commentEditText.setInputType(InputType.TYPE_NULL);
            commentEditText.setOnClickListener(listener);
            commentEditText.setOnTouchListener(null);
        }
    }

    public void setDotGroupMarginTop(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dotGroupLinearLayout.getLayoutParams();
        layoutParams.topMargin = margin;
        dotGroupLinearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Stores the image URI for comment() to upload and shows the bitmap on the at/send button.
     * Setting resource 0 first clears any icon. The keyboard reopens 100 ms later through
     * commentHandler.
     */
    public void setImageData(Bitmap bitmap, Uri mUri) {
        uri = mUri;
        atPeopleOrSendContentImageView.setImageResource(0);
        atPeopleOrSendContentImageView.setImageBitmap(bitmap);
        commentHandler.sendEmptyMessageDelayed(0, 100);
    }

    public void cancelInsertPhoto() {
        commentHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Any message, whatever its code, reopens the keyboard.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showKeyBoard();
        }
    };

    /**
     * When reply is positive, comment and its user must be non-null, because the hint is built
     * from the fixed prefix plus the author's nickname and a colon.
     */
    public void setCommentData(long newsId, long reply, LZComment comment) {
        this.newsId = newsId;
        this.reply = reply;
        if (reply > 0) {
            commentEditText.setHint("回复  " + comment.getUser().getNickName() + ":");
        }

    }

    /**
     * Returns both targets to -1, so sendComment sends nothing until setCommentData runs again. It
     * also drops the image and restores the default hint.
     */
    public void clearData() {
        uri = null;
        imageUrl = null;
        newsId = -1;
        reply = -1;
        commentEditText.setText("");
        commentEditText.setHint(getResources().getString(R.string.to_create_post));
    }


    /**
     * In NewsDetailActivity, the keyboard toggles and the EditText takes focus only when
     * handleBackPress returns false. In any other context the keyboard just toggles.
     */
    public void showSoftInput() {
        if (context instanceof NewsDetailActivity) {
            if (!((NewsDetailActivity) context).handleBackPress()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                edittextViewFoucs();
            }
        } else {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    public void edittextViewFoucs() {
        commentEditText.requestFocus();
    }

    /**
     * Emptying the row lets initEmoticonData pass its early-return guard and rebuild the row from
     * the cached data.
     */
    public void refreshNaviContent() {
        if (naviContentLinearLayout != null) {
            naviContentLinearLayout.removeAllViews();
            updateAndLoadEmoticonData();
        }


    }


    public void setCallback(CommentFinishCallback callback) {
        this.callback = callback;
    }

    /**
     * Values for currentSendMode. Any other value makes the send controls do nothing.
     */
    public static final int SEND_MODE_COMMENT = 2;
    public static final int SEND_MODE_CHAT = 3;
    public static final int SEND_MODE_GROUP_CHAT = 4;

    public void addCommentTextChangeListener(TextWatcher watcher) {
        // commentEditText is null until initView runs, and in that case the watcher is not added.
        if (commentEditText == null)
            return;
        commentEditText.addTextChangedListener(watcher);
    }


    public EditText getCommentEdittext() {
        return commentEditText;
    }

    /**
     * Only the field is replaced. The listeners that initView attached stay on the previous
     * EditText.
     */
    public void setCommentEditText(EditText commentEditText) {
        this.commentEditText = commentEditText;
    }

    public void setWholeEdittextBarVisible(int visible) {
        wholeEdittextBarLinearLayout.setVisibility(visible);
    }

    /**
     * Simulates a tap on the toggle and returns the new mode flag. The panel itself appears 200 ms
     * later when the mode is entered. If setVisitorClickListener has replaced the handler, the
     * flag stays as it was.
     */
    public boolean clickYanTextImageView() {
        yanTextImageView.performClick();
        return isYanTextMode;
    }

    public boolean isYanTextMode() {
        return isYanTextMode;
    }

    /**
     * Closes the emoticon panel without opening the keyboard or calling
     * keyboardShowOrHideCallback.
     */
    public void hideYanTextLayout() {
        this.isYanTextMode = false;
        yanTextImageView.setImageResource(R.drawable.comment_smile);
        yanTextLinearLayout.setVisibility(View.GONE);
    }

    public void setAtPeopleOrSendContentImageViewVisibility(int visibility) {
        atPeopleOrSendContentImageView.setVisibility(visibility);
    }


    public void setOnYanTextInputCallBack(OnYanTextInputCallBack onYanTextInputCallBack) {
        this.onYanTextInputCallBack = onYanTextInputCallBack;
    }

    /**
     * Both chat modes clear the hint and show the picture icon. Comment mode only stores the
     * value. The mode takes effect on the next button press or send action.
     */
    public void setSendMode(int mode) {
        this.currentSendMode = mode;
        switch (mode) {
            case SEND_MODE_COMMENT:
                break;
            case SEND_MODE_CHAT:
                commentEditText.setHint("");
                setAtPeopleOrSendContentImageViewSendPictureIcon();
                break;
            case SEND_MODE_GROUP_CHAT:
                commentEditText.setHint("");
                setAtPeopleOrSendContentImageViewSendPictureIcon();
                break;
        }
    }


    public long getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(long groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setWholeNaviContentLinearLayoutVisibility(int visible) {
        wholeNaviContentLinearLayout.setVisibility(visible);

    }

    public ChatCallBack getChatCallBack() {
        return chatCallBack;
    }

    public void setChatCallBack(ChatCallBack chatCallBack) {
        this.chatCallBack = chatCallBack;
    }

    public LZUser getReceiverUser() {
        return receiverUser;
    }

    public void setReceiverUser(LZUser receiverUser) {
        this.receiverUser = receiverUser;
    }

    /**
     * In the code shown, only finish is called, after a comment is created successfully.
     */
    public interface CommentFinishCallback {
        void onComment(LZComment comment);

        void finish(LZComment comment);
    }

    /**
     * For text messages this view calls onSendCallback before sending and onChatCallback with the
     * result. The two image methods are left empty in the forwarding callback, so they are never
     * passed on from here.
     */
    public interface ChatCallBack {
        void onSendCallback(LZMessage message);

        void onChatCallback(boolean isSuccess, LZMessage message);

        void onChatCallbackForSendImage(boolean isSuccess, LZMessage message, String imageUrl);

        void onUploadImageProcess(LZMessage mMessage, double percentage);
    }

    public KeyboardShowOrHideCallback getKeyboardShowOrHideCallback() {
        return keyboardShowOrHideCallback;
    }

    public void setKeyboardShowOrHideCallback(KeyboardShowOrHideCallback keyboardShowOrHideCallback) {
        this.keyboardShowOrHideCallback = keyboardShowOrHideCallback;
    }

    public AtPeopleListener getAtPeopleListener() {
        return atPeopleListener;
    }

    public void setAtPeopleListener(AtPeopleListener atPeopleListener) {
        this.atPeopleListener = atPeopleListener;
    }


    public interface AtPeopleListener {
        void onAtPeople();
    }


    /**
     * Receives false when the emoticon panel or the album picker takes the keyboard's place, and
     * true when the keyboard is meant to return.
     */
    public interface KeyboardShowOrHideCallback {
        void keyboardChange(boolean isShow);
    }
}
