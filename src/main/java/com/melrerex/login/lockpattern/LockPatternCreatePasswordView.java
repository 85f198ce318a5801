/*
 * Builds the gesture-setup screen in code. It inflates one layout, sizes and binds its title bar,
 * pattern grid, tip text, nine preview dots and repaint button, and forwards user actions to a
 * CreatePasswordCallback. While the user draws, the grid's listener clears the preview at the
 * start and relights every selected dot as each cell is added; a finished drawing goes to
 * onPatternEntered and the repaint button to onRepaint. The public setters let the owning activity
 * change the title, tip text, tip color and animation between drawings.
 */
package com.melrerex.login.lockpattern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;
import com.melrerex.view.TitleBarView;

import java.util.List;

public class LockPatternCreatePasswordView extends LinearLayout implements TitleBarView.OnTitleBarItemClickListener {
	private Context           context;

	private TitleBarView      titleBarView;

	private View              layoutView;
	private LockPatternView   patternView;
	private LinearLayout      patternContainer;
	private TextView          tipsText;

	/**
	 * Small 3 by 3 preview of the drawing, named by row then column, so miniCircleOneTwo is row 1,
	 * column 2.
	 */
	private ImageView miniCircleZeroZero;
	private ImageView miniCircleZeroOne;
	private ImageView miniCircleZeroTwo;
	private ImageView miniCircleOneZero;
	private ImageView miniCircleOneOne;
	private ImageView miniCircleOneTwo;
	private ImageView miniCircleTwoZero;
	private ImageView miniCircleTwoOne;
	private ImageView miniCircleTwoTwo;

	private Button repaintButton;

	/**
	 * Stays null until the owner sets it, and every use checks for null.
	 */
	private CreatePasswordCallback createPasswordCallback;

	public LockPatternCreatePasswordView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Public so the activity can rebuild the screen. Each call replaces the layout and rebinds all
	 * fields, which also restores the setup title and the first tip.
	 */
	public void init() {
		inflateLayout();
		initViews();
	}

