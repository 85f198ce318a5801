/*
 * Pages through the pictures passed in previewPictures full-screen, with one PhotoView per picture
 * built in advance and held by the pager adapter. The right title button toggles the current
 * picture in finalSelectPictures, and its icon follows the page shown. The confirm button returns
 * finalSelectPictures as the result, which the selection screen takes as its new selection.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.IM.HackyViewPager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends BaseActivity {

    private HackyViewPager viewPager;
    private ArrayList<String> previewPictures;
    /**
     * Starts as a copy of every preview path, so all pictures begin selected. Toggles edit this
     * list, and it becomes the result.
     */
    private ArrayList<String> finalSelectPictures = new ArrayList<String>();
    /**
     * One view per picture, built up front and reused whenever the pager returns to a page.
     */
    private ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
    /**
     * Pattern for the title, showing current page over total. For example, the third of five
     * pictures shows 3/5.
     */
    private String titleString = "%1$s/%2$s";
    private int currentPictureIndex = 0;
    private TextView sendPictureTextView;
    private PreviewPictureAdapter adapter;

    public static final int PREVIEW_SELECT_PHOTO_REQUEST_TYPE = 20002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview_view);
        previewPictures = getIntent().getStringArrayListExtra("previewPictures");
        // Without the previewPictures extra there is nothing to page through, so the screen
        // closes.
        if (previewPictures == null) {
            finish();
            return;
        }
        finalSelectPictures.addAll(previewPictures);
        init();
    }

    private void init() {
        initViewPageChildViews();
        initViews();
    }

    private void initViewPageChildViews() {
        // Every original image starts loading at once. On OutOfMemoryError this sends
        // clearFragment, requests a GC and calls finish. finish only schedules closing, so
        // initViews still runs over the views built so far.
        try{
            for (int k = 0; k < previewPictures.size(); k++) {
                PhotoView photoView = new PhotoView(this);
                ImageCacheManager.getInstance().getOriginalImageWithGif(previewPictures.get(k), photoView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
                photoViews.add(photoView);
            }
        }catch(OutOfMemoryError e){
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            sendBroadcast(intent);
            System.gc();
            finish();
        }

    }

    private void initViews() {
        // The chosen icon is shown first because page 0 starts selected.
        titleBar.setRightButtonDrawable(R.drawable.choosen_for_preview_picture);
        setTitle(String.format(titleString, "1", String.valueOf(previewPictures.size())));
        sendPictureTextView = (TextView) findViewById(R.id.tv_send_picture);
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        adapter = new PreviewPictureAdapter();
        viewPager.setAdapter(adapter);
        String selectedCountText = String.format("确定(%1$s)", String.valueOf(finalSelectPictures.size()));
        sendPictureTextView.setText(selectedCountText);
        sendPictureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("finalSelectPictures", finalSelectPictures);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears any earlier disallow request so the pager and its parents may intercept
                // touches again.
                viewPager.requestDisallowInterceptTouchEvent(false);
                currentPictureIndex = i;
                setTitle(String.format(titleString, String.valueOf(i + 1), previewPictures.size()));
                setSelectButton(currentPictureIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onTitleRightClick() {
        // Removing and then re-adding appends at the end, so the order can change. For example,
        // [a, b, c] becomes [b, c, a] after unticking and reticking a.
        String selectImagePath = previewPictures.get(currentPictureIndex);
        if (finalSelectPictures.contains(selectImagePath)) {
            finalSelectPictures.remove(selectImagePath);
        } else {
            finalSelectPictures.add(selectImagePath);
        }
        setSelectButton(currentPictureIndex);
        String selectedCountText = String.format("确定(%1$s)", String.valueOf(finalSelectPictures.size()));
        sendPictureTextView.setText(selectedCountText);
    }

    private void setSelectButton(int currentPictureIndex) {
        if (finalSelectPictures.contains(previewPictures.get(currentPictureIndex))) {
            titleBar.setRightButtonDrawable(R.drawable.choosen_for_preview_picture);
        } else {
            titleBar.setRightButtonDrawable(R.drawable.un_choosen_for_preview_picture);
        }
    }

    private class PreviewPictureAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the PhotoViews themselves, so the match is by identity.
            return view == o;
        }

        /**
         * The view is detached but kept in photoViews, so returning to the page adds back the same
         * view with its loaded image.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(photoViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(photoViews.get(position));
            return photoViews.get(position);
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
