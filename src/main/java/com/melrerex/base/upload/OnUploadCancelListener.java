package com.melrerex.base.upload;

/**
 * 上传被取消监听
 *
 *
 */

public interface OnUploadCancelListener {

    /**
     * 被取消了
     */
    void onCancel();
}
