/*
 * Draws one square tab of an expression picker bar, set up by one of three setters as an
 * add-picture button, a kaomoji set or a picture-expression set. Each setter records
 * `currentType`, sets the icon and replaces the click listener. The listener reports the type and
 * matching data to `OnSelectCallback`. Kaomoji and picture tabs also turn themselves light gray
 * when tapped; this view never clears that highlight itself, so the caller must call
 * `setSelectState(false)`.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.EmoticonData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class PictureYantextNaviItemView extends LinearLayout {

    private RelativeLayout contentRelativeLayout;
    private ImageView iconImageView;

    /**
     * Type codes passed to `onSelect`; `currentType` holds whichever one the last setter applied.
     */
    public static final int PICTURE_TYPE = 1;
    public static final int YAN_TEXT_TYPE = 0;
    public static final int ADD_PICTURE = 2;

    private EmoticonData emoticonData;
    private LZExpressionData expressionData;

    private OnSelectCallback onSelectCallback;

    private LinearLayout newExpressionDotLinearLayout;

    private int currentType = YAN_TEXT_TYPE;

    public PictureYantextNaviItemView(Context context) {
        super(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with a null root, so the layout's own root params are ignored and the explicit
        // `lp` is used.
        View view = LayoutInflater.from(context).inflate(
                R.layout.picture_yantext_navi_item, null);
        addView(view, lp);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        newExpressionDotLinearLayout = (LinearLayout) findViewById(R.id.ll_new_expression);
        contentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_content);
        iconImageView = (ImageView) findViewById(R.id.iv_icon);

        int screenWidth = UIHelper.getScreenWidthPix(getContext());

        // The integer division runs first: a 1080 px screen gives 1080 / 100 * 15 = 150, and 1079
        // px gives the same 150.
        int nav_width = screenWidth / 100 * 15;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentRelativeLayout
                .getLayoutParams();
        lp.width = lp.height = nav_width;

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iconImageView
                .getLayoutParams();
        // The icon is 60% of the tab: 150 / 100f * 60 = 90 px.
        lp2.width = lp2.height = (int) (nav_width / 100f * 60);

    }

    public void setAddPicture() {
        currentType = ADD_PICTURE;
        iconImageView.setImageResource(R.drawable.add_picture_memo);

        // The new-expression dot follows the app-wide background flag; clicking this tab clears
        // the flag and hides the dot.
        if (ErCiYuanApp.getInstance().isAppInBackground())
            newExpressionDotLinearLayout.setVisibility(View.VISIBLE);
        else
            newExpressionDotLinearLayout.setVisibility(View.GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentType == ADD_PICTURE) {
                    ErCiYuanApp.getInstance().setAppInBackground(false);
                    newExpressionDotLinearLayout.setVisibility(View.GONE);
                }
                if (onSelectCallback != null) {
                    // Add-picture reports no data and does not change the highlight.
                    onSelectCallback.onSelect(currentType, null, null);
                }
            }
        });
    }

    public void setYanText(EmoticonData emoticonData) {
        currentType = YAN_TEXT_TYPE;
        this.emoticonData = emoticonData;
        iconImageView.setImageResource(R.drawable.comment_smile_blue);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectCallback != null) {
                    // The field is read at click time, so the most recently set `emoticonData` is
                    // the one reported.
                    onSelectCallback.onSelect(currentType, PictureYantextNaviItemView.this.emoticonData, null);
                }
                setSelectState(true);
            }
        });
    }

    public void setPicture(String url, LZExpressionData expressionData) {
        currentType = PICTURE_TYPE;
        this.expressionData = expressionData;
        // Loaded without placeholder or error drawables, unlike the avatar loading elsewhere.
        ImageCacheManager.getInstance().getImage(url, iconImageView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectCallback != null) {
                    onSelectCallback.onSelect(currentType, null, PictureYantextNaviItemView.this.expressionData);
                }
                setSelectState(true);
            }
        });
    }

    public void setSelectState(boolean state) {
        if (state) {
            contentRelativeLayout.setBackgroundColor(getResources().getColor(
                    R.color.light_gray));
        } else {
            contentRelativeLayout.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }
    }

    /**
     * For each type at most one data argument is set: `emoticonData` for kaomoji, `expressionData`
     * for pictures, and neither for add-picture.
     */
    public static interface OnSelectCallback {
        public void onSelect(int type, EmoticonData emoticonData,
                LZExpressionData expressionData);
    }

    public OnSelectCallback getOnSelectCallback() {
        return onSelectCallback;
    }

    public void setOnSelectCallback(OnSelectCallback onSelectCallback) {
        this.onSelectCallback = onSelectCallback;
    }

}
