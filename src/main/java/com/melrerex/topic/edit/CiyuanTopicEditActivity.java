/*
 * Shows a topic's settings and lets the user change them. The topic comes in through the "topic"
 * intent extra. On start the views are bound and the topic's manager list is fetched. When that
 * fetch finishes, refreshView decides from the list whether the manager section appears, and
 * records the result in isManager. Favourite and apply-to-follow toggles act at once through
 * TopicManager, while description edits are held in the topic object until exit. The back key, the
 * title back button and goBack all go to exitEditor, which submits edits to the server for
 * managers, returns the changed topic to others, or just finishes when nothing was edited.
 */
package com.melrerex.topic.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.AvatarUploader;
import com.melrerex.log.Logger;
import com.melrerex.manager.TopicListener;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;

import java.util.List;

/**
 * 次元信息修改
 */
public class CiyuanTopicEditActivity extends BaseActivity {
    private LinearLayout coverLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout addToDesktopLayout;
    private LinearLayout quitTopicLayout;
    private LinearLayout managerPartLayout;
    private LinearLayout memberLayout;
    private LinearLayout managerRuleLayout;
    private LinearLayout colorIndexLayout;
    private ToggleButton favouriteToggle;
    private ToggleButton applyFollowToggle;
    private RoundedImageView coverImage;
    private TextView descriptionView;

