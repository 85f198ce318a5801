/*
 * Title bar view that inflates its layout into itself and, in init, looks up its return view,
 * hot-songs and local-music tabs, two underlines and action view. Owners attach click handlers
 * through the setters and choose which underline shows through the two visibility setters. The
 * view itself keeps no record of which tab is selected.
 */
package com.evnora.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 音乐选择面板的标题栏：返回、热门歌曲和本地音乐两个标签（各带一条下划线）、完成按钮
 */
public class TCActivityTitle extends LinearLayout {

    /**
     * 完成按钮，默认隐藏
     */
    public View actionView;
    private View returnView;
    private View hotSongView;
    private View localSongView;
    private View line1;
    private View line2;

    public TCActivityTitle(Context context) {
        super(context);
        init(context);
    }

    public TCActivityTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so every field is filled before any setter can be called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tc_activity_title_rec, this);
        returnView = findViewById(R.id.title_return_rec);
        hotSongView = findViewById(R.id.title_hot_rec);
        localSongView = findViewById(R.id.title_local_rec);
        line1 = findViewById(R.id.title_line1_rec);
        line2 = findViewById(R.id.title_line2_rec);
        actionView = findViewById(R.id.title_action_rec);
    }

    public void setReturnListener(OnClickListener listener) {
        returnView.setOnClickListener(listener);
    }

    public void setHotSongListener(OnClickListener listener) {
        hotSongView.setOnClickListener(listener);
    }

    public void setLocalSongListener(OnClickListener listener) {
        localSongView.setOnClickListener(listener);
    }

    /**
     * Sets the handler on actionView, which is also exposed as the public field.
     */
    public void setTodoListener(OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    /**
     * 热门歌曲下划线，参数为View的可见性（VISIBLE/GONE）
     */
    public void setLine1Visibility(int visibility) {
        line1.setVisibility(visibility);
    }

    /**
     * 本地音乐下划线，参数为View的可见性（VISIBLE/GONE）
     */
    public void setLine2Visibility(int visibility) {
        line2.setVisibility(visibility);
    }
}
