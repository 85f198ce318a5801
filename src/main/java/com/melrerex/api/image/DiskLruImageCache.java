/*
 * Stores each image as a file named by the MD5 hex of its URL, in a volley_images folder under the
 * cache directory. getBitmap decodes the file and touches its modified time. putBitmap compresses
 * the bitmap to the file and then trims. trim deletes files in order of oldest modified time until
 * the total is within maxSize. Modified time therefore serves as the recency mark, and all public
 * methods are synchronized on the cache.
 */
package com.melrerex.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Volley image cache on disk: one file per URL in the app's cache folder, in the format and
 * quality given; past the size (bytes), the least recently used files go first.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    private final File directory;
    private final long maxSize;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public DiskLruImageCache(Context context, int cacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        this.directory = new File(context.getCacheDir(), "volley_images");
        this.directory.mkdirs();
        this.maxSize = cacheSize;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    private File fileFor(String url) {
        try {
            // The 16-byte digest becomes a 32-character name of two lowercase hex digits per byte.
            // The mask keeps negative bytes from sign-extending.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(directory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Fallback name from the URL's hash code, used when MD5 is unavailable.
            return new File(directory, String.valueOf(url.hashCode()));
        }
    }

    @Override
    public synchronized Bitmap getBitmap(String url) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        // Refreshing the modified time marks the file as recently used, so trim removes it later
        // than files left untouched.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    public synchronized void putBitmap(String url, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(url));
            bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            // A failed write skips trim.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        trim();
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes from the oldest file until the total fits. For example, with maxSize 100 and
        // files of 40, 50 and 30 bytes (oldest first), removing the 40-byte file leaves 80 bytes
        // and stops.
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    /** Empties the cache. */
    public synchronized void clearCache() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
