/*
 * Shows one gallery picture in a RelativeLayout, using a PhotoView for ordinary pictures and GIFs,
 * or a tiled SubsamplingScaleImageView when either side exceeds 4096 pixels and the picture is not
 * a GIF, with a circular progress overlay above it. initPhotoViews has to run first to attach the
 * right viewer; loadPicture then builds the URL, picks one of four loaders by quality and viewer,
 * and hands the work to ImageCacheManager. The loaders' callbacks share the load flags that decide
 * whether the overlay restarts and whether a repeat call is skipped. Failures arm a retry tap on
 * the overlay, and clearMemory releases bitmaps and, when asked, the viewers.
 */
package com.melrerex.base.view;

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
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.model.GalleryInfo;
import com.melrerex.erciyuan.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Implements ClearMemoryObject so an owner can release bitmaps through clearMemory; the two create
 * methods detach the other viewer type before attaching their own.
 */
public class GalleryPhotoItemView extends RelativeLayout implements ClearMemoryObject {
    private final static String                         TAG                                 = "GalleryPhotoItemView";

    /**
     * Notified on a confirmed single tap; the tiled viewer reports its taps through a click
     * listener, so it always passes (0, 0) as the position.
     */
    private OnPhotoSingleTapListener                    onPhotoSingleTapListener;
    /**
     * Called after a high-quality PhotoView load, and after every finished tiled-viewer load of
     * either quality, with the loaded model string.
     */
    private OnLoadHighQualityPicComepleteListener       onLoadHighQualityPicComepleteListener;

    private GalleryInfo                                 galleryInfo;
    private PhotoView                                   photoView;
    private float savedScale = 1f; // zoom kept across the swap to the high-quality bitmap
    private SubsamplingScaleImageView                   largeImageView;

    private CiYuanCircleProgressView                    progressView;
    private boolean                                     isLargeImage;                       // 标记是否是大图
    private boolean                                     isGif;                              // 标记是否是gif
    /**
     * Set by loadPicture when the requested quality differs from the last one and cleared when a
     * high-quality load finishes or fails; while set, the high-quality onStart restarts the
     * overlay even over a picture already shown.
     */
    private boolean                                     isWantToLoadHighQuality;            // 标记是否正在想要加载高清
    /**
     * onReady runs its fit-and-centre animation only while this is false and then sets it;
     * loadPicture clears it on a quality switch and clearMemory always clears it.
     */
    private boolean                                     isLoadedLargeImage;                 // 标记是否已经自适应加载长图

    /**
     * Set by both high-quality finishes and cleared by both normal finishes and the tiled-viewer
     * failures; the owner reads and writes it through the accessors near the end.
     */
    private boolean                                     hasAlreadyLoadHighQuality           = false;
    /**
     * Together with loadHighQuality it drives the early return in loadPicture; failures and
     * setImageBitmapNull clear it so the next request loads again.
     */
    private boolean                                     hasAlreadLoad                       = false;           // 是否已经加载过了

    /**
     * Quality of the latest loadPicture request. It starts false, so the first loadPicture(true)
     * already counts as a quality switch.
     */
    private boolean                                     loadHighQuality                     = false;;

    /**
     * Starting scale handed to the tiled viewer with each file; onReady also compares the
     * double-tap scale against it.
     */
    private final float                                 largeDoubleImageScale               = 0.1f;

    public GalleryPhotoItemView(Context context) {
        super(context);
    }

