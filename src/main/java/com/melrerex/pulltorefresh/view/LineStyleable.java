package com.melrerex.pulltorefresh.view;

import android.view.View;

/**
 * A list that draws a vertical line beside its rows, and whose empty view is set through its
 * pull-to-refresh wrapper (setEmptyViewInternal reaches the list itself).
 */
public interface LineStyleable {

	int getLineColor();

	void setLineColor(int lineColor);

	int getLineWidth();

	void setLineWidth(int lineWidth);

	int getLineMarginLeft();

	void setLineMarginLeft(int marginLeft);

	int getLineMarginTop();

	void setLineMarginTop(int marginTop);

	void setEmptyViewInternal(View emptyView);
}
