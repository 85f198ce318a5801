/*
 * Callback that receives the resulting image Uri and whether it was actually cropped.
 */
package com.melrerex.base.crop;

import android.net.Uri;

public interface CropListener {
    void onCropComplete(Uri uri, boolean isCropped);
}
