/*
 * A LinearLayout that inflates the gesture-lock layout, makes the 3x3 grid a square 80% of the
 * screen width, and wires the title bar, tip text, nine preview dots and a repaint button. The
 * grid's PatternDrawListener and the repaint button report to the
 * OnLockPatternCreatePasswordListener set by the host, which then drives this view through the
 * tip, title, dot and clearPattern setters. reset may run again at any time: it replaces the
 * inflated layout and rebinds every field, so views obtained before a reset are no longer the ones
 * shown.
 */
package com.melrerex.login;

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
import com.melrerex.view.TitleBarView;

import java.util.List;

public class LockPatternCreatePasswordView extends LinearLayout implements TitleBarView.OnTitleBarItemClickListener
{
	private View			contentView;						// 内容视图
	private Context			context;							// 上下文对象
	private Button			repaintButton;
	private ImageView		dotZeroZero, dotZeroOne, dotZeroTwo;	// 绘制手势点
	private ImageView		dotOneZero, dotOneOne, dotOneTwo;
	private ImageView		dotTwoZero, dotTwoOne, dotTwoTwo;
	private LockPatternView	lockView;							// 九宫格视图
	private TextView		tipsText;
	private LinearLayout	mainLayout;
	private TitleBarView	titleBar;

	/**
	 * May be null; the repaint click checks it before calling.
	 */
	OnLockPatternCreatePasswordListener	callback;

	public LockPatternCreatePasswordView(Context context)
	{
		super(context);

		this.context = context;
		// Builds the layout at once, so the setters work as soon as the view is constructed.
		reset();
	}

	public void reset()
	{
		inflateLayout();
		bindViews();
	}

