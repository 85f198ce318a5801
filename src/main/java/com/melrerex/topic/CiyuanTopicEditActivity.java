/*
 * Edits the topic passed in the intent extra "topic". It shows the topic's cover and description,
 * lets the user change either, and offers favourite, shortcut, member, rule and quit actions.
 * Cover picks, crops and description edits return through onActivityResult, which updates the
 * view, the in-memory topic and coverUri, and sets imageChanged. Except for the follow-approval
 * toggle, which is sent as soon as it changes, nothing reaches the server until the user leaves.
 * Then onExit, reached from the left button, the title back action or the back key, starts a cover
 * upload or a topic save when the user is the topic's manager, and otherwise just returns the
 * edited topic to the caller.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.ImageUploadHelper;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import org.json.JSONObject;

import java.io.File;

public class CiyuanTopicEditActivity extends BaseActivity {

    private LinearLayout colorIndexLayout;
    private LinearLayout ruleLayout;
    private LinearLayout memberLayout;
    private LinearLayout managerLayout;
    private LinearLayout quitLayout;
    private ToggleButton favouriteToggle;
    private ToggleButton applyFollowToggle;
    private LinearLayout addToDestLayout;
    private TextView descriptionView;
    private LinearLayout coverLayout;
    private LinearLayout descriptionLayout;
    RoundedImageView coverImage;

    /**
     * Set only after a new cover bitmap has been written to the cache folder; while it is null,
     * onExit saves the topic without uploading an image.
     */
    Uri coverUri;
    LZTopic topic;

    String coverPath;
    LZProgressDialog progressDialog;
    boolean submitting = false;
    /**
     * Despite its name, this is set for every RESULT_OK result, including a description edit
     * (10001), so any accepted change sends onExit down the save path.
     */
    boolean imageChanged = false;

    /**
     * Decided in fillTopicInfo by comparing the manager's id with the stored "uid"; it controls
     * whether onExit talks to the server at all.
     */
    private boolean isManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_info_edit_view);
        // The topic is null when the extra is missing; fillTopicInfo then fills nothing, and
        // several click handlers show a toast instead of acting.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        init();
    }

    private void init() {
        initViews();
        // The views must be bound before fillTopicInfo writes into them.
        fillTopicInfo();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(CiyuanTopicEditActivity.this, R.string.app_name);

        colorIndexLayout = (LinearLayout) findViewById(R.id.ll_topic_color_index);
        ruleLayout = (LinearLayout) findViewById(R.id.ll_topic_manager_rule);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        managerLayout = (LinearLayout) findViewById(R.id.ll_manager_part);
        quitLayout = (LinearLayout) findViewById(R.id.ll_quit_topic);
        favouriteToggle = (ToggleButton) findViewById(R.id.tb_favourite);
        applyFollowToggle = (ToggleButton) findViewById(R.id.tb_apply_follow);
        addToDestLayout = (LinearLayout) findViewById(R.id.ll_add_to_dest);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
        coverImage = (RoundedImageView) findViewById(R.id.riv_topic_cover);

        setTitleText("次元设置");
        // The state is set here, before favouriteChangeListener is attached further down, so this
        // initial setChecked does not trigger that listener.
        if (topic != null && topic.isMyFavorite()) {
            favouriteToggle.setChecked(true);
        } else {
            favouriteToggle.setChecked(false);
        }

        colorIndexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToCreateTopicActivity((Context) CiyuanTopicEditActivity.this, topic, 1);
            }
        });
        ruleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToSimpleWebviewActivity(CiyuanTopicEditActivity.this, "http://api.topics.example/topic/manager_privilege/web", false, false);
            }
        });
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                } else {
                    ActivityLauncher.startToMemberManagementActivity(CiyuanTopicEditActivity.this, topic, (LZGroupChatData) null, -1);
                }
            }
        });
        quitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper alertDialog = new AlertDialogHelper(CiyuanTopicEditActivity.this,
                        CiyuanTopicEditActivity.this.getResources().getString(R.string.app_name),
                        "退出次元同时将会退出该次元的群聊哦~",
                        0, new exitConfirmListener(
                                CiyuanTopicEditActivity.this));
                alertDialog.setPositiveText("退出");
                alertDialog.setNegativeText("取消");
                alertDialog.show();
            }
        });
        favouriteToggle.setOnCheckedChangeListener(new favouriteChangeListener(CiyuanTopicEditActivity.this));
        addToDestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                } else {
                    // With an index URL, the image is loaded (as a 125 × 125 thumbnail URL when
                    // ImageUtil.isFromQiniu accepts it) and thumbnailLoadListener takes the
                    // result; without one, the shortcut is created with a null bitmap.
                    if (!TextUtils.isEmpty(topic.getIndexUrl())) {
                        String imageUrl = topic.getIndexUrl();
                        if (ImageUtil.isFromQiniu(imageUrl)) {
                            imageUrl = ThumbnailUtil.getThumbnailUrl(imageUrl, 125, 125);
                        }
                        ImageCacheManager.getInstance().getUniversalimageloader()
                                .loadImage(imageUrl, new thumbnailLoadListener(CiyuanTopicEditActivity.this));
                    } else {
                        BitmapUtils.createShortcut(null, topic, CiyuanTopicEditActivity.this);
                    }
                }
            }
        });

        coverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				new SelectPhotoPopupHelper(CiyuanTopicEditActivity.this).show(v);
            }
        });

        descriptionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (topic == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                } else {
                    // The result of this screen comes back as request 10001; the 7 is passed
                    // through unchanged.
                    ActivityLauncher.startToEditMyInfoActivityWithResult(CiyuanTopicEditActivity.this, 7, topic.getDescription(), 10001);
                }
            }
        });
    }

    private void fillTopicInfo() {
        if (topic != null) {
            if (!TextUtils.isEmpty(topic.getDescription())) {
                descriptionView.setText(topic.getDescription());
            }
            // The target size scales with density; for example, density 3 gives 345 × 210 pixels.
            // One drawable is shown while loading and another when there is no cover or loading
            // fails.
            ImageCacheManager.getInstance().displayImage(topic.getIndexUrl(),
                    (int) (115 * Define.density),
                    (int) (70 * Define.density), coverImage,
                    R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);

            if (topic.getManager() != null) {
                // Falls back to -1 when no uid is stored, and that value is compared directly with
                // the manager's id.
                long uid = AppSettings.getLong("uid", -1l);
                if (topic.getManager().getId() == uid) {
                    managerLayout.setVisibility(View.VISIBLE);
                    // The checked state is set before the listener is attached, so showing the
                    // current value does not send a request.
                    applyFollowToggle.setChecked(topic.isApplyToFollow());
                    applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);

                    isManager = true;
                } else {
                    managerLayout.setVisibility(View.GONE);
                    isManager = false;
                }
            } else {
                managerLayout.setVisibility(View.GONE);
                isManager = false;
            }

            // The quit row is shown only to users who follow the topic.
            if (topic.isFollowed()) {
                quitLayout.setVisibility(View.VISIBLE);
            } else {
                quitLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the topic, the cover and imageChanged as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            imageChanged = true;
            int whichRequest = requestCode;
            switch (whichRequest) {
                case 4000:
                    // Request 4000 looks for output.png in the app cache path; if that file is
                    // absent, nothing more happens.
                    File file = new File(ErCiYuanApp.getInstance().getCachePath() + "output.png");
                    if (file.exists()) {
                        Uri fileUri = Uri.fromFile(file);
                        // startCrop returns true when a crop screen was opened; its result arrives as 4004
                        if (!new SelectPhotoPopupHelper(CiyuanTopicEditActivity.this).startCrop(fileUri)) {
                            // Used only when no crop screen opened. A 1080-pixel-wide screen gives
                            // a width of 360, paired with a fixed 144.
                            int width = Define.screenWidth / 3;
                            int height = 144;

                            Bitmap bitmap = ImageUtil.loadBitmapRotate(CiyuanTopicEditActivity.this,
                                    file.getAbsolutePath(), true, height, width);
                            if (bitmap != null) {
                                // The bitmap is compressed with a limit of 512 and saved to
                                // tmp1.jpg, and coverUri then points at that saved file, which is
                                // what onExit uploads.
                                ImageUtil.compressImage(bitmap, 512);
                                String filePath = ErCiYuanApp.getInstance().getCachePath() + "tmp1.jpg";
                                ImageUtil.saveBitmap(filePath, bitmap);
                                coverImage.setImageBitmap(bitmap);
                                coverUri = Uri.fromFile(new File(filePath));

                            }
                        }
                    }
                    break;
                case 4001:
                    if (data != null) {
                        Uri uri = data.getData();
                        // From API 19 the Uri is turned into a file path through
                        // KitkatGetImageUtil; a null path produces a failure toast and leaves the
                        // cover unchanged.
                        if (Build.VERSION.SDK_INT >= 19) {
                            String imageFilePath = KitkatGetImageUtil.getPath(this, uri);
                            if (imageFilePath != null) {
                                if (!new SelectPhotoPopupHelper(CiyuanTopicEditActivity.this).startCrop(Uri.fromFile(new File(imageFilePath)))) {
                                    Bitmap bitmap = ImageUtil.loadBitmap(CiyuanTopicEditActivity.this,
                                            imageFilePath, 720, 432);
                                    if (bitmap != null) {
                                        ImageUtil.compressImage(bitmap, 512);
                                        // This is the same tmp2.png file that the crop result
                                        // (4004) writes, so whichever result arrives later
                                        // replaces the file.
                                        String filePath = ErCiYuanApp.getInstance().getCachePath() + "tmp2.png";
                                        ImageUtil.saveBitmap(filePath, bitmap);
                                        coverImage.setImageBitmap(bitmap);
                                        coverUri = Uri.fromFile(new File(filePath));
                                    }
                                }
                            } else {
                                UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
                            }

                        } else {
                            if (!new SelectPhotoPopupHelper(CiyuanTopicEditActivity.this).startCrop(uri)) {
                                // Below API 19 the path is queried through a loader asking for the
                                // MediaStore DATA column, and photoLoaderCallbacks handles the
                                // rest.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                getLoaderManager().initLoader(0, null,
                                        new photoLoaderCallbacks(CiyuanTopicEditActivity.this, uri, filePathColumn));
                            }
                        }
                    }

                    break;
                case 4004:
                    if (data != null && data.getExtras() != null) {
                        // The cropped bitmap arrives as the "data" parcelable extra and then goes
                        // through the same compress, save, show and coverUri steps as the other
                        // cases.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        ImageUtil.compressImage(bitmap, 512);
                        String filePath = ErCiYuanApp.getInstance().getCachePath() + "tmp2.png";
                        ImageUtil.saveBitmap(filePath, bitmap);
                        coverImage.setImageBitmap(bitmap);
                        coverUri = Uri.fromFile(new File(filePath));
                    }
                    break;
                case 10001:
                    if (data != null) {
                        if (data.hasExtra("content")) {
                            String content = data.getStringExtra("content");
                            // Updates only the in-memory topic and the label; the server sees the
                            // new description only when onExit saves.
                            topic.setDescription(content);
                            descriptionView.setText(content);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadCover(Uri uri) {
        new ImageUploadHelper(CiyuanTopicEditActivity.this, uri).upload(new coverUploadListener(
                CiyuanTopicEditActivity.this, uri));
    }

    final void saveTopic() {
        // Sends the topic's id, cover URL and description with an empty fourth argument; the
        // result goes to submitCallback. A non-null topic is required.
        TopicManager.getInstance().updateTopic(topic.getId(),topic.getIndexUrl(),topic.getDescription(),"",submitCallback);
    }

    /**
     * Detaches the listener while changing the state, so a change made in code does not send
     * another setApplyToFollow request.
     */
    private void setApplyFollowChecked(boolean isChecked) {
        applyFollowToggle.setOnCheckedChangeListener(null);
        applyFollowToggle.setChecked(isChecked);
        applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);
    }

    private CompoundButton.OnCheckedChangeListener applyFollowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sent at once instead of waiting for onExit. The callback adjusts the toggle only
            // through setApplyFollowChecked, so its own changes do not re-enter this listener.
            TopicManager.getInstance().setApplyToFollow(topic.getId(),isChecked,new TopicManager.Callback() {
                @Override
                public void onResult(boolean status, long err, String msg, Object obj) {
                    if (status){
                        setApplyFollowChecked(!applyFollowToggle.isChecked());
                    }
                    setApplyFollowChecked(applyFollowToggle.isChecked());
                }
            });
        }
    };

    /**
     * Here a true first argument means failure: the dialog is dismissed and the message shown. On
     * success, the "url" field of the returned JSONObject becomes the topic's index URL before
     * saveTopic runs.
     */
    TopicManager.Callback uploadCallback = new TopicManager.Callback() {
        @Override
        public void onResult(boolean err, long errId, String msg, Object obj) {
            if(err){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                UIHelper.ToastErrorMessage(msg);
                return;
            }
            JSONObject data = (JSONObject) obj;
            String url = data.optString("url");
            topic.setIndexUrl(url);
            saveTopic();
        }
    };

    /**
     * Always dismisses the progress dialog. On error it shows the message and keeps the screen
     * open; on success it returns the topic as RESULT_OK, notifies the static changeListener and
     * closes.
     */
    private TopicManager.Callback submitCallback = new TopicManager.Callback() {
        @Override
        public void onResult(boolean err, long code, String errMsg, Object obj) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(err){
                UIHelper.ToastErrorMessage(errMsg);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("topic", topic);
            setResult(Activity.RESULT_OK, intent);
            if (changeListener != null) {
                changeListener.onTopicChanged();
            }
            finish();
        }
    };

    /**
     * Three outcomes: nothing changed, so close; changed but not manager, so return the local
     * topic; changed and manager, so submit and let the callbacks close the screen.
     */
    private void onExit() {
        if (imageChanged) {
            if (isManager) {
                // A new dialog is created on each submit; submitCallback dismisses it, and so does
                // uploadCallback on error.
                progressDialog = new LZProgressDialog(CiyuanTopicEditActivity.this,
                        R.string.app_name);
                progressDialog.setMessage("正在提交数据");
                progressDialog.show();
                if (coverUri != null) {
                    // With a new cover, the upload comes first; when there is none, the topic is
                    // saved straight away with its current cover URL.
                    uploadCover(coverUri);
                } else {
                    saveTopic();
                }
            } else {
                // No server call is made for non-managers; the caller receives the in-memory
                // topic, including any local edits.
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onLeftButtonClick() {
        onExit();
    }

    public void onTitleBackClick() {
        onExit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is consumed, so the activity closes only through onExit's finish or
        // submitCallback's finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /** Told when a manager's edit of the topic was saved (static, shared by every instance). */
    public static TopicChangeListener changeListener;

    public static void setChangeListener(TopicChangeListener listener) {
        changeListener = listener;
    }

    public interface TopicChangeListener {
        void onTopicChanged();
    }
}
