/*
 * Contract for objects that store and report an int item type.
 */
package com.melrerex.base.bean;

public interface GetItemTypeable {

    public void setItemType(int type);

    public int getItemType();

}
