/*
 * Sets the same item type on every element of a list in order; a null list throws.
 */
package com.melrerex.base.utils;

import com.melrerex.model.GetItemTypeable;

import java.util.List;

public class ItemTypeUtil {

	/**
	 * 设置list中的item的对应的itemType
	 * 
	 * @param list
	 * @param type
	 */
	public static void setItemType(List<GetItemTypeable> list, int type) {
		for (int i = 0; i < list.size(); i++) {
			GetItemTypeable itemTypeable = list.get(i);
			itemTypeable.setItemType(type);
		}
	}
}
