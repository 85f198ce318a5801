/*
 * Shows up to four pictures of a news in fixed square cells. The cells are sized once from the
 * screen width when the view is built; setPicures then shows one cell per URL, hides the unused
 * cells, loads each image through the shared image cache with gray placeholders, and gives each
 * cell a click listener that knows its position. clearMemory releases the cells' images.
 */
package com.melrerex.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;
import com.melrerex.model.LZNews;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFourPicView extends LinearLayout {
    private Context context;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private ImageView oneImageView, twoImageView, threeImageView, fourImageView;
    private LZNews news;

    public NewsItemFourPicView(Context context) {
        this(context, null);
    }

    public NewsItemFourPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.news_pic_four_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        oneImageView = (ImageView) findViewById(R.id.iv_pic_one);
        twoImageView = (ImageView) findViewById(R.id.iv_pic_two);
        threeImageView = (ImageView) findViewById(R.id.iv_pic_three);
        fourImageView = (ImageView) findViewById(R.id.iv_pic_four);
        imageViews.add(oneImageView);
        imageViews.add(twoImageView);
        imageViews.add(threeImageView);
        imageViews.add(fourImageView);
        // Each side is a third of the screen minus 89dp and 10dp, each cast to int before
        // subtracting; at 1080px and density 3 that is (1080 - 267 - 30) / 3 = 261px.
        int imageWidth = (Define.widthPx - (int) (89 * Define.DENSITY) - (int) (10 * Define.DENSITY)) / 3;
        int imageHeight = imageWidth;
        for (int i = 0; i < imageViews.size(); i++) {
            LayoutParams layoutParams = (LayoutParams) imageViews.get(i).getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageViews.get(i).setLayoutParams(layoutParams);
        }
    }

    public void setPicures(List<String> pictures) {
        setPicures(pictures, null);
    }

    public void setPicures(List<String> pictures, LZNews news) {
        this.news = news;
        for (int i = 0; i < imageViews.size(); i++) {
            // URLs past the fourth are ignored and the list must not be null; cells beyond the
            // list size are hidden with GONE.
            if (i < pictures.size()) {
                imageViews.get(i).setVisibility(View.VISIBLE);
                // The listener gets the URL and the cell index i along with the news, which is
                // null when the one-argument overload is used.
                imageViews.get(i).setOnClickListener(new HasNewsClickListener(this.news, pictures.get(i), context, false, 0, i));
                ImageCacheManager.getInstance().getImage(pictures.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
            } else {
                imageViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the bitmaps of every cell, e.g. when the row scrolls away.
     */
    public void clearMemory(boolean scroll) {
        for (int i = 0; i < imageViews.size(); i++) {
            UIHelper.clearImageViewMemory(imageViews.get(i));
        }
    }
}
