/*
 * Shows one picture from the "pictureUrl" extra in a zoomable PhotoView, and can save it to
 * storage and add it to the media store. The "type" extra picks which toolbar controls appear and
 * whether saving is allowed at once. While saving is locked, the download icon opens a dialog
 * whose positive button starts a comment screen for result with request code 0. When that screen
 * returns RESULT_OK, saving is unlocked and the click is replayed. The download runs on a worker
 * thread and reports to downloadPicHandler on the main thread, which shows the outcome and closes
 * the progress dialog. Tapping the photo closes the screen.
 */
package com.melrerex.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.utils.DownloadPicUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NewsPictureViewActivity extends BaseActivity {

    /**
     * Holds the "pictureUrl" extra, which serves both as the image shown by loadPicture and as the
     * download source.
     */
    private String pictureUrl;
    private PhotoView pictureImageView;
    private Handler downloadPicHandler;
    private LZProgressDialog progressDialog;

    /**
     * This is -1 when the extra is absent, and it is passed on unchanged to the comment screen.
     */
    private long newsId;
    private LZNews news;
    private ImageView shareImageView;
    private TextView praiseOrEditPicTextView;
    private ImageView downloadPicImageView;
    private LZComment comment;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Gates saving: the download click only proceeds when this is true. It is set by
     * WATCH_PIC_AND_DOWNLOAD or by a successful comment result, and it is forced to false for
     * COMMENT_PIC_TYPE.
     */
    private boolean isComment = false;
    private int currentType = 0;

    /**
     * These are the values of the "type" extra read in onCreate. A missing extra means
     * NEWS_PIC_TYPE, and any unlisted value leaves the layout exactly as inflated.
     */
    public static final int NEWS_PIC_TYPE = 0;
    public static final int JUST_WATCH_PIC_TYPE = 1;
    public static final int WATCH_PIC_AND_DOWNLOAD = 2;
    public static final int COMMENT_PIC_TYPE = 3;


    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_picture_view);
        pictureUrl = getIntent().getStringExtra("pictureUrl");
        newsId = getIntent().getLongExtra("newsId", -1);
        currentType = getIntent().getIntExtra("type", NEWS_PIC_TYPE);
        if (getIntent().hasExtra("news")) {
            news = (LZNews) getIntent().getSerializableExtra("news");
        }
        if (getIntent().hasExtra("comment")) {
            comment = (LZComment) getIntent().getSerializableExtra("comment");
        }
        // init must come first, because loadPicture draws into pictureImageView, which initViews
        // binds.
        init();
        loadPicture();
    }

    private void init() {
        initViews();
        // This runs after initViews because it changes the views bound there and may overwrite
        // isComment.
        checkAndSetIsUserAvatarType();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    private void initViews() {
        shareImageView = (ImageView) findViewById(R.id.iv_share);
        praiseOrEditPicTextView = (TextView) findViewById(R.id.tv_praise);
        pictureImageView = (PhotoView) findViewById(R.id.pv_picture);
        downloadPicImageView = (ImageView) findViewById(R.id.iv_download_pic);

        progressDialog = new LZProgressDialog(this);
        progressDialog.setMode(101);
        progressDialog.setMessage("正在保存图片");

        setTitle("预览");
        alertDialogHelper = new AlertDialogHelper(this, "", "发图不易，给我评论把图抱走吧，阿里嘎多 ˇ 3ˇ", 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                // Request code 0 is the one onActivityResult checks before unlocking the save.
                ActivityLauncher.startToCommentBeforeDownPictureActivityWithResult(NewsPictureViewActivity.this, newsId, 0);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        alertDialogHelper.setPositiveText("好哒");


        pictureImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                NewsPictureViewActivity.this.finish();
            }
        });

        downloadPicImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When saving is locked, only the comment prompt shows, and no download starts.
                if (!isComment) {
                    alertDialogHelper.show();
                    return;
                }
                progressDialog.show();
                try {
                    new Thread() {
                        public void run() {
                            // The file name is the current millisecond count, so a value of 12345
                            // gives "12345.jpg". Two saves collide only if they start in the same
                            // millisecond.
                            final String pictureName = System.currentTimeMillis() + ".jpg";
                            // The directory string is joined with no separator added, so
                            // getSavePicPath must already end with one for the file to land inside
                            // that folder.
                            final String savePicPath = SdcardUtils.getInstance().getSavePicPath() + pictureName;
                            DownloadPicUtil.newDownLoadPic(pictureUrl, savePicPath, new DownloadPicUtil.DownloadZipProgress() {
                                @Override
                                public void onProgress(int percent) {
                                    progressDialog.setProgress(percent);
                                }

                                @Override
                                public void onComplete(boolean isSuccess, String msg) {
                                    // This runs on the download callback's thread and adds the
                                    // file to the media store before the result is posted,
                                    // whatever isSuccess is.
                                    sendIntentForInsertImage(savePicPath, pictureName);
                                    // A Bundle carries the success flag across to the main-thread
                                    // handler.
                                    Message message = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isSuccess", isSuccess);
                                    message.setData(bundle);
                                    downloadPicHandler.sendMessage(message);
                                }
                            });
                        }
                    }.start();
                } catch (OutOfMemoryError e) {
                    Intent intent = new Intent();
                    intent.setAction("clearFragment");
                    sendBroadcast(intent);
                    System.gc();
                }
            }
        });
        // Built with the no-argument constructor inside onCreate, so the handler is bound to the
        // main looper, and handleMessage may touch dialogs and views.
        downloadPicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A viewer closed before the save ended has no window left for either dialog.
                if (isFinishing()) {
                    return;
                }

                // Only a successful save gets a confirmation dialog; a failed save just closes the
                // progress dialog below.
                if (msg.getData().getBoolean("isSuccess")) {
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(NewsPictureViewActivity.this, getResources().getString(R.string.app_name), "图片已经保存", 2, null);
                    dialogHelper.setNegativeText("知道了");
                    dialogHelper.show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    private void checkAndSetIsUserAvatarType() {
        switch (currentType) {
            // Download is visible, but isComment stays false, so the first save asks for a
            // comment. With a news object, the praise slot shows only the magic-stick icon, and
            // both click listeners do nothing.
            case NEWS_PIC_TYPE:
                downloadPicImageView.setVisibility(View.VISIBLE);
                if (news != null) {
                    praiseOrEditPicTextView.setText("");
                    praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.magic_stick_clear, 0, 0, 0);
                    praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    shareImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            // View-only mode: the whole toolbar is hidden, so there is no download icon to tap.
            case JUST_WATCH_PIC_TYPE:
                findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
                setTitleMode(1);
                break;
            // Saving is unlocked at once, and the right title button labelled "保存" reaches the
            // same download click through onTitleRightClick.
            case WATCH_PIC_AND_DOWNLOAD:
                findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
                downloadPicImageView.setVisibility(View.VISIBLE);
                isComment = true;
                setTitleMode(0);
                titleBar.setRightButtonText("保存");
                break;
            case COMMENT_PIC_TYPE:
                downloadPicImageView.setVisibility(View.VISIBLE);
                isComment = false;
                // Without a comment extra, the like and share controls keep their inflated state
                // and get no listeners.
                if (comment != null) {
                    praiseOrEditPicTextView.setText(comment.getLikeCount() + "");
                    praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(comment.isLike() ? R.drawable.heart_pink_filled : R.drawable.heart_blank, 0, 0, 0);
                    praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The local comment and label change right after likeComment or
                            // unlikeComment returns. For example, a liked count of 5 becomes 4
                            // with a blank heart, and a second tap brings back 5 with the pink
                            // heart.
                            if (comment.isLike()) {
                                /** 点击变灰色 **/
                                unlikeComment();
                                int count = comment.getLikeCount() - 1;
                                comment.setLike(false);
                                comment.setLikeCount(count);
                                praiseOrEditPicTextView.setText(String.valueOf(count));
                                praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_blank, 0, 0, 0);
                            } else {
                                /** 点击变粉色 **/
                                likeComment();
                                int likeCount = comment.getLikeCount() + 1;
                                comment.setLike(true);
                                comment.setLikeCount(likeCount);
                                praiseOrEditPicTextView.setText(String.valueOf(likeCount));
                                praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_pink_filled, 0, 0, 0);
                            }
                        }
                    });
                    shareImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;

            default:
                break;
        }

    }

    /**
     * 发出喜欢帖子
     */
    private void likeNews() {
        // An analytics "like" event is recorded before the request. This needs news to be
        // non-null, since news.getId() is read directly.
        MobclickAgent.onEvent(this, "like");
        NewsManager.getInstance().likePost(news.getId(), new BaseResponseJsonCallBack<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // liked_count is read only when the response holds it; a JSON error is logged
                    // instead of thrown.
                    if (jsonObject.has("liked_count")) {
                        jsonObject.getInt("liked_count");

                    }
                } catch (JSONException e) {
                    Logger.getInstance().error(e);
                }
            }
        });
    }

    /**
     * 发出取消like帖子
     */
    private void unLikeNews() {
        // This mirrors likeNews, except that no analytics event is recorded; it also needs news to
        // be non-null.
        NewsManager.getInstance().unlikePost(news.getId(), new BaseResponseJsonCallBack<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("liked_count")) {
                        jsonObject.getInt("liked_count");
                    }
                } catch (JSONException e) {
                    Logger.getInstance().error(e);
                }
            }
        });
    }

    public void sendIntentForInsertImage(String savePicPath, String pictureName) {
        try {
            // The saved file is copied into MediaStore through the application's content resolver.
            // The scan broadcast that follows makes the file itself visible at its path.
            MediaStore.Images.Media.insertImage(ErCiYuanApp.getInstance().getContentResolver(), savePicPath, pictureName, "");

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(savePicPath));
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadPicture() {
        ImageCacheManager.getInstance().getImage(pictureUrl, pictureImageView, -1, -1, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 只有是comment picture 才可以下载,跳转到评论成功下载
            if (0 == requestCode) {
                isComment = true;
                downloadPicImageView.performClick();
            }
        }
    }
    private void likeComment() {


    }

    private void unlikeComment() {


    }

    @Override
    public void onTitleRightClick() {
        // The title button reuses the download click, so the same isComment gate applies.
        downloadPicImageView.performClick();
    }
}
