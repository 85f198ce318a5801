package com.melrerex.base.utils;

import android.content.Context;

import com.melrerex.util.SdcardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Files on the device: copy, read, write, size and delete. */
public class FileUtil {

    /** Whether the path can be read and written (its folder is made if missing). */
    public static boolean isFileCanReadAndWrite(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.canRead() && file.canWrite();
    }

    public static boolean copyFile(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File to = new File(toPath);
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(to);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** The size in bytes of a file, or of all files in a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getFileLength(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    /** Deletes a file or a folder with all it holds. */
    public static void safelyDelete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    safelyDelete(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFileSafely(String path) {
        if (path != null) {
            safelyDelete(new File(path));
        }
    }

    public static void deleteFile(String path) {
        deleteFileSafely(path);
    }

    /** Empties the cache folders; the folder of saved pictures is kept. */
    public static void deleteCacheFileWithoutSavePictureFolder() {
        SdcardUtils sdcard = SdcardUtils.getInstance();
        deleteFolderContent(sdcard.getCachePath(), sdcard.getSavePicPath());
        deleteFolderContent(sdcard.getPicPath(), sdcard.getSavePicPath());
    }

    /** Empties the picture cache folder; the folder of saved pictures is kept. */
    public static void deletePictureCacheFolderUselessFile() {
        SdcardUtils sdcard = SdcardUtils.getInstance();
        deleteFolderContent(sdcard.getPicPath(), sdcard.getSavePicPath());
    }

    private static void deleteFolderContent(String folderPath, String keepPath) {
        if (folderPath == null) {
            return;
        }
        File[] children = new File(folderPath).listFiles();
        if (children == null) {
            return;
        }
        String keep = keepPath == null ? null : new File(keepPath).getAbsolutePath();
        for (File child : children) {
            if (keep != null && child.getAbsolutePath().equals(keep)) {
                continue;
            }
            safelyDelete(child);
        }
    }

    /** Makes sure the folder of the stored user info is there. */
    public static void checkAndChangeUserinfoPath(Context context) {
        File dir = new File(context.getFilesDir(), "userinfo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** The text of a file, or "" when it cannot be read. */
    public static String Read(String path) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(reader);
        }
        return builder.toString();
    }

    /** Writes the text to the file, replacing what it held. */
    public static void Write(String path, String text) {
        FileWriter writer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            writer = new FileWriter(file, false);
            writer.write(text == null ? "" : text);
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + path, e);
        } finally {
            closeQuietly(writer);
        }
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
