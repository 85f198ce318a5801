package com.melrerex.util;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.bean.LZError;

import java.util.ArrayList;
import java.util.List;

public class ErrorDataUtil {

	/**
	 * Always returns an ErrorData whose error list holds exactly one LZError, carrying the given
	 * message as its message and as the text shown for it.
	 */
	public static ErrorData createCustomErrorData(String message) {
		ErrorData errorData = new ErrorData();
		List<LZError> errors = new ArrayList<LZError>();
		LZError error = new LZError(0, message);
		error.setDisplayMessage(message);
		errors.add(error);
		errorData.setErrors(errors);
		return errorData;
	}
}
