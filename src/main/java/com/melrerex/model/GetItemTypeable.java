/*
 * Lets objects report and change an integer item type.
 */
package com.melrerex.model;

public interface GetItemTypeable {

	public int getItemType();

	public void setItemType(int itemType);
	
}
