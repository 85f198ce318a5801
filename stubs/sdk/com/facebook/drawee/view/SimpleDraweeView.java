// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view), written for this build: an
// ImageView that shows the image set on it. A URI is loaded with Glide 3.7.0 (served), showing the
// hierarchy's placeholder meanwhile and its failure image when the load fails.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * Shows images loaded through Glide, with the hierarchy's placeholder and failure drawables; the
 * rounding params are never applied, unlike Fresco, which rounds the image.
 */
public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
        if (hierarchy != null && hierarchy.getPlaceholderImage() != null && getDrawable() == null) {
            if (hierarchy.getPlaceholderScaleType() != null) {
                setScaleType(hierarchy.getPlaceholderScaleType().toImageViewScaleType());
            }
            setImageDrawable(hierarchy.getPlaceholderImage());
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setImageURI(String uri) {
        setImageURI(uri == null ? null : Uri.parse(uri));
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            // A null URI shows the placeholder, or no image when there is no hierarchy.
            setImageDrawable(hierarchy == null ? null : hierarchy.getPlaceholderImage());
            return;
        }
        DrawableRequestBuilder<Uri> request = Glide.with(getContext()).load(uri);
        if (hierarchy != null && hierarchy.getPlaceholderImage() != null) {
            request = request.placeholder(hierarchy.getPlaceholderImage());
        }
        if (hierarchy != null && hierarchy.getFailureImage() != null) {
            request = request.error(hierarchy.getFailureImage());
        }
        request.into(this);
    }
}
