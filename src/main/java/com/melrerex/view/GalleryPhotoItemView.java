/*
 * Shows one gallery picture inside a RelativeLayout. Non-GIF pictures wider or taller than 4096
 * pixels go to a SubsamplingScaleImageView, and all others, GIFs included, go to a PhotoView, with
 * a circular progress view drawn over either. initPhotoViews must run first to pick the container
 * and create the progress view. loadPicture then builds the URL for the requested quality and
 * hands it to one of four loaders, whose callbacks drive the progress view and a set of shared
 * flags. Those flags decide whether a later loadPicture call does anything, and clearMemory or
 * setImageBitmapNull reset them so the item can be loaded again.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.glide.OnGlideProgressListener;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.view.CiYuanCircleProgressView;
import com.melrerex.model.GalleryInfo;
import com.melrerex.erciyuan.R;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.UIHelper;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 图集图片展示 通过PhotoView实现
 */
public class GalleryPhotoItemView extends RelativeLayout implements ClearMemoryObject {
    /**
     * Log tag for the debug and info lines written while choosing containers and loading.
     */
    private static final String TAG = "GalleryPhotoItemView";

    /**
     * Container for ordinary pictures and GIFs; stays null for large pictures and becomes null
     * again after clearMemory(true).
     */
    private PhotoView photoView;
    private float savedScale = 1f; // zoom kept across the swap to the high-quality bitmap

    private boolean hasAlreadyLoadHighQuality = false;//标识是否已经加载高质量的图片
    /**
     * Set by every successful onLoadFinish and cleared on failure and in setImageBitmapNull;
     * loadPicture returns early while it is true and the quality is unchanged.
     */
    private boolean hasAlreadLoad = false; // 标识是否已经加载（不判断质量）
    /**
     * Besides choosing the URL, this is what every retry click passes back to loadPicture, so a
     * retry always repeats the last requested quality.
     */
    private boolean loadHighQuality = false;//当前上层用户需要加载的图片质量

    /**
     * Container for non-GIF pictures over 4096 pixels on a side; null until createLargeImageView
     * runs and again after clearMemory(true).
     */
    private SubsamplingScaleImageView largeImageView;
    /**
     * Shared by all loaders for start, progress, finish and failed states, and holds the retry
     * click listener after a failure.
     */
    private CiYuanCircleProgressView progressView;
    /**
     * loadPicture and onReady read this, so initPhotoViews must run before either.
     */
    private GalleryInfo galleryInfo;
    private OnLoadHighQualityPicComepleteListener onLoadHighQualityPicComepleteListener;//高质量图片加载监听器
    private OnPhotoSingleTapListener onPhotoSingleTapListener;//点击照片监听器
    private OnPhotoItemListener onPhotoItemListener;//原图加载监听器
    private boolean isLargeImage; // 是否是长图
    private boolean isLoadedLargeImage;//是否加载了长图
    /**
     * Used as the opening scale handed to setImage, and as the value the double-tap scale in
     * onReady is kept away from.
     */
    private final float largeDoubleImageScale = 0.1f;//长图 双击缩放比例
    /**
     * Set on any change of requested quality; while true, the high-quality onStart callbacks show
     * the progress animation even over a picture already shown.
     */
    private boolean isWantToLoadHighQuality = false;//是否正想要加载高质量的图片
    private boolean isGif;// 是否是gif

    /**
     * Builds nothing; children are added later by initPhotoViews.
     */
    public GalleryPhotoItemView(Context context) {
        super(context);
    }

    /**
     * 初始化
     */
    public void initPhotoViews(@NonNull GalleryInfo galleryInfo) {
        this.galleryInfo = galleryInfo;
        // A 1000x5000 picture counts as large because 5000 > 4096; exactly 4096 on both sides does
        // not.
        isLargeImage = galleryInfo.getImageWidth() > 4096 || galleryInfo.getImageHeight() > 4096;
        isGif = galleryInfo.isGif();

        // 创建相应的图片展示容器（大图/普清）
        if (isLargeImage && !isGif) {// 长图
            // Also detaches any PhotoView left from an earlier bind, so only one container is ever
            // a child at a time.
            createLargeImageView();
        } else {
            createNormalImageView();
        }

        // 进度条
        if (progressView == null) {
            // The progress view is created once and then reused across binds. Image containers
            // are inserted below it, so it is drawn on top of them.
            progressView = (CiYuanCircleProgressView) LayoutInflater.from(getContext()).inflate(R.layout.ciyuan_circleprogress, null);
            // Fixed 80dp square, centred over the image container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIHelper.dipToPx(80), UIHelper.dipToPx(80));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(progressView, params);
        }
    }

