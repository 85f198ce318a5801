/*
 * Pages through gallery photos in a ViewPager, with one GalleryPhotoItemView per GalleryInfo. The
 * views are created up front in the constructor, in the same order as galleryInfos, and are
 * reused. instantiateItem binds the info at that position and attaches the view, and destroyItem
 * releases and detaches it. releasePhotoViews fully releases every view and drops the list, after
 * which getPhotoView and instantiateItem cannot be used. markLocalQualityPic only flags the info,
 * and a view picks up the flag the next time it is instantiated.
 */
package com.melrerex.news.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melrerex.model.GalleryInfo;
import com.melrerex.view.GalleryPhotoItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库显示界面ViewPager的Adapter
 *
 */
public class GalleryAdapter extends PagerAdapter {

    private Context context;

    /** 图片信息列表 */
    private List<GalleryInfo> galleryInfos;

    /** 图片视图列表 */
    private List<GalleryPhotoItemView> photoViews;

    /** 图片点击监听者 */
    private GalleryPhotoItemView.OnPhotoSingleTapListener photoTapListener;

    public GalleryAdapter(Context context, List<GalleryInfo> galleryInfos, GalleryPhotoItemView.OnPhotoSingleTapListener tapListener) {
        this.context = context;
        this.galleryInfos = galleryInfos;
        this.photoTapListener = tapListener;
        photoViews = new ArrayList<>();

        initPhotoViews();
    }

    /** 初始化图片视图列表 */
    private void initPhotoViews() {
        // A null or empty info list leaves photoViews empty.
        if(galleryInfos == null || galleryInfos.size() <= 0) return;

        for (int i = 0; i < galleryInfos.size(); i++) {
            GalleryPhotoItemView itemView = new GalleryPhotoItemView(context);
            photoViews.add(itemView);
        }
    }

    @Override
    public int getCount() {
        return galleryInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryPhotoItemView itemView = photoViews.get(position);
        GalleryInfo photoInfo = galleryInfos.get(position);

        if(itemView == null) {
            itemView = new GalleryPhotoItemView(context);
            itemView.addView(itemView, position);
        }

        itemView.setGalleryInfo(photoInfo);
        itemView.setOnPhotoSingleTapListener(photoTapListener);
        // The flag is copied from the info each time, so marks set by markLocalQualityPic take
        // effect here.
        itemView.setHasLocalQualityPic(photoInfo.isHasLocalQualityPic());

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object instanceof GalleryPhotoItemView) {
            GalleryPhotoItemView itemView = (GalleryPhotoItemView) object;
            // The view is released with false and detached, while it stays in photoViews and is
            // rebound if the page comes back.
            itemView.release(false);
        }

        container.removeView((View) object);
    }

    /** 标记某一个位置上的图片已有本地高清图被下载 */
    public void markLocalQualityPic(int position) {
        if(galleryInfos == null || galleryInfos.size() <= 0) return;
        // Out-of-range positions are ignored instead of throwing.
        if(position < 0 || position >= galleryInfos.size()) return;

        galleryInfos.get(position).setHasLocalQualityPic(true);
    }

    /** 释放图片视图列表 */
    public void releasePhotoViews() {
        if(photoViews == null || photoViews.size() <= 0) return;

        for (GalleryPhotoItemView itemView : photoViews) {
            if(itemView != null) {
                // Passes true, unlike the per-page release in destroyItem.
                itemView.release(true);
            }
        }
        photoViews.clear();
        // This must be the last call on the adapter, because photoViews is null afterwards.
        photoViews = null;
    }

    public GalleryInfo getGalleryInfo(int position) {
        return galleryInfos.get(position);
    }

    public GalleryPhotoItemView getPhotoView(int position) {
        return photoViews.get(position);
    }

}
