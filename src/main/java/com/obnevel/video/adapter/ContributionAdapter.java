/*
 * Fills one inflated row for each credit entry, reusing convertView when given and looking up its
 * four child views on each call. Place numbers come from the list position, so the board shows
 * whatever order the list holds. Head pictures load through Picasso, with a fallback drawable.
 */
package com.obnevel.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.models.MasterCrediteModel;
import com.obnevel.video.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The master's credit board of a live room: each giver's place, head picture, name and credit, in
 * the server's order. Light text over the landscape player, dark text otherwise (the rooms pass false).
 */
public class ContributionAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<MasterCrediteModel> boards;
	private final boolean landscape;

	public ContributionAdapter(Context context, ArrayList<MasterCrediteModel> boards, boolean landscape) {
		this.context = context;
		this.boards = boards;
		this.landscape = landscape;
	}

	@Override
	public int getCount() {
		return boards.size();
	}

	@Override
	public MasterCrediteModel getItem(int position) {
		return boards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contribution_item_live, parent, false);
		}
		MasterCrediteModel board = boards.get(position);
		TextView rank = (TextView) convertView.findViewById(R.id.tv_contribution_rank);
		TextView name = (TextView) convertView.findViewById(R.id.tv_contribution_name);
		TextView credit = (TextView) convertView.findViewById(R.id.tv_contribution_credit);
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.iv_contribution_head);
		// Places are one-based: the entry at position 0 shows 1.
		rank.setText(String.valueOf(position + 1));
		name.setText(board.name);
		credit.setText(board.credit);
		// The colour is set on each call because a recycled row keeps its previous one. The flag
		// is fixed for each adapter, so every row shares the same colour.
		int textColor = landscape ? Color.WHITE : Color.parseColor("#333333");
		rank.setTextColor(textColor);
		name.setTextColor(textColor);
		credit.setTextColor(textColor);
		// Picasso shows the head drawable while loading. An empty or null path sets that drawable
		// directly, which also replaces a picture left on a recycled row.
		if (board.userPhotoPath != null && board.userPhotoPath.length() > 0) {
			Picasso.with(context).load(board.userPhotoPath).placeholder(R.drawable.head).into(head);
		} else {
			head.setImageResource(R.drawable.head);
		}
		return convertView;
	}
}
