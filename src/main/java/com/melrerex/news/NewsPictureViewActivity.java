/*
 * Shows one picture full screen. The launching intent supplies its URL, a type code, and an
 * optional news or comment. The type decides which controls are active: a news picture gets an
 * edit action and a share action, a comment picture gets a like toggle and a share action, and the
 * watch-only type hides download. Download is gated by isComment. When it is false, a dialog first
 * sends the user to comment, and an OK result from that screen sets isComment and replays the
 * download click. When it is true, a background thread saves the picture, registers it with the
 * media store and posts the outcome to downloadPicHandler. Tapping the photo closes the viewer.
 */
package com.melrerex.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.CiyuanSharePopupHelper;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.util.DownloadPicUtil;
import com.melrerex.view.LZProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NewsPictureViewActivity extends BaseActivity {
    /**
     * Values of the "type" extra that checkAndSetIsUserAvatarType switches on.
     */
    public final static int NEWS_PIC_TYPE = 0;
    public final static int JUST_WATCH_PIC_TYPE = 1;
    public final static int WATCH_PIC_AND_DOWNLOAD = 2;
    public final static int COMMENT_PIC_TYPE = 3;

    private long newsId;
    private PhotoView pictureImageView;
    private ImageView shareImageView;
    private ImageView downloadPicImageView;
    private TextView praiseOrEditPicTextView;

    private String pictureUrl;
    /**
     * When true, the download button saves the picture at once; when false, it first shows the
     * dialog that asks the user to comment.
     */
    private boolean isComment = false;
    private int currentType = NEWS_PIC_TYPE;
    private LZNews news;
    private LZComment comment;
    private AlertDialogHelper alertDialogHelper;
    private LZProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_picture_view);
        pictureUrl = this.getIntent().getStringExtra("pictureUrl");
        newsId = this.getIntent().getLongExtra("newsId", -1L);
        // A missing "type" extra gives 0, which is NEWS_PIC_TYPE.
        currentType = this.getIntent().getIntExtra("type", 0);
        if (this.getIntent().hasExtra("news")) {
            news = (LZNews) this.getIntent().getSerializableExtra("news");
        }
        if (this.getIntent().hasExtra("comment")) {
            comment = (LZComment) this.getIntent().getSerializableExtra("comment");
        }
        // init wires listeners and applies the type before the picture starts loading.
        init();
        loadPicture();
    }

    private void init() {
        initViews();
        // Must follow initViews, because it sets the visibility and listeners of the views that
        // initViews looks up.
        checkAndSetIsUserAvatarType();
    }

    private void initViews() {
        shareImageView = (ImageView) findViewById(R.id.iv_share);
        praiseOrEditPicTextView = (TextView) findViewById(R.id.tv_praise);
        pictureImageView = (PhotoView) findViewById(R.id.pv_picture);
        downloadPicImageView = (ImageView) findViewById(R.id.iv_download_pic);

        progressDialog = new LZProgressDialog(this);
        progressDialog.setMessage("正在保存图片");

        // The positive button opens the comment screen with request code 0; onActivityResult picks
        // up that code when the screen returns.
        alertDialogHelper = new AlertDialogHelper(NewsPictureViewActivity.this, "", "发图不易，给我评论把图抱走吧，阿里嘎多 ˇ 3ˇ", 0,
                new AlertDialogHelper.DialogCallback() {

                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(NewsPictureViewActivity.this, CommentBeforeDownPictureActivity.class);
                        intent.putExtra("newsId", newsId);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                });
        alertDialogHelper.setPositiveText("好哒");

        // Any tap on the photo closes the viewer.
        pictureImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        downloadPicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isComment) {
                    alertDialogHelper.show();
                } else {
                    progressDialog.show();
                    try {
                        // The download and media-store insert run off the main thread, and any UI
                        // update goes through downloadPicHandler.
                        Thread thread = new Thread() {
                            public void run() {
                                // The millisecond timestamp gives each save its own name, for
                                // example "1500.jpg", so earlier saves are not overwritten.
                                final String fileName = System.currentTimeMillis() + ".jpg";
                                final String path = ErCiYuanApp.getInstance().getSavePicPath() + fileName;
                                DownloadPicUtil.newDownLoadPic(pictureUrl, path, new DownloadPicUtil.DownloadZipProgress() {
                                    @Override
                                    public void onProgress(int progress) {
                                    }

                                    @Override
                                    public void onComplete(final boolean isSuccess, String filePath) {
                                        // The file is registered with the gallery, then only the
                                        // success flag is posted, under the "isSuccess" key that
                                        // the handler reads back.
                                        sendIntentForInsertImage(path, fileName);
                                        Message msg = Message.obtain();
                                        Bundle data = new Bundle();
                                        data.putBoolean("isSuccess", isSuccess);
                                        msg.setData(data);
                                        downloadPicHandler.sendMessage(msg);
                                    }
                                });
                            }
                        };
                        thread.start();
                    } catch (OutOfMemoryError e) {
                        Intent intent = new Intent();
                        intent.setAction("clearFragment");
                        sendBroadcast(intent);
                        System.gc();
                    }
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread,
     * where the dialogs can be touched.
     */
    private Handler downloadPicHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isSuccess = msg.getData().getBoolean("isSuccess");
            // A viewer closed before the save ended has no window left for either dialog.
            if (isFinishing()) {
                return;
            }
            // The confirmation is shown only on success. The progress dialog is dismissed either
            // way.
            if (isSuccess) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(NewsPictureViewActivity.this, "次元", "图片已经保存", 2, null);
                alertDialogHelper.setNegativeText("知道了");
                alertDialogHelper.show();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    private void checkAndSetIsUserAvatarType() {
        switch (currentType) {
            case NewsPictureViewActivity.NEWS_PIC_TYPE:
                downloadPicImageView.setVisibility(View.VISIBLE);
                // Without a news object, the edit and share controls get no click listeners.
                if (news != null) {
                    praiseOrEditPicTextView.setText("");
                    praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.magic_stick_clear, 0, 0, 0);
                    praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent pinupPicIntent = new Intent(NewsPictureViewActivity.this, PinupPictureActivity.class);
                            pinupPicIntent.putExtra("originalPicUrl", pictureUrl);
                            // The news id is passed under the "replyId" key.
                            pinupPicIntent.putExtra("replyId", news.getId());
                            startActivity(pinupPicIntent);
                        }
                    });

                    shareImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CiyuanSharePopupHelper pophelper = new CiyuanSharePopupHelper(NewsPictureViewActivity.this,
                                    new NewsItemFooterView.DeleteNewsCallback() {
                                        @Override
                                        public void onDelete(boolean issuccess) {

                                        }
                                    });
                            // The news's image URL is set to the viewed picture before the popup
                            // gets the news, so the popup is given this picture's URL.
                            news.setImageUrl(pictureUrl);
                            pophelper.setNews(news);
                            pophelper.showSharePopup(shareImageView);
                        }
                    });
                }
                break;

            case NewsPictureViewActivity.JUST_WATCH_PIC_TYPE:
                downloadPicImageView.setVisibility(View.GONE);

                break;

            case NewsPictureViewActivity.WATCH_PIC_AND_DOWNLOAD:
                downloadPicImageView.setVisibility(View.VISIBLE);
                // Watch-and-download pictures save at once, without the comment prompt.
                isComment = true;
                break;
            case NewsPictureViewActivity.COMMENT_PIC_TYPE:
                downloadPicImageView.setVisibility(View.VISIBLE);
                // Comment pictures ask the user to comment before the first save.
                isComment = false;
                if (comment != null) {
                    praiseOrEditPicTextView.setText(String.valueOf(comment.getLikeCount()));
                    praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(comment.isLike() ? R.drawable.heart_pink_filled : R.drawable.heart_blank, 0,
                            0, 0);
                    praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The like state and count change locally as soon as the request is
                            // sent, without waiting for the server. For example, a liked comment
                            // with 5 likes shows 4 and a blank heart after one tap, and 5 with a
                            // filled heart after a second tap.
                            if (comment.isLike() == true) {
                                unlikeComment();
                                int likeCount = comment.getLikeCount() - 1;
                                comment.setLike(false);
                                comment.setLikeCount(likeCount);
                                praiseOrEditPicTextView.setText(String.valueOf(likeCount));
                                praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_blank, 0, 0, 0);
                            } else {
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
                            CiyuanSharePopupHelper pophelper = new CiyuanSharePopupHelper(NewsPictureViewActivity.this, null);
                            pophelper.setComment(comment);
                            pophelper.showShareCommentPopup(shareImageView);
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * 此方法未用到
     * 
     */
    private void likeNews() {
        // Records a "like" analytics event, then sends the like request; the result is ignored and
        // errors are only logged.
        MobclickAgent.onEvent(NewsPictureViewActivity.this, "like");

        NewsManager.getInstance().likeNews(news.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int result) {

            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
            }
        });
    }

    /**
     * 此方法未用到
     * 
     */
    private void unLikeNews() {
        NewsManager.getInstance().unlikeNews(news.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int result) {

            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
            }
        });
    }

    private void unlikeComment() {
        // The request's result is ignored and errors are only logged; the caller has already
        // updated the local count and icon.
        CommentManager.getInstance().unlikeComment(comment.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int result) {
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
            }
        });
    }

    private void likeComment() {
        // As with unlikeComment, the outcome only reaches the log; the local like state is already
        // changed.
        CommentManager.getInstance().likeComment(comment.getId(), new BaseManager.LikeOperationCallback() {

            @Override
            public void onResponse(int result) {
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
            }
        });
    }

    /**
     * Inserts the saved file into the media store with its file name as title, then broadcasts a
     * media-scan request for its path, so gallery apps list it. A missing file or a null along the
     * way is printed and swallowed, so the download thread keeps running.
     */
    public void sendIntentForInsertImage(String path, String fileName) {
        try {
            MediaStore.Images.Media.insertImage(ErCiYuanApp.getInstance().getContentResolver(), path, fileName, "");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadPicture() {
        ImageCacheManager.getInstance().getImage(pictureUrl, pictureImageView, R.drawable.postal_bg2, 
                R.drawable.postal_bg2, R.drawable.postal_bg2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the comment-first screen. On RESULT_OK, isComment is set before
        // performClick, so the replayed click takes the save branch rather than showing the dialog
        // again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    isComment = true;
                    downloadPicImageView.performClick();
                    break;
                default:
                    break;
            }
        }
    }
}