    /**
     * Stores the item and picks the viewer from its reported size. A 5000x3000 non-GIF gets the
     * tiled viewer, while a 4096x4096 picture or any GIF gets PhotoView. Calling it again for
     * another item reuses whichever viewers and overlay already exist.
     */
    public void initPhotoViews(@NonNull GalleryInfo galleryInfo) {
        this.galleryInfo = galleryInfo;

        // Strictly greater than 4096 on either side, so exactly 4096 still counts as an ordinary
        // picture.
        isLargeImage = galleryInfo.getImageWidth() > 4096
                || galleryInfo.getImageHeight() > 4096;
        isGif = galleryInfo.isGif();

        if (isLargeImage && !isGif) {
            createLargeImageView();
        } else {
            createNormalImageView();
        }
        // Built and added only once. Both viewers are later inserted at child index 0, so the
        // overlay stays drawn on top of whichever one is attached.
        if (progressView == null) {
            // Inflated without a parent, so the size and centring come from the explicit 80dp
            // params added below.
            progressView = (CiYuanCircleProgressView) LayoutInflater.from(getContext()).inflate(R.layout.ciyuan_circleprogress, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIHelper.dipToPx(80), UIHelper.dipToPx(80));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(progressView, params);
        }
    }

    // 初始化普通图片控件
    private void createNormalImageView() {
        // Detaches a tiled viewer left from an earlier large item; the field keeps the object for
        // later reuse.
        checkAndRemoveExistView(SubsamplingScaleImageView.class);
        if (photoView == null) {
            photoView = new PhotoView(getContext());
            // Pinch zoom can reach 10, while the double tap below only toggles between 1 and the
            // medium scale 3.
            photoView.setMaximumScale(10.0f);
            photoView.setMediumScale(3.0f);
            photoView.setZoomTransitionDuration(500);
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (onPhotoSingleTapListener != null) {
                        onPhotoSingleTapListener.onSingleTap(photoView, e.getX(), e.getY());
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Worked example: at scale 1.0 a double tap zooms to 3 around the tap point;
                    // at 3 or 5 it animates back to 1; a non-positive scale is left unhandled.
                    if (photoView.getScale() > 0.0f && photoView.getScale() < photoView.getMediumScale()) {
                        photoView.setScale(photoView.getMediumScale(), e.getX(), e.getY(), true);
                        return true;
                    } else if (photoView.getScale() >= photoView.getMediumScale()) {
                        photoView.setScale(1.0f, e.getX(), e.getY(), true);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Index 0 puts the viewer below the progress overlay.
            addView(photoView, 0, params);
        } else {
            // A kept PhotoView may have been detached by createLargeImageView; it is re-added only
            // when it has no parent, because Android throws if a view that already has a parent is
            // added again.
            if (photoView.getParent() == null) {
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(photoView, 0, params);
            }
        }
    }

    // 初始化长图控件
    private void createLargeImageView() {
        checkAndRemoveExistView(PhotoView.class);
        if (largeImageView == null) {
            largeImageView = new SubsamplingScaleImageView(getContext());
            // Caps zoom at 4x and limits the maximum display density to 320 dpi for this viewer.
            largeImageView.setMaxScale(4f);
            largeImageView.setMaximumDpi(320);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Divides the sum of both axes by 3, so xdpi and ydpi of 420 give a minimum tile
            // density of 280.
            float averageDpi = (dm.xdpi + dm.ydpi) / 3;
            Logger.getInstance().info(TAG, averageDpi + "");
            largeImageView.setMinimumTileDpi((int) averageDpi);
            largeImageView.setDoubleTapZoomStyle(2);
            // The listener field is initialised during construction, so it is already non-null
            // when this runs.
            largeImageView.setOnImageEventListener(onImageEventListener);

            // Taps on the tiled viewer arrive as clicks without coordinates, hence the (0, 0)
            // passed on.
            largeImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoSingleTapListener != null) {
                        onPhotoSingleTapListener.onSingleTap(v, 0f, 0f);
                    }
                }
            });

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(largeImageView, 0, params);
        } else {
            if (largeImageView.getParent() == null) {
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(largeImageView, 0, params);
            }
        }
    }

    /**
     * Removes the children that are instances of the given class and leaves the overlay and the
     * other viewer type in place.
     */
    private void checkAndRemoveExistView(Class<?> clazz) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                if (clazz.isInstance(view)) {
                    removeView(view);
                }
            }
        }
    }

    // 加载图片
    public void loadPicture(boolean loadHighQuality) {
        // 已经加载过同样品质图片
        if (hasAlreadLoad && this.loadHighQuality == loadHighQuality) {
            // Same quality already shown, so nothing is reloaded. Failures clear hasAlreadLoad,
            // which lets the overlay's retry tap get past this check.
            return;
        }
        // A quality switch marks the high-quality wish for the overlay logic and lets onReady redo
        // its fit animation for the new picture.
        if (this.loadHighQuality != loadHighQuality) {
            // 标记是想要加载高清
            isWantToLoadHighQuality = true;
            // 如果要加载高清的时候，重新标记已经加载长图
            isLoadedLargeImage = false;
        }
        // Stored before loading because every retry listener re-reads this field when tapped.
        this.loadHighQuality = loadHighQuality;
        String imageUrl = galleryInfo.getPictureUrl();
        // Adds a processing suffix only for URLs that ImageUtil.isFromQiniu accepts and only for
        // non-GIFs. Without a high-quality version the suffix asks for quality 60. With one, a
        // high-quality request asks for 100, a low-quality large picture for 50, and any other
        // low-quality picture for a 60p thumbnail at quality 70.
        if (ImageUtil.isFromQiniu(imageUrl) && !isGif) {
            if (!galleryInfo.isHasHighQualityPic()) {
                imageUrl += "?imageMogr2/quality/60";
            }
            else {
                // 高清图
                if (loadHighQuality) {
                    imageUrl += "?imageMogr2/quality/100";
                }
                // 低清，如果图太大用50的质量，否则用70质量的
                else {
                    if (isLargeImage) {
                        imageUrl += "?imageMogr2/quality/50";
                    } else {
                        imageUrl += "?imageMogr2/thumbnail/!60p/quality/70";
                    }
                }
            }
        }
        // 设置图片地址
        if (loadHighQuality) {
            // The quality flag, not the viewer type, picks the loader here; each loader then
            // checks the viewer type itself.
            loadHighQualityPicture(imageUrl);
        } else {
            loadNormalQualityPicture(imageUrl);
        }
    }

    /**
     * 加载普清图片
     */
    private void loadNormalQualityPicture(String imageUrl) {
        // 如果是大图,并且不是gif就加载大图
        if (isLargeImage && !isGif) {
            Logger.getInstance().info(TAG, "用巨图控件加载(普清)   >>>  " + imageUrl);
            loadNormalQualityPicByLargeImageView(imageUrl);
        } else {
            Logger.getInstance().info(TAG, "用PhotoView控件加载(普清)   >>>  " + imageUrl);
            loadNormalQualityPicByPhotoView(imageUrl);
        }
    }

    private void loadHighQualityPicture(String imageUrl) {
        // 如果是大图,并且不是gif就加载大图
        if (isLargeImage && !isGif) {
            Logger.getInstance().info(TAG, "用巨图控件加载(高清)   >>>  " + imageUrl);
            loadHighQualityPicByLargeImageView(imageUrl);
        } else {
            Logger.getInstance().info(TAG, "用PhotoView控件加载(高清)   >>>  " + imageUrl);
            loadHighQualityPicByPhotoView(imageUrl);
        }
    }

    /**
     * 采用PhotoView加载普通分辨率的图片
     */
    private void loadNormalQualityPicByPhotoView(String imageUrl) {
        try {
            // Passes -1 for both size arguments, whereas the high-quality path asks for twice the
            // screen size.
            ImageCacheManager.getInstance().getImage(imageUrl, photoView, isGif, -1, -1, new OnGlideProgressListener() {
                @Override
                public void onStart(View target, String model) {
                    // Restarts the overlay only before the first successful load or after a
                    // failure, so a reload over a picture already shown runs without it.
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart();
                    }
                }

                @Override
                public void onLoading(View target, String model, long loaded, long total) {
                    // Integer percent of the bytes received, for example 512 of 2048 gives 25.
                    progressView.setCurrentPresent((int) (loaded * 100f / total));
                }

                @Override
                public void onFailed(View target, String model, Drawable errorDrawable) {

                    // A failed GIF is retried once as a still picture. Clearing isGif first makes
                    // a second failure show the error, and clearing hasAlreadLoad lets loadPicture
                    // pass its early return.
                    hasAlreadLoad = false;
                    if (isGif) {
                        isGif = false;
                        loadPicture(loadHighQuality);
                        return;
                    }
                    progressView.setFailed();
                    progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                        @Override
                        public void onFailedClick(View progressView) {
                            loadPicture(loadHighQuality);
                        }
                    });

                    // After a failure the shared memory cache is emptied and a collection is
                    // requested.
                    ImageCacheManager.clearMemory();
                    System.gc();
                }

                @Override
                public void onLoadFinish(Object obj, View target, String model) {
                    // The argument is true only when no picture was shown before, so it is read
                    // before hasAlreadLoad is set below.
                    progressView.setFinish(!hasAlreadLoad);

                    hasAlreadLoad = true;
                    // A normal-quality picture now replaces any high-quality one, so that flag
                    // drops.
                    hasAlreadyLoadHighQuality = false;
                }
            });
        } catch (OutOfMemoryError error) {
            // Out of memory: broadcasts the "clearFragment" action through the application object,
            // requests a collection, and leaves a retry tap on the failed overlay.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.s().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View progressView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 采用PhotoView加载高清图片
     */
    private void loadHighQualityPicByPhotoView(String imageUrl) {
        // 保存缩放状态，高清图加载完成后恢复
        if (photoView != null) {
            savedScale = photoView.getScale();
        }

        try {
            // Bounds the decode at twice the screen, for example 2160x3840 on a 1080x1920 screen.
            ImageCacheManager.getInstance().getImage(imageUrl, photoView, isGif, UIHelper.getScreenWidthPix(getContext()) * 2, UIHelper.getScreenHeightPix(getContext()) * 2,
                    new OnGlideProgressListener() {

                        @Override
                        public void onStart(View target, String model) {
                            // Unlike the normal path, this also restarts the overlay during a
                            // quality switch, so the user sees progress over the low-quality
                            // picture.
                            if (isWantToLoadHighQuality || progressView.isFailed() || !hasAlreadLoad) {
                                progressView.setStart();
                            }
                        }

                        @Override
                        public void onLoading(View target, String model, long loaded, long total) {
                            progressView.setCurrentPresent((int) (loaded * 100f / total));
                        }

                        @Override
                        public void onFailed(View target, String model, Drawable errorDrawable) {
                            hasAlreadLoad = false;
                            isWantToLoadHighQuality = false;
                            if (isGif) {
                                isGif = false;
                                loadPicture(loadHighQuality);
                                return;
                            }
                            progressView.setFailed();
                            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                                @Override
                                public void onFailedClick(View progressView) {
                                    loadPicture(loadHighQuality);
                                }
                            });

                            ImageCacheManager.clearMemory();
                            System.gc();
                        }

                        @Override
                        public void onLoadFinish(Object obj, View target, String model) {
                            // Flags are updated before the zoom is restored, so a user zoomed to
                            // 2.5 stays at 2.5 on the sharper picture. hasAlreadLoad is set only
                            // after setFinish has read its old value.
                            hasAlreadyLoadHighQuality = true;
                            isWantToLoadHighQuality = false;
                            photoView.setScale(savedScale);
                            progressView.setFinish(!hasAlreadLoad);
                            hasAlreadLoad = true;
                            if (onLoadHighQualityPicComepleteListener != null) {
                                onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(model);
                            }
                        }
                    });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.s().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View progressView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 加载普通分辨率的图片.
     */
    private void loadNormalQualityPicByLargeImageView(String imageUrl) {
        try {
            // This call yields a downloaded File, and onLoadFinish hands it to the viewer itself.
            ImageCacheManager.getInstance().getLargeImage(imageUrl, largeImageView, new OnGlideProgressListener<File, SubsamplingScaleImageView>() {

                @Override
                public void onStart(SubsamplingScaleImageView target, String model) {
                    if (!hasAlreadLoad || progressView.isFailed()) {
                        progressView.setStart();
                    }
                }

                @Override
                public void onLoading(SubsamplingScaleImageView target, String model, long loaded, long total) {
                    progressView.setCurrentPresent((int) (loaded * 100f / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView target, String model, Drawable errorDrawable) {
                    // Unlike the PhotoView path there is no GIF fallback, since GIFs never reach
                    // the tiled viewer from initPhotoViews.
                    hasAlreadLoad = false;
                    progressView.setFailed();
                    progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                        @Override
                        public void onFailedClick(View progressView) {
                            loadPicture(loadHighQuality);
                        }
                    });

                    ImageCacheManager.clearMemory();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File obj, SubsamplingScaleImageView target, String model) {
                    // The finish marks a normal-quality load and clears the high-quality flag
                    // before the file is shown.
                    hasAlreadLoad = true;
                    hasAlreadyLoadHighQuality = false;
                    if (obj != null) {
                        // Opens at scale 0.1 around half the view's width and height in integer
                        // division, for example (540, 960) for a 1080x1920 view; onReady then
                        // animates to the fitted scale.
                        target.setImage(ImageSource.uri(obj.getAbsolutePath()), new ImageViewState(largeDoubleImageScale, new PointF(largeImageView.getWidth() / 2, largeImageView.getHeight() / 2), 0));
                    }
                    // The completion listener fires here even though this is a normal-quality
                    // load.
                    if (onLoadHighQualityPicComepleteListener != null) {
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(model);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.s().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View progressView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    /**
     * 加载高清分辨率的图片.
     */
    private void loadHighQualityPicByLargeImageView(String imageUrl) {
        try {
            ImageCacheManager.getInstance().getLargeImage(imageUrl, largeImageView, new OnGlideProgressListener<File, SubsamplingScaleImageView>() {

                @Override
                public void onStart(SubsamplingScaleImageView target, String model) {
                    if (isWantToLoadHighQuality || progressView.isFailed() || !hasAlreadLoad) {
                        progressView.setStart();
                    }
                }

                @Override
                public void onLoading(SubsamplingScaleImageView target, String model, long loaded, long total) {
                    progressView.setCurrentPresent((int) (loaded * 100f / total));
                }

                @Override
                public void onFailed(SubsamplingScaleImageView target, String model, Drawable errorDrawable) {
                    // Clears all three load flags, so the next loadPicture reloads from scratch
                    // and the overlay restarts.
                    hasAlreadLoad = false;
                    isWantToLoadHighQuality = false;
                    hasAlreadyLoadHighQuality = false;
                    progressView.setFailed();
                    progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                        @Override
                        public void onFailedClick(View progressView) {
                            loadPicture(loadHighQuality);
                        }
                    });

                    // Frees the tiled viewer's own bitmaps instead of the shared image cache
                    // emptied on the PhotoView paths.
                    largeImageView.recycle();
                    System.gc();
                }

                @Override
                public void onLoadFinish(File obj, SubsamplingScaleImageView target, String model) {
                    hasAlreadLoad = true;
                    hasAlreadyLoadHighQuality = true;
                    if (obj != null) {
                        target.setImage(ImageSource.uri(obj.getAbsolutePath()), new ImageViewState(largeDoubleImageScale, new PointF(largeImageView.getWidth() / 2, largeImageView.getHeight() / 2), 0));
                    }
                    if (onLoadHighQualityPicComepleteListener != null) {
                        onLoadHighQualityPicComepleteListener.onLoadHighQualityComplete(model);
                    }
                }
            });
        } catch (OutOfMemoryError error) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.s().sendBroadcast(intent);
            System.gc();
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View progressView) {
                    loadPicture(loadHighQuality);
                }
            });
        } catch (RuntimeException e) {
            Logger.getInstance().info("BaseActivity", "捕获runtim");
        }
    }

    /**
     * Glide.clear cancels any pending request on the PhotoView so a late result cannot refill it,
     * then both viewers are emptied. Clearing hasAlreadLoad makes the next loadPicture fetch again
     * even at the same quality.
     */
    public void setImageBitmapNull() {
        if (photoView != null) {
            Glide.clear(photoView);
            photoView.setImageBitmap(null);
            photoView.setImageResource(0);
        }
        if (largeImageView != null) {
            largeImageView.recycle();
        }
        hasAlreadLoad = false;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public boolean isHasLoaded() {
        return hasAlreadLoad;
    }

    public GalleryInfo getGalleryInfo() {
        return galleryInfo;
    }

    /**
     * Always empties the images and the overlay. With isRecycle true it also detaches both viewers
     * and drops their references, so initPhotoViews has to run again to rebuild one before any
     * loading.
     */
    @Override
    public void clearMemory(boolean isRecycle) {
        setImageBitmapNull();
        if (progressView != null) {
            progressView.clearMemory(isRecycle);
        }
        if (isRecycle) {
            checkAndRemoveExistView(PhotoView.class);
            checkAndRemoveExistView(SubsamplingScaleImageView.class);
            photoView = null;
            largeImageView = null;
        }
        // Lets the next onReady run its fit animation again.
        isLoadedLargeImage = false;
    }

    /**
     * Fires for the tiled viewer; onReady computes a fitted scale, animates to it once per load,
     * and uses it as the double-tap target.
     */
    private SubsamplingScaleImageView.OnImageEventListener onImageEventListener = new SubsamplingScaleImageView.OnImageEventListener() {

        @Override
        public void onReady() {
            // The viewer reference may already have been dropped by clearMemory(true) when this
            // callback arrives.
            if (largeImageView == null) {
                return;
            }
            progressView.setFinish(true);
            int imageWidth = largeImageView.getSWidth();
            int imageHeight = largeImageView.getSHeight();
            // Uses the inner size of the view, so padding does not count toward the fit.
            int largeImageViewWidth = largeImageView.getWidth() - largeImageView.getPaddingLeft() - largeImageView.getPaddingRight();
            int largeImageViewHeight = largeImageView.getHeight() - largeImageView.getPaddingTop() - largeImageView.getPaddingBottom();

            // A zero image or view size means there is nothing to fit yet; the scale stays at the
            // 0.5 fallback and no animation runs.
            boolean hasIllegelArgs = imageWidth == 0 || imageHeight == 0 || largeImageViewWidth == 0 || largeImageViewHeight == 0;
            float defaultScaleContent = 0.5f;
            if (!hasIllegelArgs) {
                // 竖图
                if (imageWidth <= imageHeight) {
                    // Portrait or square: fit the width, for example a 1080-wide view and a
                    // 2000x9000 image give 0.54.
                    defaultScaleContent = largeImageViewWidth * 1.0f / imageWidth * 1.0f;
                }
                // 横图
                else {
                    // Landscape: fit the height, for example a 1920-high view and a 9000x2000
                    // image give 0.96.
                    defaultScaleContent = largeImageViewHeight * 1.0f / imageHeight * 1.0f;
                }
            }

            // Runs only for the first ready event of a load, so later events do not yank the
            // user's position.
            if (!isLoadedLargeImage && !hasIllegelArgs) {
                isLoadedLargeImage = true;
                SubsamplingScaleImageView.AnimationBuilder animationBuilder = null;
                // Pictures more than 1.5 times taller than wide, such as 2000x9000 at 4.5, are
                // centred on (1000, 0), the middle of the top edge in image coordinates; others on
                // the point at half the view's width and height.
                if (imageHeight * 1.0f / imageWidth * 1.0f > 1.5f) {
                    animationBuilder = largeImageView.animateScaleAndCenter(defaultScaleContent, new PointF(imageWidth / 2, 0));
                    animationBuilder = animationBuilder.withEasing(1);
                }
                // 常规的图
                else {
                    animationBuilder = largeImageView.animateScaleAndCenter(defaultScaleContent, new PointF(largeImageViewWidth / 2, largeImageViewHeight / 2)).withEasing(1);
                }
                if (animationBuilder != null) {
                    animationBuilder.start();
                }
            }
            // Moves a double-tap scale that lies close to the 0.1 starting scale up by 0.2, for
            // example 0.15 becomes 0.35 while 0.54 stays unchanged.
            if (Math.abs(defaultScaleContent - largeDoubleImageScale) < 0.2f) {
                defaultScaleContent += 0.2f;
            }
            Logger.getInstance().debug(TAG,
                    "url>>>" + galleryInfo.getPictureUrl() + " size>>>imageSize = [" + imageWidth + "," + imageHeight + "] viewSize = [" + largeImageViewWidth + "," + largeImageViewHeight
                            + "] 长图双击缩放比 >>> " + defaultScaleContent);
            // Double tap now zooms to the fitted scale, or its raised value, computed above.
            largeImageView.setDoubleTapZoomScale(defaultScaleContent);
        }

        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onImageLoadError(Exception e) {
            // A decode failure is treated like a failed high-quality download: flags cleared,
            // retry armed, viewer recycled.
            hasAlreadLoad = false;
            isWantToLoadHighQuality = false;
            hasAlreadyLoadHighQuality = false;
            progressView.setFailed();
            progressView.setOnFailedClickListener(new CiYuanCircleProgressView.OnFailedClickListener() {

                @Override
                public void onFailedClick(View progressView) {
                    loadPicture(loadHighQuality);
                }
            });

            largeImageView.recycle();
            System.gc();
        }

        // Preview errors are ignored and leave the overlay as it is.
        @Override
        public void onPreviewLoadError(Exception e) {
        }

        // Tile errors are ignored and leave the overlay as it is.
        @Override
        public void onTileLoadError(Exception e) {
        }

    };

    public boolean isHasAlreadyLoadHighQuality() {
        return hasAlreadyLoadHighQuality;
    }

    /**
     * Overwrites the flag directly; the next finish or failure of any loader sets it again.
     */
    public void setHasAlreadyLoadHighQuality(boolean hasAlreadyLoadHighQuality) {
        this.hasAlreadyLoadHighQuality = hasAlreadyLoadHighQuality;
    }

    /**
     * Receives the tapped viewer and the tap position, which is (0, 0) for the tiled viewer.
     */
    public interface OnPhotoSingleTapListener {
        void onSingleTap(View view, float x, float y);
    }

    /**
     * Receives the model string of the finished load.
     */
    public interface OnLoadHighQualityPicComepleteListener {
        void onLoadHighQualityComplete(String url);
    }

    public OnLoadHighQualityPicComepleteListener getOnLoadHighQualityPicComepleteListener() {
        return onLoadHighQualityPicComepleteListener;
    }

    public void setOnLoadHighQualityPicComepleteListener(OnLoadHighQualityPicComepleteListener onLoadHighQualityPicComepleteListener) {
        this.onLoadHighQualityPicComepleteListener = onLoadHighQualityPicComepleteListener;
    }

    public OnPhotoSingleTapListener getOnPhotoSingleTapListener() {
        return onPhotoSingleTapListener;
    }

    public void setOnPhotoSingleTapListener(OnPhotoSingleTapListener onPhotoSingleTapListener) {
        this.onPhotoSingleTapListener = onPhotoSingleTapListener;
    }
}
