/*
 * Shows a photo source popup and starts camera, gallery, in-app album or crop activities from the
 * host Activity. PopupSelectPhoto calls back into takePhoto, selectPhoto, cancel and delete, and
 * currentType chooses between the system intents and the multi-photo path. Results go to the
 * Activity's onActivityResult under the requestCode pair, CROP_PHOTO_CODE or the album's own code,
 * not to this class. The popup is built on the first show call and reused afterwards.
 */
package com.melrerex.base.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.pop.PopupSelectPhoto;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.erciyuan.IM.selectpicture.IMAlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoPopupHelper implements PopupSelectPhoto.SelectPhotoCallback {

    /**
     * Default file name for the camera image inside the picture directory from SdcardUtils.
     */
    public static final String DEFAULT_OUTPUT = "output.png";
    /**
     * The first pair is the default camera and gallery codes; the pair ending in 1 is not read
     * here and can be passed as a custom requestCode pair.
     */
    public static final int TAKE_PHOTO_CODE = 4000;
    public static final int SELECT_PHOTO_CODE = 4001;
    public static final int TAKE_PHOTO_CODE1 = 4002;
    public static final int SELECT_PHOTO_CODE1 = 4003;
    public static final int CROP_PHOTO_CODE = 4004;

    /**
     * Read only by the two shorter show methods.
     */
    private boolean deleteMode = false;
    /**
     * Upper limit for the in-app album; selectPhoto subtracts the paths already in multiPhotoPath.
     */
    private int maxPictureCount = 9;
    /**
     * Must be set before selectPhoto runs in PHOTO_RUN_TO_MULTI_PHOTO_TYPE, since its size is read
     * there.
     */
    private ArrayList<String> multiPhotoPath;

    private Activity context;
    private PopupSelectPhoto popupSelectPhoto;
    private String output = DEFAULT_OUTPUT;
    private SelectPhotoCallback callback;
    /**
     * Index 0 goes with the camera intent and index 1 with the gallery intent.
     */
    private int[] requestCode = new int[]{TAKE_PHOTO_CODE, SELECT_PHOTO_CODE};

    /**
     * Any value other than the two PHOTO_RUN_TO_* constants makes takePhoto and selectPhoto close
     * the popup and start nothing.
     */
    private int currentType = 0;

    public static final int PHOTO_RUN_TO_SYSTEM_TYPE = 0;
    public static final int PHOTO_RUN_TO_MULTI_PHOTO_TYPE = 1;

    public SelectPhotoPopupHelper(Activity context) {
        this(context, DEFAULT_OUTPUT);
    }

    public SelectPhotoPopupHelper(Activity context, String output) {
        this.context = context;
        this.output = output;
    }

    public void showSelectPhotoPopupWindow(View view) {
        showSelectPhotoPopupWindow(view, requestCode, deleteMode);
    }

    public void showSelectPhotoPopupWindow(View view, boolean deleteMode) {
        showSelectPhotoPopupWindow(view, requestCode, deleteMode);
    }

    /**
     * A null pair, or one with any length other than two, is ignored and the last accepted pair
     * stays in use for later calls.
     */
    public void showSelectPhotoPopupWindow(View view, int[] requestCode, boolean deleteMode) {
        if (requestCode != null && requestCode.length == 2) {
            this.requestCode = requestCode;
        }

        // Built only once, so a deleteMode passed on later calls does not change the popup.
        if (popupSelectPhoto == null) {
            popupSelectPhoto = new PopupSelectPhoto(context);
            popupSelectPhoto.init(deleteMode);
            popupSelectPhoto.setSelectPhotoCallback(this);
        }

        popupSelectPhoto.showPopupWindow();
    }

    public void hideSelectPhotoPopupWindow() {
        if (popupSelectPhoto != null && popupSelectPhoto.isShowing()) {
            popupSelectPhoto.dismiss();
        }
    }

    @Override
    public void takePhoto() {
        // On API 23 and up, a missing camera permission is requested with code 101 and the method
        // returns with the popup still open, without opening the camera.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{android.Manifest.permission.CAMERA}, 101);
                return;
            }
        }
        popupSelectPhoto.dismissWithOutAnima();
        switch (currentType) {
            case PHOTO_RUN_TO_SYSTEM_TYPE:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera app writes the image to the picture directory
                // plus output, for example output.png by default.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdcardUtils.getInstance().getPicPath() + output)));
                context.startActivityForResult(intent, requestCode[0]);
                break;
            case PHOTO_RUN_TO_MULTI_PHOTO_TYPE:
                // In multi-photo mode, taking the photo is left to the caller's callback.
                if (callback != null) callback.onTakePhoto();
                break;
        }
    }

    @Override
    public void selectPhoto() {
        // cancel() closes the popup and also fires onCancel, so the callback sees onCancel before
        // the gallery or album opens.
        cancel();

        switch (currentType) {
            case PHOTO_RUN_TO_SYSTEM_TYPE:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                context.startActivityForResult(intent, requestCode[1]);
                break;
            case PHOTO_RUN_TO_MULTI_PHOTO_TYPE:
                Intent IMAlbumIntent = new Intent(context, IMAlbumActivity.class);
                // Asks the album only for the remaining slots; for example, a max of 9 with 4
                // paths already chosen allows 5 more.
                IMAlbumIntent.putExtra("morePictureMaxCount", maxPictureCount - multiPhotoPath.size());
                IMAlbumIntent.putExtra("isNeedGoToAllPictureDirect", true);
                if (context instanceof Activity) {
                    context.startActivityForResult(IMAlbumIntent, 0x4e21);
                }
                break;
        }
    }

    @Override
    public void cancel() {
        hideSelectPhotoPopupWindow();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Looks up activities for the crop action; if any exist, one crop intent is built per match
     * and the first is started, asking for a 1:1, 200x200 crop written to tmp1.jpg, with the
     * result under CROP_PHOTO_CODE. Returns false when nothing matches or the start fails.
     */
    public boolean cropPhoto(Uri photoUri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");

        List<ResolveInfo> resInfoList = ErCiYuanApp.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0);

        if (!resInfoList.isEmpty()) {
            List<Intent> cropOptions = new ArrayList<Intent>();

            for (ResolveInfo info : resInfoList) {
                Logger.getInstance().debug("CROP_IMAGE", info.activityInfo.packageName);
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.setDataAndType(photoUri, "image/*");
                intent1.putExtra("crop", "true");
                intent1.putExtra("aspectX", 1);
                intent1.putExtra("aspectY", 1);
                intent1.putExtra("outputX", 200);
                intent1.putExtra("outputY", 200);
                Logger.getInstance().error("cropPhoto", context.getPackageName() + ".provider");
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
                // With return-data false, the crop app is asked to write to the EXTRA_OUTPUT file
                // rather than put a bitmap in the result.
                intent1.putExtra("return-data", false);
                intent1.putExtra("noFaceDetection", true);

                cropOptions.add(intent1);
            }

            if (cropOptions == null || cropOptions.size() < 1) {
                return false;
            }

            try {
                context.startActivityForResult(cropOptions.get(0), CROP_PHOTO_CODE);
                return true;
            } catch (ActivityNotFoundException ex) {
                return false;
            }
        }

        return false;
    }

    /**
     * Same as the one-argument crop, but the aspect comes from the arguments, and -1 for outputX
     * or outputY leaves that extra unset.
     */
    public boolean cropPhoto(Uri photoUri, int aspectX, int aspectY, int outputX, int outputY) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");

        List<ResolveInfo> resInfoList = ErCiYuanApp.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0);

        if (!resInfoList.isEmpty()) {
            List<Intent> cropOptions = new ArrayList<Intent>();


            for (ResolveInfo info : resInfoList) {
                Logger.getInstance().debug("CROP_IMAGE", info.activityInfo.packageName);
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.setDataAndType(photoUri, "image/*");
                intent1.putExtra("crop", "true");
                intent1.putExtra("aspectX", aspectX);
                intent1.putExtra("aspectY", aspectY);
                if (outputX != -1) {
                    intent1.putExtra("outputX", outputX);
                }
                if (outputY != -1) {
                    intent1.putExtra("outputY", outputY);
                }
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
                intent1.putExtra("return-data", false);
                intent1.putExtra("noFaceDetection", true);


                cropOptions.add(intent1);
            }

            if (cropOptions == null || cropOptions.size() < 1) {
                return false;
            }

            try {
                context.startActivityForResult(cropOptions.get(0), CROP_PHOTO_CODE);
                return true;
            } catch (ActivityNotFoundException ex) {
                return false;
            }
        }

        return false;
    }

    /**
     * Opens a GET_CONTENT picker with crop extras for a square 200x200 JPEG, asking both for
     * return-data and for tmp1.jpg; it returns true once the activity starts, and any exception
     * from startActivityForResult passes to the caller.
     */
    public boolean cropSelectPhoto(Uri photoUri) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                SdcardUtils.getInstance().getPicPath() + "tmp1.jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        context.startActivityForResult(intent, CROP_PHOTO_CODE);

        return true;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setCallback(SelectPhotoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void delete() {
        hideSelectPhotoPopupWindow();
        if (callback != null) {
            callback.onDelete();
        }
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Pairs with setMultiPhotoPath when switching to PHOTO_RUN_TO_MULTI_PHOTO_TYPE, because
     * selectPhoto reads that list in this mode.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public ArrayList<String> getMultiPhotoPath() {
        return multiPhotoPath;
    }

    public void setMultiPhotoPath(ArrayList<String> multiPhotoPath) {
        this.multiPhotoPath = multiPhotoPath;
    }

    public int getMaxPictureCount() {
        return maxPictureCount;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }

    /**
     * onTakePhoto fires only in multi-photo mode, and onCancel also fires each time selectPhoto is
     * about to open a photo source.
     */
    public interface SelectPhotoCallback {

        public void onCancel();

        public void onDelete();

        void onTakePhoto();
    }

}
