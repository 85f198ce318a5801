/*
 * Header for a special-subject detail page: the constructor inflates its layout and finds the
 * cover image and description label, and setSpecialSubjcet then sizes the cover and fills both
 * from a subject.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class SpecialSubjectDetailHeadView extends LinearLayout {

    private TextView specialSubjcetDescriptionTextView;
    private ImageView specialSubjectCoverImageView;

    public SpecialSubjectDetailHeadView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.special_subject_detail_head_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        specialSubjectCoverImageView = (ImageView) findViewById(R.id.iv_special_subject_cover);
        specialSubjcetDescriptionTextView = (TextView) findViewById(R.id.tv_special_description);
    }

    public void setSpecialSubjcet(LZSpecialSubject specialSubject) {
        
        // Cover height is a third of the screen width minus 20 density-scaled pixels; at 1080 px
        // wide and density 3 that is (1080 - 60) / 3 = 340 px, truncated to int below.
        float width = (UIHelper.getScreenWidthPix(getContext())- 20 * Define.DENSITY)/3f;
        
        // The cast requires the cover's parent in the inflated layout to be a LinearLayout; only
        // the height is changed, the width stays as the layout defines it.
        LayoutParams paramsLayout = (LayoutParams)specialSubjectCoverImageView.getLayoutParams();
        paramsLayout.height = (int)width;
        specialSubjectCoverImageView.setLayoutParams(paramsLayout);
        
        // A null description is shown as an empty label rather than passed to setText.
        specialSubjcetDescriptionTextView.setText(specialSubject.getDescription()==null?"":specialSubject.getDescription());
        // The banner loads through the shared image cache, with the hint color given for all three
        // placeholder slots.
        ImageCacheManager.getInstance().getImage(specialSubject.getBannerUrl(), specialSubjectCoverImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
    }
}
