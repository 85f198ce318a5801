/*
 * Adapter base in which each row is itself the view of type V, with no separate holder. getView
 * asks the subclass to build a row only when none is recycled, then casts the row to V for
 * onBindView. Items live in an adapter-owned copy of the constructor list, which update replaces
 * and addMore extends, each followed by a redraw notice. The view-type methods only defer to
 * BaseAdapter, so every row is of one type.
 */
package com.melrerex.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CiyuanBaseRefershAdapter<T,V extends View> extends BaseAdapter{
	
	protected LayoutInflater mInflater;
	protected List<T> datas;
	protected Context mContext;
	
	public CiyuanBaseRefershAdapter(Context context,List<T> datas){
		this.mContext =context;
		this.datas = new ArrayList<T>();
		// The constructor list must be non-null, because its items are copied with addAll.
		this.datas.addAll(datas);
		mInflater = LayoutInflater.from(mContext);
		
	}
	
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}
	
	public T getItem(int position) {
		return datas.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		if(convertView==null){
			convertView= getView(mContext,parent);
		}
		// The cast is unchecked, so the view built by getView(Context, ViewGroup) must be a V, or
		// onBindView fails with a ClassCastException.
		onBindView(position, getItem(position), (V)convertView);
		return convertView;
	}
	
	public abstract View getView(Context context,ViewGroup parent);
	
	public abstract void onBindView(int position,T t,V v);
	
	
	
	/**
	 * 更新datas
	 * @param datas
	 */
	public void update(@NonNull List<T> datas){
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加更多，当上拉加载时候使用
	 * @param datas
	 */
	public void addMore(@NonNull List<T> datas){
		
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Deprecated
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Deprecated
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	

}
