/*
 * Shows a PopupSelectPhoto and turns its rows into activity launches: a camera capture written to
 * a file in the SdcardUtils picture path, a system image pick, or in pick mode 1 the callback or
 * IMAlbumActivity for multi-pick. Results come back to the host Activity's onActivityResult under
 * requestCodes or the fixed codes used here, and this helper does not handle them. It also builds
 * crop intents that write to a fixed temporary file.
 */
package com.melrerex.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.widget.popup.PopupSelectPhoto;
import com.melrerex.im.IMAlbumActivity;
import com.melrerex.util.SdcardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoPopupHelper implements PopupSelectPhoto.SelectPhotoCallback {
    private Activity activity;
    private PopupSelectPhoto popup;
    private SelectCallback callback;
    /**
     * Applied only when the popup is first created.
     */
    private boolean singleChoice = false;
    private int maxCount = 9;//多选最大选择图片的数量
    /**
     * Appended directly to SdcardUtils' picture path to form the camera output file.
     */
    private String outputFileName = "output.png";
    /**
     * Index 0 is the camera request code and index 1 the album request code.
     */
    private int[] requestCodes = {4000, 4001};
    /**
     * 选择图片的模式 0是单选和裁剪， 1是自定义多选模式;
     */
    private int pickMode = 0;
    /**
     * Must be non-null before an album pick in pick mode 1, since its size is read there.
     */
    private ArrayList<String> selectedPaths;


    public SelectPhotoPopupHelper(Activity activity) {
        this(activity, "output.png");
    }

    public SelectPhotoPopupHelper(Activity activity, String outputFileName) {
        this.activity = activity;
        this.outputFileName = outputFileName;
    }

    public void show(View parent) {
        showWithOptions(parent, requestCodes, singleChoice);
    }

    /**
     * 带具体选项弹出框的方法
     *
     * @param parent 父视图
     * @param reqs   请求code数组,数组长度必须为2
     * @param single 是否单选
     */
    public void showWithOptions(View parent, int[] reqs, boolean single) {
        // Arrays of any other length are ignored and the previous codes stay.
        if (reqs != null && reqs.length == 2) {
            requestCodes = reqs;
        }

        // The popup is built once, so later calls cannot change its single-choice setting.
        if (popup == null) {
            popup = new PopupSelectPhoto(activity);
            popup.setSingleChoice(single);
            popup.setSelectPhotoCallback(this);
        }
        popup.showPopupWindow();
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    // select from camera
    @Override
    public void onTakePhoto() {
        //判断是否是6.0以上的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission it only asks for it and leaves the popup open; the user
            // must tap again after granting.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, 101);
        }else{

            //有权限
            popup.dismiss();
            switch (pickMode) {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera save the full image to that file rather than
                    // return a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + outputFileName)));
                    activity.startActivityForResult(intent, requestCodes[0]);
                    break;
                case 1:
                    if (callback != null)
                        callback.onCameraClick();
                    break;
                default:
                    break;
            }
        }
    }

    // select from album
    @Override
    public void onPickFromAlbum() {
        // Closes the popup through onCancelClick, so callback.onCancel fires even though a pick
        // follows.
        onCancelClick();

        switch (pickMode) {
            case 0:
                // Open default album, only single file choice allowed
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, requestCodes[1]);
                break;
            case 1:
                Intent intent1 = new Intent(activity, IMAlbumActivity.class);
                // Asks only for the remaining quota, e.g. maxCount 9 with 3 already selected
                // allows 6 more.
                intent1.putExtra("morePictureMaxCount", this.maxCount - selectedPaths.size());
                intent1.putExtra("isNeedGoToAllPictureDirect",true);
                if(activity instanceof Activity){
                    activity.startActivityForResult(intent1, 20001);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelClick() {
        dismissPopup();
        if(callback != null){
            callback.onCancel();
        }
    }

    /**
     * Returns false when no activity handles the crop action; otherwise one square 200x200 intent
     * is built per handler, but only the first is launched, writing to tmp1.jpg in the picture
     * path. False also means that launch threw ActivityNotFoundException.
     */
    public boolean startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        List<ResolveInfo> resInfoList = ErCiYuanApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);

        if (resInfoList.isEmpty()) {
            return false;
        }

        ArrayList<Intent> cropOptions = new ArrayList<Intent>();

        for (ResolveInfo res : resInfoList) {
            String packageName = res.activityInfo.packageName;
            Logger.getInstance().debug("CROP_IMAGE", packageName);
            Intent i = new Intent("com.android.camera.action.CROP");
            i.setDataAndType(uri, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("aspectX", 1);
            i.putExtra("aspectY", 1);
            i.putExtra("outputX", 200);
            i.putExtra("outputY", 200);
            Logger.getInstance().info("cropPhoto", activity.getPackageName() + ".provider");
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
            i.putExtra("return-data", false);
            i.putExtra("noFaceDetection", true);
            cropOptions.add(i);
        }

        if (cropOptions == null || cropOptions.size() < 1)
            return false;

        try {
            activity.startActivityForResult(cropOptions.get(0), 4004);
            return true;
        } catch (ActivityNotFoundException aException) {
        }
        return false;
    }
    
    /**
     * width and height set the aspect ratio; passing -1 for outX or outY leaves that output size
     * unset.
     */
    public boolean startCropWithSize(Uri uri, int width, int height, int outX, int outY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        List<ResolveInfo> resInfoList = ErCiYuanApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);

        if (resInfoList.isEmpty()) {
            return false;
        }

        ArrayList<Intent> cropOptions = new ArrayList<Intent>();

        for (ResolveInfo res : resInfoList) {
            String packageName = res.activityInfo.packageName;
            Logger.getInstance().debug("CROP_IMAGE", packageName);
            Intent i = new Intent("com.android.camera.action.CROP");
            i.setDataAndType(uri, "image/*");
            i.putExtra("crop", "true");
            i.putExtra("aspectX", width);
            i.putExtra("aspectY", height);
            if (outX != -1)
                i.putExtra("outputX", outX);
            if (outY != -1)
            i.putExtra("outputY", outY);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
            i.putExtra("return-data", false);
            i.putExtra("noFaceDetection", true);
            cropOptions.add(i);
        }

        if (cropOptions == null || cropOptions.size() < 1)
            return false;

        try {
            activity.startActivityForResult(cropOptions.get(0), 4004);
            return true;
        } catch (ActivityNotFoundException aException) {
        }
        return false;
    }

    @Override
    public void onDeleteOrReport() {
        // the row is shown only in delete mode, which this helper does not use
        dismissPopup();
    }

    /**
     * Not part of the popup callback; besides closing the popup it notifies onDismiss.
     */
    public void onPopupDismiss() {
        dismissPopup();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * onCameraClick is called only in pick mode 1, and onCancel on both cancel and album pick.
     */
    public interface SelectCallback {
        public void onCameraClick();

        public void onDismiss();

        public void onCancel();
    }
}
