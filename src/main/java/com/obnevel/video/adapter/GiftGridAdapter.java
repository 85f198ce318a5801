package com.obnevel.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.models.GiftModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page (up to 8) of the gift picker: each cell shows the gift's picture, name and price, and
 * a check mark on the selected one. Selecting a cell tells the GiftSelectListener the gift's index
 * in the whole list (page * 8 + cell).
 */
public class GiftGridAdapter extends BaseAdapter {

	public static final int PAGE_SIZE = 8;

	public interface GiftSelectListener {
		void onGiftSelected(int giftIndex, View view, String giftType, boolean isClick);
	}

	private final Context context;
	private final ArrayList<GiftModel> gifts;
	private final int page;
	private final GiftSelectListener listener;
	private int selectedPosition = -1;

	public GiftGridAdapter(Context context, ArrayList<GiftModel> gifts, int page, GiftSelectListener listener) {
		this.context = context;
		this.gifts = gifts;
		this.page = page;
		this.listener = listener;
	}

	/** Checks the cell at position (unchecking the others) and reports the gift as picked. */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
		if (listener != null && position >= 0 && position < gifts.size()) {
			listener.onGiftSelected(page * PAGE_SIZE + position, null, gifts.get(position).giftType, true);
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public GiftModel getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gift_grid_item, parent, false);
		}
		GiftModel gift = gifts.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_gift);
		TextView name = (TextView) convertView.findViewById(R.id.tv_gift_name);
		TextView price = (TextView) convertView.findViewById(R.id.tv_gift_price);
		ImageView check = (ImageView) convertView.findViewById(R.id.ivCheck_way);
		name.setText(gift.giftName);
		price.setText(gift.price);
		if (gift.img != null && gift.img.length() > 0) {
			Picasso.with(context).load(gift.img).placeholder(R.drawable.head).into(image);
		} else {
			image.setImageResource(R.drawable.head);
		}
		check.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
