/*
 * Fragment base that wraps a subclass's content in a shared layout with a custom action bar on
 * top. onCreateView inflates that layout and finds the action bar and content frame. It then asks
 * the subclass for its view through getContentView and adds that view to the frame. The protected
 * helpers forward title, color, menu and height calls to the action bar. Before the action bar
 * exists they do nothing, and the height getter returns 0.
 */
package com.melrerex.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrerex.base.view.ActionBarImmersed;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.erciyuan.R;

/**
 * 带自定义ActionBar的Fragment基类
 */
public abstract class BaseActionBarFragment extends BaseFragment implements ClearMemoryObject {

    /** 自定义ActionBar */
    protected ActionBarImmersed mActionBarImmersed;
    /**
     * Title view made once by setActionBarTitle and reused on later calls.
     */
    private TextView tv_title;
    private FrameLayout view_content_container;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_actionbar_container, null);
        view_content_container = (FrameLayout)view.findViewById(R.id.view_content_container);
        mActionBarImmersed = (ActionBarImmersed)view.findViewById(R.id.actionbar_immersed);
        // Called during every onCreateView, so the subclass builds its content before this
        // fragment's view is returned. The view must not already have a parent, because addView
        // below would then throw.
        View contentView = getContentView();

        view_content_container.addView(contentView);

        return view;
    }

    /**
     * 设置ActionBar的标题
     * @param title
     */
    protected void setActionBarTitle(CharSequence title) {
        if(mActionBarImmersed != null) {
            // Created only on the first call with white text at size 17; each later call just
            // changes the text and hands the same view to the action bar again.
            if(tv_title == null) {
                tv_title = new TextView(getContext());
                tv_title.setTextColor(Color.WHITE);
                tv_title.setTextSize(17);
            }
            tv_title.setText(title);
            mActionBarImmersed.setTitleView(tv_title);
        }
    }

    /**
     * 设置ActionBar 标题View
     * @param view
     */
    protected void setActionBarTitleView(View view) {
        if(mActionBarImmersed != null) {
            mActionBarImmersed.setTitleView(view);
        }
    }

    /**
     * 设置ActionBar的背景颜色
     * @param color
     */
    protected void setActionBarBackgroundColor(@ColorInt int color) {
        if(mActionBarImmersed != null) {
            mActionBarImmersed.setBackgroundColor(color);
        }
    }

    /**
     * 获取ActionBar的高度
     * @return
     */
    protected int getActionBarHeight() {
        return mActionBarImmersed != null ? mActionBarImmersed.getActionBarHeight() : 0;
    }

    /**
     * 在Actionbar 左部的添加View
     * @param position
     * @param view
     */
    protected void addActionBarLeftView(int position, View view) {
        if(mActionBarImmersed != null) {
            mActionBarImmersed.addLeftMenu(position, view);
        }
    }

    /**
     * 在Actionbar 右部的添加View
     * @param position
     * @param view
     */
    protected void addActionBarRightView(int position, View view) {
        if(mActionBarImmersed != null) {
            mActionBarImmersed.addRightMenu(position, view);
        }
    }

    /**
     * 获取ActionBar
     * @return
     */
    protected ActionBarImmersed getActionBarImmersed() {
        return mActionBarImmersed;
    }

    /**
     * 是否覆盖ActionBar
     * @return
     */
    protected boolean isOverrideActionBar() {
        // Returns true here, and subclasses can override it to report otherwise.
        return true;
    }

    /**
     * 获取Content View
     * @return
     */
    protected abstract View getContentView();
}
