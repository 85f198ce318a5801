/*
 * Lets the user pick images to send, then returns the chosen paths to the caller under
 * "alreadySelectPicturePaths". The grid shows either every device image, newest first, or the
 * files of one album directory. Loading runs in an AsyncTask that fills the pictures list, then
 * sets or refreshes the grid adapter, whose item views report ticks through itemSelectCallback.
 * selectedPaths is the one selection state read by the adapter, the send and preview buttons and
 * the result handling. The edited selection from the preview is sent at once, and an album path
 * that arrives as a result reloads the grid.
 */
package com.melrerex.im.selectpicture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logging.Logger;
import com.melrerex.model.LZTopic;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class IMSelectPictureActivity extends BaseActivity {

	private GridView pictureGrid;
	private LZProgressDialog progressDialog;
	private TextView sendButton;
	private TextView previewButton;

	// data
	private PictureGridAdapter pictureAdapter;
	private ArrayList<String> pictures = new ArrayList<String>();
	/**
	 * Ticked paths in tick order; the grid checks membership to draw ticks, so replacing this list
	 * needs a grid refresh afterwards.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private LZTopic topic;
    private int maxCount = 0; // 最多可添加的图片数
    /**
     * Set when a tick was refused at the limit and cleared by the next accepted change; canSelect
     * reports its negation.
     */
    private boolean maxReached = false;
	/**
	 * Must be true before the device query runs so the take-photo marker gets inserted; only
	 * loadPictures sets it.
	 */
	private boolean showTakePhoto = false;

	// actions
    // loads all device images (or the cached list), started from loadPictures
    private class AllImagesLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // A non-empty list cached in the app is reused as is and the MediaStore query is
            // skipped; the query result is itself cached for next time.
            if (ErCiYuanApp.getInstance().getAllPictures() != null && ErCiYuanApp.getInstance().getAllPictures().size() > 0) {
                pictures = ErCiYuanApp.getInstance().getAllPictures();
            } else {
                queryDeviceImages(); // do not post progress info
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            setupAdapter();
        }
    }

    // loads the images of one album directory
    private class AlbumLoadTask extends AsyncTask<String, Void, Void> {
        private ArrayList<String> loaded;

        @Override
        protected Void doInBackground(String... params) {
            loaded = listDirectoryImages(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            // A null result means the directory was empty or could not be listed, which leaves the
            // empty list set by loadAlbum.
            if (loaded != null) {
                pictures = loaded;
            }
            // The adapter reads pictures on every call, so a refresh is enough once it exists.
            if (pictureAdapter != null) {
                pictureAdapter.notifyDataSetChanged();
            } else {
                setupAdapter();
            }
        }
    }

    private class PictureGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures == null ? 0 : pictures.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            Log.i("checkposition", String.valueOf(i));
            // A new item view is made only when the grid has none to recycle; recycled ones are
            // rebound below.
            if (view == null) {
                view = new IMPictureItemView(IMSelectPictureActivity.this);
            } else {
                Log.i("ListingImages", "重用了");
            }
            // The ticked state comes from selectedPaths, so a recycled view never keeps the tick
            // of the image it showed before.
            boolean isCheck = selectedPaths.contains(pictures.get(i));
            // If decoding runs out of memory, the user is told, a "clearFragment" broadcast is
            // sent and a GC is requested; the view is still returned with its callback set.
            try {
                ((IMPictureItemView) view).bind(pictures.get(i), isCheck, topic);
            } catch (OutOfMemoryError e) {
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_loadimg_failed_try_again));
                Intent clear = new Intent();
                clear.setAction("clearFragment");
                sendBroadcast(clear);
                System.gc();
            }
            ((IMPictureItemView) view).setItemSelectCallback(itemSelectCallback);
            return view;
        }

    }

    private IMPictureItemView.SelectCallback itemSelectCallback = new IMPictureItemView.SelectCallback() {
        @Override
        public void onSelectChanged(String url, boolean isSelect) {
            String sendButtonText;
            // Example: maxCount 3 with three ticked; ticking a fourth only shows the limit toast
            // and sets maxReached, and nothing is added. Unticking one of the three takes the else
            // branch, which leaves two and the label "确定(2)".
            if (isSelect && (selectedPaths.size() == maxCount)) {
                UIHelper.ToastMessage(StringUtil.getResourceStringAndFormat(IMSelectPictureActivity.this, R.string.toast_select_image, String.valueOf(maxCount)));
                maxReached = true;
                // no need to update anything
            } else {
                maxReached = false;
                if (isSelect) {
                    selectedPaths.add(url);
                } else {
                    selectedPaths.remove(url);
                }
                // An empty selection restores the plain label and grey background; otherwise the
                // count is shown.
                if (selectedPaths.size() == 0) {
                    sendButtonText = "确定";
                    sendButton.setBackgroundResource(R.drawable.gray_button_shape);
                } else {
                    sendButtonText = String.format("确定(%1$s)", String.valueOf(selectedPaths.size()));
                    sendButton.setBackgroundResource(R.drawable.create_topic_shape);
                }
                sendButton.setText(sendButtonText);
            }
        }

        @Override
        public boolean canSelect() {
            return !maxReached;
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_select_pic_view);

		if (getIntent().hasExtra("topic")) {
			this.topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}
        // getIntExtra gives -1 if the extra is not an int; without the extra maxCount stays 0, so
        // the first tick already meets the limit.
        if (getIntent().hasExtra("morePictureMaxCount")) {
            maxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
        }
		// Running out of memory while building the views or starting the load is handled as in
		// getView: toast, "clearFragment" broadcast and a GC request.
		try {
			setup();
		} catch (OutOfMemoryError e) {

            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_loadimg_failed_try_again));
            Intent clear = new Intent();
            clear.setAction("clearFragment");
            sendBroadcast(clear);
            System.gc();
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void setup() {
		initViews();
		loadPictures();
	}

	// routing action
	private void loadPictures() {
        // An "albumPath" extra shows that directory; otherwise all device images load, with the
        // take-photo entry.
        boolean hasAlbum = hasAlbumPath(getIntent());
        if (hasAlbum) {
            loadAlbum(getIntent());
        } else {
            setTitleText("所有图片");
            showTakePhoto = true;
            new AllImagesLoadTask().execute();
        }
	}

	// render action
	private void setupAdapter() {
		// A new adapter replaces any earlier one; it reads pictures and selectedPaths live.
		pictureAdapter = new PictureGridAdapter();
		pictureGrid.setAdapter(pictureAdapter);
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);
        progressDialog.setCancel(true);
		progressDialog.setMessage("获取图片中");

		previewButton = (TextView) findViewById(R.id.tv_preview);
		sendButton = (TextView) findViewById(R.id.tv_send_picture);
		pictureGrid = (GridView) findViewById(R.id.lv_picture);

		setTitleText("最近使用");
        setTitleBarMode(0);
		titleBar.setLeftButtonText("相册");
		titleBar.setRightButtonText("取消");
        titleBar.setLeftButtonDrawable(R.drawable.back_left);

		// Eight times the default friction makes flings stop sooner.
		pictureGrid.setFriction(ViewConfiguration.getScrollFriction() * 8);
		String sendButtonText;
		if (selectedPaths.size() > 0) {
			sendButtonText = String.format("确定(%1$s)", String.valueOf(selectedPaths.size()));
			sendButton.setText(sendButtonText);
		} else {
			sendButtonText = "确定";
			sendButton.setText(sendButtonText);
		}
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no ticks a click does nothing; otherwise the list is returned with
				// RESULT_OK and the screen closes.
				if (selectedPaths.size() != 0) {
					Intent result = new Intent();
					result.putStringArrayListExtra("alreadySelectPicturePaths", selectedPaths);
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			}
		});

		previewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (selectedPaths.size() != 0) {
					// The preview answers under request code 20002, which onActivityResult
					// handles.
					ActionRouter.startPicturePreview(IMSelectPictureActivity.this, selectedPaths, 20002);
				}
			}
		});
	}

	private void queryDeviceImages() {
		String column_bucket = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
		String column_datetime = MediaStore.Images.ImageColumns.DATE_TAKEN;
		String column_data = MediaStore.Images.ImageColumns.DATA;
		String column_id = MediaStore.Images.ImageColumns._ID;

		String[] projection = {column_id, column_bucket, column_datetime, column_data};
		Uri images_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// managedQuery is called from the background task; rows come newest first by DATE_TAKEN.
		Cursor imageCursor = managedQuery(images_uri, projection, null, null, column_datetime + " DESC ");

		Log.i("ListingImages", " query count=" + imageCursor.getCount());

		if (imageCursor.moveToFirst()) {

			int bucketColumn = imageCursor.getColumnIndex(column_bucket);

			int imagePathColumn = imageCursor.getColumnIndex(column_datetime);

			int dataColumn = imageCursor.getColumnIndex(column_data);

			do {
				String bucket = imageCursor.getString(bucketColumn);

				String date = imageCursor.getString(imagePathColumn);

				String path = imageCursor.getString(dataColumn);

                boolean hasImage;
                try {
                    // A missing file, or a null path that makes new File throw, is skipped rather
                    // than failing the whole scan.
                    hasImage = new File(path).exists();
                } catch (Exception e) {
                    Logger.getInstance().logException(e);
                    hasImage = false;
                }
				if (hasImage) {
					Log.i("ListingImages", "paht:" + path);
					pictures.add("file://" + path);
				}
			} while (imageCursor.moveToNext());
		}
		if (showTakePhoto) {
			pictures.add(0, "selectPictureActivityTakePhoto");
		}
		// The finished list is cached in the app so later openings reuse it.
		ErCiYuanApp.getInstance().setAllPictures(pictures);
	}

	private ArrayList<String> listDirectoryImages(String directoryPath) {
		File directory = new File(directoryPath);

		String[] names = directory.list();

		if (names == null || names.length == 0)
			return null;

		ArrayList<String> found = new ArrayList<String>();
		// Names are added in the reverse of the order File.list returns them, and only those that
		// ImageUtil.isImage accepts.
		for (int i = names.length - 1; i >= 0; i--) {
			if(ImageUtil.isImage(names[i]))
				found.add("file://" + directoryPath + File.separator + names[i]);
		}

		return found;
	}

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
        // Cancel also calls exitPictureSelection, unlike the left button, which only closes this
        // screen.
        ErCiYuanApp.getInstance().exitPictureSelection();
        finish();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls exitPictureSelection and then still gets the default key handling.
			ErCiYuanApp.getInstance().exitPictureSelection();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

    private boolean hasAlbumPath(Intent intent) {
        return intent != null && intent.hasExtra("albumPath");
    }

    private void loadAlbum(Intent intent) {
        // A null intent, such as a result without data, or one without "albumPath" changes
        // nothing.
        if (intent == null || !intent.hasExtra("albumPath"))
            return;
        if (intent.hasExtra("albumName")) {
            String albumName = intent.getStringExtra("albumName");
            // Two known album names get local titles; any other name is shown unchanged.
            if (albumName.equals("Camera")) {
                albumName = "相机";
            } else if (albumName.equals("Screenshots")) {
                albumName = "截图";
            }
            setTitleText(albumName);
        }
        // Selection and grid are emptied first so the old album's ticks and images vanish while
        // the new one loads.
        selectedPaths.clear();
        pictures = new ArrayList<String>();
        if (pictureAdapter != null) {
            pictureAdapter.notifyDataSetChanged();
        }
        new AlbumLoadTask().execute(intent.getStringExtra("albumPath"));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Every handled request needs RESULT_OK; a cancelled child changes nothing.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			case 10000:
				// A photo path comes back as a one-item list and is returned to the caller
				// straight away.
				if (result.hasExtra("photoPath")) {
					Intent intent = new Intent();
					ArrayList<String> rs = new ArrayList<String>();
					rs.add(result.getStringExtra("photoPath"));
					intent.putStringArrayListExtra("alreadySelectPicturePaths", rs);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case 20002:
				if (result != null && result.hasExtra("finalSelectPictures")) {
					// The preview's list replaces the selection and is sent straight away. If it
					// is empty, the click does nothing and the grid shows nothing ticked.
					selectedPaths = result.getStringArrayListExtra("finalSelectPictures");
					if (selectedPaths.size() == 0) {
						sendButton.setText("确定");
						sendButton.setBackgroundResource(R.drawable.gray_button_shape);
						if (pictureAdapter != null) {
							pictureAdapter.notifyDataSetChanged();
						}
					}
					sendButton.performClick();
				}
				break;
            // The returned intent carries the album extras that loadAlbum reads.
            case 20003:
                loadAlbum(result);
                break;
            default:
                break;
		}
	}
}
