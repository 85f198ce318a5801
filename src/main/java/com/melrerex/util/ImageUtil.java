/*
 * Static helpers that turn image files and bitmaps into the bitmaps, bytes, files and backgrounds
 * the app's views use, keeping no state between calls. Loading first reads only the file's bounds
 * to pick a power-of-two sample size, then decodes, and can rotate the result by the Exif
 * orientation tag. Compression lowers JPEG quality in steps until a KB limit is met, and the byte,
 * bitmap and file variants share that one loop. Rounding crops to a centred square and masks it
 * through a rounded rectangle. Only saveImage works off the calling thread.
 */
package com.melrerex.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/** Bitmaps and simple drawables: load, scale, rotate, compress, save, round. */
public class ImageUtil {

    // ---- load ----

    /** Decodes the file at its own size. */
    public static Bitmap loadBitmap(Context context, String path) {
        // A null or empty path gives null before any decoding; decodeFile itself also returns null
        // when the file can't be decoded.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the file scaled down to about the size given. */
    public static Bitmap loadBitmap(Context context, String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, so the picture is measured without allocating its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        // The flag must be cleared again, or the second decode would also return only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** As loadBitmap, turned upright as the file's Exif data says. */
    public static Bitmap loadBitmap(Context context, String path, int width, int height, ExifInterface exif) {
        // The sampled bitmap is rotated after decoding; a null bitmap or a null exif passes
        // through unchanged.
        Bitmap bitmap = loadBitmap(context, path, width, height);
        return rotate(bitmap, exif);
    }

    public static Bitmap loadBitmapRotate(Context context, String path, boolean rotate, int width, int height) {
        // With rotate set, the orientation check returns null for upright or untagged pictures, so
        // rotate hands those back as decoded.
        if (!rotate) {
            return loadBitmap(context, path, width, height);
        }
        return loadBitmap(context, path, width, height, isNeedRotateBitmap(path));
    }

    /**
     * Doubles the sample while halving once more still leaves both sides at least the requested
     * size. Example: 4000x3000 to 1000x700 tries 2 (2000x1500), then 4 (1000x750), and stops
     * before 8 (500x375 is too small), giving 4. A non-positive width or height keeps 1, the full
     * size.
     */
    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /** The Exif data of a picture whose orientation is not upright, else null. */
    public static ExifInterface isNeedRotateBitmap(String path) {
        try {
            // A file that can't be opened throws IOException, which is reported as null, the same
            // as an upright picture.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED
                    ? null : exif;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        if (bitmap == null || exif == null) {
            return bitmap;
        }
        int degrees;
        // The tag is read again rather than passed in. Only the three pure rotations are handled;
        // mirrored and other orientations reach default and come back unrotated.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the rotated pixels, and for 90 and 270 degrees the result's
        // width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Stretches to exactly width x height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        // Only the extension is checked, and the file is never read; Locale.US keeps
        // locale-specific lowercasing from altering the suffix.
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".webp") || p.endsWith(".bmp");
    }

    /** Whether the picture is served by the qiniu picture store (it takes size arguments in its URL). */
    public static boolean isFromQiniu(String url) {
        // A plain substring test: any URL containing one of these three fragments anywhere counts
        // as a match.
        return url != null && (url.contains("qiniu") || url.contains("clouddn") || url.contains("qn."));
    }

    // ---- compress and save ----

    /** Compresses the bitmap as JPEG until it is at most the size (KB); returns the bytes. */
    public static byte[] compressBitmapReturnByteArray(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Starts at full quality; if this first encode is already small enough, the loop never
        // runs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The limit is compared in whole KB by integer division, so a 100 KB limit accepts up to
        // 103,423 bytes. Quality falls by 10 per pass and stops at 10 even if the result is still
        // larger, so there are at most nine re-encodes.
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            // The stream is cleared before each retry; otherwise the new encode would be appended
            // to the old bytes.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** The bitmap compressed as JPEG to at most the size (KB). */
    public static Bitmap compressImage(Bitmap bitmap, int maxSizeKb) {
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = compressBitmapReturnByteArray(bitmap, maxSizeKb);
        // Decoding the JPEG bytes back gives a bitmap with compression artefacts and no
        // transparency. Its in-memory size still depends on its pixel count, not on the KB limit.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap compressImageToTargetSize(Bitmap bitmap, int maxSizeKb) {
        return compressImage(bitmap, maxSizeKb);
    }

    /** The bitmap with fewer bytes in memory (RGB_565). */
    public static Bitmap compressBitmapMemorySizeFromByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The round trip through JPEG at quality 100 is what lets the picture be decoded again in
        // a different pixel format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four, which halves memory at the
        // cost of colour depth and alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Writes the bitmap as JPEG of at most the size (KB) to the file. */
    public static boolean compressBmpToFile(Bitmap bitmap, File file, int maxSizeKb) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Missing parent folders are created first. The result of mkdirs is not checked, so a
            // failure there surfaces as the IOException from opening the stream.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The bytes come from the same quality loop as compressBitmapReturnByteArray, so the
            // file size follows its KB rule.
            out.write(compressBitmapReturnByteArray(bitmap, maxSizeKb));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // close runs in finally, so the stream is released on both success and failure; an
            // error while closing is ignored and doesn't change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Writes the bitmap to the path (PNG for ".png", else JPEG). */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // The extension test ignores case, so ".PNG" also gives PNG; any other name, ".webp"
            // included, is written as JPEG.
            Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // The result is compress's own success flag. PNG is lossless, so it ignores the
            // quality value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // ---- round ----

    /** The bitmap cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The shorter side sets the square and the crop is centred; for example, 300x200 gives
        // size 200 with an x offset of 50 and a y offset of 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        // A corner radius of half the side turns the rounded rectangle into a full circle.
        return getRoundedCornerBitmap(square, size / 2, size, size);
    }

    /** The bitmap scaled to the size, with rounded corners of the radius. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, which is what leaves the cut-off
        // corners see-through.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        // The rounded rectangle is drawn first as the mask. With SRC_IN, the bitmap drawn next
        // keeps only the pixels over that mask, so the two steps can't be swapped.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched into width x height, so a differing aspect ratio is
        // distorted rather than cropped.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), paint);
        return output;
    }

    // ---- drawables ----

    public static ColorStateList createColorStateList(int[] colors) {
        // A ColorStateList picks the first state set that matches, so pressed and selected must
        // come before the empty set, which matches every state and acts as the default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}};
        int[] c = new int[states.length];
        // pressed and selected take the first colour, the normal state the last
        for (int i = 0; i < c.length; i++) {
            // For {red, gray} this gives red, red, gray, and a single colour is used for all three
            // states; colors must hold at least one entry.
            c[i] = colors[i < c.length - 1 ? 0 : colors.length - 1];
        }
        return new ColorStateList(states, c);
    }

    public static GradientDrawable createOvalSolidDrawable(int color, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // setSize gives the drawable an intrinsic width and height, so a view that wraps its
        // content shows a circle of that diameter.
        drawable.setSize(size, size);
        return drawable;
    }

    public static GradientDrawable createRectRoundDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createRectOvalDrawable(int color, int height) {
        // Half the height as radius makes the short ends fully round when the drawable is drawn at
        // that height; for example, height 40 gives radius 20.
        return createRectRoundDrawable(color, height / 2);
    }

    public static GradientDrawable createRectRoundStrokeDrawable(int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // A transparent fill leaves only the outline visible.
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createRectRoundStrokeDrawable(int solidColor, int strokeWidth, int strokeColor, int radius) {
        // The parameters come in a different order from the three-argument overload: solid colour
        // first, stroke colour third. The fill set here replaces the transparent one.
        GradientDrawable drawable = createRectRoundStrokeDrawable(strokeColor, strokeWidth, radius);
        drawable.setColor(solidColor);
        return drawable;
    }

    /** Pressed and selected backgrounds of the first colour, normal of the last, with the corner radii. */
    public static StateListDrawable createRectRoundStateListDrawable(int[] colors, float[] radii) {
        StateListDrawable states = new StateListDrawable();
        int[][] stateSets = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}};
        // The state order is the same as in createColorStateList, with the empty set last because
        // it matches any state. Each state gets its own GradientDrawable, and radii follows
        // setCornerRadii's layout of eight values: an x and a y radius per corner.
        for (int i = 0; i < stateSets.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(colors[i < stateSets.length - 1 ? 0 : colors.length - 1]);
            drawable.setCornerRadii(radii);
            states.addState(stateSets[i], drawable);
        }
        return states;
    }

    /** Sets the view's background colour from a "#rrggbb" string (a bad colour is ignored). */
    public static void setBackgroundDrawableColor(ImageView imageView, String color) {
        if (imageView == null || TextUtils.isEmpty(color)) {
            return;
        }
        try {
            // A missing "#" is added, so "ff0000" and "#ff0000" both parse. parseColor throws
            // IllegalArgumentException for text it can't read, and the catch below turns that into
            // no change.
            int c = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            Drawable background = imageView.getBackground();
            // A GradientDrawable background is recoloured in place so its shape and corners stay;
            // any other background is replaced by a plain colour.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(c);
            } else {
                imageView.setBackgroundColor(c);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    // ---- save ----

    /** Told where a saved picture went (error null), or why saving failed (path null). */
    public interface SaveImageCallback {
        void saveImageCallback(Exception error, String filePath);
    }

    /**
     * Downloads the picture at url into the device's Pictures folder, on a thread of its own; the
     * callback runs on that thread.
     */
    public static void saveImage(final String url, final SaveImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The public Pictures folder is created if it is missing. The file name is the
                // current time in milliseconds, with no extension.
                File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // A one-element array lets the anonymous listener hand the path back, since a
                // captured local variable can't be reassigned.
                final String[] savedPath = new String[1];
                boolean saved = DownloadPicUtil.newDownLoadPic(url,
                        new File(dir, String.valueOf(System.currentTimeMillis())).getAbsolutePath(),
                        new DownloadPicUtil.DownloadZipProgress() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onComplete(boolean isSuccess, String filePath) {
                                savedPath[0] = filePath;
                            }
                        });
                // The path sent is whatever onComplete stored before newDownLoadPic returned; if
                // onComplete hasn't run by then, it is still null. callback must not be null, and
                // it runs on this background thread, so any UI work in it must be posted to the
                // main thread.
                if (saved) {
                    callback.saveImageCallback(null, savedPath[0]);
                } else {
                    callback.saveImageCallback(new IOException("saving " + url + " failed"), null);
                }
            }
        }).start();
    }
}
