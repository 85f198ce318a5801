package com.melrerex.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.base.BaseActivity;

import java.io.File;

/**
 * Takes one photo with the device's camera. Started with an int extra "type" (0 chat, 1 comment,
 * 2 post) it returns the photo's path as "photoPath" to the caller; started with only a "topic"
 * it opens PinupPictureActivity on the photo to go on to a new post in that topic. The photo is
 * saved in the picture folder as "photo" + the extra "photoBaseName". SendNewsActivity closes this
 * screen after posting (ErCiYuanApp.closeTakePhotoActivityAndPinupPictureActity).
 */
public class TakePhotoActivity extends BaseActivity {

	private static final int CAMERA_REQUEST_CODE = 3001;

	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErCiYuanApp.getInstance().addTackPhotoActivity(this);

		photoPath = ErCiYuanApp.getInstance().getPicPath() + "photo" + getIntent().getIntExtra("photoBaseName", 0) + ".jpg";
		if (savedInstanceState == null) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAMERA_REQUEST_CODE) {
			return;
		}
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		if (getIntent().hasExtra("type")) {
			Intent result = new Intent();
			result.putExtra("photoPath", photoPath);
			setResult(RESULT_OK, result);
			finish();
		} else {
			Intent intent = new Intent(this, PinupPictureActivity.class);
			intent.putExtra("path", photoPath);
			if (getIntent().hasExtra("topic")) {
				intent.putExtra("topic", getIntent().getSerializableExtra("topic"));
			}
			startActivity(intent);
		}
	}
}
