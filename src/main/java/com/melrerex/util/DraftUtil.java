/*
 * Keeps text drafts in memory in a map shared by the whole process, keyed by non-empty strings.
 */
package com.melrerex.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum DraftUtil {
	 INSTANCE;

	 private HashMap<String,String> draftMap=new HashMap<>();

	 /**
	  * An empty key is ignored. Putting a null or empty draft deletes that key, because cleanUp
	  * then removes every entry whose value is empty.
	  */
	 public void putDraft(@NonNull String key,String draft){
	     if(!TextUtils.isEmpty(key)){
	         draftMap.put(key,draft);
		     //清理空字符串
		     cleanUp();
	     }
	 }

	/**
	 * Returns null for a key that has no draft.
	 */
	public String getDraft(@NonNull String key){
		return draftMap.get(key);
	}

	private void cleanUp(){
		Iterator<Map.Entry<String, String>> iterator = draftMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, String> entry = iterator.next();
			if(TextUtils.isEmpty(entry.getValue())){
				iterator.remove();
			}
		}
	}

	public void clear(){
		draftMap.clear();
	}
}
