/*
 * Presents a form for creating a group chat in the topic given by the "topic" extra, with the
 * header sized from the screen height and tinted with the topic's colour. The right title button
 * checks topic, name and description. If an icon was picked from the album, it is compressed and
 * uploaded first and its URL is stored, then NewsManager.createChatPost is called. On a response
 * holding group chat data, refresh broadcasts are sent and the member management screen opens. The
 * activity finishes on any response from createChatPost, while an upload failure only dismisses
 * the dialog. The fields iconPath and chatIconUrl link the album result, the upload callback and
 * the create request.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.helper.CompressAndUploadFileOperation;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;

/**
 * 文件说明：创建群聊
 *
 */
public class CreateGroupChatActivity extends BaseActivity {

    private RoundedImageView coverRoundedImageView ; // 最上面用来显示群头像四边框的圆形
    private RelativeLayout coverGroupRelativeLayout ; // 用来显示群头像的布局
    private EditText groupChatNameEditText ;
    private EditText desEditText ;
    private RoundedImageView photoRoundedImageView ; // 点击选择群头像的图标
    private LZTopic topic ;
    /**
     * Computed in onCreate before initViews, which uses it for the cover border and the status bar
     * tint.
     */
    private int topicColor ;

    private LZProgressDialog progressDialog ;
    private CompressAndUploadFileOperation uploadFileOperation ;
    /**
     * Starts as "" and is sent unchanged when no icon was picked; it is replaced only by a
     * successful upload.
     */
    private String chatIconUrl = "" ; // 群头像url
    /**
     * Null until the album returns a picture; whether it is empty decides if an upload runs before
     * creation.
     */
    private String iconPath ; // 群头像本地路径

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_chat_view);
        topic = (LZTopic) getIntent().getSerializableExtra("topic") ;
        topicColor = TopicColorUtil.getTopicColor(topic) ;
        init() ;
    }

    private void init() {
        initViews() ;
    }

    private void initViews(){
        progressDialog = new LZProgressDialog(this) ;
        coverRoundedImageView = (RoundedImageView) findViewById(R.id.riv_group_chat_cover) ;
        photoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_photo) ;
        groupChatNameEditText = (EditText) findViewById(R.id.et_group_chat_name) ;
        desEditText = (EditText) findViewById(R.id.et_des) ;
        coverGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_cover_group) ;
        setTitle("制作群聊");
        titleBar.setRightButtonText("完成");
        setTitleMode(0);
        coverRoundedImageView.setBorderColor(topicColor);
        // 算下坐标的位置
        int width = (int) (UIHelper.getScreenHeightPix(this) * 0.17f) ;
        int marginTop = (int) (UIHelper.getScreenHeightPix(this) * 0.041f) ;
        LinearLayout.LayoutParams coverRelatitvLayoutParams = (LinearLayout.LayoutParams) coverGroupRelativeLayout.getLayoutParams() ;
        coverRelatitvLayoutParams.width = coverRelatitvLayoutParams.height = width ;
        coverRelatitvLayoutParams.topMargin = coverRelatitvLayoutParams.bottomMargin = marginTop ;
        coverGroupRelativeLayout.setLayoutParams(coverRelatitvLayoutParams);
        // 调整拍照的图标
        RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) photoRoundedImageView.getLayoutParams() ;
        // The picker icon is 30% of the cover width, so 97 px for a width of 326.
        photoLayoutParams.width = photoLayoutParams.height = ((int) (width*0.3f)) ;
        photoRoundedImageView.setLayoutParams(photoLayoutParams);
        // 调整描述的位置
        LinearLayout.LayoutParams descriptionLayoutParams = (LinearLayout.LayoutParams)desEditText.getLayoutParams() ;
        // At 1920 px height the description box is 130 px tall (130.56 truncated).
        descriptionLayoutParams.height = (int) (UIHelper.getScreenHeightPix(this) * 0.068F) ;
        desEditText.setLayoutParams(descriptionLayoutParams);
        // 添加监听器
        photoRoundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 20001 is the request code that onActivityResult checks for the picked picture.
                ActivityLauncher.startToIMAlbumActivityWithResult(CreateGroupChatActivity.this,1,true,20001);
            }
        });
        setStatusBarTintColor(topicColor);
        // 加载图像
        ImageCacheManager.getInstance().getImage(topic.getIndexUrl(),photoRoundedImageView, R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon);
    }

    @Override
    public void onTitleRightClick() {
        // A missing topic stops the flow before any field is read.
        if (topic == null){
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return ;
        }
        String name = groupChatNameEditText.getText().toString() ;
        String desription = desEditText.getText().toString() ;
        // TextUtils.isEmpty does not trim, so a name or description made only of spaces passes
        // both checks.
        if (TextUtils.isEmpty(name)){
            UIHelper.ToastBadMessage(R.string.toast_empty_group_name);
            return ;
        }
        if (TextUtils.isEmpty(desription)){
            UIHelper.ToastBadMessage(R.string.toast_empty_goup_desc);
            return ;
        }
        // The dialog stays up across the optional upload and is dismissed by the create callback
        // or the upload failure.
        showOrDimissDialogInBase(progressDialog,true);
        // 调用接口创建群聊
        if (TextUtils.isEmpty(iconPath)){
            createGroupChat() ;
        }else {
            uploadPictureThenCreateGroupChat() ;
        }
    }

    private void createGroupChat(){
        // The fields are read again here, so after an upload the request uses their current text.
        String name = groupChatNameEditText.getText().toString() ;
        String desription = desEditText.getText().toString() ;
        NewsManager.getInstance().createChatPost(String.valueOf(topic.getId()),name,chatIconUrl,desription,createPostCallback);
    }

    private BaseResponseCallBack<LZNews> createPostCallback = new BaseResponseCallBack<LZNews>(getCallbackPool()) {
        @Override
        public void onResponse(LZNews response) {
            showOrDimissDialogInBase(progressDialog,false);
            // A response without group chat data is treated as a failure, yet the activity still
            // finishes below.
            if (response.getGroupChatData() != null){
                ErCiYuanApp.getInstance().addNamedActivity(CreateGroupChatActivity.this);
                UIHelper.ToastGoodMessage(R.string.toast_create_group_success);
                BroadCastUtil.refreshGroupchatInTopic(CreateGroupChatActivity.this);
                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CreateGroupChatActivity.this); // 发送广播
                // 101 is passed as the request code for the member management screen.
                ActivityLauncher.startToMemberManagementActivity(CreateGroupChatActivity.this,topic,response.getGroupChatData(),101); // 直接跳转到成员页
            }else {
                UIHelper.ToastBadMessage(R.string.toast_empty_group_content_in_card) ;
            }
            finish();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            showOrDimissDialogInBase(progressDialog,false);
            // Only the first error in the list picks the tip text shown.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
        }
    } ;

    private void uploadPictureThenCreateGroupChat(){
        // 先上传图片,然后创建群聊
        uploadFileOperation = new CompressAndUploadFileOperation(iconPath, this) ;
        // The callback is set before compression and upload start, so no result is missed.
        uploadFileOperation.setUploadCallback(uploadCallback);
        // The compress size is given as 5 * 1024 (5120).
        uploadFileOperation.compressOrRotatePicture(new CompressAndUploadFileOperation.CompressOrRotateOption().setCompressSize(5 * 1024));
        uploadFileOperation.startUpload();
    }

    private CompressAndUploadFileOperation.UploadCallback uploadCallback = new CompressAndUploadFileOperation.UploadCallback() {
        @Override
        public void onSuccess(String url, String tn) {
            // The URL is stored before createGroupChat reads it, with the dialog still showing.
            chatIconUrl = url ;
            createGroupChat() ;
        }

        @Override
        public void onFail(ErrorData errorData) {
            // iconPath stays set, so the next tap on the right button tries the upload again.
            showOrDimissDialogInBase(progressDialog,false);
            UIHelper.ToastBadMessage(R.string.toast_upload_img_failed_try_again);
        }

        @Override
        public void onRotate(int rotateFrom, int rotateTo) {

        }

        @Override
        public void onProgress(long progress) {

        }
    } ;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 20001){
                if (data != null && data.hasExtra("alreadySelectPicturePaths")){
                    // Only the first selected path is used as the icon, and it is previewed in the
                    // cover view before any upload.
                    ArrayList<String> picturesPath =  data.getStringArrayListExtra("alreadySelectPicturePaths");
                    if (picturesPath != null && picturesPath.size() > 0){
                        iconPath = picturesPath.get(0) ;
                        // 加载图片到指定位置
                        ImageCacheManager.getInstance().getImage(iconPath,coverRoundedImageView,R.drawable.hui,R.drawable.hui,R.drawable.hui);
                    }
                }
            }
        }
    }
}
