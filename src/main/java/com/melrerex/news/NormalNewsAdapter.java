/*
 * List adapter that shows a list of news items as NewsItemView rows. The owner supplies the list
 * with setData and a favourite callback with setFavouriteCallback. getView binds both to each row.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.NewsItemView;

import java.util.List;

public class NormalNewsAdapter extends BaseAdapter {
	
	private Context context;
	private List<LZNews> datas;
	private NewsManager.FavouriteCallback favouriteCallback;

	public NormalNewsAdapter(Context context){
		this.context = context;
	}

	public List<LZNews> getData() {
		return datas;
	}

	/**
	 * Stores the list reference without notifying the view; callers need notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<LZNews> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// An unset list shows as empty.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View convertView = recycledView;
		if(convertView == null){
			// Only a new row is created here; recycled rows are rebound below because they still
			// show their previous item.
			convertView = new NewsItemView(context);
		}
		((NewsItemView)convertView).setNews(datas.get(position), false);
		((NewsItemView)convertView).setFavouriteCallback(favouriteCallback);
		return convertView;
	}

	public NewsManager.FavouriteCallback getFavouriteCallback() {
		return favouriteCallback;
	}

	/**
	 * Takes effect for rows bound after this call; rows already on screen keep the old callback
	 * until they are rebound.
	 */
	public void setFavouriteCallback(NewsManager.FavouriteCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}
	
}
