/*
 * Generic ListView adapter base that keeps its own copy of the item list and reuses row views
 * through a view holder stored in each row's tag. A subclass supplies the layout, creates the
 * holder and binds one item. getView inflates and tags a row only when the list hands over no
 * recycled view, and then always calls onBindView. updateData replaces the copied items and
 * addMore appends to them, and each then tells the list to redraw.
 */
package com.melrerex.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.tool.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CiyuanBaseAdapter<T, V extends CiyuanViewHolder> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<T> datas;

    public CiyuanBaseAdapter(Context mContext, @Nullable List<T> datas) {
        this.mContext = mContext;
        // Copies the items into a list the adapter owns, so the caller's list object is not kept;
        // nothing is copied when ToolUtil.isListEmpty reports the argument empty.
        this.datas = new ArrayList<T>();
        if (!ToolUtil.isListEmpty(datas)) {
            this.datas.addAll(datas);
        }
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 更新数据源
     */
    public void updateData(@NonNull List<T> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 添加更多，当上拉加载时候使用
     */
    public void addMore(@NonNull List<T> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the layout's own params apply,
            // while the list itself adds the row.
            convertView = mInflater.inflate(getLayoutRes(), parent, false);
            holder = initViewHolder();
            holder.onInFlate(convertView);
            // Storing the holder in the tag lets a recycled row skip inflation and view lookup on
            // later calls.
            convertView.setTag(holder);
        } else {
            // The tag was set when this row was first inflated, so a recycled row already carries
            // a holder; the cast to V is unchecked.
            holder = (V) convertView.getTag();
        }
        onBindView(position, getItem(position), holder);
        return convertView;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 布局资源
     * @return
     */
    public abstract int getLayoutRes();

    /**
     * 初始化{@link CiyuanViewHolder}
     * @return
     */
    public abstract V initViewHolder();

    /**
     * 绑定数据
     * @param position
     * @param t
     * @param holder
     */
    public abstract void onBindView(int position, T t, V holder);

}
