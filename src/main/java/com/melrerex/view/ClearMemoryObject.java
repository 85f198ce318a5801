/*
 * Declares a single method, clearMemory, whose boolean argument and effect are left to
 * implementers.
 */
package com.melrerex.view;

public interface ClearMemoryObject {
	public abstract void clearMemory(boolean isClear);
}
