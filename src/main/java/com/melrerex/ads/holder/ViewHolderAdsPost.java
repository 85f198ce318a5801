/*
 * Holder for an ad shown as a feed post with author, text, time and pictures. The constructor
 * inflates the layout, sizes the nine-picture grid from the screen width and makes the whole card
 * open the bound ad's link. bindAds fills the author, chooses a single, four or nine picture
 * layout from the image count, and formats the update time.
 */
package com.melrerex.ads.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrerex.ads.bean.LZAds;
import com.melrerex.ads.bean.LZImage;
import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.util.DateUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.news.NewsItemFourPicView;
import com.melrerex.news.NewsItmeNinePicView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.SelectorImageview;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderAdsPost extends BaseAdsViewHolder {


    private LZAds ads;
    private RoundedImageView avatarView;
    private TextView nameView, timeView, contentView;
    private SelectorImageview pictureView;
    private NewsItemFourPicView fourPicView;
    private NewsItmeNinePicView ninePicView;
    private TextView detailView;
    private Context context;


    public ViewHolderAdsPost(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.view_item_ads_post, null, false);
        avatarView = (RoundedImageView) view.findViewById(R.id.iv_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        pictureView = (SelectorImageview) view.findViewById(R.id.iv_picture);
        fourPicView = (NewsItemFourPicView) view.findViewById(R.id.four_picture);
        ninePicView = (NewsItmeNinePicView) view.findViewById(R.id.nine_picture);
        detailView = (TextView) view.findViewById(R.id.tv_goto_detail);
        // Each nine-grid image gets a third of the screen width after removing 25dp and 10dp. For
        // example, a 1080px screen at density 3 gives (1080 - 75 - 30) / 3 = 325px.
        ninePicView.setImageWidth((UIHelper.getScreenWidthPix(context) - (int) (25 * Define.DENSITY) - (int) (10 * Define.DENSITY)) / 3);

        // Reads the ads field at click time. If the last bind passed null, openLink returns false.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(ViewHolderAdsPost.this.context, ads);
            }
        });
        view.setTag(this);
    }

    public void bindAds(LZAds ads) {
        // A null ad is stored before returning, so the card's click does nothing until a real ad
        // is bound. The views keep the content from the previous bind.
        if (this.ads != null && ads != null && this.ads.equals(ads)) {
            return;
        }
        this.ads = ads;

        if (ads == null) {
            return;
        }
        List<LZImage> images = ads.getImages();

        // The author object's getAuthor() string is loaded as the avatar image URL, and its id is
        // shown as the name.
        if (ads.getAuthor() != null) {
            if (!TextUtils.isEmpty(ads.getAuthor().getAuthor())) {
                ImageCacheManager.getInstance().getImage(ads.getAuthor().getAuthor(), avatarView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
            }
            nameView.setText(ads.getAuthor().getId() + "");
        }

        // One image uses the single original-size view, and exactly four use the 2x2 view. Any
        // other count, such as 2, 3 or 5 or more, uses the nine grid. A null or empty list leaves
        // all three views as they were.
        if (images != null && !images.isEmpty()) {
            if (images.size() == 1) {
                pictureView.setVisibility(View.VISIBLE);
                fourPicView.setVisibility(View.GONE);
                ninePicView.setVisibility(View.GONE);
                ImageCacheManager.getInstance().getOriginalImage(images.get(0).getLink(), pictureView, R.color.gray, R.color.gray, R.color.gray);
            } else if (images.size() == 4) {
                pictureView.setVisibility(View.GONE);
                fourPicView.setVisibility(View.VISIBLE);
                ninePicView.setVisibility(View.GONE);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    list.add(images.get(i).getLink());
                }
                fourPicView.setPicures(list);
            } else {
                pictureView.setVisibility(View.GONE);
                fourPicView.setVisibility(View.GONE);
                ninePicView.setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    list.add(images.get(i).getLink());
                }
                ninePicView.setPictures(list);
            }
        }
        contentView.setText(ads.getTitle());
        String timeString;
        // Dividing by 1000 turns 1,500,000,000,000 into 1,500,000,000 before DateUtil formats it
        // as a relative time string.
        long time = ads.getUpdate_time() / 1000;
        timeString = DateUtil.timeDistanceStringForSpeCialYear(time);
        timeView.setText(timeString);


    }
}
