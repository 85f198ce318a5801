/*
 * One flat list of emoticons, serializable with a fixed serialVersionUID.
 */
package com.melrerex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情的数组（一维数组）
 */
public class EmoticonArrayData implements Serializable{
    private static final long serialVersionUID = -7484742381692427772L;
    
    /**
     * Starts empty, so callers can add items at once. The setter can still replace it with null.
     */
    private List<EmoticonData> emoticonDatas = new ArrayList<EmoticonData>();

	public List<EmoticonData> getEmoticonDatas() {
		return emoticonDatas;
	}

	public void setEmoticonDatas(List<EmoticonData> emoticonDatas) {
		this.emoticonDatas = emoticonDatas;
	}
	
}
