/*
 * Holder for one app-install ad card. The constructor inflates the layout, looks up the child
 * views and tags the root with this holder, so code holding only the view can recover the holder.
 * bindAds then fills in the icon, title, install count, button label and publisher from an LZAds.
 */
package com.melrerex.ads.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrerex.ads.bean.LZAds;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

public class ViewHolderAdsAppInstall extends BaseAdsViewHolder {

    private LZAds ads;
    private RoundedImageView imageView;
    private TextView titleView, publisherView, installsView;
    private Button installButton;
    private Context context;

    public ViewHolderAdsAppInstall(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.view_item_ads_app_install, null, false);
        imageView = (RoundedImageView) view.findViewById(R.id.iv_image);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        publisherView = (TextView) view.findViewById(R.id.tv_type);
        installsView = (TextView) view.findViewById(R.id.tv_num);

        installButton = (Button) view.findViewById(R.id.btn_install);

        // Reads the ads field when the click happens, so it follows the latest bound ad. Before
        // the first bind the field is null, and openLink returns false.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(ViewHolderAdsAppInstall.this.context, ads);
            }
        });
        view.setTag(this);
    }


    public void bindAds(LZAds ads) {
        if (ads == null) {
            return;
        }
        // Because LZAds has no equals override, this skips rebinding only when the very same
        // instance is passed again.
        if (this.ads != null && this.ads.equals(ads)) {
            return;
        }
        this.ads = ads;

        // Uses only the first image as the icon, with the same placeholder for loading, error and
        // empty states.
        if (ads.getImages() != null && ads.getImages().size() > 0) {
            ImageCacheManager.getInstance().getImage(ads.getImages().get(0).getLink(), imageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        } else {
            imageView.setImageResource(R.drawable.default_146px_light);
        }
        titleView.setText(ads.getTitle());
        // For example, 1200 installs shows "1200人安装".
        installsView.setText(ads.getInstalls() + "人安装");
        String buttonString = this.ads.getButton();
        // An empty label leaves the button's current text, which may come from the layout or from
        // an earlier bind.
        if (!TextUtils.isEmpty(buttonString)) {
            installButton.setText(buttonString);
        }
        publisherView.setText(this.ads.getPublisher() == null ? "" : this.ads.getPublisher());
    }
}
