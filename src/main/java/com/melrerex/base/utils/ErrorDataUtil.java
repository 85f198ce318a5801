package com.melrerex.base.utils;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class ErrorDataUtil {

    /**
     * The result always holds exactly one LZError, carrying errorMessage as its message and as the
     * text shown for it.
     */
    public static ErrorData createCustomErrorData(String errorMessage) {
        ErrorData errorData = new ErrorData();

        List<LZError> errors = new ArrayList<>();
        LZError LZError = new LZError(0, errorMessage);
        LZError.setDisplayMessage(errorMessage);
        errors.add(LZError);

        errorData.setErrors(errors);

        return errorData;
    }
}
