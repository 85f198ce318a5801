package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.widget.popup.listener.PopupActionListener;

/**
 * Bottom menu of the operations on a post: report, pin or unpin (by the post's current state),
 * announce, delete, cancel. Each choice goes to the PopupActionListener.
 */
public class PopupMenuWindow extends BasePopupWindow {

	private PopupActionListener actionListener;
	private LZNews news;
	private TextView stickView;

	public PopupMenuWindow(Activity context) {
		super(context);
		stickView = (TextView) findViewById(R.id.tv_stick);
		findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.report();
				}
			}
		});
		stickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.toggleStick(news != null && news.isSticky());
				}
			}
		});
		findViewById(R.id.tv_announce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.announce();
				}
			}
		});
		findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.delete();
				}
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new DismissClickListener(this));
	}

	public void setActionListener(PopupActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/** The post the menu acts on; the pin item reads 取消置顶 for a pinned post. */
	public void setNews(LZNews news) {
		this.news = news;
		stickView.setText(news != null && news.isSticky() ? R.string.stick_cancel : R.string.stick_news);
	}

	@Override
	public View getPopupView() {
		return getPopupViewById(R.layout.popup_news_operate_menu);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_anima);
	}

	@Override
	protected View getClickToDismissView() {
		return mPopupView;
	}

	@Override
	protected Animation getShowAnimation() {
		return getTranslateAnimation(300, 0, 250);
	}

	/**
	 * Closes the menu window on any click, whichever view was tapped.
	 */
	static class DismissClickListener
		implements View.OnClickListener
	{
		final PopupMenuWindow window;

		DismissClickListener(PopupMenuWindow window)
		{
			this.window = window;
		}

		public void onClick(View view)
		{
			this.window.dismiss();
		}
	}
}
