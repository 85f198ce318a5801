/*
 * Resolves and creates the app's storage directories, keeping the paths in a singleton that is
 * created on first use. initStoragePath first scans candidate paths through
 * initInternalStoragePath, which may ask for the write permission and return early. It then builds
 * every path under the app files directory and overwrites them all when external storage or a
 * scanned path can be used. Each directory is created if it is missing. Getters return null until
 * initStoragePath has run, and the setters replace a path without creating its directory.
 */
package com.melrerex.util;


import com.melrerex.base.utils.FileUtil;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melrerex.base.define.Define;

import java.io.File;

public class SdcardUtils {

    /**
     * Shared by every caller, so the path fields filled by one initStoragePath call are seen
     * everywhere afterwards.
     */
    private static SdcardUtils instance = null;

    /**
     * Set only by initInternalStoragePath. It stays null when permission is missing on API 23+ or
     * no candidate qualifies, and initStoragePath then cannot fall back to it.
     */
    private String internalStoragePath;
    /**
     * The absolute app files directory plus a trailing separator, used as the default base for
     * every path below.
     */
    private String currentDirectory;
    private String path;
    private String picPath; // 默认图片目录
    private String savePicPath; // 图片保存的目录
    private String expressionsPath;// 表情目录
    private String logPath; // 默认Log目录
    private String cachePath; // 默认Cache目录
    private String downloadPath; // 下载文件的默认目录

    private SdcardUtils() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static SdcardUtils getInstance() {
        if (instance == null) {
            instance = new SdcardUtils();

        }
        return instance;
    }

    public String getPath() {
        return path;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getSavePicPath() {
        return savePicPath;
    }

    public void setSavePicPath(String savePicPath) {
        this.savePicPath = savePicPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getExpressionsPath() {
        return expressionsPath;
    }

    public void setExpressionsPath(String expressionsPath) {
        this.expressionsPath = expressionsPath;
    }

    /**
     * True only for the fully mounted read-write state, so a read-only mount returns false.
     */
    public boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Picks the first entry of Define.INTERNAL_STORAGE_PATHS that is readable and writable, or else the first visible,
     * writable subdirectory of an entry. On API 23+ without write permission it only requests it
     * (request code 100) and returns, because the result arrives later in the activity.
     */
    private void initInternalStoragePath(Activity activity) {
        // Check Permissions Now
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }
        // Candidates are tried in array order. A candidate's subdirectories are scanned only when
        // the candidate itself fails the read/write test.
        for (String path : Define.INTERNAL_STORAGE_PATHS) {
            // 先漫性查找默认路径
            if (FileUtil.isFileCanReadAndWrite(path)) {
                // A direct match is stored as listed, with no separator added, and ends the search
                // over Define.INTERNAL_STORAGE_PATHS.
                internalStoragePath = path;
                break;
            }
            // 如果漫性查找不成功，再找其下的子目录
            File parentFile = new File(path);
            if (!parentFile.isDirectory())
                continue;
            File[] children = parentFile.listFiles();
            // listFiles returns null when the directory can't be listed, and such a candidate is
            // skipped.
            if (children == null)
                continue;
            for (File file : children) {
                if (file == null)
                    continue;
                if (!file.isDirectory() || file.isHidden())
                    continue;
                if (!FileUtil.isFileCanReadAndWrite(file.getPath()))
                    continue;
                internalStoragePath = file.getPath();
                if (!internalStoragePath.endsWith(File.separator))
                    internalStoragePath += File.separator;
                // Returns rather than breaks, because break would leave only the inner loop and
                // the outer loop would go on to later candidates.
                return;
            }
        }
    }

    /**
     * The internal path must be resolved first because it is the fallback below. Defaults sit
     * under the app files directory. They are replaced by the external storage root when media is
     * mounted and writable, and otherwise by internalStoragePath.
     */
    public void initStoragePath(Activity activity) {
        // 初始化sd卡
        initInternalStoragePath(activity);

        // 当前目录
        currentDirectory = File.separator;
        // Example: files dir /data/data/pkg/files gives currentDirectory /data/data/pkg/files/ and
        // path /data/data/pkg/files/samplevendor/sampleapp/.
        currentDirectory = activity.getFilesDir().getAbsolutePath().concat(currentDirectory);
        path = currentDirectory + "samplevendor/sampleapp/";
        cachePath = currentDirectory + "samplevendor/sampleapp/.cache/";
        picPath = currentDirectory + "samplevendor/sampleapp/.pic/.nomedia/";
        expressionsPath = currentDirectory + "samplevendor/sampleapp/.expressions/";
        savePicPath = currentDirectory + "samplevendor/sampleapp/ciyuan/";
        logPath = currentDirectory + "samplevendor/sampleapp/.log/";
        downloadPath = currentDirectory + "samplevendor/sampleapp/.download/";

        String tempPath = null;
        // On the call that triggered a permission request, permission is not yet granted and that
        // call set no internalStoragePath. The files-directory defaults then stay unless an
        // earlier call already set a scanned path.
        if (isSDCardMounted() && (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            tempPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else if (internalStoragePath != null)
            tempPath = internalStoragePath;

        if (tempPath != null) {
            // A separator is always appended: tempPath /storage/emulated/0 yields
            // /storage/emulated/0/samplevendor/sampleapp/.
            path = tempPath.concat(File.separator) + "samplevendor/sampleapp/";
            cachePath = tempPath.concat(File.separator) + "samplevendor/sampleapp/.cache/";
            picPath = tempPath.concat(File.separator) + "samplevendor/sampleapp/.pic/.nomedia/";
            expressionsPath = tempPath.concat(File.separator) + "samplevendor/sampleapp/.expressions/";
            savePicPath = tempPath.concat(File.separator) + "samplevendor/sampleapp/ciyuan/";
            logPath = tempPath.concat(File.separator) + "samplevendor/sampleapp/.log/";
            downloadPath = tempPath.concat(File.separator) + "samplevendor/sampleapp/.download/";
        }
        // mkdirs also creates missing parents. Its result is not checked, so callers get these
        // path strings whether or not creation succeeded.
        File melrerexPath = new File(path);
        if (!melrerexPath.exists())
            melrerexPath.mkdirs();

        File cacgcePath = new File(cachePath);
        if (!cacgcePath.exists())
            cacgcePath.mkdirs();

        File file = new File(picPath);
        if (!file.exists())
            file.mkdirs();

        File saveFile = new File(savePicPath);
        if (!saveFile.exists())
            saveFile.mkdirs();

        File logFile = new File(logPath);
        if (!logFile.exists())
            logFile.mkdirs();

        File downloadFile = new File(downloadPath);
        if (!downloadFile.exists())
            downloadFile.mkdirs();

        // mkdir creates only the last segment, so this relies on path, its parent, having been
        // created above.
        File exPressionsFile = new File(expressionsPath);
        if (!exPressionsFile.exists())
            exPressionsFile.mkdir();
    }
}
