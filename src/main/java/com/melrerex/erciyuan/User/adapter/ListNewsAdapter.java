/*
 * Supplies one MyTopicsItemView per LZNews item to a list widget. setNews replaces the backing
 * list, and until it is called getCount reports zero rows.
 */
package com.melrerex.erciyuan.User.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.model.LZNews;
import com.melrerex.erciyuan.News.view.MyTopicsItemView;

import java.util.List;

public class ListNewsAdapter extends BaseAdapter{
	private Context context;

	private List<LZNews> news;
	public ListNewsAdapter(Context context){
		this.context=context;
	}
	
	public void setNews(List<LZNews> news) {
		this.news = news;
	}

	@Override
	public int getCount() {
		return  news==null ? 0:news.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast directly, so every view this adapter hands out must be a
		// MyTopicsItemView.
		MyTopicsItemView rowView=(MyTopicsItemView)convertView;
		if(null==rowView){
			rowView=new MyTopicsItemView(context);
		}
		
		rowView.setNews(news.get(position), false);
		return rowView;
	}
}
