/*
 * Fills a list row with a full-size inflated empty-state layout and keeps a reference to its
 * CiYuanCommonEmptyView.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.erciyuan.R;

public class EmptyItemView extends RelativeLayout {
    private CiYuanCommonEmptyView ciyo_empty_view;
    public EmptyItemView(Context context) {
        super(context);

        // Both dimensions match the parent, unlike the wrapped height of the other rows.
        this.addView(LayoutInflater.from(context).inflate(R.layout.empty_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        init();
    }
    private void init(){
        initViews();
    }
    private void initViews(){
        ciyo_empty_view=(CiYuanCommonEmptyView)findViewById(R.id.ciyo_empty_view);
    }


}
