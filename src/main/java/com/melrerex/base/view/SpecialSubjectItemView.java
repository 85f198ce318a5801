/*
 * Cell for one special subject. setSpecialSubject stores the subject, sizes the cover to a third
 * of the usable screen width, and shows the name and banner. It also installs a click listener
 * that opens the subject's detail screen. The listener reads the stored field when tapped, so
 * rebinding the view to another subject also retargets the tap.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class SpecialSubjectItemView extends LinearLayout {

    private Context context;
    private TextView specialSubjectNameTextView;
    private ImageView specialSubjectCoverImageView;

    /**
     * Latest subject passed to setSpecialSubject; null before the first bind, when no click
     * listener exists yet.
     */
    private LZSpecialSubject specialSubject;
    
    public SpecialSubjectItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.special_subject_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }
    
    private void init() {
        initViews();
    }
    
    private void initViews() {
        specialSubjectNameTextView = (TextView) findViewById(R.id.tv_special_subject);
        specialSubjectCoverImageView = (ImageView) findViewById(R.id.iv_special_subject_cover);
    }
    
    public void setSpecialSubject(LZSpecialSubject specialSubject) {
        this.specialSubject = specialSubject;
        
        // Same sizing rule as the detail header: (screen width - 20 * density) / 3, truncated to
        // int for the cover height, so each bind recomputes it from the current screen width.
        float width = (UIHelper.getScreenWidthPix(context)- 20 * Define.DENSITY)/3f;
        
        LayoutParams paramsLayout = (LayoutParams)specialSubjectCoverImageView.getLayoutParams();
        paramsLayout.height = (int)width;
        specialSubjectCoverImageView.setLayoutParams(paramsLayout);
        
        specialSubjectNameTextView.setText(specialSubject.getName());
        ImageCacheManager.getInstance().getImage(specialSubject.getBannerUrl(), specialSubjectCoverImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
        // Each bind sets a new listener, which replaces the previous one on this view.
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the whole subject object, not just an id, with false as the last
                // argument.
                ActivityLauncher.startToSpecialSubjcetDetailActivity(context, SpecialSubjectItemView.this.specialSubject, false);
                
            }
        });
    }
}
