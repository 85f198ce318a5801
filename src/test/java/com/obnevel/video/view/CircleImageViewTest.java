/*
 * Tests a CircleImageView built with only a context. The NATIVE graphics mode gives real drawing,
 * so output pixels can be read back. The tests check that the view paints a bitmap set in code and
 * that it keeps a GradientDrawable that has no intrinsic size.
 */
package com.obnevel.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A round picture made in code (one-argument constructor) draws the image it is given, and takes a
 * shape drawable that has no size of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    @Test
    public void imageGivenInCodeIsDrawn() {
        CircleImageView view = new CircleImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // Measuring and laying out at exactly 100x100 gives the view its bounds before the image
        // is set and drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // The 10x10 bitmap is solid red, so however the view scales it, the centre pixel (50, 50)
        // of the 100x100 output lies inside the circle and should read pure red.
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);

        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(50, 50));
    }

    @Test
    public void shapeWithoutSizeIsTaken() {
        CircleImageView view = new CircleImageView(Robolectric.buildActivity(Activity.class).setup().get());
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        // A new GradientDrawable reports an intrinsic width and height of -1. The view must still
        // keep this exact object as its drawable.
        view.setImageDrawable(shape);
        assertSame(shape, view.getDrawable());
    }
}