    /**
     * 创建普通图片展示的控件（可能会是GIf图）
     */
    private void createNormalImageView() {
        // 如果已经添加了长图View, 先移除
        checkAndRemoveExistView(SubsamplingScaleImageView.class);
        // The PhotoView is built and configured once; later calls only re-attach it if
        // createLargeImageView removed it.
        if (photoView == null) {
            photoView = new PhotoView(getContext());
            //最高缩放倍数为10
            photoView.setMaximumScale(10);
            // The medium scale of 3 is the target of the first double tap below.
            photoView.setMediumScale(3);
            //缩放动画时长
            photoView.setZoomTransitionDuration(500);
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Returns true only when a listener is set, so without one the tap is left
                    // unconsumed.
                    boolean result = false;
                    // 点击图片展示UI
                    if (onPhotoSingleTapListener != null) {
                        onPhotoSingleTapListener.onSingleTap(photoView, e.getX(), e.getY());
                        result = true;
                    }
                    return result;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    boolean result = false;
                    // At scale 1 a double tap zooms to 3; at 3 or above it returns to 1; a scale
                    // of 0 or less matches neither branch and the event is not consumed.
                    if (photoView.getScale() > 0f && photoView.getScale() < photoView.getMediumScale()) {
                        photoView.setScale(photoView.getMediumScale(), e.getX(), e.getY(), true);
                        result = true;
                    } else if (photoView.getScale() >= photoView.getMediumScale()) {
                        // 如果已经是最大的了, 双击时还原至初始大小
                        photoView.setScale(1f, e.getX(), e.getY(), true);
                        result = true;
                    }
                    return result;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Only the tap itself is handled; the move and up events of the double tap are
                    // left to PhotoView.
                    return false;
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(photoView, 0, params);
        } else if (photoView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(photoView, 0, params);
        }
    }

