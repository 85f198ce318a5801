/*
 * List item that carries only an item type, 0 until setItemType changes it.
 */
package com.melrerex.base.bean;

import com.melrerex.model.GetItemTypeable;

public class LZSection implements GetItemTypeable{

	private int itemType = 0;
	public LZSection(){
		
	}
	@Override
	public void setItemType(int type) {
		this.itemType = type;
	}

	@Override
	public int getItemType() {
		return itemType;
	}

}
