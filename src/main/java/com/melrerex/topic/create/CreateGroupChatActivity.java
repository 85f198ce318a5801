/*
 * Collects a name, a description and an optional picked icon for a new group chat under the topic
 * passed in the launching intent, then submits them. The title-bar right button checks the input,
 * shows the progress dialog, and then either creates the chat at once or first compresses and
 * uploads the picked image, whose returned URL becomes iconUrl. The icon is picked in an album
 * activity, and onActivityResult matches that request by code 20001 and stores its path. A
 * successful creation removes this activity from the app's activity list, broadcasts refreshes and
 * opens member management, and any server response closes the screen.
 */
package com.melrerex.topic.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.helper.CompressAndUploadFileOperation.CompressLimit;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import java.util.ArrayList;

public class CreateGroupChatActivity extends BaseActivity {
    /**
     * Replaced by a new operation on each upload attempt and kept here while that upload runs.
     */
    private CompressAndUploadFileOperation uploadFileOperation;

    private LZTopic topic;

    /**
     * Derived from the topic in onCreate before initViews runs, because initViews uses it for the
     * cover border and the status bar tint.
     */
    private int topicColor;

    private RoundedImageView coverRoundedImageView;
    private RoundedImageView photoRoundedImageView;
    private EditText groupChatNameEditText;
    private EditText desEditText;

    private RelativeLayout coverGroupRelativeLayout;

    private LZProgressDialog progressDialog;

    /**
     * Local path of the picked image, set only from the album result; while it is empty,
     * submitting skips the upload step.
     */
    private String iconPath;
    /**
     * Stays empty unless an upload succeeds, and createGroupChat sends whatever it holds at that
     * moment.
     */
    private String iconUrl = "";

