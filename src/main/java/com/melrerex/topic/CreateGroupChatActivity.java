/*
 * Builds the form for creating a group chat inside a topic taken from the Intent: a cover picture,
 * a name and a description. The topic's colour is worked out once and used for the cover border
 * and the title bar, and view sizes are scaled from the screen width. Tapping the small photo
 * opens the album, and the picked path is shown in the cover image. The right button checks the
 * inputs and shows a progress dialog. It then either creates the chat at once with the current
 * imageUrl, or compresses and uploads the picture first through uploadCallback. Creation results
 * arrive through createCallback.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.im.IMSelectPictureActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import java.util.ArrayList;

public class CreateGroupChatActivity extends BaseActivity {

    LZProgressDialog progressDialog;
    LZTopic topic;
    /**
     * Starts empty; createGroupChat sends whatever value it holds when called, so a chat made
     * without a picture gets an empty image address.
     */
    String imageUrl = "";

    private RoundedImageView coverImage;
    private RoundedImageView photoImage;
    private EditText nameEdit;
    private EditText descEdit;
    private RelativeLayout coverLayout;
    /**
     * Stays null until a picture is picked; onRightButtonClick uses it to choose between creating
     * directly and uploading first.
     */
    private String photoPath;
    private int topicColor;

    private CompressAndUploadFileOperation uploadOperation;

    private NewsManager.CreateGroupCallback createCallback = new CreateGroupChatCallback(this);

    private CompressAndUploadFileOperation.UploadCallback uploadCallback = new GroupCoverUploadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_chat_view);
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // The colour must be known before initUi, because initViews applies it to the cover border
        // and the title bar.
        topicColor = TopicColorUtil.getTopicColor(topic);
        initUi();
    }

    private void initUi() {
        initViews();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);

        coverImage = (RoundedImageView) findViewById(R.id.riv_group_chat_cover);
        photoImage = (RoundedImageView) findViewById(R.id.riv_photo);
        nameEdit = (EditText) findViewById(R.id.et_group_chat_name);
        descEdit = (EditText) findViewById(R.id.et_des);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover_group);

        setTitleText("制作群聊");
        titleBar.setRightButtonText("完成");
        setTitleBarMode(0);

        coverImage.setBorderColor(topicColor);

        // All sizes scale with screenWidth: with 1080 the cover is 183 square with margins of 44,
        // since 1080 × 0.041 = 44.28 is truncated to 44.
        int coverSize = (int) (Define.screenWidth * 0.17f);
        int paddingSize = (int) (Define.screenWidth * 0.041f);

        LinearLayout.LayoutParams coverLp = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLp.width = coverSize;
        coverLp.height = coverSize;
        coverLp.topMargin = paddingSize;
        coverLp.bottomMargin = paddingSize;
        coverLayout.setLayoutParams(coverLp);

        RelativeLayout.LayoutParams photoLp = (RelativeLayout.LayoutParams) photoImage.getLayoutParams();
        // The photo is 30% of the cover's side: 183 × 0.3 = 54.9, truncated to 54.
        photoLp.width = (int) (coverSize * 0.3f);
        photoLp.height = (int) (coverSize * 0.3f);
        photoImage.setLayoutParams(photoLp);

        LinearLayout.LayoutParams descLp = (LinearLayout.LayoutParams) descEdit.getLayoutParams();
        // The description field height is 6.8% of screen width, for example 1080 × 0.068 = 73.44,
        // truncated to 73.
        descLp.height = (int) (Define.screenWidth * 0.068f);
        descEdit.setLayoutParams(descLp);

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startToIMAlbumActivityWithResult(CreateGroupChatActivity.this, 1, true, IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE);
            }
        });

        setTitleBarColor(topicColor);

        // The photo shows the topic's index image, with the default group icon while loading and
        // on failure; the picked picture appears in coverImage instead.
        ImageCacheManager.getInstance().displayImage(topic.getIndexUrl(), photoImage, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon);
    }

    @Override
    public void onRightButtonClick() {
        // The checks run in order (topic, name, description), and each failure shows a toast and
        // returns before any dialog or request.
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }
        String hasMessage = nameEdit.getText().toString();
        String contentDes = descEdit.getText().toString();
        if (TextUtils.isEmpty(hasMessage)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_group_name);
            return;
        }
        if (TextUtils.isEmpty(contentDes)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_goup_desc);
            return;
        }
        // The dialog is shown once, before branching, so both the direct and the upload path start
        // with it visible.
        showProgressDialog(progressDialog, true);
        // With no picture picked, the chat is created at once with imageUrl as it stands.
        if (TextUtils.isEmpty(photoPath)) {
            createGroupChat();
        } else {
            uploadPhotoThenCreate();
        }
    }

    /**
     * Package-private, so classes in the same package can start creation; name and description are
     * read from the fields again when it is called.
     */
    final void createGroupChat() {
        String groupName = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();
        NewsManager.getInstance().createGroupChat(String.valueOf(topic.getId()), groupName, imageUrl, desc, createCallback);
    }

    private void uploadPhotoThenCreate() {
        // A new upload operation is built on each call, with the uploadCallback set before the
        // file is compressed and uploaded.
        uploadOperation = new CompressAndUploadFileOperation(photoPath, this);
        uploadOperation.setUploadCallback(uploadCallback);
        // The compression limit is 5 × 1024 = 5120 KB.
        uploadOperation.compressFile(new CompressAndUploadFileOperation.CompressLimit().setMaxSizeKb(5 * 1024));
        uploadOperation.upload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns early and keeps any earlier photoPath.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE:
                if (null != data && data.hasExtra("alreadySelectPicturePaths")) {
                    ArrayList<String> alreadySelectPicturePaths = data.getStringArrayListExtra("alreadySelectPicturePaths");
                    // Only the first returned path is used; a null or empty list leaves the
                    // earlier choice in place.
                    if (null != alreadySelectPicturePaths && alreadySelectPicturePaths.size() > 0) {
                        // With photoPath now set, the next right-button press takes the upload
                        // path.
                        photoPath = alreadySelectPicturePaths.get(0);
                        ImageCacheManager.getInstance().displayImage(photoPath, coverImage, R.drawable.hui, R.drawable.hui, R.drawable.hui);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
