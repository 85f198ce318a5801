/*
 * Toast subclass whose makeText inflates toast_view, puts the text in its tips_msg view and
 * centres the toast vertically. setText and setIcon look up views in that inflated layout, and
 * they throw a RuntimeException when the toast has no view or the view is missing. setTopTipsText
 * fills and shows the top_tips_msg line.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.R;

public class LZToast extends Toast {

	public LZToast(Context context) {
		super(context);
	}

	/**
	 * CENTER_VERTICAL with zero offsets places the toast in the vertical middle of the screen.
	 * duration is passed through unchanged.
	 */
	public static LZToast makeText(Context context, CharSequence text, int duration) {
		LZToast toast = new LZToast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_view, null);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		tv.setText(text);
		toast.setView(v);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * Resolves the id with getText, which keeps any styling in the resource, and throws
	 * NotFoundException for an unknown id.
	 */
	public static LZToast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	public void setIcon(int iconId) {
		View v = this.getView();
		if (v == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		ImageView iv = (ImageView) v.findViewById(R.id.tips_icon);
		if (iv == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		iv.setImageResource(iconId);
	}

	/**
	 * Overrides Toast.setText so the text goes into the custom tips_msg view.
	 */
	@Override
	public void setText(CharSequence s) {
		View v = this.getView();
		if (v == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		if (tv == null) {
			throw new RuntimeException("This Toast was not created with Toast.makeText()");
		}
		tv.setText(s);
	}

	/**
	 * Requires a view from makeText that contains top_tips_msg. Nothing is checked here, so if
	 * either is missing the call ends in a NullPointerException. Once shown, the line stays
	 * visible.
	 */
	public void setTopTipsText(String text) {
		TextView textView = (TextView) this.getView().findViewById(R.id.top_tips_msg);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}
}
