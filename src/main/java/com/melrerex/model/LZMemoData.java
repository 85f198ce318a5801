/*
 * Keeps a mutable list of memos that starts empty, with helpers to add and remove entries;
 * removeMemo drops the first element equal to the given memo.
 */
package com.melrerex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZMemoData implements Serializable {

	private static final long serialVersionUID = -880441003943058335L;

	private List<LZMemo> memos;

	public LZMemoData() {
		memos = new ArrayList<LZMemo>();
	}

	public List<LZMemo> getMemos() {
		return memos;
	}

	public void setMemos(List<LZMemo> memos) {
		this.memos = memos;
	}

	public void addMemo(LZMemo memo) {
		this.memos.add(memo);
	}

	public void removeMemo(LZMemo memo) {
		memos.remove(memo);
	}

}
