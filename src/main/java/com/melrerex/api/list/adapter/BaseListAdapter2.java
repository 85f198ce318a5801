package com.melrerex.api.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of type T shown in views of type V: the subclass makes a view
 * (newView) and fills it with an item (bindView); setList replaces the items, appendList adds a page.
 */
public abstract class BaseListAdapter2<T, V extends View> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseListAdapter2(Context context, List<T> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public abstract View newView(Context context, ViewGroup viewGroup);

    public abstract void bindView(int index, T item, V view);

    public void setList(List<T> items) {
        items = items == null ? null : new ArrayList<T>(items);
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void appendList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? newView(context, parent) : convertView;
        bindView(position, getItem(position), (V) view);
        return view;
    }
}