	/**
	 * 加载布局
	 */
	private void inflateLayout()
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a root, so the layout params are supplied when it is added below.
		contentView = inflater.inflate(R.layout.lock_view, null);
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout of an earlier call goes first, so the views bound below are the ones shown.
		this.removeAllViews();
		this.addView(contentView, contentLayoutParams);
	}

	/**
	 * 绑定视图
	 */
	private void bindViews()
	{
		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		// Title bar clicks come back to onTitleBarItemClick.
		titleBar.setMode(TitleBarView.MODE_LEFT);
		titleBar.setTitle(getResources().getString(R.string.titlebar_lockpattern_password_setting));
		titleBar.setOnItemClickListener(this);

		mainLayout = (LinearLayout) findViewById(R.id.ll_lock_pattern_main);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the main block 60 dp from the top; at density 3 that is 180 px.
		layoutParams.topMargin = (int) (Define.density * 60);
		mainLayout.setLayoutParams(layoutParams);

		lockView = (LockPatternView) findViewById(R.id.lpv_lock);

		// Side of the square grid; a 1080 px wide screen gives 864 px.
		int line = (int) (Define.screenWidth * 0.8f);
		lockView.getLayoutParams().width = line;
		lockView.getLayoutParams().height = line;

		// 提示文本
		tipsText = (TextView) findViewById(R.id.tv_lock_tips);
		LinearLayout.LayoutParams textLayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 15 dp above and 10 dp below the tip, converted with the same density factor.
		textLayoutparams.topMargin = (int) (15 * Define.density);
		textLayoutparams.bottomMargin = (int) (10 * Define.density);
		tipsText.setLayoutParams(textLayoutparams);
		setLockViewTipsColors(R.color.lock_tips);
		setLockViewTips(R.string.draw_lockpattern);

		// 解锁点
		dotZeroZero = (ImageView) findViewById(R.id.iv_mini_lock_zero_zero);
		dotZeroOne = (ImageView) findViewById(R.id.iv_mini_lock_zero_one);
		dotZeroTwo = (ImageView) findViewById(R.id.iv_mini_lock_zero_two);
		dotOneZero = (ImageView) findViewById(R.id.iv_mini_lock_one_zero);
		dotOneOne = (ImageView) findViewById(R.id.iv_mini_lock_one_one);
		dotOneTwo = (ImageView) findViewById(R.id.iv_mini_lock_one_two);
		dotTwoZero = (ImageView) findViewById(R.id.iv_mini_lock_two_zero);
		dotTwoOne = (ImageView) findViewById(R.id.iv_mini_lock_two_one);
		dotTwoTwo = (ImageView) findViewById(R.id.iv_mini_lock_two_two);

		// 重绘按钮
		repaintButton = (Button) findViewById(R.id.bt_repain_lockpattern_password);
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		setRepaintButtonVisiable(View.INVISIBLE);

		lockView.setPatternListener(new PatternDrawListener(this));

		repaintButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (callback != null)
				{
					callback.onRepaintRequested();
				}
			}
		});
	}

	/**
	 * 显示手势点
	 * 
	 * @param pattern
	 */
	public void showPatternDots(List<LockPatternView.Cell> pattern)
	{
		// Lights the dot for each cell by row, then column; a row or column outside 0 to 2 matches
		// no case and is skipped. Dots are only switched on here, so resetDots is needed to clear
		// a previous pattern.
		for (int i = 0; i < pattern.size(); i++)
		{
			LockPatternView.Cell cell = pattern.get(i);

			switch (cell.row)
			{
			case 0:
				switch (cell.column)
				{
				case 0:
					dotZeroZero.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 1:
					dotZeroOne.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 2:
					dotZeroTwo.setImageResource(R.drawable.mini_circle_choosel);
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (cell.column)
				{
				case 0:
					dotOneZero.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 1:
					dotOneOne.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 2:
					dotOneTwo.setImageResource(R.drawable.mini_circle_choosel);
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (cell.column)
				{
				case 0:
					dotTwoZero.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 1:
					dotTwoOne.setImageResource(R.drawable.mini_circle_choosel);
					break;
				case 2:
					dotTwoTwo.setImageResource(R.drawable.mini_circle_choosel);
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * 重置手势点
	 */
	public void resetDots()
	{
		// Returns all nine dots to the normal image.
		dotZeroZero.setImageResource(R.drawable.mini_circle_normal);
		dotZeroOne.setImageResource(R.drawable.mini_circle_normal);
		dotZeroTwo.setImageResource(R.drawable.mini_circle_normal);
		dotOneZero.setImageResource(R.drawable.mini_circle_normal);
		dotOneOne.setImageResource(R.drawable.mini_circle_normal);
		dotOneTwo.setImageResource(R.drawable.mini_circle_normal);
		dotTwoZero.setImageResource(R.drawable.mini_circle_normal);
		dotTwoOne.setImageResource(R.drawable.mini_circle_normal);
		dotTwoTwo.setImageResource(R.drawable.mini_circle_normal);
	}

	/**
	 * 清除所画密码状态
	 */
	public void clearPattern()
	{
		lockView.clearPattern();
	}

	/**
	 * 设置解锁提示
	 * 
	 * @param resId
	 */
	public void setLockViewTips(int resId)
	{
		tipsText.setText(resId);
	}

	/**
	 * 设置解锁提示颜色
	 * 
	 * @param resId
	 */
	public void setLockViewTipsColors(int resId)
	{
		tipsText.setTextColor(getResources().getColor(resId));
	}

	/**
	 * 设置提示文本动画
	 * 
	 * @param animation
	 */
	@Override
	public void startAnimation(Animation animation)
	{
		// Animations started on this view, such as the activity's shake, run on the tip text only,
		// so the grid stays still.
		tipsText.startAnimation(animation);
	}

	/**
	 * 重绘按钮可视性
	 * 
	 * @param visiable
	 */
	public void setRepaintButtonVisiable(int visiable)
	{
		repaintButton.setVisibility(visiable);
	}

	public void setTitlebarTitle(int resId)
	{
		titleBar.setTitle(getResources().getString(resId));
	}

	/**
	 * 请求创建密码回调
	 * 
	 * @param callback
	 */
	public void setCreateLockPatternPasswordRequestCallback(OnLockPatternCreatePasswordListener callback)
	{
		// The only receiver of repaint and draw events; setting it again replaces the previous
		// one.
		this.callback = callback;
	}

	// 接口--------------------------------------------------------------------------
	/**
	 * 创建密码回调
	 */
	public interface OnLockPatternCreatePasswordListener
	{
		public void onRepaintRequested();

		public void onPatternDrawn(List<LockPatternView.Cell> pattern);
	}

	@Override
	public void onTitleBarItemClick(int resId)
	{
		{
			// resId is a TitleBarView item code; code 1 finishes the host when it is the create
			// activity, and other codes are ignored.
			switch (resId)
			{
			case 1:
				if (context instanceof LockPatternCreatePasswordActivity)
				{
					((LockPatternCreatePasswordActivity) context).finish();
				}
				break;
			default:
				break;
			}

		}
	}
}
