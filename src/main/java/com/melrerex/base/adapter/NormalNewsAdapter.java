/*
 * Shows a plain list of news items, one NewsItemView per row, with no ads or headers. The caller
 * owns the list passed to setData and must call notifyDataSetChanged after changing it. The
 * favourite callback is handed to each row as it is bound.
 */
package com.melrerex.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.model.LZNews;
import com.melrerex.base.view.NewsItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;

import java.util.List;

public class NormalNewsAdapter extends BaseAdapter {

	private List<LZNews> datas;
	private Context context;
	private NewsManager.PostResultCallback favouriteCallback;



	public NormalNewsAdapter(Context context) {
		this.context = context;
	}





	public List<LZNews> getData() {
		return datas;
	}

	public void setData(List<LZNews> datas) {
		// Keeps the caller's list itself, not a copy; a null list shows zero rows.
		this.datas = datas;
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
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = new NewsItemView(context);
		}
		NewsItemView v = (NewsItemView)convertView;
		v.setNews(datas.get(position),false);
		// Recycled rows are rebound here as well, so a callback set after a row was created still
		// reaches it.
		v.setFavouriteCallback(favouriteCallback);
		return convertView;
	}




	public NewsManager.PostResultCallback getFavouriteCallback() {
		return favouriteCallback;
	}





	public void setFavouriteCallback(NewsManager.PostResultCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}

}
