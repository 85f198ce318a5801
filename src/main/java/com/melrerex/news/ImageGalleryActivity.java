/*
 * Full-screen pager over the pictures of one news item passed in the "news" extra, opening at the
 * "clickpos" index. onCreate builds a GalleryInfo list from the annotation's multi-photo URLs,
 * paired with originals when the counts match, or from the single image URL, and finishes when
 * there is no news or no picture. The pager adapter reports the primary page to pagerListener,
 * which records the position and the view and sets the load-original button; original loads report
 * to photoItemListener. Saving needs a login and originalLoaded, which becomes true when the
 * user's own comment turns up in the comment pages from CommentManager, or when NewsDetailActivity
 * returns RESULT_OK after the comment prompt; saveImage then posts the outcome to
 * SaveResultHandler.
 */
package com.melrerex.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.api.adapter.GalleryAdapter;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.util.ImageUtil;
import com.melrerex.base.data.CommentData;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.im.HackyViewPager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.GalleryInfo;
import com.melrerex.model.LZAnnotation;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.GalleryPhotoItemView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.widget.effect.viewpager.ZoomOutPageTransformer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 */
public class ImageGalleryActivity extends BaseActivity {

    /**
     * Set by onPrimaryItemSelected; it stays null until the adapter reports a page, which is why
     * originalClickListener checks it.
     */
    GalleryPhotoItemView photoItemView;//当前显示的图片ItemView
    ArrayList<GalleryInfo> galleryInfos;//信息数据
    GalleryAdapter pagerAdapter;//适配器
    GalleryViewHolder viewHolder;//视图集
    LZNews news;//动态信息与评论
    /**
     * Set only when logged in, so for a visitor it keeps the default 0 and no comments are loaded.
     */
    long userId;//我们的主人是谁
    /**
     * Created for visitors too: one may log in from the save prompt and save from this screen.
     */
    SaveResultHandler saveHandler;//处理保存结果

    private LZProgressDialog saveProgressDialog;//保存图片的进度框

    /**
     * Gates saving: becomes true when one of the user's own comments is found or after
     * NewsDetailActivity returns RESULT_OK.
     */
    boolean originalLoaded;

    private AlertDialogHelper commentDialog;//评论框

    /**
     * Written by onPrimaryItemSelected and the original-button click; currentImageUrl reads the
     * pager's current item directly instead.
     */
    int currentPosition = 0;//当前哪张图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolUtil.visitorUmengEventStatistics(this, "new_user_view_pic");

        // Without a news item there is nothing to show, so the activity finishes and returns
        // before any view is set up.
        news = (LZNews) getIntent().getSerializableExtra("news");
        if (news == null) {
            finish();
            return;
        }
        galleryInfos = buildGalleryInfos(news);//构建图片信息列表
        if (galleryInfos.size() == 0) {
            finish();
            return;
        }

