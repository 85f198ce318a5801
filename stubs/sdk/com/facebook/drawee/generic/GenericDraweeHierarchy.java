// Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.drawee.generic), written for this
// build: the placeholder and failure images (with the placeholder's scale type) a SimpleDraweeView
// shows around its image.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private final Drawable placeholderImage;
    private final ScalingUtils.ScaleType placeholderScaleType;
    private final Drawable failureImage;
    private final RoundingParams roundingParams;

    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        this.placeholderImage = builder.placeholderImage;
        this.placeholderScaleType = builder.placeholderScaleType;
        this.failureImage = builder.failureImage;
        this.roundingParams = builder.roundingParams;
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public ScalingUtils.ScaleType getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }
}
