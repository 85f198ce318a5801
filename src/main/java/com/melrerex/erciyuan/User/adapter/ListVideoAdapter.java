/*
 * Shows LZNews items three to a row. setRows splits the given list with partition, and getView
 * passes each group of up to three items to a MyVideoItemView. Rows come from subList or are the
 * list itself, so they are views backed by the caller's list, not copies.
 */
package com.melrerex.erciyuan.User.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.model.LZNews;
import com.melrerex.erciyuan.News.view.MyVideoItemView;

import java.util.ArrayList;
import java.util.List;

public class ListVideoAdapter extends BaseAdapter{
	private Context context;

	private List<List<LZNews>> rows;
	public ListVideoAdapter(Context context){
		this.context=context;
	}
	
	public void setRows(List<LZNews> news) {

		// Clearing empties only the outer list of row views; the caller's earlier item list is not
		// touched.
		if(rows!=null){
			rows.clear();
			rows=null;
		}
		
		// For example, 7 items give rows of 3, 3 and 1.
		rows=partition(news, 3);
	}

	// Splits the list into consecutive rows of at most "group" items each.
	public static <T> List<List<T>> partition(List<T> datas, int group) {
		List<List<T>> rows = new ArrayList<List<T>>();

		// Null or empty input, or a group size of zero or less, yields an empty mutable list
		// rather than null.
		if (datas == null || datas.isEmpty() || group <= 0) {
			return rows;
		}

		int datasSize = datas.size();
		// One to group items yield one row that is the list itself.
		if (datasSize <= group) {
			rows.add(datas);
			return rows;
		}

		// Example: 8 items with a group size of 3 give rowSize 2, so the full rows are [0,3) and
		// [3,6), and modRow 2 leaves a tail of [6,8).
		int rowSize = datasSize / group;
		int modRow = datasSize % group;

		for (int i = 0; i < rowSize; i++) {
			int start=i * group;
			int end=start+group;
			List<T> temp=datas.subList(start, end);
			rows.add(temp);
		}

		if (modRow > 0) {
			// datasSize - modRow equals rowSize * group, so the short tail row starts right after
			// the last full row.
			List<T> temp=datas.subList(datasSize - modRow, datasSize);
			rows.add(temp);
		}
		
		
		return rows;
	}

	@Override
	public int getCount() {
		return  rows==null ? 0:rows.size();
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
		// As with the row view above, any recycled view must be a MyVideoItemView for this cast to
		// succeed.
		MyVideoItemView rowView=(MyVideoItemView)convertView;
		if(null==rowView){
			rowView=new MyVideoItemView(context);
		}
		
		rowView.setNews(rows.get(position));
		return rowView;
	}
}
