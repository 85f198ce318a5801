// Stand-in for Fresco's GenericDraweeHierarchyBuilder (com.facebook.drawee.generic), written for
// this build.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Collects the placeholder, failure image and rounding settings for build(); the Resources
 * argument is ignored here, unlike Fresco's builder, which keeps it.
 */
public class GenericDraweeHierarchyBuilder {
    Drawable placeholderImage;
    ScalingUtils.ScaleType placeholderScaleType;
    Drawable failureImage;
    RoundingParams roundingParams;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        this.placeholderImage = drawable;
        this.placeholderScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable) {
        this.failureImage = drawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams params) {
        this.roundingParams = params;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
