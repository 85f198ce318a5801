/*
 * Shows the cover of a local video with a play button on the post screen; the view sets no
 * listeners itself, so callers attach click handling to the cover and the button through the two
 * setters, which rely on init having looked both up during construction.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melrerex.erciyuan.R;

import java.io.File;

/**
 * 发帖界面本地视频展示
 */
public class SendNewsShortVideoItemView extends LinearLayout {

    private ImageView imageView;
    private Button button;

    public SendNewsShortVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.sendnews_shortvideo_item, null), new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }


    public void init() {
        imageView = (ImageView) findViewById(R.id.sv_iv);
        button = (Button) findViewById(R.id.bt_play);
    }

    /**
     * 设置本地视频的预览图
     *
     */
    public void setCoverData(Context context, String uri) {
        // uri is a file-system path, not a URI string: it is wrapped in a File and converted with
        // Uri.fromFile before Glide loads it into the cover view.
        Glide.with(context).load(Uri.fromFile(new File(uri))).into(imageView);
    }


    /**
     * 设置预览图的点击事件
     *
     */
    public void setImageViewOnClickListener(OnClickListener clickListener) {
        imageView.setOnClickListener(clickListener);
    }


    /**
     * 设置播放键的点击事件
     *
     */
    public void setButtonOnClickListener(OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
    }

}
