package com.melrerex.view;

/**
 * A view or holder that can let go of the bitmaps and child views it holds when its list
 * recycles it.
 */
public interface Recyclable {
	void recycle(boolean isRecycle);
}
