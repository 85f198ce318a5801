/*
 * Records a pattern drawn on a three-by-three grid. Touch points are tested against the cell
 * centres, and each newly hit cell goes into an ordered list and a visited table, which drive both
 * the listener calls and onDraw. A touch-down wipes the old pattern, so a listener hears cleared
 * and start before any cell, then one call per added cell. On lift, the listener gets the pattern
 * if any cell was hit.
 */
package com.melrerex.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid a lock pattern is drawn on. A finger going over the cells adds them in order;
 * lifting it reports the pattern (onPatternDetected). The drawn pattern stays shown, in red in
 * Wrong mode, until clearPattern.
 */
public class LockPatternView extends View {

	/** One cell of the grid, row and column 0 to 2. */
	public static class Cell {
		public final int row;
		public final int column;

		/**
		 * One shared instance per cell, so cells from Cell.of can be compared by identity.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	/**
	 * Mirrors pattern by position, so a cell is added only once and onDraw fills visited cells
	 * without searching the list.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no finger is down, and onDraw then draws no line to the finger.
	 */
	private float touchX = -1;
	private float touchY = -1;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setPatternListener(OnPatternListener listener) {
		setOnPatternListener(listener);
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public List<Cell> getPattern() {
		return new ArrayList<Cell>(pattern);
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		// Clearing also resets the mode, so a Wrong pattern goes back to the normal colour.
		displayMode = DisplayMode.Correct;
		touchX = -1;
		touchY = -1;
		invalidate();
	}

	private float cellWidth() {
		// Padding comes off before the split into thirds: a 300 px wide view with 30 px padding on
		// each side gives 80 px cells.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** The cell under the point, when the point is near its centre; else null. */
	private Cell cellAt(float x, float y) {
		// The hit radius is 35% of the smaller cell side: 80 by 100 px cells give 28 px, so a
		// point must lie within 28 px of a centre to count.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCellAt(float x, float y) {
		Cell cell = cellAt(x, y);
		// A cell already in the pattern is skipped, so no cell appears twice; cells passed over
		// without a hit are not filled in.
		if (cell != null && !drawn[cell.row][cell.column]) {
			drawn[cell.row][cell.column] = true;
			pattern.add(cell);
			if (listener != null) {
				listener.onPatternCellAdded(getPattern());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// getAction is not masked, so a second finger going down or up carries pointer bits and
		// falls to default.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
				listener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			touchX = event.getX();
			touchY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Points batched into one move event are checked too, so a fast swipe does not skip a
			// cell lying between two reported positions.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(event.getX(), event.getY());
			touchX = event.getX();
			touchY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			touchX = -1;
			touchY = -1;
			// A lift with no cell hit reports nothing beyond the cleared and start calls.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(getPattern());
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = displayMode == DisplayMode.Wrong ? Color.parseColor("#FFFF5252") : Color.parseColor("#FF3FA9F5");
		// Circles are 30% of the smaller side and visited ones are filled at half that: 80 px
		// cells give a radius of 24, a filled radius of 12 and a stroke of 4.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
		paint.setStrokeWidth(radius / 6f);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				paint.setStyle(drawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setColor(drawn[i][j] ? color : Color.parseColor("#FFBBBBBB"));
				canvas.drawCircle(centerX(j), centerY(i), drawn[i][j] ? radius / 2f : radius, paint);
			}
		}
		paint.setColor(color);
		// Lines join consecutive cells in order; the last one follows the finger while it is down.
		for (int k = 1; k < pattern.size(); k++) {
			Cell a = pattern.get(k - 1);
			Cell b = pattern.get(k);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		if (!pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
	}
}