        //已登录时加载评论
        if (ToolUtil.isAlreadyLogin()) {
            userId = UserManager.getInstance().getCurrentUser().getId();
            // A first load from cursor "0" with isLoadMore false goes to commentsCallback.
            loadComments(false, "0");
        }
        // Created in onCreate on the main thread, so save results from ImageUtil are handled on
        // that thread's Looper.
        saveHandler = new SaveResultHandler(this);
        setupViews(getIntent().getIntExtra("clickpos", 0));//视图初始化
    }

    private ArrayList<GalleryInfo> buildGalleryInfos(LZNews news) {
        ArrayList<GalleryInfo> results = new ArrayList<GalleryInfo>();
        LZAnnotation annotation = news.getAnnotation();

        //多张图片
        if (annotation != null && annotation.getMultiPhotos() != null) {
            // Originals are used only when both lists have the same length, so index i pairs each
            // preview with its original; for example 3 previews and 2 originals gives no originals
            // at all.
            final boolean hasOriginal = annotation.getMultiOriginalPhotos() != null
                    && annotation.getMultiPhotos().size() == annotation.getMultiOriginalPhotos().size();
            for (int i = 0; i < annotation.getMultiPhotos().size(); i++) {
                GalleryInfo info = new GalleryInfo();
                info.setPictureUrl(annotation.getMultiPhotos().get(i));
                if (hasOriginal) {
                    String original = annotation.getMultiOriginalPhotos().get(i);
                    if (!TextUtils.isEmpty(original)) {
                        info.setHighQualitypicturesUrl(original);
                        //看看原图是否已在磁盘缓存中
                        if (isOnDiscCache(original)) {
                            // A cached original is flagged so onPrimaryItemSelected shows it
                            // straight away without the button.
                            info.setHasLocalQualityPic(true);
                        }
                    }
                }
                results.add(info);
            }

        } else if (!TextUtils.isEmpty(news.getImageUrl())) {
            // A single picture from the news image URL, with no original attached.
            GalleryInfo info = new GalleryInfo();
            info.setPictureUrl(news.getImageUrl());
            results.add(info);
        }
        return results;
    }

    private void setupViews(int clickpos) {
        // The tint manager can be null, so the navigation bar alpha is set only when one exists.
        if (getTintManager() != null) {
            getTintManager().setNavigationBarAlpha(0);
        }

        setContentView(R.layout.activity_image_gallery);
        setStatusBarColorResource(android.R.color.transparent);
        //初始化
        viewHolder = new GalleryViewHolder(getWindow().getDecorView());

        //实例化适配器
        pagerAdapter = new GalleryAdapter(this, galleryInfos, tapListener);
        pagerAdapter.setPrimaryItemListener(pagerListener);//当前图片状态

        viewHolder.viewPager.setAdapter(pagerAdapter);
        viewHolder.viewPager.setPageTransformer(false, new ZoomOutPageTransformer());//A切换到B时，B缩放显示
        // The button starts from the first picture's state even when clickpos points elsewhere;
        // onPrimaryItemSelected sets it per page afterwards.
        if (galleryInfos.get(0).isHasHighQualityPic()) {//是否有原图
            viewHolder.loadOriginButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.loadOriginButton.setVisibility(View.GONE);
        }
        // Opens at the tapped picture; clickpos defaults to 0 when the extra is missing.
        viewHolder.viewPager.setCurrentItem(clickpos);//用户点击的是哪个
        //保存进度框
        saveProgressDialog = new LZProgressDialog(this);
        saveProgressDialog.setMessage("正在保存图片...");

        //保存
        viewHolder.saveButton.setOnClickListener(saveClickListener);
        //查看原图
        viewHolder.loadOriginButton.setOnClickListener(originalClickListener);
    }

    /**
     * 图片选中时的操作
     */
    private GalleryAdapter.OnPrimaryItemListener pagerListener = new GalleryAdapter.OnPrimaryItemListener() {
        @Override
        public void onImageLoadFailed() {
            //加载失败
            if (viewHolder.loadOriginButton.getVisibility() == View.VISIBLE) {
                // During ordinary loads the loading bar is shown or hidden only while the
                // load-original button is visible.
                viewHolder.loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onImageLoaging() {
            //加载中
            if (viewHolder.loadOriginButton.getVisibility() == View.VISIBLE) {
                viewHolder.loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            //加载完成
            viewHolder.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrimaryItemSelected(GalleryPhotoItemView holder, int position, GalleryInfo info) {
            currentPosition = position;
            photoItemView = holder;
            boolean isLoadOrigin = galleryInfos.get(position).isHasHighQualityPic();
            //查看原图按钮初始化
            setOriginalVisible(isLoadOrigin);
            //原图已在本地时直接显示原图
            if (galleryInfos.get(position).isHasLocalQualityPic()) {
                // An original already in the disc cache is loaded at once, with photoItemListener
                // attached so the bar and button follow that load.
                photoItemView.loadPicture(true);
                photoItemView.setOnPhotoItemListener(photoItemListener);
            }
        }
    };

    /**
     * 游览图片时的监听
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            //隐藏指示器
            if (viewHolder.indicatorView.getVisibility() == View.VISIBLE) {
                // A first tap only hides the indicator; a later tap, once it is hidden, closes the
                // gallery.
                viewHolder.indicatorView.setVisibility(View.GONE);
                return;
            }
            //退出游览
            finish();
        }
    };

    /**
     * 评论框
     */
    final AlertDialogHelper getCommentDialog() {
        // Built on first use and reused for later save attempts.
        if (commentDialog == null) {
            commentDialog = new AlertDialogHelper(this, "", "抱图评论是对PO主的一种肯定哦", 0,
                    new AlertDialogHelper.ClickCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            Intent intent = new Intent(ImageGalleryActivity.this, NewsDetailActivity.class);
                            intent.putExtra("news", news);
                            intent.putExtra("isFocusInput", true);//是焦点对准输入框状态
                            // Request code 0 matches the case in onActivityResult, where RESULT_OK
                            // sets originalLoaded and saves at once.
                            startActivityForResult(intent, 0);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
            commentDialog.setConfirmText("来一发");
        }
        return commentDialog;
    }

    /**
     * 保存图片的点击
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //是否登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(ImageGalleryActivity.this)) {
                return;
            }
            // Checks run in order: login first, then the comment gate, then a non-empty URL for
            // the current page.
            if (originalLoaded == false) {
                getCommentDialog().show();//提示先评论
                return;
            }
            // An empty URL for the current page shows a toast and saves nothing.
            if (TextUtils.isEmpty(currentImageUrl())) {
                UIHelper.ToastMessage("获取图片失败");
                return;
            }
            //保存图片
            saveImage();
        }
    };

    /**
     * 下载原图的点击
     */
    private View.OnClickListener originalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (photoItemView != null) {
                //加载原图
                photoItemView.loadPicture(true);//把原图拿下来
                photoItemView.setOnPhotoItemListener(photoItemListener);//给监听
                currentPosition = viewHolder.viewPager.getCurrentItem();
            }
        }
    };

    /**
     * 下载完成或失败后的监听
     */
    GalleryPhotoItemView.OnPhotoItemListener photoItemListener = new GalleryPhotoItemView.OnPhotoItemListener() {
        @Override
        public void onImageLoaging() {
            //加载中
            viewHolder.loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onImageLoaded(String url) {
            //加载完
            viewHolder.loadingBar.setVisibility(View.GONE);
            // Once the original has loaded there is nothing more to fetch, so the button is
            // hidden.
            setOriginalVisible(false);
        }

        @Override
        public void onImageLoadFailed(String url) {
            //失败
            viewHolder.loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * 保存图片
     */
    final void saveImage() {
        saveProgressDialog.show();
        // The result is handed to saveHandler as a message whose bundle carries "isSuccess".
        ImageUtil.saveImage(currentImageUrl(), new ImageUtil.SaveImageCallback() {
            @Override
            public void saveImageCallback(Exception error, String filePath) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if (error == null && filePath != null) {//如果保存成功
                    bundle.putBoolean("isSuccess", true);
                    msg.setData(bundle);
                    saveHandler.sendMessage(msg);
                    // Asks the media scanner to index the new file so it shows up in the device's
                    // gallery; only done after a successful save.
                    notifyMediaScanner(filePath, null);
                } else {//失败
                    bundle.putBoolean("isSuccess", false);
                    msg.setData(bundle);
                    saveHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取当前图片的下载Url
     */
    final String currentImageUrl() {
        // Uses the pager's current item, not currentPosition.
        return galleryInfos.get(viewHolder.viewPager.getCurrentItem()).getDownloadImgUrl();
    }

    private void setOriginalVisible(boolean isVisible) {
        viewHolder.loadOriginButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void notifyMediaScanner(String filePath, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePath));
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError it broadcasts "clearFragment", the action MyGroupActivity's
            // receiver uses to drop its fragment.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getInstance().sendBroadcast(intent);
        }
    }

    private boolean isOnDiscCache(String url) {
        if (ImageCacheManager.getInstance().getDiscCache() != null) {
            // Looks up the disc cache by URL and counts the picture as cached only when the
            // returned file exists.
            File cacheFile = ImageCacheManager.getInstance().getDiscCache().get(url);
            if (cacheFile != null && cacheFile.exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    originalLoaded = true;
                    saveImage();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after super so this activity's finish, with its exit animation, runs on
        // back.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void clearMemory() {
        try {
            // 移除ViewPager中的视图并释放适配器持有的资源
            viewHolder.viewPager.removeAllViews();
            // The NullPointerException branch covers a call before setupViews ran, for example
            // when onCreate finished early.
            pagerAdapter.releaseViews();
            System.gc();
        } catch (NullPointerException e) {
            System.gc();
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * 数据视图集
     */
    static class GalleryViewHolder {
        public HackyViewPager viewPager;
        public ProgressBar loadingBar;
        public TextView loadOriginButton;//查看原图
        public TextView saveButton;//保存图片
        public View rootView;
        public TextView indicatorView;

        public GalleryViewHolder(View rootView) {
            this.rootView = rootView;
            viewPager = (HackyViewPager) rootView.findViewById(R.id.viewPager);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            loadOriginButton = (TextView) rootView.findViewById(R.id.image_load_origin_img);
            saveButton = (TextView) rootView.findViewById(R.id.image_save);
            indicatorView = (TextView) rootView.findViewById(R.id.image_indicator);
        }
    }

    class SaveResultHandler extends Handler {
        /**
         * A weak reference so a pending message does not keep a finished activity alive.
         */
        private WeakReference<ImageGalleryActivity> activityRef;

        public SaveResultHandler(ImageGalleryActivity activity) {
            activityRef = new WeakReference<ImageGalleryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                ImageGalleryActivity activity = activityRef.get();
                // Success shows a confirmation dialog; in both cases the progress dialog is then
                // dismissed if showing.
                if (msg.getData().getBoolean("isSuccess")) {
                    AlertDialogHelper alert = new AlertDialogHelper(activity,
                            activity.getResources().getString(R.string.app_name),
                            "图片已经保存", 2, null);
                    alert.setSingleButtonText("知道了");
                    alert.show();
                }
                if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
                    saveProgressDialog.dismiss();
                }
            }
        }
    }

    // 评论部分

    private void loadComments(boolean isLoadMore, String nextCursor) {
        // Both branches send the same request of 50 comments from the given cursor; only the
        // callback differs, commentsCallback for the first page and repliesCallback for later
        // ones.
        if (!isLoadMore) {
            CommentManager
                    .getInstance()
                    .getComments(news.getId(),
                            nextCursor, "",
                            50, commentsCallback);
        } else {
            CommentManager
                    .getInstance()
                    .getComments(news.getId(),
                            nextCursor, "",
                            50, repliesCallback);
        }
    }

    private ResponseCallback<CommentData> commentsCallback = new ResponseCallback<CommentData>(getCallbackPool()) {
        @Override
        public void onResponse(CommentData data) {
            if (data == null || data.getComments() == null) {
                return;
            }

            for (LZComment tempComment : data.getComments()) {
                // Stops at the first comment written by the current user; the remaining pages are
                // not requested.
                if (tempComment.getUser().getId() == userId) {//是否是自己的评论
                    originalLoaded = true;
                    return;
                }
            }
            // Otherwise it follows nextCursor until the server returns none ("0" at the end).
            if (!TextUtils.isEmpty(data.getNextCursor()) && !data.getNextCursor().equals("0")) {
                loadComments(true, data.getNextCursor());
            }
        }
    };

    private ResponseCallback<CommentData> repliesCallback = new ResponseCallback<CommentData>(getCallbackPool()) {
        @Override
        public void onResponse(final CommentData data) {
            if (data == null) {
                return;
            }

            if (data.getComments() == null) {
                return;
            }

            for (LZComment tempComment : data.getComments()) {
                if (tempComment.getUser().getId() == userId) {
                    originalLoaded = true;
                    return;
                }
            }
            // Same rule as commentsCallback: keep asking for pages until the cursor is empty or
            // "0" or an own comment is found.
            if (!TextUtils.isEmpty(data.getNextCursor()) && !data.getNextCursor().equals("0")) {// 是否还有更多评论
                loadComments(true, data.getNextCursor());//迭代一下
            }

        }
    };

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including the early ones in onCreate.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom_with_alpha);

    }


}
