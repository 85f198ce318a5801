/*
 * Feeds a ViewPager with zoomable photo pages, one per GalleryInfo entry. The constructor builds
 * one GalleryPhotoItemView per entry up front and keeps them in a list indexed like the data.
 * instantiateItem reuses the view at the same index, binds its info, relays single taps to the
 * caller's PhotoViewAttacher listener and starts the picture load. destroyItem frees that view's
 * memory and detaches it without discarding it. markLocalQualityPic flips an entry's flag, which
 * the next bind of that page passes to loadPicture, and releaseViews clears every view at
 * teardown.
 */
package com.melrerex.api.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.model.GalleryInfo;
import com.melrerex.view.GalleryPhotoItemView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryAdapter extends PagerAdapter {

    private Context context;
    private List<GalleryInfo> galleryInfos;
    /**
     * Holds one view per galleryInfos entry at the same index, so both lists must keep the same
     * length; releaseViews sets it to null.
     */
    private List<GalleryPhotoItemView> photoViews;
    private PhotoViewAttacher.OnViewTapListener tapListener;
    private OnPrimaryItemListener primaryItemListener;

    public GalleryAdapter(Context context, List<GalleryInfo> galleryInfos, PhotoViewAttacher.OnViewTapListener tapListener) {
        super();
        this.context = context;
        this.galleryInfos = galleryInfos;
        this.tapListener = tapListener;
        photoViews = new ArrayList<GalleryPhotoItemView>();
        createPhotoViews();
    }

    private void createPhotoViews() {
        if (galleryInfos != null && galleryInfos.size() > 0) {
            for (int i = 0; i < galleryInfos.size(); i++) {
                GalleryPhotoItemView itemView = new GalleryPhotoItemView(context);
                photoViews.add(itemView);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the view built in the constructor for this position instead of creating one, so
        // the position must be below the list's size.
        GalleryPhotoItemView itemView = photoViews.get(position);
        GalleryInfo info = galleryInfos.get(position);
        if (itemView == null) {
            itemView = new GalleryPhotoItemView(context);
            itemView.addView(itemView, position);
        }
        // Rebinding on every instantiate is needed because destroyItem has already cleared this
        // view's memory when the page left.
        itemView.initPhotoViews(info);
        itemView.setOnPhotoSingleTapListener(new GalleryPhotoItemView.OnPhotoSingleTapListener() {
            @Override
            public void onSingleTap(View photoView, float x, float y) {
                if (tapListener != null) {
                    tapListener.onViewTap(photoView, x, y);
                }
            }
        });
        itemView.loadPicture(info.isHasLocalQualityPic());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof GalleryPhotoItemView) {
            GalleryPhotoItemView itemView = (GalleryPhotoItemView) object;
            // The view stays in photoViews after removal, so a later instantiateItem at this
            // position attaches the same object again.
            itemView.clearMemory(true);
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof GalleryPhotoItemView) {
            GalleryPhotoItemView itemView = (GalleryPhotoItemView) object;
            // Forwards every call, whether or not the position changed, with the entry at the same
            // index.
            GalleryInfo info = galleryInfos.get(position);
            if (primaryItemListener != null) {
                primaryItemListener.onPrimaryItemSelected(itemView, position, info);
            }
        }
    }

    @Override
    public int getCount() {
        return galleryInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    public void markLocalQualityPic(int position) {
        // Empty lists and out-of-range positions are ignored; the flag only matters the next time
        // the page is instantiated, since loadPicture reads it there.
        if (galleryInfos != null && galleryInfos.size() > 0) {
            if (position >= 0 && position < galleryInfos.size()) {
                GalleryInfo info = galleryInfos.get(position);
                info.setHasLocalQualityPic(true);
            }
        }
    }

    public void releaseViews() {
        if (photoViews != null && photoViews.size() > 0) {
            for (GalleryPhotoItemView itemView : photoViews) {
                if (itemView != null) {
                    itemView.clearMemory(true);
                }
            }
            // Afterwards photoViews is null and instantiateItem reads it, so call this only once
            // the pager will create no more pages.
            photoViews.clear();
            photoViews = null;
        }
    }

    public void setPrimaryItemListener(OnPrimaryItemListener primaryItemListener) {
        this.primaryItemListener = primaryItemListener;
    }

    public interface OnPrimaryItemListener {

        void onPrimaryItemSelected(GalleryPhotoItemView itemView, int position, GalleryInfo info);

        /** Preview loading of the shown page; the page's own progress ring shows it, so these are optional. */
        default void onImageLoaging() {
        }

        default void onImageLoaded(Bitmap bitmap) {
        }

        default void onImageLoadFailed() {
        }

    }

}
