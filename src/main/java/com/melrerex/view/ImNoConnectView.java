/*
 * Shows a banner for a lost chat connection by inflating a layout, then lets callers show or hide
 * its inner container through setWholeLayoutVisibility.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 环信不能连接 view
 */
public class ImNoConnectView extends LinearLayout{

    private LinearLayout imNoConnectLinearLayout;

    public ImNoConnectView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Full width and content height, so the banner spans its parent horizontally.
        this.addView(inflater.inflate(R.layout.im_no_connect, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        imNoConnectLinearLayout = (LinearLayout) findViewById(R.id.ll_im_no_connect);
    }

    /**
     * 设置环信 view 是否可见
     * @param visibility
     */
    public void setWholeLayoutVisibility(int visibility){
        // The guard skips the call if the layout lacks the expected id, rather than throwing.
        if (imNoConnectLinearLayout != null){
            imNoConnectLinearLayout.setVisibility(visibility);
        }
    }
}
