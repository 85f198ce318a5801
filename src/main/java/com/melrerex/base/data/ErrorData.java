/*
 * Holds a list of LZError values and reads a message or code by index, with neutral defaults when
 * the index is out of range.
 */
package com.melrerex.base.data;

import android.text.TextUtils;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.define.ErrorCodeTable;

import java.io.Serializable;
import java.util.List;

public class ErrorData implements Serializable{
	private static final long serialVersionUID = -1133250523128170619L;
	private List<LZError> errors;
	
	

	public ErrorData() {
		super();
		
	}

	public ErrorData(List<LZError> aErrors) {
		super();
		errors = aErrors;
	}

	public List<LZError> getErrors() {
		return errors;
	}

	public void setErrors(List<LZError> errors) {
		this.errors = errors;
	}

	public String getErrorMsg() {
		return getErrorMsg(0);
	}
	
	public String getErrorMsg(int aIndex) {
		// A null or empty list, or an index outside 0..size-1, yields an empty string instead of
		// an exception.
		if (errors==null||errors.size()<=0||aIndex<0||aIndex>=errors.size()) {
			return "";
		}
		LZError error=errors.get(aIndex);
		// Falls back to ErrorCodeTable's text for the code when the error has no display message.
		if (TextUtils.isEmpty(error.getDisplayMessage())) {
			return ErrorCodeTable.getTipsStringByErrorCode(error.getCode());
		}
		return error.getDisplayMessage();
		
	}
	public int getErrorCode(int aIndex) {
		// Out-of-range access, or a null or empty list, returns 0.
		if (errors==null||errors.size()<=0||aIndex<0||aIndex>=errors.size()) {
			return 0;
		}
		LZError error=errors.get(aIndex);
		return error.getCode();
		
	}
	
}
