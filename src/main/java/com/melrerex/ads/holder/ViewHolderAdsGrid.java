/*
 * Holder for a row of up to three ad cells. The constructor inflates the grid layout and caches
 * each cell with its image and title. bindAds picks how many cells to show from the list size and
 * binds each visible cell through bindCell. A click on a cell image opens that cell's ad through
 * openLink.
 */
package com.melrerex.ads.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.ads.bean.LZAds;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

import java.util.List;

public class ViewHolderAdsGrid extends BaseAdsViewHolder {

    private View cell1, cell2, cell3;
    private ImageView image1, image2, image3;
    private TextView title1, title2, title3;
    private Context context;

    private List<LZAds> adsList;

    public ViewHolderAdsGrid(Context context) {
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.view_item_grid, null, false);

        cell1 = view.findViewById(R.id.view_1);
        cell2 = view.findViewById(R.id.view_2);
        cell3 = view.findViewById(R.id.view_3);

        image1 = (ImageView) view.findViewById(R.id.iv_image_1);
        image2 = (ImageView) view.findViewById(R.id.iv_image_2);
        image3 = (ImageView) view.findViewById(R.id.iv_image_3);

        title1 = (TextView) view.findViewById(R.id.tv_title_1);
        title2 = (TextView) view.findViewById(R.id.tv_title_2);
        title3 = (TextView) view.findViewById(R.id.tv_title_3);


        view.setTag(this);
    }


    public void bindAds(List<LZAds> adsList) {
        // List.equals compares elements pairwise, and for LZAds that means by reference. So the
        // rebind is skipped only when the new list holds the same ad instances in the same order.
        if (adsList != null && this.adsList != null && this.adsList.equals(adsList)) {
            return;
        }
        this.adsList = adsList;

        // An empty list hides the whole row, and 1 or 2 ads show that many cells. With 3 or more
        // ads, three cells show, so a list of 5 displays only the first three.
        if (adsList.size() == 0) {
            view.setVisibility(View.GONE);
        } else if (adsList.size() == 1) {
            view.setVisibility(View.VISIBLE);
            cell1.setVisibility(View.VISIBLE);
            cell2.setVisibility(View.GONE);
            cell3.setVisibility(View.GONE);
            bindCell(adsList.get(0), image1, title1);
        } else if (adsList.size() == 2) {
            view.setVisibility(View.VISIBLE);
            cell1.setVisibility(View.VISIBLE);
            cell2.setVisibility(View.VISIBLE);
            cell3.setVisibility(View.GONE);
            bindCell(adsList.get(0), image1, title1);
            bindCell(adsList.get(1), image2, title2);
        } else {
            view.setVisibility(View.VISIBLE);
            cell1.setVisibility(View.VISIBLE);
            cell2.setVisibility(View.VISIBLE);
            cell3.setVisibility(View.VISIBLE);
            bindCell(adsList.get(0), image1, title1);
            bindCell(adsList.get(1), image2, title2);
            bindCell(adsList.get(2), image3, title3);
        }
    }

    /**
     * A null ad changes nothing in the cell. An ad with no images keeps whatever picture the
     * ImageView already holds, while its title is still set.
     */
    private void bindCell(final LZAds ads, ImageView imageView, TextView textView) {
        if (ads != null) {
            if (ads.getImages() != null && !ads.getImages().isEmpty()) {
                ImageCacheManager.getInstance().getImage(ads.getImages().get(0).getLink(), imageView);
            }
            textView.setText(ads.getTitle());
            // The listener captures this particular ad, and it sits only on the image, not on the
            // whole cell.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(context, ads);
                }
            });
        }
    }
}