    /**
     * Deserialized from the intent and changed in place by the toggles and result handlers; it is
     * the object put back as the "topic" result extra.
     */
    private LZTopic topic;
    /**
     * When non-null at exit for a manager, this image is uploaded before the edit is submitted,
     * and uploadCover compares each finished upload against it.
     */
    private Uri coverUri;
    private String uploadedCoverUrl;
    private LZProgressDialog progressDialog;
    /**
     * The value asked for by the latest apply-to-follow change, kept so applyFollowCallback can
     * either commit it to the topic or flip the toggle back.
     */
    private boolean applyToFollow = false;
    /**
     * Set by the favourite toggle and by any RESULT_OK activity result; while false, exitEditor
     * finishes without setting a result.
     */
    private boolean edited = false;
    /**
     * Filled from the manager fetch; stays null if the fetch fails or returns null data, and is
     * then passed as null to the manager check in refreshView.
     */
    private List<LZUser> topicMembers;
    /**
     * Written only in refreshView, so it stays false until the manager fetch has returned;
     * exitEditor uses it to choose between a server submit and a local return.
     */
    private boolean isManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_info_edit_view);
        // The topic must be read before initData, because both initViews and loadManagers use it.
        this.topic = (LZTopic)getIntent().getSerializableExtra("topic");
        initData();
    }

    private void initData() {
        initViews();
        // Runs after initViews because its callback calls refreshView, which needs the bound views
        // and the progress dialog created there.
        loadManagers();

    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this, R.string.app_name);
        colorIndexLayout = (LinearLayout) findViewById(R.id.ll_topic_color_index);
        managerRuleLayout = (LinearLayout) findViewById(R.id.ll_topic_manager_rule);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        managerPartLayout = (LinearLayout) findViewById(R.id.ll_manager_part);
        quitTopicLayout = (LinearLayout) findViewById(R.id.ll_quit_topic);
        favouriteToggle = (ToggleButton) findViewById(R.id.tb_favourite);
        applyFollowToggle = (ToggleButton) findViewById(R.id.tb_apply_follow);
        addToDesktopLayout = (LinearLayout) findViewById(R.id.ll_add_to_dest);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
        coverImage = (RoundedImageView) findViewById(R.id.riv_topic_cover);
        setTitleText("次元设置");
        // The favourite state is set before the listener is attached further down, so this initial
        // setChecked sends no add or remove request.
        if (topic != null && topic.isMyFavorite()) {
            favouriteToggle.setChecked(true);
        } else {
            favouriteToggle.setChecked(false);
        }
        colorIndexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionRouter.openTopicColorIndex(CiyuanTopicEditActivity.this, topic, 1);
            }
        });
        managerRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionRouter.openWebView(CiyuanTopicEditActivity.this, "https://api.app.example/topic/manager_privilege/web", false, false);
            }
        });
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topic == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                    return;
                }
                ActionRouter.openTopicMembers(CiyuanTopicEditActivity.this, topic, null, -1);
            }
        });
        quitTopicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quit request runs only from the positive button; the negative button closes
                // the dialog with no action.
                AlertDialogHelper helper = new AlertDialogHelper(CiyuanTopicEditActivity.this, getResources().getString(R.string.app_name), "退出次元同时将会退出该次元的群聊哦~"
                        , 0, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        TopicManager.getInstance().quitTopic(topic.getId(), new TopicListener.FollowResultListener() {
                            @Override
                            public void onResult(boolean isFollowed) {
                                if (topic != null) {
                                    BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
                                    BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicEditActivity.this);
                                    // The follow flag is set to the opposite of isFollowed. For
                                    // example, isFollowed true marks the topic unfollowed,
                                    // broadcasts a close for this topic id and finishes the
                                    // screen; when it is false the screen stays open.
                                    topic.setFollowed(!isFollowed);
                                    if (isFollowed) {
                                        BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(CiyuanTopicEditActivity.this, topic.getId());
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onError(ErrorData errorData) {
                                if (topic != null) {
                                    UIHelper.ToastBadMessage(R.string.operation_fail);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

                helper.setPositiveButtonText("退出");
                helper.setNegativeButtonText("取消");
                helper.show();
            }
        });
        favouriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Marks the screen edited so exitEditor returns the updated topic, although the
                // favourite change itself is sent at once rather than on exit.
                edited = true;
                if (b) {
                    TopicManager.getInstance().addFavorite(String.valueOf(topic.getId()));
                    topic.setMyFavorite(true);
                } else {
                    TopicManager.getInstance().removeFavorite(String.valueOf(topic.getId()));
                    topic.setMyFavorite(false);
                }
                BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
            }
        });
        addToDesktopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topic == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                    return;
                }
                if (!TextUtils.isEmpty(topic.getIndexUrl())) {
                    String indexUrl = topic.getIndexUrl();
                    // URLs accepted by ImageUtil.isFromQiniu are replaced by a 125x125 thumbnail
                    // URL, the same size the bitmap is rounded to below.
                    if (ImageUtil.isFromQiniu(topic.getIndexUrl())) {
                        indexUrl = ThumbnailUtil.getThumbnailUrl(topic.getIndexUrl(), 125, 125);
                    }
                    ImageLoader.getInstance().loadBitmap(indexUrl, new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                            UIHelper.ToastBadMessage(R.string.toast_load_img_failed);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The loaded bitmap is given corners of radius 15 at 125x125 before it
                            // becomes the shortcut icon. Returning false leaves Glide's normal
                            // handling of the result in place.
                            resource = ImageUtil.getRoundedCornerBitmap(resource, 15, 125, 125);
                            BitmapUtils.createShortcut(resource, topic, CiyuanTopicEditActivity.this);
                            UIHelper.ToastGoodMessage(R.string.toast_add_to_desktop_success);
                            return false;
                        }
                    });
                } else {
                    // With no index URL the shortcut is created with a null bitmap instead of a
                    // loaded image.
                    BitmapUtils.createShortcut(null, topic, CiyuanTopicEditActivity.this);
                }
            }
        });
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10001 is the one onActivityResult matches to store the returned
                // description; the current description is passed in as the starting text.
                ActionRouter.openTextEditorForResult(CiyuanTopicEditActivity.this, 7, topic.getDescription(), 10001);
            }
        });
    }

    private void loadManagers() {
        // The dialog shown here is dismissed in both the success and the error branch of
        // userManagerCallback.
        setDialogShowing(progressDialog, true);
        TopicManager.getInstance().fetchTopicManagers(String.valueOf(topic.getId()), "0", userManagerCallback);
    }

    /**
     * Called only after the manager fetch returns, so the manager section and the quit row keep
     * their layout state until then.
     */
    private void refreshView() {
        if (topic != null) {
            if (!TextUtils.isEmpty(topic.getDescription())) {
            }
            // The 115x70 dp cover size is converted to pixels with Define.density; at density 2
            // that gives 230x140. Separate drawables cover loading, error and no-URL cases.
            ImageLoader.getInstance().displayImage(topic.getIndexUrl(),(int)(115 * Define.density),(int)(70  * Define.density), coverImage, R.drawable.topic_loading
                    , R.drawable.topic_no_cover, R.drawable.topic_no_cover);
            if (NewsOperateUtil.isTopicManagerOrCoreMember(topic.getManager(), topicMembers)) {
                managerPartLayout.setVisibility(View.VISIBLE);
                applyFollowToggle.setChecked(topic.isApplyToFollow());
                // The listener is attached after setChecked, so the initial state from the topic
                // does not send an apply-to-follow request.
                applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);
                isManager = true;
            } else {
                managerPartLayout.setVisibility(View.GONE);
                isManager = false;
            }
            // The quit row is shown only for topics the user follows.
            if(topic.isFollowed()) {
                quitTopicLayout.setVisibility(View.VISIBLE);
            } else {
                quitTopicLayout.setVisibility(View.GONE);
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
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK marks the screen edited, but only request 10001 changes data: its
            // "content" extra replaces the description on both the topic and the text view.
            edited = true;
            switch (requestCode) {
                case 10001:
                    if (data != null && data.hasExtra("content")) {
                        String description = data.getStringExtra("content");
                        topic.setDescription(description);
                        descriptionView.setText(description);
                    }
                    break;
            }
        }
    }

    /**
     * Each change by the user sends the request at once with "1" for on or "0" for off, shows the
     * progress dialog and remembers the requested value for the callback.
     */
    private CompoundButton.OnCheckedChangeListener applyFollowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            UIHelper.ToastBadMessage(R.string.toast_function_forbit);
            setDialogShowing(progressDialog, true);
            applyToFollow = b;
            if (b) {
                TopicManager.getInstance().setApplyToFollow(topic.getId(), "1", applyFollowCallback);
            } else {
                TopicManager.getInstance().setApplyToFollow(topic.getId(), "0", applyFollowCallback);
            }
        }
    };

    /**
     * Both outcomes dismiss the dialog and refresh the view, so the screen is drawn even when the
     * fetch fails, with topicMembers still null.
     */
    private UserManager.UserDataCallback userManagerCallback = new UserManager.UserDataCallback() {
        @Override
        public void onSuccess(UserData data) {
            setDialogShowing(progressDialog, false);
            if(data != null) {
                topicMembers = data.getUserList();
            }
            refreshView();
        }

        @Override
        public void onError(ErrorData errorData) {
            setDialogShowing(progressDialog, false);
            refreshView();
        }
    };
    /**
     * Success commits the requested value to the topic and broadcasts refreshes. A false result or
     * an error sets the toggle back. For example, turning it on and getting false sets it off
     * again without sending a new request.
     */
    private TopicManager.TopicOperationCallback applyFollowCallback = new TopicManager.TopicOperationCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            setDialogShowing(progressDialog, false);
            if (isSuccess) {
                topic.setApplyToFollow(applyToFollow);
                setApplyToFollowChecked(applyToFollow);
                BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicEditActivity.this);
                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicEditActivity.this);
            } else {
                setApplyToFollowChecked(!applyToFollow);
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            setDialogShowing(progressDialog, false);
            setApplyToFollowChecked(!applyToFollow);
            // Only the first entry of the error list is shown to the user.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
        }
    };

    /**
     * Starts the upload of the given image. A non-null URL for the current coverUri becomes the
     * topic's index URL and leads straight into submitTopicInfo. A result for any other image
     * dismisses the dialog and shows the upload-failed toast.
     */
    private void uploadCover(final Uri uri) {
        AvatarUploader uploader = new AvatarUploader(this, uri);
        uploader.upload(new AvatarUploader.CoverUploadCallback() {
            @Override
            public void onSuccess(String avatarUrl) {
                if (avatarUrl != null) {
                    // Only the most recently chosen cover is submitted
                    if (uri.equals(coverUri)) {
                        uploadedCoverUrl = avatarUrl;
                        topic.setIndexUrl(uploadedCoverUrl);
                        submitTopicInfo();
                    } else {
                        progressDialog.dismiss();
                        LZToast.makeText(CiyuanTopicEditActivity.this, StringUtil.getResourceString(R.string.toast_upload_img_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(double progress, double size) {

            }

            @Override
            public void onError(ErrorData errorData) {
                LZToast.makeText(CiyuanTopicEditActivity.this, StringUtil.getResourceString(R.string.toast_upload_img_failed),Toast.LENGTH_SHORT).show();
                Logger.getInstance().logError(errorData);
            }
        });
    }

    /**
     * Sends the topic's current index URL and description; the last argument is always an empty
     * string.
     */
    private void submitTopicInfo() {
        TopicManager.getInstance().editTopicInfo(topic.getId(), topic.getIndexUrl(), topic.getDescription(), "", editCallback);
    }
    /**
     * Every outcome finishes the screen, but only success sets RESULT_OK with the updated topic;
     * the failure and error paths finish with no result set.
     */
    private TopicManager.TopicOperationCallback editCallback = new TopicManager.TopicOperationCallback() {
        @Override
        public void onResult(boolean isSuccess) {
            if (isSuccess) {
                UIHelper.ToastGoodMessage(R.string.toast_change_ciyo_msg_successed);
                Intent data = new Intent();
                data.putExtra("topic", topic);
                setResult(RESULT_OK, data);
                finish();
            } else {
                UIHelper.ToastBadMessage(R.string.toast_change_ciyo_msg_failed);
                finish();
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError)errorData.getErrors().get(0)));
            finish();
        }
    };

    /** Updates the toggle without triggering the apply-to-follow request. */
    private void setApplyToFollowChecked(boolean checked) {
        // Detaching the listener first keeps the rollbacks in applyFollowCallback from sending
        // another request and triggering the callback again.
        applyFollowToggle.setOnCheckedChangeListener(null);
        applyFollowToggle.setChecked(checked);
        applyFollowToggle.setOnCheckedChangeListener(applyFollowListener);
    }

    /** Managers submit their edits to the server; others just return the updated topic. */
    private void exitEditor() {
        if (edited) {
            if (isManager) {
                // A fresh dialog with a submit message replaces the one used by the loading steps,
                // and stays up while the upload or submit runs.
                progressDialog = new LZProgressDialog(this, R.string.app_name);
                progressDialog.setMessage("正在提交数据");
                progressDialog.show();
                // The cover path reaches submitTopicInfo through uploadCover's success callback,
                // so the topic is submitted only after it carries the uploaded URL.
                if (coverUri != null) {
                    uploadCover(coverUri);
                } else {
                    submitTopicInfo();
                }
            } else {
                Intent data = new Intent();
                data.putExtra("topic", topic);
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void goBack() {
        exitEditor();
    }

    @Override
    public void onTitleBackClick() {
        exitEditor();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default finish does not run and
        // exitEditor alone decides whether a result is set. Other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEditor();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
