/*
 * Lets the user pick pictures for a message from either the whole device gallery or one album
 * folder, shown in a grid. A background task fills picturePaths, either by a MediaStore query or
 * by listing a folder, and the grid adapter reads that list by position. Ticking an item goes
 * through itemSelectCallback, which edits alreadySelectPicturePaths and updates the confirm
 * button. Confirm returns the ticked paths as the activity result. Preview passes them to
 * PicturePreviewActivity, whose returned list replaces the selection and is sent at once, while a
 * camera result returns its single photo instead.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.content.Intent;
import android.database.Cursor;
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

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;

public class IMSelectPictureActivity extends BaseActivity {

    private ArrayList<String> picturePaths = new ArrayList<String>();
    /**
     * Ticked paths, in the order they were ticked. This is the list the confirm button returns and
     * the list handed to preview.
     */
    private ArrayList<String> alreadySelectPicturePaths = new ArrayList<String>();
    private GridView pictureGridView;
    private TextView sendPictureTextView;
    private TextView previewTextView;
    private PictureAdapter pictureAdapter;
    /**
     * Cap on ticked pictures, read from the morePictureMaxCount extra. Without that extra it stays
     * 0, and because the cap test compares the size for equality, every add is then refused at
     * size 0.
     */
    private int morePictureMaxCount = 0;

    /**
     * Set when the most recent add was refused by the cap, and exposed to the item view through
     * isNeedUnOkImage.
     */
    private boolean isNeedUnOkImageView = false;
    /**
     * True only in the all-pictures view, where getAllPicture puts the marker entry at the top.
     */
    private boolean isAllPicture = false;
    private LZProgressDialog progressDialog;

    public static final int TAKE_PHOTO_REQUEST_CODE = 10000;
    public static final int GET_SELECT_PICTURE_REQUEST_CODE = 20001;
    public static final int GET_ALBUM_PATH_REQUEST_CODE = 20003;
    private LZTopic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_select_pic_view);
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        if (getIntent().hasExtra("morePictureMaxCount")) {
            morePictureMaxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
        }
        // On OutOfMemoryError this shows a toast, sends the clearFragment broadcast and requests a
        // GC. The activity stays open with whatever init had finished.
        try{
            init();
        }catch(OutOfMemoryError e){
            UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_loadimg_failed_try_again));
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            sendBroadcast(intent);
            System.gc();
        }
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        // A launch intent that carries albumPath opens that folder directly. Otherwise the whole
        // gallery loads, from the app-wide cache when it has entries.
        if (isHasAlbum(getIntent())) {
            getAlbum(getIntent());
        } else {
            setTitle("所有图片");
            isAllPicture = true;
            new GetPictureTask().execute();
        }
    }

    private void displayPicture() {
        pictureAdapter = new PictureAdapter();
        pictureGridView.setAdapter(pictureAdapter);
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        progressDialog.setCancel(true);
        progressDialog.setMessage("获取图片中");
        previewTextView = (TextView) findViewById(R.id.tv_preview);
        sendPictureTextView = (TextView) findViewById(R.id.tv_send_picture);
        pictureGridView = (GridView) findViewById(R.id.lv_picture);

        setTitle("最近使用");
        setTitleMode(0);
        titleBar.setLeftButtonText("相册");
        titleBar.setRightButtonText("取消");
        titleBar.setLeftButtonDrawable(R.drawable.back_left);
        // Eight times the default scroll friction, so a fling across a long grid stops sooner.
        pictureGridView.setFriction(ViewConfiguration.getScrollFriction() * 8);
        if (alreadySelectPicturePaths.size() > 0) {
            String selectedCountText = String.format("确定(%1$s)", String.valueOf(alreadySelectPicturePaths.size()));
            sendPictureTextView.setText(selectedCountText);
        } else {
            sendPictureTextView.setText("确定");
        }
        sendPictureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, the tap is ignored and the screen stays open.
                if (alreadySelectPicturePaths.size() == 0) {
                    return;
                }
                Intent intent = new Intent();
                // The preview result path calls performClick on this button, so this listener is
                // the one place a ticked selection leaves the screen.
                intent.putStringArrayListExtra("alreadySelectPicturePaths", alreadySelectPicturePaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        previewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alreadySelectPicturePaths.size() == 0) {
                    return;
                }
                // Preview reports back through onActivityResult under
                // PREVIEW_SELECT_PHOTO_REQUEST_TYPE.
                ActivityLauncher.startToPicturePreviewActivityWithResult(IMSelectPictureActivity.this, alreadySelectPicturePaths, PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE);
            }
        });
    }

    private void getAllPicture() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};
        // Rows are sorted newest first by DATE_TAKEN, and managedQuery ties the cursor's lifetime
        // to this activity.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC ");
        Log.i("ListingImages", " query count=" + cursor.getCount());
        if (cursor.moveToFirst()) {
            String bucket;
            String date;
            String imagePath;

            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int imagePathColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            do {
                bucket = cursor.getString(bucketColumn);
                date = cursor.getString(dateColumn);
                imagePath = cursor.getString(imagePathColumn);
                // Rows whose file no longer exists are skipped. A null DATA value makes new File
                // throw, which is logged and treated as a missing file.
                boolean isExit = false;
                try {
                    isExit = new File(imagePath).exists();
                } catch (Exception e) {
                    Logger.getInstance().error(e);
                }
                if (isExit) {
                    Log.i("ListingImages", "paht:" + imagePath);
                    picturePaths.add("file://" + imagePath);
                }
            } while (cursor.moveToNext());
        }
        if (isAllPicture) {
            // The marker entry is passed to the item view like any other path, so in this view the
            // grid has one more item than images found.
            picturePaths.add(0, "selectPictureActivityTakePhoto");
        }
        // The list is stored app-wide so later visits skip the query. The stored list already
        // includes the marker.
        ErCiYuanApp.getInstance().setImagePaths(picturePaths);
    }

    /**
     * Collects the folder's image files into a new list, walking the File.list() names from last to
     * first. File.list() gives null for a non-directory or on I/O error, and that case, like an
     * empty folder, returns null.
     */
    private ArrayList<String> getAllImagePathsByFolder(String folderName) {
        File f = new File(folderName);
        String[] strings = f.list();
        if (strings == null || strings.length == 0) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int k = strings.length - 1; k >= 0; k--) {
            if (ImageUtil.isImage(strings[k])) {
                paths.add("file://" + folderName + File.separator + strings[k]);
            }
        }
        return paths;
    }

    /**
     * Grid adapter over picturePaths, addressed only by position. getItem and getItemId return
     * fixed placeholder values.
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (picturePaths == null) {
                return 0;
            }
            return picturePaths.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("checkposition", String.valueOf(position));
            if (convertView == null) {
                convertView = new IMPictureItemView(IMSelectPictureActivity.this);
            } else {
                Log.i("ListingImages", "重用了");
            }
            // Tick state comes from membership in the selection on every bind, so a recycled view
            // always shows the current state after a notify.
            boolean isContainer = alreadySelectPicturePaths.contains(picturePaths.get(position));
            // If loading a thumbnail runs out of memory, the same toast, broadcast and GC as in
            // onCreate run, and the callback below is still attached.
            try{
                ((IMPictureItemView) convertView).setPicture(picturePaths.get(position), isContainer, topic);
            }catch(OutOfMemoryError e){
                UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_loadimg_failed_try_again));
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                sendBroadcast(intent);
                System.gc();
            }
            ((IMPictureItemView) convertView).setItemSelectCallback(itemSelectCallback);
            return convertView;
        }
    }

    /**
     * Item views call this when the user ticks or unticks a path.
     */
    private IMPictureItemView.ItemSelectCallback itemSelectCallback = new IMPictureItemView.ItemSelectCallback() {
        @Override
        public void onItemSelect(String pictureItemPath, boolean isAdd) {
            String title;
            // The cap check runs before adding. For example, with a limit of 9 and 9 already
            // ticked, a tenth add shows the toast and leaves the list unchanged. Unticks always
            // pass.
            if (isAdd && alreadySelectPicturePaths.size() == morePictureMaxCount) {
                title = StringUtil.getResourceStringAndFormat(IMSelectPictureActivity.this, R.string.toast_select_image, String.valueOf(morePictureMaxCount));
                UIHelper.ToastMessage(title);
                isNeedUnOkImageView = true;
                return;
            }
            isNeedUnOkImageView = false;
            if (isAdd) {
                alreadySelectPicturePaths.add(pictureItemPath);
            } else {
                alreadySelectPicturePaths.remove(pictureItemPath);
            }
            // An empty selection gives the grey shape and the plain label. Otherwise the label
            // shows the count, so three ticks read with (3).
            if (alreadySelectPicturePaths.size() == 0) {
                title = "确定";
                sendPictureTextView.setBackgroundResource(R.drawable.gray_button_shape);
            } else {
                title = String.format("确定(%1$s)", String.valueOf(alreadySelectPicturePaths.size()));
                sendPictureTextView.setBackgroundResource(R.drawable.create_topic_shape);
            }
            sendPictureTextView.setText(title);
        }

        @Override
        public boolean isNeedUnOkImage() {
            return isNeedUnOkImageView;
        }
    };

    /**
     * The guards make repeated show or dismiss calls harmless.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void disMissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class GetPictureTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A non-empty app-wide list is reused, so MediaStore is queried only while that cache
            // is empty. picturePaths then refers to whatever list getImagePaths returns.
            if (ErCiYuanApp.getInstance().getImagePaths() != null && ErCiYuanApp.getInstance().getImagePaths().size() > 0) {
                picturePaths = ErCiYuanApp.getInstance().getImagePaths();
            } else {
                getAllPicture();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            disMissProgressDialog();
            // The adapter is created only after the paths are ready, on the main thread.
            displayPicture();
        }
    }

    private class GetAlbumPictureTask extends AsyncTask<String, Void, Void> {
        /**
         * Folder listing result. It is null for an empty or unreadable folder, which leaves the
         * grid empty.
         */
        private ArrayList<String> albumPaths;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            albumPaths = getAllImagePathsByFolder(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            disMissProgressDialog();
            if (albumPaths != null) {
                // Appended to the list that getAlbum cleared just before this task started.
                picturePaths.addAll(albumPaths);
            }
            // When the activity was launched with an album, no adapter exists yet, so one is
            // created here. Otherwise the existing grid is refreshed.
            if (pictureAdapter != null) {
                pictureAdapter.notifyDataSetChanged();
            } else {
                displayPicture();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case below relies on RESULT_OK, so a cancelled child activity changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_CODE:
                // A photo taken from the grid is returned alone as a one-item list, ignoring any
                // current ticks, and the screen closes.
                if (!data.hasExtra("photoPath")){
                    return;
                }
                Intent intent = new Intent();
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(data.getStringExtra("photoPath"));
                intent.putStringArrayListExtra("alreadySelectPicturePaths", paths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case GET_ALBUM_PATH_REQUEST_CODE:
                // An album chosen elsewhere comes back with albumPath, and its pictures replace
                // the grid contents.
                getAlbum(data);
                break;
            case PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE:
                if (data != null && data.hasExtra("finalSelectPictures")) {
                    // The preview's result replaces the whole selection and is sent straight away.
                    // If the preview returns an empty list, the click returns early and this
                    // screen stays open with nothing ticked.
                    alreadySelectPicturePaths = data.getStringArrayListExtra("finalSelectPictures");
                    if (alreadySelectPicturePaths.size() == 0) {
                        sendPictureTextView.setText("确定");
                        sendPictureTextView.setBackgroundResource(R.drawable.gray_button_shape);
                        pictureAdapter.notifyDataSetChanged();
                    }
                    sendPictureTextView.performClick();
                }
                break;
        }
    }

    private boolean isHasAlbum(Intent data) {
        return data != null && data.hasExtra("albumPath");
    }

    private void getAlbum(Intent data) {
        if (data == null || !data.hasExtra("albumPath")) {
            return;
        }
        if (data.hasExtra("albumName")) {
            String name = data.getStringExtra("albumName");
            // Two folder names get fixed titles. Any other album name is shown as it is.
            if (name.equals("Camera")) {
                name = "相机";
            } else if (name.equals("Screenshots")) {
                name = "截图";
            }
            setTitle(name);
        }
        // Ticks from the previous grid are dropped along with its items. The grid is refreshed
        // empty before the background listing starts.
        alreadySelectPicturePaths.clear();
        picturePaths.clear();
        if (pictureAdapter != null) {
            pictureAdapter.notifyDataSetChanged();
        }
        new GetAlbumPictureTask().execute(data.getStringExtra("albumPath"));
    }

    @Override
    public void onTitleLeftClick() {
        // The left title button closes only this screen, leaving the album-flow activities behind
        // it.
        finish();
    }

    @Override
    public void onTitleRightClick() {
        // Cancel closes every album-flow activity through the app object, then this screen.
        ErCiYuanApp.getInstance().finishAlbumActivities();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also closes the album-flow activities before the default handling finishes this
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErCiYuanApp.getInstance().finishAlbumActivities();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
