/*
 * Draws a six-cornered score polygon over the image. Each of six scores out of 18 sets how far its
 * corner lies from the view's centre, along one of six directions spaced 60° apart. onDraw derives
 * a reach from the view height, places fu and zhai on the horizontal axis and the other four
 * through getCoordinate. It then joins the corners in turn and fills the shape with the
 * test_result colour. The setters only store values, so a new score appears on the next draw.
 */
package com.melrerex.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;

/**
 * 测试结果图
 */
public class CircleResultImageView extends ImageView {

	/**
	 * Doubled, this shifts the meng and jian corners 2 px to the right.
	 */
	private int offset = 1;
	/**
	 * Full score: a score equal to this puts its corner at the whole reach and half of it at half
	 * the reach; the default of 18 on every axis gives a regular hexagon.
	 */
	private float THE_BEST_SCORE = 18f;

	private int fuScore = 18;
	private int jianScore = 18;
	private int aoScore = 18;
	private int zhaiScore = 18;
	private int mengScore = 18;
	private int ranScore = 18;

	private static final int GET_RAN = 0;
	private static final int GET_MENG = 1;
	private static final int GET_AO = 3;
	private static final int GET_JIAN = 4;

	public CircleResultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clear();
		super.onDraw(canvas);

		float height = this.getHeight();
		float width = this.getWidth();

		// The reach is height/2 minus the small radius height/12 minus 9 px. For a height of 120
		// that is 60 − 10 − 9 = 41 px, and fu at score 9 sits 20.5 px left of centre. Only the
		// height is used, so the shape is sized to it whatever the width.
		float centreYOfBigCircle = height / 2;
		float centreXOfBigCircle = width / 2;

		// 小圆半径
		float radiusOfSmallCircle = (height / 6) / 2;

		// 大圆心到小圆心的距离
		float distanceOfBigCircleCentreToSmallCircle = centreYOfBigCircle
				- radiusOfSmallCircle - 9;

		// 浮
		float fuRadio = fuScore / THE_BEST_SCORE;
		// 斋
		float zhaiRadio = zhaiScore / THE_BEST_SCORE;

		// 浮坐标
		float[] fuCoordinate = new float[] {
				centreXOfBigCircle
						- (distanceOfBigCircleCentreToSmallCircle * fuRadio),
				centreYOfBigCircle };
		// 斋坐标
		float[] zhaiCoordinate = new float[] {
				(distanceOfBigCircleCentreToSmallCircle * zhaiRadio + centreXOfBigCircle),
				centreYOfBigCircle };

		// 剑
		float[] jianCoordinate = getCoordinate(GET_JIAN, jianScore,
				centreXOfBigCircle, centreYOfBigCircle,
				distanceOfBigCircleCentreToSmallCircle);
		// 奥
		float[] aoCoordinate = getCoordinate(GET_AO, aoScore,
				centreXOfBigCircle, centreYOfBigCircle,
				distanceOfBigCircleCentreToSmallCircle);
		// 梦
		float[] mengCoordinate = getCoordinate(GET_MENG, mengScore,
				centreXOfBigCircle, centreYOfBigCircle,
				distanceOfBigCircleCentreToSmallCircle);
		// 然
		float[] ranCoordinate = getCoordinate(GET_RAN, ranScore,
				centreXOfBigCircle, centreYOfBigCircle,
				distanceOfBigCircleCentreToSmallCircle);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.test_result));

		Path path = new Path();

		// The corners go left, lower left, lower right, right, upper right, upper left, once round
		// the centre, so the edges never cross; another order would give a self-crossing outline.
		path.moveTo(fuCoordinate[0], fuCoordinate[1]);
		path.lineTo(jianCoordinate[0], jianCoordinate[1]);
		path.lineTo(aoCoordinate[0], aoCoordinate[1]);
		path.lineTo(zhaiCoordinate[0], zhaiCoordinate[1]);
		path.lineTo(mengCoordinate[0], mengCoordinate[1]);
		path.lineTo(ranCoordinate[0], ranCoordinate[1]);
		path.close();

		canvas.drawPath(path, paint);
	}

	public void clear() {
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		invalidate();
	}

	/**
	 * @return the fuScore
	 */
	public int getFuScore() {
		return fuScore;
	}

	/**
	 * @param fuScore
	 *            the fuScore to set
	 */
	public void setFuScore(int fuScore) {
		// The score is not clamped: above 18 the corner lands beyond the reach, and a negative
		// score puts it on the opposite side of the centre.
		this.fuScore = fuScore;
	}

	/**
	 * @return the jianScore
	 */
	public int getJianScore() {
		return jianScore;
	}

	/**
	 * @param jianScore
	 *            the jianScore to set
	 */
	public void setJianScore(int jianScore) {
		this.jianScore = jianScore;
	}

	/**
	 * @return the aoScore
	 */
	public int getAoScore() {
		return aoScore;
	}

	/**
	 * @param aoScore
	 *            the aoScore to set
	 */
	public void setAoScore(int aoScore) {
		this.aoScore = aoScore;
	}

	/**
	 * @return the zhaiScore
	 */
	public int getZhaiScore() {
		return zhaiScore;
	}

	/**
	 * @param zhaiScore
	 *            the zhaiScore to set
	 */
	public void setZhaiScore(int zhaiScore) {
		this.zhaiScore = zhaiScore;
	}

	/**
	 * @return the mengScore
	 */
	public int getMengScore() {
		return mengScore;
	}

	/**
	 * @param mengScore
	 *            the mengScore to set
	 */
	public void setMengScore(int mengScore) {
		this.mengScore = mengScore;
	}

	/**
	 * @return the ranScore
	 */
	public int getRanScore() {
		return ranScore;
	}

	/**
	 * @param ranScore
	 *            the ranScore to set
	 */
	public void setRanScore(int ranScore) {
		this.ranScore = ranScore;
	}

	/**
	 * Returns the corner for one of the four slanted axes. The angle 0.5235987755982988 is π/6, so
	 * y is cos 30° ≈ 0.866 of the scaled reach, and x is y / 1.74, about half of it, close to sin
	 * 30°. With a reach of 41 and a full score, y ≈ 35.5 and x ≈ 20.4.
	 */
	private float[] getCoordinate(int type, float score,
			float centreXOfBigCircle, float centreYOfBigCircle,
			float distanceOfBigCircleCentreToSmallCircle) {

		// 得到分比例
		float radio = score / THE_BEST_SCORE;

		// sin(60)
		float y = (float) (Math.cos(0.5235987755982988) * distanceOfBigCircleCentreToSmallCircle * radio);

		// sin(30)
		float x = y / 1.74f;

		// 坐标
		float zuobiaoX = 0;
		float zuobiaoY = 0;

		// 转换坐标系
		switch (type) {
		// Screen y grows downward, so minus y is upward: ran is upper left, meng upper right, ao
		// lower right and jian lower left. A type outside these four returns (0, 0).
		case GET_RAN:
			zuobiaoX = centreXOfBigCircle - x;
			zuobiaoY = centreYOfBigCircle - y;
			break;
		case GET_MENG:
			zuobiaoX = centreXOfBigCircle + x + offset * 2;
			zuobiaoY = centreYOfBigCircle - y;
			break;
		case GET_AO:
			zuobiaoX = centreXOfBigCircle + x;
			zuobiaoY = centreYOfBigCircle + y;
			break;
		case GET_JIAN:
			zuobiaoX = centreXOfBigCircle - x + offset * 2;
			zuobiaoY = centreYOfBigCircle + y;
		default:
			break;
		}

		float[] data = { zuobiaoX, zuobiaoY };
		return data;
	}
}
