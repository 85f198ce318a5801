/*
 * Shows the pictures from the "previewPictures" extra full screen, one per pager page, and lets
 * the user toggle each in or out of a working selection. onCreate copies the incoming list into
 * finalSelectPictures, builds one PhotoView per path up front, then wires up the pager, title bar
 * and send button. Page changes update the "n/total" title and the right title button's checked
 * drawable. The send button returns finalSelectPictures with RESULT_OK, while title bar item 1
 * finishes without a result.
 */
package com.melrerex.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {
    private TitleBarView titleBarView;
    public static final int PREVIEW_SELECT_PHOTO_REQUEST_TYPE = 20002;
    private ArrayList<String> previewPictures;
    /**
     * Working selection; previewPictures stays the full pager list, so deselected pictures remain
     * browsable and can be re-selected.
     */
    private ArrayList<String> finalSelectPictures = new ArrayList<String>();
    private TextView sendPictureTextView;

    private HackyViewPager viewPager;
    private PreviewPictureAdapter adapter;
    private ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
    /**
     * Title format, so the second of five pictures gives "2/5".
     */
    private String titleString = "%1$s/%2$s";
    /**
     * Pager position of the picture on screen; the selection toggle acts on this index.
     */
    private int currentPictureIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview_view);

        previewPictures = getIntent().getStringArrayListExtra("previewPictures");
        finalSelectPictures.addAll(previewPictures);
        init();
    }

    private void init() {
        initViewPageChildViews();
        initViews();
    }

    private void initViewPageChildViews() {
        try {
            // Every PhotoView is created and given its image before the pager exists, so the
            // adapter only indexes into photoViews.
            for (int i = 0; i < previewPictures.size(); i++) {
                PhotoView photoView = new PhotoView(this);
                ImageCacheManager.getInstance().getImage(previewPictures.get(i), photoView, R.color.hint_color,
                        R.color.hint_color, R.color.hint_color);
                photoViews.add(photoView);
            }
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            sendBroadcast(intent);
            System.gc();
            finish();
        }
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        // Every picture starts selected, so the checked drawable is the right initial state for
        // page 0.
        titleBarView.setRightButtonDrawable(R.drawable.choosen);
        // The title starts at 1 because the pager opens on position 0.
        titleBarView.setTitle(String.format(titleString, "1", String.valueOf(previewPictures.size())));
        titleBarView.setOnItemClickListener(this);

        this.sendPictureTextView = (TextView) findViewById(R.id.tv_send_picture);
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        adapter = new PreviewPictureAdapter();
        viewPager.setAdapter(adapter);

        String sendString = String.format("发送(%1$s)", String.valueOf(finalSelectPictures.size()));
        this.sendPictureTextView.setText(sendString);
        this.sendPictureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("finalSelectPictures", finalSelectPictures);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                viewPager.requestDisallowInterceptTouchEvent(false);
                currentPictureIndex = position;
                titleBarView.setTitle(String.format(titleString, String.valueOf(position + 1),
                        previewPictures.size()));
                setSelectButton(currentPictureIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onTitleBarItemClick(int index) {
        switch (index) {
        case 1:
            finish();
            break;
        // Toggling a picture off and on again moves it to the end: [a, b, c] with b toggled twice
        // becomes [a, c, b], and that order is what send returns.
        case 2:
            String clickPicturePathString = previewPictures.get(currentPictureIndex);
            if (finalSelectPictures.contains(clickPicturePathString)) {
                finalSelectPictures.remove(clickPicturePathString);
            } else {
                finalSelectPictures.add(clickPicturePathString);
            }
            setSelectButton(currentPictureIndex);
            String sendString = String.format("发送(%1$s)", String.valueOf(finalSelectPictures.size()));
            sendPictureTextView.setText(sendString);
            break;
        default:
            break;
        }
    }

    private void setSelectButton(int selectPictureIndex) {
        if (finalSelectPictures.contains(previewPictures.get(selectPictureIndex))) {
            titleBarView.setRightButtonDrawable(R.drawable.choosen);
        } else {
            titleBarView.setRightButtonDrawable(R.drawable.circle_preview);
        }
    }

    /**
     * Serves the prebuilt PhotoViews: instantiateItem returns the view itself, which is why
     * isViewFromObject compares by identity, and destroyItem only detaches it so the same view can
     * be re-added later.
     */
    private class PreviewPictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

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
}
