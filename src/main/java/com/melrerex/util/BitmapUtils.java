/*
 * Static helpers with no shared state: most draw a bitmap or view into a new bitmap, or into the
 * caller's own when createLargePictureBitmap's target or doBlur's input is mutable and fits;
 * getImageWH reads only a file's header, and createShortcut only sends a launcher broadcast.
 */
package com.melrerex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import com.melrerex.model.LZTopic;

/** Bitmap work: sizes, blur, watermarks, shortcuts and screen shots. */
public class BitmapUtils {

    /** Width and height of a picture file: [width, height] ([0, 0] if it cannot be read). */
    public static int[] getImageWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is taken even for a very large picture.
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        // Math.max turns the negative size of a failed decode into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A long picture shown in the given size: its top part, with the label drawable (e.g. "长图")
     * drawn at the bottom right.
     */
    public static Bitmap createLargePictureBitmap(Bitmap source, Bitmap target, Context context, Drawable label,
                                                  int width, int height) {
        if (source == null || width <= 0 || height <= 0) {
            return target;
        }
        // The caller's target is drawn over only when it is mutable and exactly this size;
        // otherwise a fresh bitmap is made, so the returned bitmap may not be target.
        Bitmap output = target != null && target.isMutable() && target.getWidth() == width && target.getHeight() == height
                ? target : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float scale = (float) width / source.getWidth();
        // Source rows needed to fill the output at full width: a 1000x5000 source into 500x400
        // gives scale 0.5 and srcHeight 800, so the top 800 rows are drawn; a shorter source is
        // stretched vertically.
        int srcHeight = Math.min(source.getHeight(), (int) (height / scale));
        canvas.drawBitmap(source, new android.graphics.Rect(0, 0, source.getWidth(), srcHeight),
                new android.graphics.Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (label != null) {
            // Without an intrinsic size the label takes a fifth of the width and a tenth of the
            // height, anchored at the bottom right corner.
            int w = label.getIntrinsicWidth() > 0 ? label.getIntrinsicWidth() : width / 5;
            int h = label.getIntrinsicHeight() > 0 ? label.getIntrinsicHeight() : height / 10;
            label.setBounds(width - w, height - h, width, height);
            label.draw(canvas);
        }
        return output;
    }

    /** A box blur of the bitmap with the radius (on a copy unless canReuse). */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        // Writes into the input only when allowed and mutable; otherwise blurs a mutable copy,
        // using ARGB_8888 when the config is unknown.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Two passes, horizontal then vertical, each averaging 2*radius+1 pixels, give a square
        // box average at w*h*(2r+1)*2 steps.
        for (int pass = 0; pass < 2; pass++) {
            boolean horizontal = pass == 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int r = 0, g = 0, b = 0, a = 0, n = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int xx = horizontal ? x + k : x;
                        int yy = horizontal ? y : y + k;
                        // Pixels past the edge are skipped, not clamped: with radius 1 at x = 0
                        // only x 0 and 1 count, so n is 2; n is never 0 because k = 0 is always
                        // inside.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int c = pix[yy * w + xx];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                    out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
                }
            }
            // The swap makes the next pass read this pass's output and leaves the final result in
            // pix.
            int[] t = pix;
            pix = out;
            out = t;
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** The picture with the user's name and id written at the bottom right. */
    public static Bitmap createWatermarkBitmap(Bitmap source, String nickName, long uid) {
        if (source == null) {
            return null;
        }
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        // Text size follows the width but never goes below 12: a 900-wide picture gets 30.
        paint.setTextSize(Math.max(12, output.getWidth() / 30));
        String text = "@" + nickName + " " + uid;
        float width = paint.measureText(text);
        // The text ends half a text size in from the right edge, with its baseline half a text
        // size above the bottom.
        canvas.drawText(text, output.getWidth() - width - paint.getTextSize() / 2,
                output.getHeight() - paint.getTextSize() / 2, paint);
        return output;
    }

    /** Puts a shortcut to the topic on the home screen (its icon, or the app's when null). */
    public static void createShortcut(Bitmap icon, LZTopic topic, Context context) {
        if (topic == null || context == null) {
            return;
        }
        // The shortcut reopens the app's launch activity with the topic id as a string extra
        // "tid"; without a launch intent a bare ACTION_MAIN intent is used.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN);
        }
        launch.putExtra("tid", String.valueOf(topic.getId()));
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, topic.getTitle());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        }
        context.sendBroadcast(shortcut);
    }

    /** Draws the whole content of the scroll view into a bitmap and saves it to the path. */
    public static Bitmap saveBitmapFromScrollView(ScrollView scrollView, String path) {
        int height = 0;
        // The children's summed height covers the whole scrolled content, not just the visible
        // part.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Before layout the width or height is 0, so null is returned.
        if (scrollView.getWidth() <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the background is filled white before drawing.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        if (path != null) {
            ImageUtil.saveBitmap(path, bitmap);
        }
        return bitmap;
    }

    /** What the view shows, as a bitmap. */
    public static Bitmap shotScreen(View view) {
        // An unmeasured view gives null, as createBitmap rejects a zero size.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