	private void inflateLayout() {
		// Inflated without a parent; the match-parent params passed to addView decide its size.
		layoutView = LayoutInflater.from(context).inflate(R.layout.lock_view, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout of an earlier call goes first, so the views bound below are the ones shown.
		removeAllViews();
		addView(layoutView, layoutParams);
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(1);
		titleBarView.setTitle(getResources().getString(R.string.titlebar_lockpattern_password_setting));
		titleBarView.setOnItemClickListener(this);
		this.patternContainer = (LinearLayout) findViewById(R.id.ll_lock_pattern_main);
		RelativeLayout.LayoutParams lokPatternMainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// 60 units scaled by Define.density, for example 120 px when it is 2.0.
		lokPatternMainLayoutParams.topMargin = (int) (60.0F * Define.density);
		this.patternContainer.setLayoutParams(lokPatternMainLayoutParams);
		this.patternView = (LockPatternView) findViewById(R.id.lpv_lock);

		// Width and height both take 80 percent of the screen width so the grid stays square, for
		// example 864 px on a screen 1080 px wide.
		int patternViewWidth = (int) (UIHelper.getScreenWidthPix(context) * 0.80F);
		this.patternView.getLayoutParams().width = patternViewWidth;
		this.patternView.getLayoutParams().height = patternViewWidth;

		this.tipsText = (TextView) findViewById(R.id.tv_lock_tips);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (15.0F * Define.density);
		layoutParams.bottomMargin = (int) (10.0F * Define.density);
		this.tipsText.setLayoutParams(layoutParams);
		setLockViewTipsColors(R.color.lock_tips);
		setLockViewTips(R.string.draw_lockpattern);

		miniCircleZeroZero = (ImageView) findViewById(R.id.iv_mini_lock_zero_zero);
		miniCircleZeroOne = (ImageView) findViewById(R.id.iv_mini_lock_zero_one);
		miniCircleZeroTwo = (ImageView) findViewById(R.id.iv_mini_lock_zero_two);
		miniCircleOneZero = (ImageView) findViewById(R.id.iv_mini_lock_one_zero);
		miniCircleOneOne = (ImageView) findViewById(R.id.iv_mini_lock_one_one);
		miniCircleOneTwo = (ImageView) findViewById(R.id.iv_mini_lock_one_two);
		miniCircleTwoZero = (ImageView) findViewById(R.id.iv_mini_lock_two_zero);
		miniCircleTwoOne = (ImageView) findViewById(R.id.iv_mini_lock_two_one);
		miniCircleTwoTwo = (ImageView) findViewById(R.id.iv_mini_lock_two_two);

		repaintButton = (Button) findViewById(R.id.bt_repain_lockpattern_password);
		// Hidden on every build; only setRepaintButtonVisiable shows it.
		repaintButton.setVisibility(View.INVISIBLE);

		this.patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				// A new drawing starts from an empty preview, since highlightSelectedDots never
				// switches a dot off.
				resetDots();
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
				// Receives the whole drawing so far, so all selected dots are lit again each time
				// a cell is added.
				highlightSelectedDots(pattern);
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (createPasswordCallback != null) {
					createPasswordCallback.onPatternEntered(pattern);
				}
			}
		});

		repaintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (createPasswordCallback != null) {
					createPasswordCallback.onRepaint();
				}
			}
		});
	}

	/**
	 * Maps each cell's row and column to its preview dot. Lighting a dot twice changes nothing,
	 * and values outside 0 to 2 are skipped.
	 */
	public void highlightSelectedDots(List<LockPatternView.Cell> pattern) {
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			switch (cell.row) {
				case 0:
					switch (cell.column) {
						case 0:
							miniCircleZeroZero.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 1:
							miniCircleZeroOne.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 2:
							miniCircleZeroTwo.setImageResource(R.drawable.mini_circle_choosel);
							break;
					}
					break;
				case 1:
					switch (cell.column) {
						case 0:
							miniCircleOneZero.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 1:
							miniCircleOneOne.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 2:
							miniCircleOneTwo.setImageResource(R.drawable.mini_circle_choosel);
							break;
					}
					break;
				case 2:
					switch (cell.column) {
						case 0:
							miniCircleTwoZero.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 1:
							miniCircleTwoOne.setImageResource(R.drawable.mini_circle_choosel);
							break;
						case 2:
							miniCircleTwoTwo.setImageResource(R.drawable.mini_circle_choosel);
							break;
					}
					break;
			}
		}
	}

	/**
	 * Sets all nine preview dots back to the unselected image. This runs at the start of each
	 * drawing and after a repaint.
	 */
	public void resetDots() {
		miniCircleZeroZero.setImageResource(R.drawable.mini_circle_normal);
		miniCircleZeroOne.setImageResource(R.drawable.mini_circle_normal);
		miniCircleZeroTwo.setImageResource(R.drawable.mini_circle_normal);
		miniCircleOneZero.setImageResource(R.drawable.mini_circle_normal);
		miniCircleOneOne.setImageResource(R.drawable.mini_circle_normal);
		miniCircleOneTwo.setImageResource(R.drawable.mini_circle_normal);
		miniCircleTwoZero.setImageResource(R.drawable.mini_circle_normal);
		miniCircleTwoOne.setImageResource(R.drawable.mini_circle_normal);
		miniCircleTwoTwo.setImageResource(R.drawable.mini_circle_normal);
	}

	public void clearPattern() {
		patternView.clearPattern();
	}

	public void setLockViewTips(int resId) {
		tipsText.setText(resId);
	}

	public void setLockViewTipsColors(int resId) {
		tipsText.setTextColor(getResources().getColor(resId));
	}

	/**
	 * Only the tip text runs the animation, so a shake started on this view moves the tip and
	 * leaves the grid still.
	 */
	@Override
	public void startAnimation(Animation animation) {
		tipsText.startAnimation(animation);
	}

	public void setRepaintButtonVisiable(int visibility) {
		repaintButton.setVisibility(visibility);
	}

	public void setTitlebarTitle(int resId) {
		titleBarView.setTitle(getResources().getString(resId));
	}

	public void setCreateLockPatternPasswordRequestCallback(CreatePasswordCallback callback) {
		this.createPasswordCallback = callback;
	}

	/**
	 * Only button 1 acts: it finishes the activity when the view was built with that activity as
	 * its context.
	 */
	@Override
	public void onTitleBarItemClick(int button) {
		switch (button) {
			case 1:
				if(context instanceof LockPatternCreatePasswordActivity) {
					((LockPatternCreatePasswordActivity) context).finish();
				}
				break;
		}
	}

	public interface CreatePasswordCallback {

		void onRepaint();

		/**
		 * Called with every finished drawing, whatever its length, including one of fewer than
		 * three cells.
		 */
		void onPatternEntered(List<LockPatternView.Cell> pattern);
	}
}
