/*
 * Shows the device's images in a grid, lets the user pick several, and delivers the picks
 * according to the mode read from the "type" extra. onCreate reads the extras. init then builds
 * the views, attaches an empty adapter and starts GetPictureTask, which queries MediaStore off the
 * UI thread and attaches a fresh adapter once the paths are loaded. Grid item views report taps
 * through itemSelectCallback, which applies the per-mode cap and keeps alreadySelectPicturePaths
 * and the send label in step. The send button either returns the selection as a result or forwards
 * it to SendNewsActivity, and the preview button round-trips the selection through
 * PicturePreviewActivity.
 */
package com.melrerex.im;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.news.SendNewsActivity;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class IMSelectPictureActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private GridView pictureGridView;
    /**
     * List the adapter reads; it stays empty until GetPictureTask finishes, after which it refers
     * to the same list object as loadedPicturePaths.
     */
    private List<String> picturePaths = new ArrayList<String>();
    private List<String> loadedPicturePaths = new ArrayList<String>();
    private PictureAdapter pictureAdapter;
    /**
     * Selected paths in the order they were picked; index 0 is what FROM_CIYUAN_DETAIL_TYPE
     * forwards as the memo or comment path.
     */
    private ArrayList<String> alreadySelectPicturePaths = new ArrayList<String>();
    private TextView previewTextView;
    private TextView sendPictureTextView;
    /**
     * Number of grid cells currently exposed when there are more than LITMIT_COUNT pictures; 0
     * means not yet set, and getCount lifts it to LITMIT_COUNT on first use.
     */
    private int maxIndex = 0;
    /**
     * Selection cap for FROM_SEND_NEWS_TYPE, taken from the "morePictureMaxCount" extra.
     */
    private int morePictureMaxCount = 0;
    private LZTopic topic;
    /**
     * Set when the latest select attempt hit the cap; item views read it back through
     * isNeedUnOkImage.
     */
    private boolean isNeedUnOkImageView = false;
    private int currentType = IMSelectPictureActivity.FROM_IM_TYPE;

    /**
     * Page size for the grid: cells are exposed 18 at a time.
     */
    private static final int LITMIT_COUNT = 18;
    public static final int GET_SELECT_PICTURE_REQUEST_CODE = 20001;
    public static final int FROM_IM_TYPE = 0;
    public static final int FROM_CIYUAN_DETAIL_TYPE = 1;
    public static final int FROM_SEND_NEWS_TYPE = 2;
    private IMPictureItemView.ItemSelectCallback itemSelectCallback = new IMPictureItemView.ItemSelectCallback() {
        @Override
        public void onItemSelect(String picturePaht, boolean isSelect) {
            // A select is refused only when the list is already at the cap, and a refusal leaves
            // the list unchanged; deselects always fall through to the else branch because these
            // tests require isSelect.
            if (currentType == FROM_CIYUAN_DETAIL_TYPE && isSelect && alreadySelectPicturePaths.size() == 9) {
                Toast.makeText(IMSelectPictureActivity.this, "最多选择9张图片", Toast.LENGTH_LONG).show();
                isNeedUnOkImageView = true;
            } else if (currentType == FROM_SEND_NEWS_TYPE && isSelect && alreadySelectPicturePaths.size() == morePictureMaxCount) {
                Toast.makeText(IMSelectPictureActivity.this, "你最多可以再添加" + String.valueOf(morePictureMaxCount) + "张图片", Toast.LENGTH_LONG).show();
                isNeedUnOkImageView = true;
            } else {
                isNeedUnOkImageView = false;
                if (isSelect) {
                    alreadySelectPicturePaths.add(picturePaht);
                } else {
                    alreadySelectPicturePaths.remove(picturePaht);
                }

                // The label shows the current count, so three picks give "发送(3)".
                String sendString = String.format("发送(%1$s)", String.valueOf(alreadySelectPicturePaths.size()));
                sendPictureTextView.setText(sendString);
            }
        }

        @Override
        public boolean isNeedUnOkImage() {
            return isNeedUnOkImageView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_select_pic_view);

        // Without a "type" extra the activity stays in FROM_IM_TYPE mode.
        if (getIntent().hasExtra("type")) {
            currentType = getIntent().getIntExtra("type", FROM_IM_TYPE);
        }

        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }

        switch (currentType) {
        case FROM_IM_TYPE:

            break;
        case FROM_CIYUAN_DETAIL_TYPE:

            break;
        case FROM_SEND_NEWS_TYPE:
            // Only send-news mode reads a cap; in the other modes morePictureMaxCount stays 0, and
            // the callback consults it only in FROM_SEND_NEWS_TYPE.
            if (getIntent().hasExtra("morePictureMaxCount")) {
                morePictureMaxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
            }
            break;
        default:
            break;
        }

        // An OutOfMemoryError while building the screen is caught so the activity keeps running
        // instead of crashing; it shows a toast, broadcasts "clearFragment" and requests garbage
        // collection.
        try {
            init();
        } catch (OutOfMemoryError e) {
            Toast.makeText(IMSelectPictureActivity.this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            sendBroadcast(intent);
            System.gc();
        }
    }

    /**
     * Order matters: initViews must run first because displayPicture needs pictureGridView, and
     * the adapter attached here shows no cells until GetPictureTask attaches another.
     */
    private void init() {
        initViews();
        initData();
        displayPicture();
    }

    private void initData() {
        new GetPictureTask().execute();
    }

    /**
     * Loads image paths off the UI thread, then hands them to picturePaths and attaches a fresh
     * adapter so the grid shows the loaded list.
     */
    private class GetPictureTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            getAllPicture();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so the grid switches to the loaded list only here, by
            // building a new adapter rather than notifying the old one.
            picturePaths = loadedPicturePaths;
            displayPicture();
        }
    }

    /**
     * Pages through picturePaths: with up to 18 pictures all are shown, otherwise only the first
     * maxIndex, which grows by 18 each time the view for the last exposed cell is built.
     */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            // For 40 pictures getCount returns 18; building cell 17 raises maxIndex to 36, and
            // building cell 35 raises it to 54, which is clamped to 40 and followed by
            // notifyDataSetChanged.
            if (picturePaths.size() > LITMIT_COUNT) {
                if (maxIndex == 0) {
                    maxIndex = LITMIT_COUNT;
                }
                count = maxIndex;
            } else {
                count = picturePaths.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("checkposition", String.valueOf(position));
            // Recycled IMPictureItemView instances are reused as they are; setPicture and
            // setItemSelectCallback below rebind them to the new position.
            if (convertView == null) {
                convertView = new IMPictureItemView(IMSelectPictureActivity.this);
            } else {
                Log.i("ListingImages", "重用了");
            }
            boolean isSelectPicture = false;
            // 判断路径，是否属于被选中的图片路径
            if (alreadySelectPicturePaths.contains(picturePaths.get(position))) {
                isSelectPicture = true;
            }
            try {
                ((IMPictureItemView) convertView).setPicture(picturePaths.get(position), isSelectPicture);
            } catch (OutOfMemoryError e) {
                Toast.makeText(IMSelectPictureActivity.this, "获取图片失败，请重试", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction("clearFragment");
                sendBroadcast(intent);
                System.gc();
            }
            ((IMPictureItemView) convertView).setItemSelectCallback(itemSelectCallback);
            if (position == maxIndex - 1 && maxIndex < picturePaths.size()) {
                maxIndex = maxIndex + LITMIT_COUNT;
                if (maxIndex > picturePaths.size()) {
                    maxIndex = picturePaths.size();
                    pictureAdapter.notifyDataSetChanged();
                }
            }
            return convertView;
        }

    }

    /**
     * Creates a new adapter on each call: once from init with the empty list, and once after
     * loading.
     */
    private void displayPicture() {
        pictureAdapter = new PictureAdapter();
        pictureGridView.setAdapter(pictureAdapter);
    }

    private void initViews() {
        previewTextView = ((TextView) findViewById(R.id.tv_preview));
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        sendPictureTextView = (TextView) findViewById(R.id.tv_send_picture);
        pictureGridView = (GridView) findViewById(R.id.lv_picture);
        titleBarView.setTitle("相册");
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setLeftButtonDrawable(R.drawable.cancel_cross);

        // The list is always empty on a fresh start, so this branch is skipped then.
        if (alreadySelectPicturePaths.size() > 0) {
            String sendString = String.format("发送(%1$s)", String.valueOf(alreadySelectPicturePaths.size()));
            sendPictureTextView.setText(sendString);
        }

        sendPictureTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the send button does nothing.
                if (alreadySelectPicturePaths.size() != 0) {
                    switch (currentType) {
                    case FROM_IM_TYPE:
                        Intent data = new Intent();
                        data.putStringArrayListExtra("alreadySelectPicturePaths", alreadySelectPicturePaths);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    // Opens SendNewsActivity instead of returning a result, passing the first pick
                    // as "memoOrCommentPath", the full list as "multiPhotoPath", and the topic
                    // when one was passed in.
                    case FROM_CIYUAN_DETAIL_TYPE:
                        Intent intent = new Intent(IMSelectPictureActivity.this, SendNewsActivity.class);
                        if (topic != null) {
                            intent.putExtra("topic", topic);
                        }
                        intent.putExtra("memoOrCommentPath", alreadySelectPicturePaths.get(0));
                        intent.putStringArrayListExtra("multiPhotoPath", alreadySelectPicturePaths);
                        startActivity(intent);
                        finish();
                        break;
                    case FROM_SEND_NEWS_TYPE:
                        Intent dataForSendNews = new Intent();
                        dataForSendNews.putStringArrayListExtra("alreadySelectPicturePaths", alreadySelectPicturePaths);
                        setResult(RESULT_OK, dataForSendNews);
                        finish();
                        break;
                    default:
                        break;
                    }
                }
            }
        });

        previewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadySelectPicturePaths.size() != 0) {
                    Intent intent = new Intent(IMSelectPictureActivity.this, PicturePreviewActivity.class);
                    intent.putStringArrayListExtra("previewPictures", alreadySelectPicturePaths);
                    // The preview edits its own copy and returns its final list to
                    // onActivityResult.
                    startActivityForResult(intent, PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE);
                }
            }
        });
    }

    /**
     * Runs on GetPictureTask's background thread and only appends to loadedPicturePaths;
     * managedQuery leaves the cursor's lifecycle to the activity.
     */
    private void getAllPicture() {
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // No selection is given, so every external image is listed, newest first by DATE_TAKEN.
        Cursor cur = managedQuery(images, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        Log.i("ListingImages", " query count=" + cur.getCount());
        if (cur.moveToFirst()) {
            String paht;
            int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int pathColum = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                // The bucket and date values are read but discarded; only DATA is kept.
                cur.getString(bucketColumn);
                cur.getString(dateColumn);
                paht = cur.getString(pathColum);
                Log.i("ListingImages", "paht:" + paht);
                loadedPicturePaths.add("file://" + paht);
            } while (cur.moveToNext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the preview through its title bar item 1 gives no RESULT_OK, so the selection is
        // left untouched.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE:
                if (data != null && data.hasExtra("finalSelectPictures")) {
                    // The grid's selection is replaced by the preview's list, so deselections made
                    // there appear in the grid after notifyDataSetChanged.
                    alreadySelectPicturePaths = data.getStringArrayListExtra("finalSelectPictures");
                    String sendString = String.format("发送(%1$s)", String.valueOf(alreadySelectPicturePaths.size()));
                    sendPictureTextView.setText(sendString);
                    pictureAdapter.notifyDataSetChanged();
                    // Confirming in the preview also confirms here: performClick delivers the
                    // selection at once, or does nothing if the preview returned an empty list.
                    sendPictureTextView.performClick();
                }
                break;

            default:
                break;
            }
        }
    }
}
