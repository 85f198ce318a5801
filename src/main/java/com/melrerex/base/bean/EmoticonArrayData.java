/*
 * Wraps a list of EmoticonData. The list starts as an empty ArrayList, but setEmoticonDatas can
 * replace it with any list, including null.
 */
package com.melrerex.base.bean;

import com.melrerex.model.EmoticonData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmoticonArrayData implements Serializable {

	private static final long	serialVersionUID	= -7484742381692427772L;
	private List<EmoticonData>	emoticonDatas		= new ArrayList<EmoticonData>();

	public List<EmoticonData> getEmoticonDatas() {
		return emoticonDatas;
	}

	public void setEmoticonDatas(List<EmoticonData> emoticonDatas) {
		this.emoticonDatas = emoticonDatas;
	}

}
