/*
 * Turns camera, gallery and crop results into crop requests and reports the final image Uri
 * through a CropListener. Camera and gallery results go through goToCropPicture, which asks
 * SelectPhotoPopupHelper to start a crop. When no crop starts, the listener gets the source Uri
 * with isCropped false. Once cropping has finished, handleCropPhotoOnResult reports the file
 * tmp1.jpg in the picture directory with isCropped true. The camera path reads output.png from
 * that same directory.
 */
package com.melrerex.base.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;

import java.io.File;

public class CropUtil {
	/**
	 * 处理拍照返回后的裁剪照片效果，照片位于图片目录下的 output.png
	 * 
	 * @param activity
	 */
	public static void handleTakePhotoOnResult(Activity activity,CropListener cropListener) {
		File file = new File(SdcardUtils.getInstance().getPicPath() + "output.png");
		// If the camera left no output.png, nothing happens and the listener is not called.
		if (file.exists()) {
			goToCropPicture(Uri.fromFile(file),activity, cropListener);
		}
	}

	/**
	 * 处理从图库中选择照片裁剪效果
	 * 
	 * @param data
	 * @param activity
	 */
	public static void handleSelectPhotoOnResult(Intent data, Activity activity,CropListener cropListener) {
		if (data != null) {
			Uri uri = data.getData();
			// On API 19 and above, the picked Uri is first resolved to a file path. A null path
			// shows a failure toast, and the listener is not called.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// 版本大于等于19，进行ContentProvider选择的URI的处理
				String picPath=KitkatGetImageUtil.getPath(activity, uri);
				if (picPath != null) {
					File file=new File(picPath);
					goToCropPicture(Uri.fromFile(file),activity,cropListener);
				} else {
					UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
				}
			} else {
				goToCropPicture(uri,activity,cropListener);
			}

		}
	}

	/**
	 * 处理裁剪照片后的效果,返回输出地址
	 * @param data
	 * @param cropListener
	 */
	public static void handleCropPhotoOnResult(Intent data, CropListener cropListener){
		String tmpImageUri1 = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
		File file = new File(tmpImageUri1);
		// The intent data is not read: the result is only the tmp1.jpg file, and if that file is
		// missing the listener is never called.
		if (!file.exists()) {
			return;
		}

		if (cropListener!=null) {
			cropListener.onCropComplete(Uri.fromFile(new File(tmpImageUri1)), true);
		}
	}

	/**
	 * 专门处理发话题-选择头图页，裁剪功能因为比例的问题单独处理
	 * @param uri
	 * @param activity
	 * @param cropListener
     */
	public static void handleCreateTopicIndexSelectOnResult(Uri uri, Activity activity,CropListener cropListener) {
		SelectPhotoPopupHelper popupHelper = new SelectPhotoPopupHelper(activity);
		// Asks for a 4:3 crop. If the helper reports that no crop started, the original Uri is
		// handed back uncropped.
		boolean toCrop = popupHelper.startCropWithSize(uri, 4, 3, -1, -1);
		if (!toCrop) {
			if (cropListener!=null) {
				cropListener.onCropComplete(uri, false);
			}
		}

	}

	private static void goToCropPicture(Uri uri, Activity activity, CropListener cropListener) {
		SelectPhotoPopupHelper popupHelper = new SelectPhotoPopupHelper(activity);
		boolean toCrop = popupHelper.startCrop(uri);
		if (!toCrop) {
			if (cropListener!=null) {
				cropListener.onCropComplete(uri, false);
			}
		}
	}
}
