package com.melrerex.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one list of items, each shown by a row view of type V: subclasses make the
 * row view and bind an item to it. update replaces the items, addMore appends a page.
 */
public abstract class BaseListAdapter<T, V extends View> extends BaseAdapter {

    protected final Context context;
    protected final List<T> datas;

    public BaseListAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /** A new row view. */
    public abstract View getView(Context context, ViewGroup parent);

    /** Shows the item at the position in the row view. */
    public abstract void onBindView(int position, T data, V view);

    /** Replaces the items with the given ones (none for null). */
    public void update(List<T> items) {
        datas.clear();
        if (items != null) {
            datas.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Appends a further page of items. */
    public void addMore(List<T> items) {
        if (items != null) {
            datas.addAll(items);
        }
        notifyDataSetChanged();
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? getView(context, parent) : convertView;
        onBindView(position, datas.get(position), (V) view);
        return view;
    }
}
