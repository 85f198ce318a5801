/*
 * Runs a screen where the user types a topic name and picks a badge picture, then asks
 * TopicManager to create the topic. When the screen opens, view sizes are computed from the screen
 * dimensions. Tapping the picture button opens an album picker. onActivityResult turns whichever
 * image comes back into a preview plus a saved file, and keeps that file's Uri in avatorUri. The
 * right title button runs next(), which checks the name and avatorUri, shows a progress dialog and
 * calls createTopic. The callback then either shows a toast or, on error, opens an edit screen
 * carrying the name and badge path.
 */
package com.melrerex.topic.create;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Image state flows one way. Each successful image branch writes a file under the SdcardUtils pic
 * path and stores its Uri in avatorUri, which next() and the error callback later read; nothing in
 * this class resets it to null.
 */
public class TwoStepCreateTopicActivity extends BaseActivity {


    /**
     * Uri of the most recently saved badge file. It stays null until an image branch succeeds, and
     * next() will not start a request while it is null or has an empty path.
     */
    private Uri avatorUri;
    /**
     * Compared in onActivityResult. A result under this code that carries a photoPath extra is
     * passed to createUriAndCropPhoto.
     */
    public final static int TAKE_PHOTO_REQUEST_CODE = 0x7531;
    private EditText topicNameEditText;
    private RelativeLayout indexGroupRelativeLayout;
    private RoundedImageView indexRoundedImageView;
    private LinearLayout tipsLinearLayout;
    private ImageView selectPictureImageView;
    private View dividerView;

