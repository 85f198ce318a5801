/*
 * Mutable memo list that starts empty. addMemo appends, and removeMemo drops the first element
 * equal to the argument by equals and does nothing when none matches.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZMemo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZMemoData implements Serializable {

	private static final long serialVersionUID = -880441003943058335L;
	private List<LZMemo> memos = new ArrayList<LZMemo>();

	public List<LZMemo> getMemos() {
		return memos;
	}

	public void setMemos(List<LZMemo> memos) {
		this.memos = memos;
	}

	public void addMemo(LZMemo memo) {
		memos.add(memo);
	}

	public void removeMemo(LZMemo memo) {
		memos.remove(memo);
	}
}
