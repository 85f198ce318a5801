/*
 * Gives every element of the list the same item type, in list order; a null list throws.
 */
package com.melrerex.util;

import com.melrerex.model.GetItemTypeable;

import java.util.List;

/**
 * @description item type set util
 */
public class ItemTypeUtil {
	public static void setItemType(List<GetItemTypeable> list, int type) {
		for (int i = 0; i < list.size(); i++) {
			GetItemTypeable item = list.get(i);
			item.setItemType(type);
		}
	}
}
