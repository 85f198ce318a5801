/*
 * Composes and publishes either a text post with pictures or a short video, chosen by the
 * "createType" intent extra (1 or 5). For a post, the right title button checks the text and
 * uploads any selected pictures through the shared picture manager. It then sends the post with
 * the returned annotation JSON and opens its detail screen. For a video, it requests a signature,
 * uploads the clip and cover, sends the video post, saves the clip into the gallery and opens the
 * video screen. Two Handlers carry progress and error tips to the dialogs.
 */
package com.melrerex.erciyuan.Post.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZAnnotation;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.PictureUploadData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.CheckIsRepeatUtil;
import com.melrerex.base.utils.CheckNetUtils;
import com.melrerex.base.utils.CompressAndUploadPictureManager;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.base.utils.GSONUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.Post.callback.SignCallback;
import com.melrerex.erciyuan.Post.manager.PostApi;
import com.melrerex.erciyuan.Post.bean.SignBean;
import com.melrerex.erciyuan.Post.view.SendNewsPictureItemView;
import com.melrerex.erciyuan.Post.view.SendNewsShortVideoItemView;
import com.melrerex.erciyuan.Post.view.SendNewsYanTextGroupView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.evnora.activity.TCVideoPreviewActivity;
import com.evnora.videoupload.TXUGCPublish;
import com.evnora.videoupload.TXUGCPublishTypeDef;
import com.evnora.videoupload.VideoUploadUtils;
import com.tencent.rtmp.TXLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps all compose state in fields. createType decides which section is shown, which publish path
 * the right button takes and whether leaving asks to save the video.
 */
