/*
 * Pages through a list of GalleryInfo in a ViewPager, pairing each entry with one
 * GalleryPhotoItemView that the constructor builds up front, so page n always uses view n.
 * instantiateItem fills that view from its entry, attaches the tap listener, starts the picture
 * load and adds the view to the container. destroyItem clears the view and detaches it but leaves
 * it in photoViews for the next visit. markLocalQualityPic changes an entry's flag, which the next
 * instantiateItem passes to loadPicture, and releaseViews clears every view and drops the list.
 */
package com.melrerex.erciyuan.News.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.base.view.GalleryPhotoItemView;
import com.melrerex.model.GalleryInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends PagerAdapter {

    private Context context;
    private List<GalleryInfo> galleryInfos;
    private List<GalleryPhotoItemView> photoViews;
    private GalleryPhotoItemView.OnPhotoSingleTapListener tapListener;

    public GalleryAdapter(Context context, List<GalleryInfo> galleryInfos, GalleryPhotoItemView.OnPhotoSingleTapListener tapListener) {
        this.context = context;
        this.galleryInfos = galleryInfos;
        this.tapListener = tapListener;
        photoViews = new ArrayList<>();
        createPhotoViews();
    }

    /**
     * Creates one view per entry; a null or empty info list creates no views.
     */
    private void createPhotoViews() {
        if (galleryInfos != null && galleryInfos.size() > 0) {
            for (int i = 0; i < galleryInfos.size(); i++) {
                GalleryPhotoItemView photoView = new GalleryPhotoItemView(context);
                photoViews.add(photoView);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The index goes into the prebuilt list, so a position must lie below the number of
        // entries supplied at construction.
        GalleryPhotoItemView photoView = photoViews.get(position);
        GalleryInfo info = galleryInfos.get(position);

        if (photoView == null) {
            photoView = new GalleryPhotoItemView(context);
            photoView.addView(photoView, position);
        }
        photoView.initPhotoViews(info);
        photoView.setOnPhotoSingleTapListener(tapListener);
        // The entry's local-quality flag is read each time the page is instantiated, so a flag set
        // by markLocalQualityPic takes effect the next time that page is shown.
        photoView.loadPicture(info.isHasLocalQualityPic());
        container.addView(photoView);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof GalleryPhotoItemView) {
            GalleryPhotoItemView photoView = (GalleryPhotoItemView) object;
            // The view is cleared with false here and with true in releaseViews, and it stays in
            // photoViews for reuse.
            photoView.clearMemory(false);
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return galleryInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the view itself, because instantiateItem returns the view it adds.
        return view == object;
    }

    public void markLocalQualityPic(int index) {
        // An empty list or an index out of range is ignored silently; with 3 entries, index 3 or
        // -1 changes nothing.
        if (galleryInfos != null && galleryInfos.size() > 0 && index >= 0 && index < galleryInfos.size()) {
            galleryInfos.get(index).setHasLocalQualityPic(true);
        }
    }

    /**
     * Clears each view with clearMemory(true) and then sets the list to null, so a second call
     * finds photoViews null and does nothing.
     */
    public void releaseViews() {
        if (photoViews != null && photoViews.size() > 0) {
            for (GalleryPhotoItemView photoView : photoViews) {
                if (photoView != null) {
                    photoView.clearMemory(true);
                }
            }

            photoViews.clear();
            photoViews = null;
        }
    }

    public GalleryInfo getGalleryInfo(int position) {
        return galleryInfos.get(position);
    }

    public GalleryPhotoItemView getPhotoView(int position) {
        return photoViews.get(position);
    }
}
