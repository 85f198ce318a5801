/*
 * Single-method contract for releasing memory, with a flag saying whether bitmaps need scaling.
 */
package com.melrerex.base.view;

public interface ClearMemoryObject {
	public void clearMemory(boolean needToScaleBitmaps);
}