public class SendNewsActivity
    extends BaseActivity {

    /**
     * Music id from the "musicID" extra, sent unchanged with the video post; null when the extra
     * is absent.
     */
    private String musicId;

    /**
     * Dialog shown while the upload signature is requested. It is separate from progressDialog,
     * which tracks the upload and the posting step.
     */
    private LZProgressDialog publishDialog;//短视频发布用的

    /**
     * Local path of the recorded clip; saveVideoToGallery replaces it with the gallery path after
     * the file is moved or copied.
     */
    private String videoPath;

    /**
     * Set in onCreate and used as the launch context when the new post's detail screen is opened
     * from a network callback.
     */
    private Context activityContext;

    /**
     * These fields are read from the launch intent and handed back unchanged to the preview
     * screen, so it can show the same clip.
     */
    private int videoType;
    private int videoResult;
    private String descMsg;
    private String coverPath;
    /**
     * Clip length from the "duration" extra; sent with the post as an int and stored as the
     * gallery row's duration.
     */
    private long duration;
    /**
     * Static, so the latest signature is shared by every instance of this screen and outlives it;
     * overwritten on each successful signature request.
     */
    private static String sendSign = "";

    private LinearLayout contentGroup;

    private EditText contentEditText;

    private TextView selectTopicText;
    private ImageView atFriendIcon;

    private SendNewsYanTextGroupView yanTextGroupView;

    /**
     * Target topic. onCreate always sets a non-null value, and a topic picked through request code
     * 16 replaces it.
     */
    private LZTopic topic;

    /**
     * Shared dialog for picture upload, video upload and posting; showPublishDialog and
     * showProgress recreate it if it is null.
     */
    private LZProgressDialog progressDialog;

    /**
     * Length of the text just before the latest edit, written by beforeTextChanged so that
     * afterTextChanged can tell deletions from insertions.
     */
    private int textLength = 0;

    //图片集合的视图
    private SendNewsPictureItemView pictureItemView;

    //短视频的发布界面
    private SendNewsShortVideoItemView shortVideoItemView;


    //图片集合
    private ArrayList<String> pictureUrls = new ArrayList<>();
    //发布类型 1 帖子 5 短视频
    private int createType = 1;
    /**
     * Opens topic selection; the result comes back through onActivityResult under request code 16.
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startToCreateNewsSelectTopicActivityForResult(
                SendNewsActivity.this,
                16);
        }
    };

    /**
     * Opens the mention picker when an "@" is typed at the end of the text, and in video mode
     * limits the description.
     */
    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            textLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions return here, so cutting text back to a trailing "@" does not reopen the
            // picker; e.g. "hi @x" cut to "hi @" gives 5 > 4.
            if (textLength > s.toString().length()) {
                return;
            }
            // True only when "@" is the last character, e.g. "hi @" gives 3 == 4 - 1; an "@" typed
            // in the middle of the text does not trigger it.
            if (s.toString().lastIndexOf("@") == s.toString().length() - 1) {
                // Mentions are not offered inside a private topic.
                if (topic != null && topic.isPrivate()) {
                    return;
                }
                // The chosen users come back under request code 14, where the trailing "@" is
                // replaced by the mentions.
                ActivityLauncher.startToMemberManagementActivityWithResult(
                    SendNewsActivity.this, topic,
                    102,
                    14);
            }
            // In video mode every non-deleting edit installs an editor listener and a 40-character
            // limit. setFilters replaces any filters the field already had.
            if (createType == 5) {
                contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning true consumes Enter key events so they skip the default
                        // handling; every other editor action falls through.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            return true;
                        }
                        return false;
                    }
                });
                contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

            }
        }
    };
    /**
     * Returning false lets the touch still focus the field and place the cursor; the touched field
     * only becomes the one yanTextGroupView inserts into.
     */
    private View.OnTouchListener editTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof EditText) {
                yanTextGroupView.setCommentEditText((EditText) v);
            }
            return false;
        }
    };
    /**
     * Built while the activity is constructed, so it runs on that thread's looper and work from
     * other threads reaches the UI through it. A "tips" Bundle key is shown as a toast when what
     * is 90001, and as a modal dialog with one confirm button for any other what. Message.obtain()
     * leaves what at 0, so upload and post errors open the dialog.
     */
    private Handler tipsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 90001) {
                if (msg.getData() != null && msg.getData().containsKey("tips")) {
                    AlertDialogHelper dialog = new AlertDialogHelper(
                        SendNewsActivity.this,
                        getResources().getString(R.string.app_name),
                        msg.getData().getString("tips"),
                        1,
                        null);
                    dialog.setPositiveText("好的");
                    dialog.show();
                }
            } else if (msg.getData() != null && msg.getData().containsKey("tips")) {
                UIHelper.ToastBadMessage(msg.getData().getString("tips"));
            }
        }

    };
    /**
     * Turns the float progress from the picture upload into the dialog's int value by truncation,
     * e.g. 37.9 becomes 37.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.getData() != null && msg.getData().containsKey("progress")) {
                float progress = msg.getData().getFloat("progress");
                progressDialog.setProgress((int) progress);
            }
        }

    };
    /**
     * Runs when the user cancels the upload dialog, and also directly from onFail with a null
     * dialog argument, which the body never reads.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

            Bundle bundle = new Bundle();
            bundle.putString("tips", "正在取消");
            Message msg = Message.obtain();
            msg.setData(bundle);
            // 90001 routes this tip to a toast rather than a dialog in tipsHandler.
            msg.what = 90001;
            tipsHandler.sendMessage(msg);
            // Tells the shared upload manager to stop before the dialog is dismissed.
            CompressAndUploadPictureManager.INSTANCE.cancelUpload();
            dismissProgressDialog();
        }
    };

    /**
     * Returns the first uploaded photo URL, or null when the annotation or its photo list is
     * missing or empty; publishTextPost sends it as the main picture.
     */
    private String getFirstPhotoUrl(LZAnnotation annotation) {
        if (annotation == null) {
            return null;
        }
        if (annotation.getMultiPhotos() != null && annotation.getMultiPhotos().size() >= 1) {
            return annotation.getMultiPhotos().get(0);
        }
        return null;
    }

    /**
     * Returns null for a null annotation, so a text-only post sends no annotation JSON.
     */
    private String serializeAnnotation(LZAnnotation annotation) {
        if (annotation == null) {
            return null;
        }
        return GSONUtil.INSTANCE.toString(annotation);
    }

    /**
     * Receives progress and results from the picture manager. Progress and errors go through the
     * Handlers, and success goes straight on to the publish step.
     */
    private CompressAndUploadPictureManager.UploadPictureManagerCallback uploadCallback
        = new CompressAndUploadPictureManager.UploadPictureManagerCallback() {
        @Override
        public void onSuccess(
            List<PictureUploadData> originalPictures,
            @Nullable List<PictureUploadData> compressedPictures,
            String annotationJson) {
            LZAnnotation annotation;
            try {
                // Bad annotation JSON does not stop the post: the exception is printed and the
                // post is sent without pictures.
                annotation = GSONUtil.INSTANCE.toObject(annotationJson, LZAnnotation.class);
            } catch (Exception exception) {
                exception.printStackTrace();
                annotation = null;
            }
            publishAfterUpload(annotation);
        }

        @Override
        public void onFail(ErrorData errorData) {
            // Only the first error's tip is shown. An empty or missing error list shows nothing,
            // but the upload is still cancelled.
            if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size()
                > 0) {
                Bundle bundle = new Bundle();
                bundle.putString(
                    "tips",
                    ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
            }
            // Reuses the cancel path to toast the cancelling notice, stop the manager and close
            // the dialog. The error tip is queued first, so the error dialog comes before the
            // toast.
            cancelListener.onCancel(null);
        }

        @Override
        public void onProgress(float progress) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putFloat("progress", progress);
            msg.setData(bundle);
            progressHandler.sendMessage(msg);
        }

        @Override
        public void onCompressDone() {
            if (progressDialog != null) {
                progressDialog.setCancel(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(0);  //适配沉浸式状态栏
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this, true);
        // 读取传递过来的值
        createType = getIntent().getIntExtra(
            "createType",
            1);
        LZTopic tmp = new LZTopic();
        tmp.setId(53057);
        // The "topic" extra wins; without it a placeholder topic with a fixed id is used, so topic
        // is non-null once creation is done.
        LZTopic paramTopic = (LZTopic) getIntent().getSerializableExtra("topic");
        topic=paramTopic != null ? paramTopic : tmp;
        // The layout must be set before setUpViews, because initViews looks up every view by id.
        this.setContentView(R.layout.send_news_main);
        activityContext = this;
        setUpViews();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void setUpViews() {
        initViews();
    }

    /**
     * Binds the views, shows the picture or video section for createType, and wires the topic,
     * mention and preview clicks. createType must already be read; video extras are read here.
     */
    private void initViews() {
        pictureItemView = (SendNewsPictureItemView) findViewById(R.id.picture_item_view);
        shortVideoItemView = (SendNewsShortVideoItemView) findViewById(R.id.shortvideo_item_view);
        yanTextGroupView = (SendNewsYanTextGroupView) findViewById(R.id.send_news_yan_text_group);
        atFriendIcon = (ImageView) yanTextGroupView.findViewById(R.id.iv_at_friend);
        contentGroup = (LinearLayout) findViewById(R.id.ll_content_group);
        contentEditText = (EditText) findViewById(R.id.et_content_describe);
        selectTopicText = (TextView) findViewById(R.id.tv_select_topic);
        findViewById(R.id.ll_select_topic).setOnClickListener(topicClickListener);
        progressDialog = new LZProgressDialog(this);
        progressDialog.setMode(101);
        titleBar.setRightButtonText("发布");

        setTitleMode(0);

        // Types other than 1 and 5 show neither the picture section nor the video section.
        switch (createType) {
            case 1:
                // 颜色设置根据topic变化
                setTitle("发布帖子");
                applyTopicColor();
                break;
            case 5:
                setTitle("发布短视频");
                titleBar.setLeftButtonDrawable(R.drawable.btn_back_gray);
                //获得从录制短视频界面传递过来的相关数据
                readVideoIntentExtras();
                shortVideoItemView.setVisibility(View.VISIBLE);
                shortVideoItemView.setCoverData(getApplicationContext(), coverPath);
                // The cover image and the button both open the same preview, passing the extras
                // received from recording; "coverpath" is added only when present.
                shortVideoItemView.setImageViewOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SendNewsActivity.this, TCVideoPreviewActivity.class);
                        intent.putExtra("type", videoType);
                        intent.putExtra("result", videoResult);
                        intent.putExtra("descmsg", descMsg);
                        intent.putExtra("path", videoPath);
                        if (coverPath != null) {
                            intent.putExtra("coverpath", coverPath);
                        }
                        intent.putExtra("duration", duration);
                        startActivity(intent);
                    }
                });
                shortVideoItemView.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SendNewsActivity.this, TCVideoPreviewActivity.class);
                        intent.putExtra("type", videoType);
                        intent.putExtra("result", videoResult);
                        intent.putExtra("descmsg", descMsg);
                        intent.putExtra("path", videoPath);
                        if (coverPath != null) {
                            intent.putExtra("coverpath", coverPath);
                        }
                        intent.putExtra("duration", duration);
                        startActivity(intent);
                    }
                });
                break;

            default:
                break;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
        // Sets the text box to 14% of the screen height, truncated; e.g. 1920 px gives 268 px.
        params.height = (int) (UIHelper.getScreenHeightPix(this) * 0.14F);
        contentEditText.setLayoutParams(params);
        // The main content field is the first insert target for yanTextGroupView; the touch
        // listener can switch it.
        yanTextGroupView.setCommentEditText(contentEditText);
        contentEditText.addTextChangedListener(contentWatcher);

        // The mention icon opens the same picker as typing "@", but without the private-topic
        // check.
        atFriendIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startToMemberManagementActivityWithResult(
                    SendNewsActivity.this,
                    topic,
                    102,
                    14);
            }
        });
    }

    /**
     * Chooses the topic's color as a hex string without "#", and keeps the built-in default when
     * the topic's value does not parse.
     */
    private void applyTopicColor() {
        String color = "24c7fc";

        try {
            // parseColor is called only to validate. A null or malformed value, e.g. "#null",
            // throws and leaves the default in place.
            Color.parseColor("#" + topic.getColor());
            color = topic.getColor();
        } catch (Exception e) {

        }

        // Only posts reach this method, so the picture section is shown and loaded only in post
        // mode.
        pictureItemView.setTopicColor(color);
        pictureItemView.setVisibility(View.VISIBLE);
        pictureItemView.loadPicture();
    }

    /**获得从录制短视频界面传递过来的相关数据*/
    private void readVideoIntentExtras() {
        // Missing extras give 0 for the numbers and null for the strings.
        this.videoType = getIntent().getIntExtra("type", 0);
        this.videoResult = getIntent().getIntExtra("result", 0);
        this.descMsg = getIntent().getStringExtra("descmsg");
        this.videoPath = getIntent().getStringExtra("path");
        this.coverPath = getIntent().getStringExtra("coverpath");
        this.duration = getIntent().getLongExtra("duration", 0);
        this.musicId = getIntent().getStringExtra("musicID");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application's reference to this screen when the screen is destroyed.
        ErCiYuanApp.getInstance().setSendNewsActivity(null);
    }

    @Override
    public void onTitleLeftClick() {
        hideKeyBoardInBse(titleBar);
        // Video mode asks before leaving; the keyboard is hidden first in both cases.
        if (createType == 5) {
            // 是短视频 还需要确认
            confirmExitWithSave();
        } else {
            super.onTitleLeftClick();
        }
    }


    @Override
    public void onTitleRightClick() {
        // Publishes according to createType; any other type does nothing.
        switch (createType) {
            case 1:
                publishPost();
                break;
            case 5:
                publishVideo();
                break;
            default:
                break;
        }
    }


    /**  发布帖子 */
    private void publishPost() {
        // The checks run in order, and each failure shows a toast and returns. Passing all of them
        // shows the dialog and calls uploadPictures, which posts directly when there are no
        // pictures.
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        String content = contentEditText.getText().toString().trim();
        hideKeyBoardInBse(titleBar);
        // Text is required even when pictures are attached, since this check returns first on any
        // empty trimmed text.
        if (TextUtils.isEmpty(content)) {
            // 内容为空
            UIHelper.ToastBadMessage(R.string.no_content_tip,
                0,
                100);
            return;
        }

        if (TextUtils.isEmpty(content) && pictureUrls.size() == 0) {
            // 内容为空,图片没有数据
            UIHelper.ToastBadMessage(R.string.no_content_tip,
                0,
                100);
            return;
        }

        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.no_content_tip,
                0,
                100);
            return;
        }

        // Rebuilds the list from the view, leaving out the add-picture tile, so the repeat check
        // sees the current selection.
        pictureUrls.clear();
        pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
        // The same pictures and text are recorded through updateSendNewsRepeat after a successful
        // send.
        if (CheckIsRepeatUtil.checkNewsIsRepeat(pictureUrls, content)) { // 检测时否为重复内容
            UIHelper.ToastBadMessage(R.string.content_repeat, 0,
                100);
            return;
        }

        showPublishDialog();


        uploadPictures();

    }

    /**  发布短视频之前，进行视频上传 */
    private void publishVideo() {
        // The trimmed text is captured now; the upload callbacks use it later for the post.
        final String content = contentEditText.getText().toString().trim();
        publishDialog = new LZProgressDialog(this);
        publishDialog.setMessage("正在请求发布");
        showOrDimissDialogInBase(publishDialog, true);
        // The publisher and params are final locals so that the callbacks below can fill and use
        // them.
        final TXUGCPublish publisher = new TXUGCPublish(getApplicationContext());
        final TXUGCPublishTypeDef.TXPublishParam params = new TXUGCPublishTypeDef.TXPublishParam();
        PostApi.getInstance().requestSignature(new SignCallback() {
            @Override
            public void onSignLoaded(SignBean signBean) {
                // A null signature closes the request dialog without showing any tip.
                if (signBean == null) {
                    showOrDimissDialogInBase(publishDialog, false);
                    return;
                }
                // The signature is also kept in the static sendSign.
                sendSign = signBean.getSign();
                params.signature = sendSign;//短视频签名
                params.videoPath = videoPath;//视频文件路径，比如 /sdcard/1234.mp4
                params.coverPath = coverPath;//封面文件路径，比如 /sdcard/cover.png

                // The listener is set right after the upload starts; progress and completion both
                // arrive on it.
                publisher.publishVideo(params);
                publisher.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
                    @Override
                    public void onPublishProgress(long uploadBytes, long totalBytes) {
                        // The ratio is rounded to two decimals and then made a whole percent; e.g.
                        // 1,234,567 of 5,000,000 bytes gives 0.2469, formatted as "0.25", so y is
                        // 25.
                        Double doubleUploadBytes = Double.valueOf(uploadBytes);
                        Double doubleTotalBytes = Double.valueOf(totalBytes);
                        Double bai = doubleUploadBytes / doubleTotalBytes;
                        // Locale.US forces a "." decimal separator, so Double.valueOf can parse
                        // the formatted string.
                        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                        String baiStr = decimalFormat.format(bai);
                        Double percent = Double.valueOf(baiStr);
                        int y = (int) (percent * 100);
                        // Each progress update closes the request dialog and shows the progress
                        // dialog instead.
                        showOrDimissDialogInBase(publishDialog, false);
                        showProgress(y, "视频上传中...");
                        Log.d("testtest", "onPublishProgress [" + uploadBytes + "/" + totalBytes + "]=====y=" + y);

                    }


                    @Override
                    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult publishResult) {
                        TXLog.d("testtest", "onPublishComplete [" + publishResult.retCode + "/" + (publishResult.retCode == 0 ? publishResult.videoURL : publishResult.descMsg) + "]");
                        dismissProgressDialog();
                        // On retCode 0 the dialog restarts at 0 for the posting step, and the
                        // returned HLS, video and cover URLs are sent. Any other code toasts
                        // descMsg.
                        if (publishResult.retCode == 0) {//视频上传成功，经过判断后进入if条件走到下一步
                            showProgress(0, "帖子发布中...");
                            // Width and height come from the local cover file and are read before
                            // the post request.
                            int width = getVideoWidth();
                            int height = getVideoHeight();
                            sendVideoNews(content, publishResult.hlsURL, publishResult.videoURL, publishResult.coverURL, width, height);
                        } else {//视频上传失败
                            UIHelper.ToastBadMessage(publishResult.descMsg);
                            showOrDimissDialogInBase(publishDialog, false);
                        }
                    }
                });
            }

            @Override
            public void onError(ErrorData error) {
                // Every signature failure shows the same fixed toast and closes the request
                // dialog.
                UIHelper.ToastBadMessage("请求签名失败哦，请联系次元酱~");
                showOrDimissDialogInBase(publishDialog, false);
            }
        });

    }

    /**  显示发布进度框 */
    private void showPublishDialog() {
        // Resets the dialog to non-cancelable with no cancel listener; uploadPictures installs
        // cancelListener when there are pictures to upload.
        if (progressDialog == null) {
            progressDialog = new LZProgressDialog(this);
        }
        progressDialog.setCancel(false);
        progressDialog.setOnCancelListener(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**  判断是否有图片要上传 */
    private void uploadPictures() {
        // 将图片集合数据赋值
        pictureUrls.clear();
        pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
        // With no pictures, the post is sent at once with a null annotation.
        if (pictureUrls.size() > 0) {

            progressDialog.setMessage("发送中…");
            progressDialog.setCancel(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling is still off here; onCompressDone turns it on, so cancelListener can fire
            // only after compression.
            progressDialog.setOnCancelListener(cancelListener);

            // 有图片上传
            CompressAndUploadPictureManager.INSTANCE
                .setUploadHihgQuality(pictureItemView == null ? false : pictureItemView.getIsUploadOriginalPicture())
                .setNeedWaterMark(pictureItemView == null ? false : pictureItemView.getNeedWaterMarkPicture())
                .setUploadPhotoPath(pictureUrls)
                .setUploadPictureManagerCallback(uploadCallback)
                .startUpload();
        } else {
            //  直接发送内容
            publishAfterUpload(null);
        }
    }

    /**  进度条显示
     * @param progress int
     * @param progressStr String*/
    private void showProgress(int progress, String progressStr) {
        // Reuses or creates the dialog, sets its text and value, and makes it non-cancelable with
        // no cancel listener, so video upload and posting cannot be cancelled from the dialog.
        if (progressDialog == null) {
            progressDialog = new LZProgressDialog(this);
        }
        progressDialog.setMessage(progressStr);
        progressDialog.setProgress(progress);
        progressDialog.setCancel(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(null);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**  进度条取消 */
    private void dismissProgressDialog() {
        // Does nothing when the dialog is missing or already hidden, so every success and error
        // path can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
 //获取视频宽度
    private int getVideoWidth() {
        // Decodes only the cover image's header, without pixels, to read its width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverPath, options);
        return options.outWidth;
    }
//获取视频高度
    private int getVideoHeight() {
        // Same header-only decode of the cover image, this time for its height.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverPath, options);
        return options.outHeight;
    }

//    发布短视频
    private void sendVideoNews(final String content, String videoHlsUrl, String videoUrl, String coverUrl, Integer width, Integer height) {
        hideKeyBoardInBse(titleBar);
        // Sends the post with the uploaded URLs, cover size, music id, and device, app, channel
        // and network details; the result returns to the callback below.
        NewsManager.getInstance().publishVideoNews(topic.getId(), content, videoHlsUrl, videoUrl, musicId, coverUrl,
            width, height,
            android.os.Build.VERSION.RELEASE,
            VersionUtil.getAppVersionName(),
            ToolUtil.getAppMetaData(ErCiYuanApp.getInstance(), "UMENG_CHANNEL"),
            "android",
            android.os.Build.MODEL,
            VideoUploadUtils.getDeviceId(ErCiYuanApp.getContext()),
            (int) duration,
            CheckNetUtils.getInstance().getNetworkState(), new BaseResponseCallBack(
                getCallbackPool()) {
                @Override
                public void onResponse(Object response) {
                    handlePublished((LZNews) response);
                }

                private void handlePublished(LZNews news) {
                    // The success steps run only while topic is non-null.
                    if (topic != null) {
                        // The clip is moved into the gallery before the screen finishes.
                        saveVideoToGallery();//发布成功后视频自动保存到手机相册中
                        TopicManager.getInstance().addRecentTopic(topic);
                        UIHelper.ToastGoodMessage(R.string.toast_post_success);
                        dismissProgressDialog();
                        ErCiYuanApp.getInstance().finishTackPhotoActivity();
                        CheckIsRepeatUtil.updateSendNewsRepeat(null, content); // 更新重复的内容
                        // 更新首页话题列表
                        Intent intent = new Intent();
                        intent.setAction("refresh_topic_data");
                        sendBroadcast(intent);
                        // A stored value of 1 or 2 selects which analytics event marks the
                        // finished flow. The key is removed afterwards, so the next publish starts
                        // unmarked.
                        int videotype = AppSettings.loadIntegerPreferenceByKey("videotypeforevent", 0);
                        // 友盟埋点
                        if (videotype == 1) {
                            MobclickAgent.onEvent(ErCiYuanApp.getContext(), "videostartandpublishfinish");
                        }
                        if (videotype == 2) {
                            MobclickAgent.onEvent(ErCiYuanApp.getContext(), "videouploadandpublishfinish");
                        }
                        AppSettings.removePreferenceByKey("videotypeforevent");
                        MyJZVideoPlayerStandardForHome.shouldAutoPlay = false;
                        AppSettings.saveBooleanPreferenceByKey("release_video", true);
                        // Started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        Intent go = new Intent(getApplicationContext(), VideoActivity.class);
                        go.putExtra("topicid", news.getId());
                        go.putExtra("userid", news.getId());
                        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(go);
                        // EventBus subscribers are notified before this screen finishes.
                        EventBus.getDefault().post(new EventRefreshinfo("我的页面启动视频"));
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Closes the dialog and queues only the first error's tip, which tipsHandler
                    // shows as a dialog.
                    dismissProgressDialog();
                    Logger.getInstance().error(error);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                        "tips",
                        ErrorCodeTable.getTipsString(error.getErrors().get(0)));
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    tipsHandler.sendMessage(msg);
                }

            });
    }
    /**
     * 上传成功，调用方法发送帖子
     */
    private void publishAfterUpload(LZAnnotation annotation) {
        // Only createType 1 posts here; any other type returns without sending.
        if (createType == 1) {
            publishTextPost(annotation);
        }
    }
    /**
     * 用户调这个接口去发帖
     */
    private void publishTextPost(LZAnnotation annotation) {
        // The raw, untrimmed text is sent and recorded, unlike the trimmed copy used for
        // validation.
        final String content = contentEditText.getText().toString();
        String pictureUrl = getFirstPhotoUrl(annotation);
        String voiceUrl = "";
        // A missing topic is sent as id -1.
        long topicId = topic == null ? -1 : topic.getId();
        // The whole annotation is sent as JSON, while its first photo is also sent separately as
        // the main picture.
        String annotationStr = serializeAnnotation(annotation);
        String mappedPictures = null;
        long replyNewsId = -1L;
        String tagName = "";
        MobclickAgent.onEvent(this, "post");
        NewsManager.getInstance().publishNews(null, replyNewsId, topicId, voiceUrl, content, pictureUrl, tagName,
            null, annotationStr, mappedPictures, new BaseResponseCallBack(getCallbackPool()) {
                @Override
                public void onResponse(Object response) {
                    handlePublished((LZNews) response);
                }

                private void handlePublished(LZNews news) {
                    if (topic != null) {
                        TopicManager.getInstance().addRecentTopic(topic);
                        UIHelper.ToastGoodMessage(R.string.toast_post_success);
                        dismissProgressDialog();
                        ErCiYuanApp.getInstance().finishTackPhotoActivity();
                        // Records this post's pictures and text for the repeat check in
                        // publishPost.
                        CheckIsRepeatUtil.updateSendNewsRepeat(pictureUrls, content); // 更新重复的内容
                        // 更新首页话题列表
                        Intent intent = new Intent();
                        intent.setAction("refresh_topic_data");
                        sendBroadcast(intent);
                        // Opens the new post's detail with the context saved in onCreate, then
                        // closes this screen.
                        ActivityLauncher.startToNewsDetailActivityAndScrollToBottom(
                            activityContext,
                            news.getId());
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Logs the error, queues the first error's tip for the dialog, then closes the
                    // progress dialog.
                    Logger.getInstance().error(error);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                        "tips",
                        ErrorCodeTable.getTipsString(error.getErrors().get(0)));
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    tipsHandler.sendMessage(msg);
                    dismissProgressDialog();
                }

            });
    }

    //退出时要保存视频到相册
    private void confirmExitWithSave() {
        // Confirming saves the clip to the gallery and closes the screen; cancelling keeps the
        // user here.
        AlertDialogHelper dialog = new AlertDialogHelper(
            this,
            StringUtil.getResourceString(R.string.app_name),
            "是否退出发布并保存视频?",
            0,
            new AlertDialogHelper.DialogCallback() {
                @Override
                public void onPositiveClick() {
                    saveVideoToGallery();
                    finish();
                }

                @Override
                public void onNegativeClick() {
                }
            });
        dialog.setNegativeText("取消");
        dialog.setPositiveText("确定");
        dialog.show();
    }

    //保存视频到手机相册
    private void saveVideoToGallery() {
        // When the clip file no longer exists, this only logs.
        final File sourceFile = new File(videoPath);
        if (sourceFile.exists()) {
            try {
                // The target is the public DCIM folder, keeping the same file name.
                File newFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + sourceFile.getName());
                // renameTo fails across file systems, so the code falls back to copying and then
                // deleting the original. A failed copy throws, and the catch below skips the
                // gallery insert.
                if (!sourceFile.renameTo(newFile)) {
                    if (!FileUtil.copyFile(sourceFile.getPath(), newFile.getPath())) {
                        throw new IOException("could not copy " + sourceFile + " to " + newFile);
                    }
                    sourceFile.delete();
                }
                // Later calls and the thumbnail step see the new location.
                videoPath = newFile.getAbsolutePath();
                ContentValues values = buildVideoContentValues(newFile);
                // DATE_TAKEN is in milliseconds; duration here is the clip length from the intent.
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DURATION, duration);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // The thumbnail lookup finds the video by its path, so it depends on the row
                // inserted just above.
                insertVideoThumbnail(newFile.getPath(), coverPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d("文件", "大是大非");
        }
    }

    /**
     * Builds the base media row for the file: its name as title and display name, plus its path
     * and size.
     */
    private static ContentValues buildVideoContentValues(File tempFile) {
        ContentValues values = new ContentValues();
        // Here duration holds the current clock time, which is written to both date columns.
        long duration = System.currentTimeMillis();
        values.put(MediaStore.Video.VideoColumns.TITLE, tempFile.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, tempFile.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, duration);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, duration);
        values.put(MediaStore.Video.VideoColumns.DATA, tempFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, tempFile.length());

        return values;
    }

    //插入封面缩略图
    private void insertVideoThumbnail(String videoFileName, String bitmapFileName) {
        // Finds the media row id by exact path; with no match or a null cursor, nothing is
        // inserted.
        String videoId = "";
        Cursor cursor = getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            new String[]{MediaStore.Video.Media._ID},
            String.format("%s = ?", MediaStore.Video.Media.DATA),
            new String[]{videoFileName},
            null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Thumbnails.DATA, bitmapFileName);
                values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
                // MINI_KIND stores the cover as the small thumbnail for that video id.
                values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);

                // 只读取封面尺寸
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(bitmapFileName, options);
                // Width and height are written only when the cover header decodes to a positive
                // size.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    values.put(MediaStore.Video.Thumbnails.WIDTH, options.outWidth);
                    values.put(MediaStore.Video.Thumbnails.HEIGHT, options.outHeight);
                }

                getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
            }

            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open yanTextGroupView panel and consumes the key; otherwise normal
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && yanTextGroupView.isShowingYantextLayout()) {
            yanTextGroupView.hideYanTextLayout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

//    页面跳转返回传值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Topic picker result. The topic is replaced whenever the extra is present, but the
            // label changes only for a non-empty title.
            case 16: {
                if (data != null && data.hasExtra("topic")) {
                    this.topic = (LZTopic) data.getSerializableExtra("topic");
                    if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
                        selectTopicText.setText(topic.getTitle());
                    }
                }
                break;
            }
            case 14: {
                // Mention result, appended to whichever field yanTextGroupView targets; e.g. "hi
                // @" with users A and B becomes "hi @A @B " with the cursor at the end.
                if (data != null && data.hasExtra("users") && yanTextGroupView != null
                    && yanTextGroupView.getCommentEdittext() != null) {
                    List<LZUser> users = (List<LZUser>) data
                        .getSerializableExtra("users");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < users.size(); i++) {
                        builder.append("@" + users.get(i).getNickName() + " ");
                    }
                    String temp = yanTextGroupView.getCommentEdittext()
                        .getText().toString();
                    if (temp.length() > 0
                        && temp.lastIndexOf("@") == temp.length() - 1) {
                        // Drops the "@" that opened the picker so it is not doubled.
                        temp = temp.substring(0, temp.length() - 1);
                    }

                    yanTextGroupView.getCommentEdittext().setText(
                        temp + builder.toString());
                    yanTextGroupView.getCommentEdittext().setSelection(
                        yanTextGroupView.getCommentEdittext().getText()
                            .toString().length());
                }

                break;
            }
            // Appends the returned paths to the current picture selection.
            case 20001: {
                if (data != null && data.hasExtra("alreadySelectPicturePaths") && pictureItemView != null) {
                    pictureItemView.addPicture(data.getStringArrayListExtra("alreadySelectPicturePaths"));
                    pictureItemView.loadPicture();
                }
                break;
            }
            // Replaces the whole picture selection with the returned list.
            case 20002: {
                if (data != null && data.hasExtra("finalSelectPictures") && pictureItemView != null) {
                    pictureItemView.setPictureList(data.getStringArrayListExtra("finalSelectPictures"));
                    pictureItemView.loadPicture();
                }
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In video mode, system back goes through the same save prompt as the left title button.
        if (createType == 5) {
            confirmExitWithSave();
        } else {
            super.onBackPressed();
        }
    }
}