    /**
     * 创建长图展示用的控件
     */
    private void createLargeImageView() {
        // 如果已经添加了普通图片的View, 先移除
        checkAndRemoveExistView(PhotoView.class);
        if (largeImageView == null) {
            largeImageView = new SubsamplingScaleImageView(getContext());
            // Zoom is capped at 4 regardless of the double-tap scale set in onReady.
            largeImageView.setMaxScale(4f); // 长图最多放大4倍

            largeImageView.setMaximumDpi(320);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The sum of xdpi and ydpi is divided by 3; with both at 420 this gives 280, which
            // becomes the minimum tile DPI.
            float average = (metrics.xdpi + metrics.ydpi) / 3;
            Logger.getInstance().debug(TAG, average + "");
            largeImageView.setMinimumTileDpi((int) average);

            largeImageView.setDoubleTapZoomStyle(2);//双击缩放样式
            // This listener drives the opening animation and the failure handling for large
            // pictures.
            largeImageView.setOnImageEventListener(onImageEventListener);
            largeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击图片展示UI
                    if (onPhotoSingleTapListener != null) {
                        // OnClickListener gives no touch position, so 0, 0 is passed instead of
                        // tap coordinates.
                        onPhotoSingleTapListener.onSingleTap(v, 0, 0);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(largeImageView, 0, params);
        } else if (largeImageView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(largeImageView, 0, params);
        }
    }

    /**
     * Only onReady and onImageLoadError act; the other callbacks are left empty.
     */
    private SubsamplingScaleImageView.OnImageEventListener onImageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {
        @Override
        public void onReady() {
            if (largeImageView != null) {
                // The progress view is finished here, once the view reports it is ready, rather
                // than in the loader's onLoadFinish.
                progressView.setFinish(true);//停止加载提示动画
                final int imageWidth = largeImageView.getSWidth();
                final int imageHeight = largeImageView.getSHeight();
                // Padding is subtracted so the fill scale matches the area the picture is actually
                // drawn in.
                final int viewWidth = largeImageView.getWidth() - largeImageView.getPaddingLeft() - largeImageView.getPaddingRight();
                final int viewHeight = largeImageView.getHeight() - largeImageView.getPaddingTop() - largeImageView.getPaddingBottom();
                boolean sizeInvalid = (imageWidth == 0 || imageHeight == 0 || viewWidth == 0 || viewHeight == 0);//图片或ImageView尺寸不正确
                float scale;
                if (sizeInvalid) {
                    // When any size is zero, the double-tap scale falls back to 0.5 and the
                    // opening animation below is skipped; isLoadedLargeImage stays false so a
                    // later onReady with real sizes still animates.
                    scale = 0.5f;
                } else {
                    // The fill scale is measured on the short side: a 1000x6000 picture in a
                    // 1080-wide view gives 1080 / 1000 = 1.08.
                    if (imageWidth <= imageHeight) {
                        // 拿到长图双击时放大到横向铺满的比例
                        scale = viewWidth * 1.0f / imageWidth * 1.0f;
                    } else {
                        // 拿到宽图双击时放大到纵向铺满的比例
                        scale = viewHeight * 1.0f / imageHeight * 1.0f;
                    }
                }

                // 首次就绪时设置缩放与中心点
                if (!isLoadedLargeImage && !sizeInvalid) {
                    // Set before animating so further onReady calls keep the user's position;
                    // loadPicture on a quality change and clearMemory clear it again.
                    isLoadedLargeImage = true;
                    SubsamplingScaleImageView.AnimationBuilder builder = null;
                    // Height-to-width ratio decides the opening view. For example, 1000x6000 gives
                    // a ratio of 6, which is above 1.5, so the image animates to the fill scale
                    // centred on (500, 0) and starts at its top edge. Ratios of 1.5 or less animate
                    // to the fill scale around the centre.
                    final float imageRatio = imageHeight * 1.0f / imageWidth * 1.0f;// 图片的高宽比
                    if (imageRatio > 1.5f) {// 加载的是长图
                        builder = largeImageView.animateScaleAndCenter(scale, new PointF(imageWidth / 2, 0)).withEasing(1);
                    } else {
                        builder = largeImageView.animateScaleAndCenter(scale, new PointF(viewWidth / 2, viewHeight / 2)).withEasing(1);
                    }

                    // The builder is assigned on both branches; the check only guards start().
                    if (builder != null) {
                        builder.start();
                    }
                }

                // 双击放大时都至少大一点
                if (Math.abs(scale - largeDoubleImageScale) < 0.2f) {
                    // Scales within 0.2 of 0.1, that is between -0.1 and 0.3, get 0.2 added: an
                    // 8000x9000 picture in a 1080-wide view gives 1080 / 8000 = 0.135, which
                    // becomes 0.335, so a double tap visibly zooms past the 0.1 opening scale.
                    scale += 0.2f;
                }

                Logger.getInstance().info(TAG, "url>>>" + galleryInfo.getPictureUrl() + " size>>>imageSize = [" + imageWidth + "," + imageHeight + "] viewSize = [" + viewWidth + "," + viewHeight + "] 长图双击缩放比例 >>> " + scale);

                // The adjusted value is what a double tap on the large view zooms to.
                largeImageView.setDoubleTapZoomScale(scale);
            }
        }

        @Override
        public void onImageLoaded() {

        }

        @Override
        public void onPreviewReleased() {

        }

        @Override
        public void onPreviewLoadError(Exception e) {

        }

        @Override
        public void onImageLoadError(Exception e) {
            // Clearing these flags lets the retry's loadPicture pass the early return and restart
            // cleanly.
            hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
            isWantToLoadHighQuality = false;// 图片加载失败，设图片质量不需要重新加载
            hasAlreadyLoadHighQuality = false;
            progressView.setFailed(); // 设置失败，提示点击重新加载
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View v) {
                    // Retries with whatever quality is current when the user taps, not the quality
                    // that failed.
                    loadPicture(loadHighQuality);
                }
            });
            // Releases the large view's image and tiles after the failure.
            largeImageView.recycle();
            System.gc();
        }

        @Override
        public void onTileLoadError(Exception e) {

        }
    };

    /**
     * 如果包含了此类型的子View(普清 or 大图), 将其移除
     */
    private void checkAndRemoveExistView(Class<?> viewClass) {
        // Removes every direct child whose class is viewClass or a subclass of it, since the test
        // uses isInstance.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null && viewClass.isInstance(view)) {
                removeView(view);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param loadHighQuality 加载哪个质量的图片(true-高清 false-普清)
     */
    public void loadPicture(boolean loadHighQuality) {
        // Example: after a normal-quality picture is shown, loadPicture(false) does nothing, while
        // loadPicture(true) carries on.
        if (hasAlreadLoad && this.loadHighQuality == loadHighQuality) {
            // 如果已经加载过且质量与当前需要加载的相同，就不再加载
            return;
        }

        // 质量不相同，重新加载
        if (this.loadHighQuality != loadHighQuality) {
            // Set on a change in either direction, so the next onStart in a high-quality loader
            // shows the spinner.
            isWantToLoadHighQuality = true;
            // Lets onReady run the opening animation again for the newly requested picture.
            isLoadedLargeImage = false;
        }

        // Stored before the loaders start because their failure handlers and retry listeners read
        // this field.
        this.loadHighQuality = loadHighQuality;

        //加载网络图片=====================================================================================
        String imageUrl = galleryInfo.getPictureUrl();
        // Only URLs accepted by ImageUtil.isFromQiniu and not GIFs get a processing query string;
        // every other URL is used unchanged.
        if (ImageUtil.isFromQiniu(imageUrl) && !isGif) {
            if (!galleryInfo.isHasHighQualityPic()) {//没有高质量的图片
                // Without a high-quality picture, quality/60 is requested whatever quality the
                // caller asked for.
                imageUrl += "?imageMogr2/quality/60";
            } else if (!loadHighQuality) {//获取普通的图片资源 url尽量小
                // Normal quality asks for quality/50 on large pictures and
                // thumbnail/!60p/quality/70 on the others.
                imageUrl = (isLargeImage) ? imageUrl + "?imageMogr2/quality/50" : imageUrl + "?imageMogr2/thumbnail/!60p/quality/70";
            } else {//加载高质量的图片资源
                imageUrl += "?imageMogr2/quality/100";
            }
        }

        // 加载图片(区分是否是大图控件)
        if (loadHighQuality) {
            // The requested quality picks the loader; each loader then picks the container with
            // the same large-and-not-GIF test used in initPhotoViews.
            loadHighQualityPicture(imageUrl);
        } else {
            loadNormalQualityPicture(imageUrl);
        }
    }

    /**
     * 加载普清图片
     */
    private void loadNormalQualityPicture(String imageUrl) {
        // Must match the test in initPhotoViews so the loader writes into the container that is
        // actually attached.
        if (isLargeImage && !isGif) {
            Logger.getInstance().debug(TAG, "用巨图控件加载(普清)   >>>  " + imageUrl);
            loadNormalQualityPicByLargeImageView(imageUrl);
        } else {
            Logger.getInstance().debug(TAG, "用PhotoView控件加载(普清)   >>>  " + imageUrl);
            loadNormalQualityPicByPhotoView(imageUrl);
        }
    }

    /**
     * 加载高清图片
     */
    private void loadHighQualityPicture(String imageUrl) {
        if (isLargeImage && !isGif) {
            Logger.getInstance().debug(TAG, "用巨图控件加载(高清)   >>>  " + imageUrl);
            loadHighQualityPicByLargeImageView(imageUrl);
        } else {
            Logger.getInstance().debug(TAG, "用PhotoView控件加载(高清)   >>>  " + imageUrl);
            loadHighQualityPicByPhotoView(imageUrl);
        }
    }

    /**
     * 使用PhotoView加载普清图片
     */
    private void loadNormalQualityPicByPhotoView(String imageUrl) {
        try {
            // Passes -1 for both size arguments, where the high-quality loader passes twice the
            // screen size.
            ImageCacheManager.getInstance().loadImage(imageUrl, photoView, isGif, -1, -1, new OnGlideProgressListener() {
                @Override
                public void onStart(View view, String url) {
                    // The spinner starts only when nothing is shown yet or after a failure, so
                    // re-fetching over a visible picture stays quiet.
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart(); // 开始动画
                    }
                }

                @Override
                public void onLoading(View view, String url, long current, long total) {
                    // 设置进度
                    progressView.setCurrentPresent((int) (current * 100.0f / total));
                }

                @Override
                public void onFailed(View view, String url, Drawable drawable) {
                    // Cleared first so the GIF retry below is not stopped by the early return in
                    // loadPicture.
                    hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
                    if (isGif) { // 如果失败的是Gif图, 转为普通图片加载
                        // With isGif false, the retry adds the query string and asks the loader
                        // for a still image.
                        isGif = false;
                        loadPicture(loadHighQuality);
                    } else { // 普通图片加载失败

                        progressView.setFailed(); // 设置失败，提示点击重新加载
                        progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                            @Override
                            public void onFailedClick(View v) {
                                loadPicture(loadHighQuality);
                            }
                        });
                        // After a still-image failure the image cache is asked to release memory
                        // before the garbage collector is requested.
                        ImageCacheManager.getInstance().releaseMemory();
                        System.gc();
                    }
                }

                @Override
                public void onLoadFinish(Object resource, View view,
                                         String url) {
                    // setFinish receives true only for the first completed load of this item.
                    progressView.setFinish(!hasAlreadLoad);
                    hasAlreadLoad = true;//标识设置当前网络图片已经加载
                    // A normal-quality picture now replaces anything shown, so the high-quality
                    // flag is cleared.
                    hasAlreadyLoadHighQuality = false;
                }
            });
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError thrown while starting the load sends an app-wide broadcast with
            // action clearFragment, then shows the failed state with a retry listener.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getApp().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View v) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            // Other runtime exceptions are only logged, under the tag BaseActivity; the progress
            // view keeps its current state.
            Logger.getInstance().debug("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 使用PhotoView加载高清图片
     *
     * @param imageUrl 图片url
     */
    private void loadHighQualityPicByPhotoView(String imageUrl) {
        if (photoView != null) {
            // The current zoom is saved before the high-quality bitmap replaces the normal one.
            // setScale in onLoadFinish puts it back, so the user's zoom survives the
            // swap.
            savedScale = photoView.getScale();
        }
        try {
            // Size arguments are twice the screen size in pixels, for example 2160x3840 on a
            // 1080x1920 screen.
            ImageCacheManager.getInstance().loadImage(imageUrl, photoView, isGif, UIHelper.getScreenWidthPix(getContext()) * 2, UIHelper.getScreenHeightPix(getContext()) * 2, new OnGlideProgressListener() {
                @Override
                public void onStart(View view, String url) {
                    // Unlike the normal loader, this one also starts the spinner when the quality
                    // has just changed, even over a shown picture.
                    if (isWantToLoadHighQuality || progressView.isFailed() || !hasAlreadLoad) {
                        progressView.setStart(); // 开始动画
                    }
                    if (onPhotoItemListener != null) {
                        // Tells the item listener that a high-quality load is starting, before any
                        // progress is reported.
                        onPhotoItemListener.onImageLoaging();
                    }
                }

                @Override
                public void onLoading(View view, String url, long current, long total) {
                    // 设置进度
                    progressView.setCurrentPresent((int) (current * 100.0f / total));
                }

                @Override
                public void onFailed(View view, String url, Drawable drawable) {
                    hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
                    isWantToLoadHighQuality = false; // 图片加载失败，设图片质量不需要重新加载
                    // GIF failures are not reported because a still-image retry follows straight
                    // away.
                    if (onPhotoItemListener != null && !isGif) {
                        onPhotoItemListener.onImageLoadFailed(url);
                    }
                    if (isGif) { // 如果失败的是Gif图, 转为普通图片加载
                        isGif = false;
                        loadPicture(loadHighQuality);
                    } else { // 普通图片加载失败

                        progressView.setFailed(); // 设置失败，提示点击重新加载
                        progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                            @Override
                            public void onFailedClick(View v) {
                                loadPicture(loadHighQuality);
                            }
                        });
                        ImageCacheManager.getInstance().releaseMemory();
                        System.gc();
                    }
                }

                @Override
                public void onLoadFinish(Object resource, View view,
                                         String url) {
                    hasAlreadyLoadHighQuality = true;// 高清图图片已加载
                    isWantToLoadHighQuality = false;// 高清图片已加载完成


                    photoView.setScale(savedScale);
                    // Called before hasAlreadLoad is set, so the argument is true only when this
                    // is the first picture shown.
                    progressView.setFinish(!hasAlreadLoad);
                    hasAlreadLoad = true;//标识设置当前网络图片已经加载
                    if (onPhotoItemListener != null) {
                        onPhotoItemListener.onImageLoaded(url);
                    }
                    // Runs after onImageLoaded, so item listeners are told before the completion
                    // listener.
                    if (onLoadHighQualityPicComepleteListener != null) {//高清图加载完毕
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getApp().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View v) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().debug("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 使用大图控件加载普清图片
     */
    private void loadNormalQualityPicByLargeImageView(String imageUrl) {
        try {
            // loadLargeImage delivers the downloaded File, which is then handed to the large view
            // from a local path.
            ImageCacheManager.getInstance().loadLargeImage(imageUrl, largeImageView, new OnGlideProgressListener<File, SubsamplingScaleImageView>() {
                @Override
                public void onStart(SubsamplingScaleImageView view, String url) {
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart(); // 开始动画
                    }
                }

                @Override
                public void onLoading(SubsamplingScaleImageView view, String url, long current, long total) {
                    // 设置进度
                    progressView.setCurrentPresent((int) (current * 100.0f / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView view, String url, Drawable drawable) {
                    // Only hasAlreadLoad is cleared here; isWantToLoadHighQuality keeps its value.
                    hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
                    progressView.setFailed(); // 设置失败，提示点击重新加载
                    progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                        @Override
                        public void onFailedClick(View v) {
                            loadPicture(loadHighQuality);
                        }
                    });
                    ImageCacheManager.getInstance().releaseMemory();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File resource, SubsamplingScaleImageView subView, String url) {
                    hasAlreadLoad = true;//标识设置当前网络图片已经加载
                    hasAlreadyLoadHighQuality = false;
                    // A null file leaves the view unchanged; otherwise the picture opens at scale
                    // 0.1 around half the view size, and onReady later animates it to the fill
                    // scale.
                    if (resource != null) {
                        subView.setImage(ImageSource.uri(resource.getAbsolutePath()),
                                new ImageViewState(largeDoubleImageScale,
                                        new PointF(largeImageView.getWidth() / 2,
                                                largeImageView.getHeight() / 2),
                                        0));
                    }

                    // The completion listener also fires after this normal-quality load, not only
                    // after high-quality ones.
                    if (onLoadHighQualityPicComepleteListener != null) {//加载进度完成
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getApp().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View v) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().debug("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 使用大图控件加载高清图片
     */
    private void loadHighQualityPicByLargeImageView(String imageUrl) {
        try {
            ImageCacheManager.getInstance().loadLargeImage(imageUrl, largeImageView, new OnGlideProgressListener<File, SubsamplingScaleImageView>() {
                @Override
                public void onStart(SubsamplingScaleImageView view, String url) {
                    if (isWantToLoadHighQuality || progressView.isFailed() || !hasAlreadLoad) {
                        progressView.setStart(); // 开始动画
                    }
                    if (onPhotoItemListener != null) {
                        onPhotoItemListener.onImageLoaging();
                    }
                }

                @Override
                public void onLoading(SubsamplingScaleImageView view, String url, long current, long total) {
                    // 设置进度
                    progressView.setCurrentPresent((int) (current * 100.0f / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView view, String url, Drawable drawable) {
                    // Clears the same flags as the large view's onImageLoadError, so a retry
                    // starts from an unloaded state.
                    hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
                    isWantToLoadHighQuality = false; // 图片加载失败，设图片质量不需要重新加载
                    if (onPhotoItemListener != null && !isGif) {
                        onPhotoItemListener.onImageLoadFailed(url);
                    }
                    hasAlreadyLoadHighQuality = false;
                    progressView.setFailed(); // 设置失败，提示点击重新加载
                    progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                        @Override
                        public void onFailedClick(View v) {
                            loadPicture(loadHighQuality);
                        }
                    });
                    // Recycles the large view directly instead of asking the image cache to
                    // release memory.
                    largeImageView.recycle();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File resource, final SubsamplingScaleImageView subView, String url) {
                    hasAlreadLoad = true;//标识设置当前网络图片已经加载
                    // Marked before setImage, so the flag is already true while the view is still
                    // decoding tiles.
                    hasAlreadyLoadHighQuality = true;// 高清图片已加载
                    if (onPhotoItemListener != null) {
                        onPhotoItemListener.onImageLoaded(url);
                    }
                    if (resource != null) {
                        // Opens at the same 0.1 scale as the normal-quality path, so onReady's
                        // fill animation applies here too.
                        subView.setImage(ImageSource.uri(resource.getAbsolutePath()),
                                new ImageViewState(largeDoubleImageScale, new PointF(largeImageView.getWidth() / 2, largeImageView.getHeight() / 2),
                                        0));
                    }

                    if (onLoadHighQualityPicComepleteListener != null) {//加载进度完成
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(url);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getApp().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {
                @Override
                public void onFailedClick(View v) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().debug("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 设置图片为空
     */
    public void setImageBitmapNull() {
        // Clearing the Glide request on the view before dropping the bitmap keeps a pending load
        // from filling it again.
        if (photoView != null) {
            Glide.clear(photoView);
            photoView.setImageBitmap(null);
            photoView.setImageResource(0);
        }

        if (largeImageView != null) {
            // recycle drops the large view's image; the view itself stays attached for reuse.
            largeImageView.recycle();
        }

        // Clearing this flag makes the next loadPicture call fetch again even for the same
        // quality.
        hasAlreadLoad = false;//标识设置当前网络图片为空（状态等于未加载)
    }

    /**
     * Null for large non-GIF pictures and after clearMemory(true).
     */
    public PhotoView getPhotoView() {
        return photoView;
    }

    /**
     * Reports whether any quality has been shown and not since cleared or failed.
     */
    public boolean isHasLoaded() {
        return hasAlreadLoad;
    }

    public GalleryInfo getGalleryInfo() {
        return galleryInfo;
    }

    /**
     * Always drops the image and resets the opening animation; full also detaches and forgets both
     * containers, so the next initPhotoViews creates new ones.
     */
    @Override
    public void clearMemory(boolean full) {
        setImageBitmapNull();
        if (progressView != null) {
            progressView.clearMemory(full);
        }
        // The progress view is kept even on a full clear; only the image containers are removed.
        if (full) {
            checkAndRemoveExistView(PhotoView.class);
            checkAndRemoveExistView(SubsamplingScaleImageView.class);
            photoView = null;
            largeImageView = null;
        }

        isLoadedLargeImage = false;
    }

    public boolean isHasAlreadyLoadHighQuality() {
        return hasAlreadyLoadHighQuality;
    }

    /**
     * Overwrites the flag the loaders maintain; only isHasAlreadyLoadHighQuality reads it back.
     */
    public void setHasAlreadyLoadHighQuality(boolean hasAlreadyLoadHighQuality) {
        this.hasAlreadyLoadHighQuality = hasAlreadyLoadHighQuality;
    }

    /**
     * 图集的item中的图片点击后回调接口
     *
     * @param photoView view 图片View
     * @param x         图片需要展示位置的x轴
     * @param y         图片需要展示位置的y轴
     */
    public interface OnPhotoSingleTapListener {
        /**
         * Coordinates come from the PhotoView tap; taps on the large view always report 0, 0.
         */
        void onSingleTap(View photoView, float x, float y);
    }


    /**
     * 高清晰度图片加载完成时的监听器
     */
    public interface OnLoadHighQualityPicComepleteListener {
        /**
         * 加载高清晰图片完成
         */
        void onLoadHighQualityComplete(String broadCastMessage);
    }

    /**
     * May be null; every caller inside this class checks before invoking it.
     */
    public OnLoadHighQualityPicComepleteListener getOnLoadHighQualityPicComepleteListener() {
        return onLoadHighQualityPicComepleteListener;
    }

    /**
     * Invoked after high-quality PhotoView loads and after both large-view loads.
     */
    public void setOnLoadHighQualityPicComepleteListener(OnLoadHighQualityPicComepleteListener onLoadHighQualityPicComepleteListener) {
        this.onLoadHighQualityPicComepleteListener = onLoadHighQualityPicComepleteListener;
    }

    public OnPhotoSingleTapListener getOnPhotoSingleTapListener() {
        return onPhotoSingleTapListener;
    }

    /**
     * Called by single taps on either container; with none set, PhotoView taps are not consumed.
     */
    public void setOnPhotoSingleTapListener(OnPhotoSingleTapListener onPhotoSingleTapListener) {
        this.onPhotoSingleTapListener = onPhotoSingleTapListener;
    }

    /**
     * Told how loading the high-quality (original) picture goes.
     */
    public interface OnPhotoItemListener {
        /**
         * Called from both high-quality loaders when their load starts.
         */
        void onImageLoaging();

        /**
         * Receives the URL as the loader reported it, including any query string loadPicture
         * added.
         */
        void onImageLoaded(String url);

        /**
         * Not called for GIF failures, which are retried as still images instead.
         */
        void onImageLoadFailed(String url);
    }

    /**
     * Only the high-quality loaders notify this listener.
     */
    public void setOnPhotoItemListener(OnPhotoItemListener onPhotoItemListener) {
        this.onPhotoItemListener = onPhotoItemListener;
    }
}
