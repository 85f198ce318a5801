package com.melrerex.helper;

import android.content.Context;
import android.net.Uri;

/**
 * Uploads one picture (a topic's cover or badge) from a local file: the file is made small enough
 * by CompressAndUploadFileOperation and sent by it; the callback hears the picture's network path or
 * the failure.
 */
public class ImageUploadHelper {

    /** Pictures above this size are compressed before the upload. */
    private static final int MAX_SIZE_KB = 512;

    private final CompressAndUploadFileOperation operation;

    public ImageUploadHelper(Context context, Uri uri) {
        operation = new CompressAndUploadFileOperation(uri.getPath(), context);
    }

    public void upload(CompressAndUploadFileOperation.UploadCallback callback) {
        operation.setUploadCallback(callback);
        operation.compressFile(new CompressAndUploadFileOperation.CompressLimit().setMaxSizeKb(MAX_SIZE_KB));
        operation.upload();
    }
}
