/*
 * Full-screen, swipeable image viewer that builds a list of GalleryInfo entries and shows them in
 * a ViewPager through GalleryAdapter. The "mode" extra picks the source: 16 derives the pictures
 * from a serialized news item, and 17 takes a ready-made list. In mode 16 with a logged-in user,
 * the news item's comments are paged through to set hasCommented. Until that flag is set, the save
 * button opens GalleryCommentDialog instead of saving. Saving downloads the current page's image
 * via AsyncExecutor and reports the result through downloadHandler. Share and load-original act on
 * currentItemView, which onPageSelected keeps pointing at the visible page.
 */
package com.melrerex.news.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.api.executor.AsyncExecutor;
import com.melrerex.api.handler.MainHandler;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.ImageShareHelper;
import com.melrerex.im.HackyViewPager;
import com.melrerex.manager.UserManager;
import com.melrerex.manager.CommentManager;
import com.melrerex.model.GalleryInfo;
import com.melrerex.model.LZAnnotation;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.Picture;
import com.melrerex.util.DownloadPicUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.GalleryPhotoItemView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.Recyclable;
import com.melrerex.widget.effect.viewpager.ZoomOutPageTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Pager index at the moment a high-quality load was started; highQualityCompleteListener uses
     * it to mark the right entry even if the user has swiped to another page since.
     */
    private int downloadPosition = 0;

    private GalleryViewHolder viewHolder;
    private GalleryAdapter adapter;
    private LZProgressDialog progressDialog;
    private GalleryCommentDialog commentDialog;

    // 图片Url数组
    private ArrayList<GalleryInfo> galleryInfos;
    private LZNews news;
    /**
     * Read from the "mode" extra, defaulting to 16 when absent; 17 also hides the share and
     * original buttons in setupViews.
     */
    private int galleryMode;
    /**
     * Assigned in onPageSelected, so it can still be null before the first page change; the share
     * and load-original listeners then look up the current page's view from the adapter.
     */
    private GalleryPhotoItemView currentItemView;
    private long userId;                    // 当前用户 ID
    private boolean hasCommented;           // 当前是否已经回帖

    /**
     * Looks up the activity's controls once from the root view so the rest of the activity can
     * reach them directly.
     */
    static class GalleryViewHolder implements Recyclable {
        /** layout root view of the activity **/
        public View rootView;
        public HackyViewPager viewPager;
        public ProgressBar loadingBar;
        public TextView originalButton;
        public ImageView saveButton;
        public TextView shareButton;
        public TextView indicatorText;
        public ImageView closeButton;

        public GalleryViewHolder(View rootView) {
            this.rootView = rootView;
            viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            originalButton = (TextView) rootView.findViewById(R.id.image_load_origin_img);
            saveButton = (ImageView) rootView.findViewById(R.id.image_save);
            shareButton = (TextView) rootView.findViewById(R.id.tv_share_picture);
            indicatorText = (TextView) rootView.findViewById(R.id.image_indicator);
            closeButton = (ImageView) rootView.findViewById(R.id.iv_close);

            // Enlarges the close button's touch area by 20 on every side so the small icon is
            // easier to hit.
            UIHelper.expandViewTouchDelegate(closeButton, 20, 20, 20, 20);

        }

        @Override
        public void recycle(boolean isOom) {
            if (isOom) {
                this.rootView = null;
                this.viewPager.removeAllViewsInLayout();
                this.viewPager = null;
                this.loadingBar = null;
                this.originalButton = null;
                this.saveButton = null;
                this.indicatorText = null;
            } else {
                this.viewPager.removeAllViewsInLayout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no "mode" extra the activity behaves as mode 16 and therefore requires a news item.
        galleryMode = getIntent().getIntExtra("mode", 16);

        news = (LZNews) getIntent().getSerializableExtra("news");
        // Only mode 16 needs the news item; mode 17 continues with news left null.
        if (news == null && galleryMode == 16) {
            finish();
            return;
        }

        // Any mode other than 16 or 17 falls to default, which sets up no views, so viewHolder and
        // adapter stay null.
        switch (galleryMode) {
            case 16:
                galleryInfos = buildGalleryInfos(news);

                // A news item without any picture closes the activity, since setupViews indexes
                // galleryInfos by the clicked position.
                if (galleryInfos.size() == 0) {
                    finish();
                    return;
                }

                // The comment check runs only for logged-in users; for visitors userId stays 0 and
                // hasCommented stays false.
                if (ToolUtil.isAlreadyLogin()) {
                    userId = UserManager.getInstance().getCurrentUser().getId();
                    loadComments(false, "0");   // 拉取用户当前帖子的评论列表，检查是否回复过此贴
                }

                // "clickpos" is the page to open on, defaulting to the first picture.
                setupViews(getIntent().getIntExtra("clickpos", 0));
                break;
            case 17:
                // Unchecked cast from the serialized extra; an empty or missing list closes the
                // activity.
                galleryInfos = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra("galleryInfoList");
                if (ToolUtil.isListEmpty(galleryInfos)) {
                    finish();
                    return;
                }
                setupViews(getIntent().getIntExtra("clickpos", 0));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ToolUtil.visitorUmengEventStatistics(ImageGalleryActivity.this, "new_user_view_pic");
        ToolUtil.visitorDailyStatistics(ImageGalleryActivity.this);
    }

    /**
     * Without a multi-photo list the news item's single imageUrl is used, or an empty list is
     * returned when that is empty too. Otherwise one entry is built per photo, reading widths and
     * heights at the same index i from their lists.
     */
    private ArrayList<GalleryInfo> buildGalleryInfos(LZNews news) {
        ArrayList<GalleryInfo> infos = new ArrayList<GalleryInfo>();
        LZAnnotation annotation = news.getAnnotation();
        if (annotation == null || annotation.getMultiPhotos() == null) {
            if (!TextUtils.isEmpty(news.getImageUrl())) {
                GalleryInfo info = new GalleryInfo();
                info.setPictureUrl(news.getImageUrl());
                infos.add(info);
            }

            return infos;
        }

        // Original-quality URLs are used only when both lists have equal length, e.g. 3 photos
        // with 3 originals gives each entry its original, while 3 photos with 2 originals gives
        // none.
        boolean hasHighQuality = annotation.getMultiOriginalPhotos() != null
                && annotation.getMultiPhotos().size() == annotation.getMultiOriginalPhotos().size();
        for (int i = 0; i < annotation.getMultiPhotos().size(); i++) {
            GalleryInfo info = new GalleryInfo();
            info.setPictureUrl(annotation.getMultiPhotos().get(i));
            info.setIsGif(NewsOperateUtil.isGif(news, i));
            if (!ToolUtil.isListEmpty(annotation.getMultiPhotosWidths())) {
                info.setImageWidth(annotation.getMultiPhotosWidths().get(i));
            }
            if (!ToolUtil.isListEmpty(annotation.getMultiPhotosHeights())) {
                info.setImageHeight(annotation.getMultiPhotosHeights().get(i));
            }
            if (hasHighQuality) {
                String highQuality = annotation.getMultiOriginalPhotos().get(i);
                // An empty original URL at an index leaves that entry with only its preview URL.
                if (!TextUtils.isEmpty(highQuality)) {
                    info.setHighQualitypicturesUrl(highQuality);
                    if (hasLocalQualityPic(highQuality)) {
                        info.setHasLocalQualityPic(true);
                    }
                }
            }
            infos.add(info);
        }

        return infos;
    }

    /**
     * currentItem must be a valid index into galleryInfos, because it is read directly below for
     * the indicator and button visibility.
     */
    private void setupViews(int currentItem) {
        if (getTintManager() != null) {
            getTintManager().setNavigationBarAlpha(0f);
        }
        // The content view has to be set before the holder is built from the decor view, otherwise
        // the findViewById lookups return nothing.
        setContentView(R.layout.activity_image_gallery);
        setStatusBarColorResource(android.R.color.transparent);

        commentDialog = new GalleryCommentDialog(this, news, commentDialogListener);

        viewHolder = new GalleryViewHolder(getWindow().getDecorView());
        adapter = new GalleryAdapter(this, galleryInfos, onTapListener);

        // The page-change listener is attached before the adapter and setCurrentItem so page
        // selections during setup reach onPageSelected.
        viewHolder.viewPager.setOnPageChangeListener(this);
        viewHolder.viewPager.setAdapter(adapter);
        viewHolder.viewPager.setPageTransformer(false, new ZoomOutPageTransformer());

        if (galleryMode == 17) {
            viewHolder.shareButton.setVisibility(View.GONE);
            viewHolder.originalButton.setVisibility(View.GONE);
        }

        // Indicator is one-based: opening at clickpos 2 of 5 pictures shows "3/5".
        viewHolder.indicatorText.setText(String.format("%1$s/%2$s", String.valueOf(currentItem + 1), String
                .valueOf(galleryInfos.size())));

        viewHolder.closeButton.setOnClickListener(closeListener);

        // Initial visibility only checks for an original URL; onPageSelected also hides the button
        // for gifs and already-loaded originals.
        if (galleryMode != 17 && galleryInfos.get(currentItem).isHasHighQualityPic()) {
            viewHolder.originalButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originalButton.setVisibility(View.GONE);
        }

        viewHolder.viewPager.setCurrentItem(currentItem);

        // Progress dialog is created once here and reused by every save; mode 101 and the saving
        // message are set up front.
        progressDialog = new LZProgressDialog(this);
        progressDialog.setMode(101);
        progressDialog.setMessage("正在保存图片...");

        // The save button goes through commentClickListener, which decides between opening the
        // comment dialog and saving.
        viewHolder.saveButton.setOnClickListener(commentClickListener);

        viewHolder.shareButton.setOnClickListener(shareClickListener);

        viewHolder.originalButton.setOnClickListener(loadOriginalListener);
    }

    /**
     * Requests 50 comments per page starting at cursor; the first page is handled by
     * commentsCallback and every later page by nextCommentsCallback, which share the same logic.
     */
    private void loadComments(boolean isNextPage, String cursor) {
        if (!isNextPage) {
            CommentManager.getInstance().getComments(news.getId(), cursor, "", 50, commentsCallback);
        } else {
            CommentManager.getInstance().getComments(news.getId(), cursor, "", 50, nextCommentsCallback);
        }
    }

    private ResponseCallback<CommentData> commentsCallback = new ResponseCallback(getCallbackPool()) {
        @Override
        public void onResponse(Object obj) {
            handleComments((CommentData) obj);
        }

        @Override
        public void onErrorResponse(ErrorData data) {
            // do nothing
        }

        // Scans one page for a comment by userId and, if none is found, requests the page after
        // it, so pages keep loading until a match or the end.
        public void handleComments(CommentData data) {
            if (data != null) {
                List<LZComment> comments = data.getComments();
                if (!ToolUtil.isListEmpty(comments)) {
                    for (LZComment comment : comments) {
                        if (comment.getUser().getId() == userId) {
                            hasCommented = true;
                            break;
                        }
                    }
                }
                // A next cursor of "0" marks the last page and ends the chain; a failed request
                // also ends it, because onErrorResponse does nothing.
                if (!hasCommented && !data.getNextCursor().equals("0")) {
                    loadComments(true, data.getNextCursor());
                }
            }
        }
    };

    private ResponseCallback<CommentData> nextCommentsCallback = new ResponseCallback(getCallbackPool
            ()) {
        @Override
        public void onResponse(Object obj) {
            handleComments((CommentData) obj);
        }

        @Override
        public void onErrorResponse(ErrorData data) {
            // do nothing
        }

        // Same scan as the first-page handler: mark hasCommented on a match, otherwise keep paging
        // while the cursor is not "0".
        public void handleComments(CommentData data) {
            if (data != null) {
                List<LZComment> comments = data.getComments();
                if (!ToolUtil.isListEmpty(comments)) {
                    for (LZComment comment : comments) {
                        if (comment.getUser().getId() == userId) {
                            hasCommented = true;
                            break;
                        }
                    }
                }
                if (!hasCommented && !data.getNextCursor().equals("0")) {
                    loadComments(true, data.getNextCursor());
                }
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The original button shows only if the page has an original URL, that view has not loaded
        // it yet, and the picture is not a gif.
        GalleryInfo info = adapter.getGalleryInfo(position);
        currentItemView = adapter.getPhotoView(position);
        boolean visible = info.isHasHighQualityPic() && !currentItemView.isHighQualityPicLoaded() && !info.isGif();
        setOriginalButtonVisible(visible);
        viewHolder.indicatorText.setText(String.format("%1$s/%2$s", String.valueOf(position + 1), String
                .valueOf(galleryInfos.size())));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Reads the pager's current item at call time; saveImage calls it from inside its
     * AsyncExecutor runnable, so it reflects the page showing when that runnable runs.
     */
    private String getDownloadUrl() {
        GalleryInfo info = galleryInfos.get(viewHolder.viewPager.getCurrentItem());
        return info != null ? info.getDownloadImgUrl() : "";
    }

    /**
     * The file is named after the current time in milliseconds and placed under the app's picture
     * save path, so repeated saves do not overwrite each other.
     */
    private void saveImage() {
        progressDialog.show();
        progressDialog.setStart();

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String name = String.valueOf(System.currentTimeMillis());
                String path = ErCiYuanApp.getInstance().getPictureSavePath() + name;
                String url = getDownloadUrl();
                if (StringUtil.noEmpty(url)) {
                    // Progress and finish updates go straight to progressDialog, while the result
                    // is passed as a message to downloadHandler, which shows the saved-path alert
                    // and dismisses the dialog.
                    DownloadPicUtil.newDownLoadPic(url, path, new DownloadPicUtil.DownloadZipProgress() {
                        @Override
                        public void onProgress(int progress) {
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public void onComplete(boolean isSuccess, String path) {
                            progressDialog.setFinish();
                            // The downloaded file is handed to the media scanner whether or not
                            // the download succeeded.
                            scanFile(path, path);

                            Message msg = Message.obtain();
                            msg.what = MSG_DOWNLOAD_COMPLETE;

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isSuccess", isSuccess);
                            bundle.putString("path", path);
                            msg.setData(bundle);

                            // The bundle carries isSuccess and path so the handler can show where
                            // the file was saved.
                            downloadHandler.postMessage(msg);
                        }
                    });
                } else {
                    // No usable URL for the current page: the handler shows a toast and dismisses
                    // the progress dialog.
                    downloadHandler.postEmptyMessage(MSG_CAN_NOT_FIND_DOWNLOAD_URL);
                }
            }
        });
    }

    /**
     * Broadcasts a media-scan request so gallery apps pick up the saved file; filename is not
     * used. On OutOfMemoryError a "clearFragment" broadcast is sent through the application
     * instead.
     */
    public void scanFile(String path, String filename) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Intent in = new Intent();
            in.setAction("clearFragment");
            ErCiYuanApp.getInstance().sendBroadcast(in);
        }
    }

    private boolean hasLocalQualityPic(String url) {
        // Local high-quality copies are not looked up; always reports none
        return false;

    }

    private void setOriginalButtonVisible(boolean visible) {
        if (visible) {
            viewHolder.originalButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originalButton.setVisibility(View.GONE);
        }
    }

    /**
     * Once a comment is posted the flag is set, so later save clicks skip the dialog, and the
     * pending save starts right away.
     */
    private GalleryCommentDialog.DownloadCallback commentDialogListener = new GalleryCommentDialog.DownloadCallback() {
        @Override
        public void onCommentPosted() {
            hasCommented = true;
            saveImage();
        }
    };

    /**
     * A tap on the photo closes the viewer.
     */
    private GalleryPhotoItemView.PhotoTapListener onTapListener = new GalleryPhotoItemView.PhotoTapListener() {
        @Override
        public void onTap(View view, float x, float y) {
            finish();
        }
    };

    /**
     * When loginIfVistor returns true nothing else happens here. In mode 16 the comment dialog
     * opens until the user has commented; otherwise, including every mode-17 click, the image is
     * saved if the page has a download URL.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(ImageGalleryActivity.this)) {
                if (!hasCommented && galleryMode == 16) {
                    UIHelper.safeOpenOrDismissDialog(commentDialog, true);
                } else {
                    if (TextUtils.isEmpty(getDownloadUrl())) {
                        UIHelper.ToastBadMessage("获取图片失败");
                        return;
                    }
                    saveImage();
                }
            }
        }
    };

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Shares the original URL when one exists, else the preview URL, with its size and gif flag;
     * if no item view is found it shares an empty URL, size 0 by 0 and not a gif.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItemView == null) {
                currentItemView = adapter.getPhotoView(viewHolder.viewPager.getCurrentItem());
            }
            String pictureUrl = "";
            int width = 0;
            int height = 0;
            boolean isGif = false;
            if (currentItemView != null && currentItemView.getGalleryInfo() != null) {
                String highQualitypicturesUrl = currentItemView.getGalleryInfo().getHighQualitypicturesUrl();
                pictureUrl = TextUtils.isEmpty(highQualitypicturesUrl) ?
                        currentItemView.getGalleryInfo().getPictureUrl() : highQualitypicturesUrl;
                width = currentItemView.getGalleryInfo().getImageWidth();
                height = currentItemView.getGalleryInfo().getImageHeight();
                isGif = currentItemView.getGalleryInfo().isGif();
            }
            ImageShareHelper shareHelper = new ImageShareHelper(ImageGalleryActivity.this);
            shareHelper.share(new Picture(pictureUrl, width, height), isGif);
        }
    };

    /**
     * Starts the high-quality load on the visible page's view and records which page that was, so
     * the completion callback can match it.
     */
    private View.OnClickListener loadOriginalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentItemView == null) {
                currentItemView = adapter.getPhotoView(viewHolder.viewPager.getCurrentItem());
            }

            if (currentItemView != null) {
                currentItemView.setOnLoadHighQualityPicComepleteListener(highQualityCompleteListener);
                currentItemView.loadHighQualityPic(true);
                downloadPosition = viewHolder.viewPager.getCurrentItem();
            }
        }
    };

    /**
     * Marks the entry in the adapter as having its original loaded, and hides the original button
     * only when the user is still on the page that finished.
     */
    private GalleryPhotoItemView.HighQualityCompleteListener highQualityCompleteListener = new GalleryPhotoItemView.HighQualityCompleteListener() {

        @Override
        public void onComplete(String loadingPath) {
            adapter.markLocalQualityPic(downloadPosition);
            if (viewHolder.viewPager.getCurrentItem() == downloadPosition) {
                setOriginalButtonVisible(false);
            }
        }
    };

    /**
     * Message codes for downloadHandler; both handling paths dismiss the progress dialog.
     */
    private static final int MSG_DOWNLOAD_COMPLETE = 16;
    private static final int MSG_CAN_NOT_FIND_DOWNLOAD_URL = 17;

    /**
     * Successful downloads show an alert with the saved path; a failed download only dismisses the
     * progress dialog with no message. Returning true marks every message as handled.
     */
    private MainHandler downloadHandler = new MainHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_DOWNLOAD_COMPLETE:
                        Bundle bundle = msg.getData();
                        boolean isFileDownLoadSuccess = bundle.getBoolean("isSuccess");
                        String path = bundle.getString("path");
                        if (isFileDownLoadSuccess) {
                            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(ImageGalleryActivity.this,
                                    getResources().getString(R.string.app_name), "图片已经保存到：" + path,
                                    2, null);
                            alertDialogHelper.setConfirmButtonText("知道了");
                            alertDialogHelper.show();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case MSG_CAN_NOT_FIND_DOWNLOAD_URL:
                        UIHelper.ToastBadMessage("下载图片地址为空，请关闭页面后重试");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    });

    /**
     * Explicitly calls the overridden finish so the custom exit animation runs on back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Removes pending download messages, drops view references and cached images. The
     * NullPointerException catch covers cases where viewHolder or adapter were never created, such
     * as an unknown mode or an early finish in onCreate.
     */
    @Override
    protected void clearMemory() {
        try {
            if (downloadHandler != null) {
                downloadHandler.removeAll(null);
            }
            viewHolder.recycle(true);
            adapter.releasePhotoViews();
            ImageLoader.clearMemoryCache();
            System.gc();
        } catch (NullPointerException e) {
            System.gc();
        }
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    /**
     * Every exit path, including taps, the close button and back, goes through here so the
     * scale-out animation always replaces the default transition.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.no_translate, R.anim.scale_out_center_with_alpha);
    }

}