    /**
     * Shown by next() just before createTopic and dismissed in both callback methods, so it covers
     * one request at a time.
     */
    private LZProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because initViews looks every view up with
        // findViewById.
        setContentView(R.layout.two_step_create_topic_view);
        init();
    }

    private void init() {
        // Views come first so that initData, which is currently empty, could rely on them.
        initViews();
        initData();
    }

    /**
     * Each size is a share of the screen, and integer division by 100 happens first, so the unit
     * is truncated. On a 1080-pixel-wide screen one unit is 10 pixels, not 10.8.
     */
    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        dividerView = findViewById(R.id.divider);
        indexGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_index_group);
        setTitleMode(0);
        titleBar.setRightButtonText("下一步");
        setTitle("创建次元");
        selectPictureImageView = (ImageView) findViewById(R.id.iv_select_picture);
        tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
        indexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_index);
        topicNameEditText = (EditText) findViewById(R.id.et_topic_name);
        // With a screen height of 1920, 1920 / 100 = 19 and 19 * 23 = 437 pixels for the tips
        // area.
        float tipslinearLayoutHeight =  (UIHelper.getScreenHeightPix(this) / 100) * 23;
        LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) tipsLinearLayout.getLayoutParams();
        tipsParams.height = (int)tipslinearLayoutHeight;
        tipsLinearLayout.setLayoutParams(tipsParams);
        // With a width of 1080 the group becomes 10 * 56 = 560 pixels wide.
        int topGroupLayoutWidth = (UIHelper.getScreenWidthPix(this) / 100) * 56;
        LinearLayout.LayoutParams topGroupParams = (LinearLayout.LayoutParams) indexGroupRelativeLayout.getLayoutParams();
        topGroupParams.width = topGroupLayoutWidth;
        indexGroupRelativeLayout.setLayoutParams(topGroupParams);
        // The side is the group width minus an 8-unit margin on each side, then scaled by 1.185.
        // On a 1080 screen: 560 - 160 = 400, and 400 * 1.185 = 474 pixels. The image is therefore
        // wider than the space left inside the margins.
        float indexRoundedImageViewSideLength = topGroupLayoutWidth - ((UIHelper.getScreenWidthPix(this) / 100) * 8) * 2;
        indexRoundedImageViewSideLength = indexRoundedImageViewSideLength * (float) 1.185;
        RelativeLayout.LayoutParams indexRoundedImageViewparams = (RelativeLayout.LayoutParams)indexRoundedImageView.getLayoutParams();
        indexRoundedImageViewparams.width = (int)indexRoundedImageViewSideLength;
        indexRoundedImageViewparams.height = (int)indexRoundedImageViewSideLength;
        indexRoundedImageView.setLayoutParams(indexRoundedImageViewparams);

        RelativeLayout.LayoutParams selectPictureParams = (RelativeLayout.LayoutParams) selectPictureImageView.getLayoutParams();
        // The same 8-unit margin as above is used here, so on a 1080 screen the picture button
        // sits 80 pixels from the right and top edges of its parent.
        selectPictureParams.rightMargin =  (UIHelper.getScreenWidthPix(this) / 100) * 8 ;
        selectPictureParams.topMargin = (UIHelper.getScreenWidthPix(this) / 100) * 8;
        selectPictureImageView.setLayoutParams(selectPictureParams);

        dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        // The divider and the name field take the image's side length, so all three share one
        // width.
        dividerParams.width = (int)indexRoundedImageViewSideLength;
        dividerView.setLayoutParams(dividerParams);

        RelativeLayout.LayoutParams nameEditTextParams = (RelativeLayout.LayoutParams) topicNameEditText.getLayoutParams();
        nameEditTextParams.width = (int)indexRoundedImageViewSideLength;
        topicNameEditText.setLayoutParams(nameEditTextParams);

        // At first only the picture button opens the picker. The badge preview gets the same
        // listener only after an image has been loaded into it.
        selectPictureImageView.setOnClickListener(selectPictureClickListener);

    }

    private void initData() {

    }

    /**
     * Shared by the picture button and the badge preview. It hides the keyboard, then starts the
     * album screen with request code 20001, which onActivityResult handles.
     */
    private View.OnClickListener selectPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBoardInBse(titleBar);
            ActivityLauncher.startToIMAlbumActivityWithResult(TwoStepCreateTopicActivity.this, 1, true, 20001);
        }
    };

    /**
     * Validates in a fixed order: empty name, then length, then badge. Each failure shows a
     * one-button dialog whose listeners do nothing, and only a fully valid input reaches the
     * network call.
     */
    private void next() {
        String topicNmame = topicNameEditText.getText().toString();
        if (TextUtils.isEmpty(topicNmame)) {
            AlertDialogHelper helper = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "请输入次元名称", 1, new AlertDialogHelper.ButtonClickListener() {
                @Override
                public void onPositiveClick() {

                }
                @Override
                public void onNegativeClick() {

                }
            });
            helper.setPositiveButtonText("知道了");
            helper.show();
        } else if (topicNmame.length() >= 2 && topicNmame.length() <= 20) {
            // The badge is checked only after the name passes, so a short name with no badge
            // reports only the name problem.
            if (avatorUri == null || TextUtils.isEmpty(avatorUri.getPath())) {
                AlertDialogHelper helper = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "请选择徽章", 1,new AlertDialogHelper.ButtonClickListener() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                helper.setPositiveButtonText("知道了");
                helper.show();
                return;
            }
            hideKeyBoardInBse(titleBar);
            // The dialog is shown before the request so the callback can always dismiss it. Only
            // the name is sent here; the badge path is not part of this call.
            showOrDimissDialogInBase(progressDialog, true);
            TopicManager.getInstance().createTopic(topicNmame, getLZTopicCallback);
        } else{
            AlertDialogHelper helper = new AlertDialogHelper(this, getResources().getString(R.string.app_name), "别闹啦~次元名字要求2到20个字符", 1, new AlertDialogHelper.ButtonClickListener() {
                @Override
                public void onPositiveClick() {

                }
                @Override
                public void onNegativeClick() {

                }
            });
            helper.setPositiveButtonText("知道了");
            helper.show();
        }
    }




    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onTitleRightClick() {
        // The only caller of next().
        next();
    }

    /**
     * Both methods dismiss the progress dialog shown in next(). The response path stays on this
     * screen, while the error path navigates onward with a locally built topic.
     */
    private TopicManager.TopicCallback getLZTopicCallback = new TopicManager.TopicCallback() {

        @Override
        public void onResponse(LZTopic response) {
            showOrDimissDialogInBase(progressDialog, false);
            // A response only produces a warning toast. The user stays here, and nothing is
            // navigated or saved.
            UIHelper.ToastBadMessage(R.string.toast_ciyo_has_already_exixt);

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            ErCiYuanApp.getInstance().onNetworkError(TwoStepCreateTopicActivity.this);
            showOrDimissDialogInBase(progressDialog, false);
            // The name is read from the field again when the callback fires, so any edit made
            // while the request was pending is what gets carried forward.
            String topicName = topicNameEditText.getText().toString();
            LZTopic waitForUploadTopic = new LZTopic();
            waitForUploadTopic.setTitle(topicName);
            // With no badge chosen the topic is passed on without an upload path. next() normally
            // prevents that, because it requires avatorUri first.
            if (avatorUri != null){
                waitForUploadTopic.setWaitForUploadIndexPath(avatorUri.getPath());
            }
            ActivityLauncher.startToCiyuanTopicEditActivity(TwoStepCreateTopicActivity.this, waitForUploadTopic);
        }
    };

    /**
     * Tries the cropper first. If a crop starts, nothing else happens here and avatorUri is left
     * unchanged.
     */
    private void createUriAndCropPhoto(File selectedImageFile) {
        Uri imageUri = Uri.fromFile(selectedImageFile);
        SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
        boolean canCrop = selectPhotoPopupHelper.startCrop(imageUri);
        if (!canCrop) {
            // This is the fallback when no crop could be started. The image is decoded with a
            // bound of one third of the screen width (360 on a 1080 screen), then compressed,
            // saved, rounded for display and recorded in avatorUri. A null bitmap leaves the old
            // preview and avatorUri as they were.
            int windowsWidth = UIHelper.getScreenWidthPix(this) / 3;
            Bitmap bitmap = ImageUtil.loadBitmapRotate(this, selectedImageFile.getAbsolutePath(), true, 144, windowsWidth);
            if (bitmap != null) {
                ImageUtil.compressImage(bitmap, 512);
                // tmp1.jpg is reused by several branches, so each new pick overwrites the previous
                // file. Only the latest one is ever referenced.
                String outPath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
                ImageUtil.saveBitmap(outPath, bitmap);
                // The unrounded bitmap is what gets saved to disk. The rounded copy is used only
                // for the on-screen preview.
                Bitmap roundedBitmap = ImageUtil.toRoundBitmap(bitmap);
                indexRoundedImageView.setImageBitmap(roundedBitmap);
                avatorUri = Uri.fromFile(new File(outPath));
                indexRoundedImageView.setOnClickListener(selectPictureClickListener);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a picker keeps any badge already
        // chosen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4000:
                    // Reads a fixed output.png from the pic path and runs the same
                    // crop-or-fallback flow as createUriAndCropPhoto. If the file is missing,
                    // nothing happens.
                    File file1 = new File(SdcardUtils.getInstance().getPicPath() + "output.png");
                    if (file1.exists()) {
                        Uri imageUri = Uri.fromFile(file1);
                        SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
                        boolean canCrop = selectPhotoPopupHelper.startCrop(imageUri);
                        if (!canCrop) {
                            int hmax = UIHelper.getScreenWidthPix(this)/3;
                            Bitmap bitmap1 = ImageUtil.loadBitmapRotate(this, file1.getAbsolutePath(), true, 144, hmax);
                            if (bitmap1 != null) {
                                ImageUtil.compressImage(bitmap1, 512);
                                String outPath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
                                ImageUtil.saveBitmap(outPath, bitmap1);
                                Bitmap roundedBitmap = ImageUtil.toRoundBitmap(bitmap1);
                                indexRoundedImageView.setImageBitmap(roundedBitmap);
                                avatorUri = Uri.fromFile(new File(outPath));
                                indexRoundedImageView.setOnClickListener(selectPictureClickListener);
                            }

                        }
                    }
                    break;

                case 4001:
                    if (data != null) {
                        Uri uri = data.getData();
                        // From API 19 onward the returned Uri is resolved to a file path with
                        // KitkatGetImageUtil. Older versions query the MediaStore DATA column
                        // through a CursorLoader.
                        if (Build.VERSION.SDK_INT >= 19) {
                            String imagePath = KitkatGetImageUtil.getPath(TwoStepCreateTopicActivity.this, uri);
                            if (imagePath != null) {
                                Uri selectedImageUri = Uri.fromFile(new File(imagePath));
                                SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
                                boolean canCrop = selectPhotoPopupHelper.startCrop(selectedImageUri);
                                if (!canCrop) {
                                    // This fallback differs from the others. It decodes with 720
                                    // and 432, saves to tmp2.png, and shows the bitmap without
                                    // rounding it.
                                    Bitmap bitmap1 = ImageUtil.loadBitmap(this, imagePath, 720, 432);
                                    if (bitmap1 != null) {
                                        ImageUtil.compressImage(bitmap1, 512);
                                        String outPath = SdcardUtils.getInstance().getPicPath() + "tmp2.png";
                                        ImageUtil.saveBitmap(outPath, bitmap1);
                                        indexRoundedImageView.setImageBitmap(bitmap1);
                                        avatorUri = Uri.fromFile(new File(outPath));
                                        indexRoundedImageView.setOnClickListener(selectPictureClickListener);
                                    }
                                }
                            } else {
                                // An unresolved path only produces a toast; the preview and
                                // avatorUri are unchanged.
                                UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
                            }
                        } else {
                            Uri selectedImageUri = uri;
                            SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(this);
                            boolean canCrop = selectPhotoPopupHelper.startCrop(selectedImageUri);
                            if (!canCrop) {
                                String[] projection = {MediaStore.Images.Media.DATA};
                                // The anonymous callbacks capture uri and projection. The loader
                                // runs off the main thread and reports back through
                                // onLoadFinished.
                                getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                                    @Override
                                    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                                        return new CursorLoader(TwoStepCreateTopicActivity.this, uri, projection, null, null, null);
                                    }
                                    @Override
                                    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
                                        if (cursor != null) {
                                            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                            cursor.moveToFirst();
                                            String imagePath = cursor.getString(index);
                                            // Here the decode bound is one fifth of the screen
                                            // width (216 on a 1080 screen), against one third in
                                            // the other branches.
                                            int windowsWidth = UIHelper.getScreenWidthPix(TwoStepCreateTopicActivity.this) / 5;
                                            Bitmap bitmap1 = ImageUtil.loadBitmap(TwoStepCreateTopicActivity.this, imagePath, 144, windowsWidth);
                                            if (bitmap1 != null) {
                                                ImageUtil.compressImage(bitmap1, 512);
                                                String outPath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
                                                ImageUtil.saveBitmap(outPath, bitmap1);
                                                Bitmap roundedBitmap = ImageUtil.toRoundBitmap(bitmap1);
                                                indexRoundedImageView.setImageBitmap(roundedBitmap);
                                                avatorUri = Uri.fromFile(new File(outPath));
                                                indexRoundedImageView.setOnClickListener(selectPictureClickListener);
                                            }
                                        }

                                        // The loader is destroyed after each use. Otherwise the
                                        // next initLoader(0) would reuse this finished loader, and
                                        // its old Uri, instead of creating one for the new image.
                                        Loader<Cursor> loader = getLoaderManager().getLoader(0);
                                        if (loader != null) {
                                            getLoaderManager().destroyLoader(0);
                                        }
                                    }
                                    @Override
                                    public void onLoaderReset(Loader<Cursor> cursorLoader) {
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 4004:
                    // Expects the bitmap itself in the "data" extra. It is saved to tmp1.jpg and
                    // shown without rounding.
                    if (data != null && data.getExtras() != null) {
                        Bitmap bitmap1 = (Bitmap) data.getParcelableExtra("data");
                        String outPath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
                        ImageUtil.saveBitmap(outPath, bitmap1);
                        indexRoundedImageView.setImageBitmap(bitmap1);
                        avatorUri = Uri.fromFile(new File(outPath));
                        indexRoundedImageView.setOnClickListener(selectPictureClickListener);
                    }
                    break;

                case TAKE_PHOTO_REQUEST_CODE:
                    // take photo success

                    if (data != null && data.hasExtra("photoPath")) {
                        String photoPath = data.getStringExtra("photoPath");
                        // The path is passed on as given; createUriAndCropPhoto does no existence
                        // check before trying to crop or decode it.
                        createUriAndCropPhoto(new File(photoPath));
                    }
                    break;

                case 20001:
                    // select photo from gallery
                    if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
                        ArrayList<String> selectedFiles = data.getStringArrayListExtra("alreadySelectPicturePaths");
                        File selectedImageFile = new File(selectedFiles.get(0).replace("file://", "") );
                        createUriAndCropPhoto(selectedImageFile);
                    }
                    break;
            }

        }
    }
}