    /**
     * Handles the server reply to the creation request; both branches hide the dialog that
     * onTitleRightClick showed.
     */
    private ResponseCallback<LZNews> createPostCallback = new ResponseCallback<LZNews>(getCallbackPool()) {

        @Override
        public void onResponse(LZNews news) {
            showOrDimissDialogInBase(progressDialog, false);
            // The request can return a news item without group chat data, and that case only shows
            // a failure toast.
            if (news.getGroupChatData() != null) {
                ErCiYuanApp.getInstance().removeActivity(CreateGroupChatActivity.this);
                UIHelper.ToastGoodMessage(R.string.toast_create_group_success);
                BroadCastUtil.refreshGroupchatInTopic(CreateGroupChatActivity.this);
                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CreateGroupChatActivity.this);
                // Opens member management for the new chat, with the topic and request code 101.
                ActivityLauncher.startToMemberManagementActivity(CreateGroupChatActivity.this, topic, news.getGroupChatData(), 101);
            } else {
                UIHelper.ToastBadMessage(R.string.toast_empty_group_content_in_card);
            }
            // Runs in both branches, so any server response closes this screen.
            finish();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // The activity stays open after an error, so the user can correct the input and press
            // the button again; only the first error is shown.
            showOrDimissDialogInBase(progressDialog, false);
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_group_chat_view);
        // The topic must be in the intent, because getTopicColor and later the topic id and index
        // URL are read from it.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        topicColor = TopicColorUtil.getTopicColor(topic);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        coverRoundedImageView = (RoundedImageView) findViewById(R.id.riv_group_chat_cover);
        photoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_photo);
        groupChatNameEditText = (EditText) findViewById(R.id.et_group_chat_name);
        desEditText = (EditText) findViewById(R.id.et_des);
        coverGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_cover_group);

        setTitle("制作群聊");
        titleBar.setRightButtonText("完成");
        setTitleMode(0);
        coverRoundedImageView.setBorderColor(topicColor);

        // Sizes scale with screen height: on a 1920 px screen the square cover box is (int)(1920 ×
        // 0.17) = 326 px and its top and bottom margins are (int)(1920 × 0.041) = 78 px.
        int coveParentWH = (int) (UIHelper.getScreenHeightPix(this) * 0.17f);
        int coveParentMV = (int) (UIHelper.getScreenHeightPix(this) * 0.041f);

        LinearLayout.LayoutParams coverGroupParam = (LinearLayout.LayoutParams) coverGroupRelativeLayout.getLayoutParams();
        coverGroupParam.width = coveParentWH;
        coverGroupParam.height = coveParentWH;
        coverGroupParam.topMargin = coveParentMV;
        coverGroupParam.bottomMargin = coveParentMV;
        coverGroupRelativeLayout.setLayoutParams(coverGroupParam);

        // The photo view is 30% of the cover box, so a 326 px box gives (int)(326 × 0.3) = 97 px.
        RelativeLayout.LayoutParams phontoParam = (RelativeLayout.LayoutParams) photoRoundedImageView.getLayoutParams();
        phontoParam.width = (int) (coveParentWH * 0.3f);
        phontoParam.height = (int) (coveParentWH * 0.3f);
        photoRoundedImageView.setLayoutParams(phontoParam);

        LinearLayout.LayoutParams desBuchuLayoutParam = (LinearLayout.LayoutParams) desEditText.getLayoutParams();
        // On a 1920 px screen the description field is (int)(1920 × 0.068) = 130 px tall.
        desBuchuLayoutParam.height = (int) (UIHelper.getScreenHeightPix(this) * 0.068f);
        desEditText.setLayoutParams(desBuchuLayoutParam);


        photoRoundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20001 must match the case in onActivityResult, or the picked path
                // is ignored.
                ActivityLauncher.startToIMAlbumActivityWithResult(CreateGroupChatActivity.this, 1, true, 20001);
            }
        });

        setStatusBarTintColor(topicColor);

        // The photo view shows the topic's index image, and the picked image is shown in the cover
        // view instead.
        ImageLoader.getInstance()
                .displayImage(
                        topic.getIndexUrl(),
                        photoRoundedImageView,
                        R.drawable.group_chat_default_icon,
                        R.drawable.group_chat_default_icon,
                        R.drawable.group_chat_default_icon);
    }

    @Override
    public void onTitleRightClick() {

        // Checks run in order (topic, then name, then description), so only the first problem is
        // reported.
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
        } else {
            String groupName = groupChatNameEditText.getText().toString();
            String desc = desEditText.getText().toString();

            if (TextUtils.isEmpty(groupName)) {
                UIHelper.ToastBadMessage(R.string.toast_empty_group_name);
            } else if (TextUtils.isEmpty(desc)) {
                UIHelper.ToastBadMessage(R.string.toast_empty_goup_desc);
            } else {
                // The dialog is shown before branching, so every later path (create success or
                // error, upload failure) is responsible for hiding it.
                showOrDimissDialogInBase(progressDialog, true);
                if (TextUtils.isEmpty(iconPath)) {
                    createGroupChat();
                } else {
                    uploadPictureThenCreateGroupChat();
                }
            }
        }
    }

    /**
     * Reads both text fields again when it sends, rather than reusing the values checked at click
     * time.
     */
    private void createGroupChat() {
        String groupName = groupChatNameEditText.getText().toString();
        String desc = desEditText.getText().toString();
        NewsManager.getInstance().createGroupChat(String.valueOf(topic.getId()), groupName, iconUrl, desc, createPostCallback);
    }

    private CompressAndUploadFileOperation.UploadCallback uploadCallback = new CompressAndUploadFileOperation.UploadCallback() {
        @Override
        public void onProgress(long progress) {

        }

        @Override
        public void onSuccess(String url, String path) {
            // The dialog stays up here; it is hidden when createPostCallback receives the reply.
            iconUrl = url;
            createGroupChat();
        }

        @Override
        public void onFail(ErrorData error) {
            // iconPath is kept, so pressing the button again retries the upload.
            showOrDimissDialogInBase(progressDialog, false);
            UIHelper.ToastBadMessage(R.string.toast_upload_img_failed_try_again);
        }

        @Override
        public void onRotate(int sourceWidth, int sourceHeight) {

        }
    };

    private void uploadPictureThenCreateGroupChat() {
        uploadFileOperation = new CompressAndUploadFileOperation(iconPath, this);
        uploadFileOperation.setUploadCallback(uploadCallback);

        // Limits the compressed file to 5 × 1024 = 5120 KB.
        CompressLimit compressLimit = new CompressLimit()
                .setMaxSizeKb(5 * 1024);

        // Compression is requested before upload is started.
        uploadFileOperation.compressFile(compressLimit);
        uploadFileOperation.upload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns here and leaves any earlier iconPath and preview unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 20001:
                if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
                    ArrayList<String> paths = data.getStringArrayListExtra("alreadySelectPicturePaths");
                    // Only the first returned path is used.
                    if (paths != null && paths.size() > 0) {
                        iconPath = paths.get(0);
                        ImageLoader.getInstance()
                                .displayImage(
                                        iconPath,
                                        coverRoundedImageView,
                                        R.drawable.hui,
                                        R.drawable.hui,
                                        R.drawable.hui);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Nothing is released or reloaded for this screen.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
