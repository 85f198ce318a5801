// Stand-in for the Tencent GDT ads SDK's AdError (com.qq.e.comm.util), written for this build.
package com.qq.e.comm.util;

public class AdError {
    /** Code of the only answer the stand-in gives: no ad to serve. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
