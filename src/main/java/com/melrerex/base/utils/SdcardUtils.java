/*
 * Works out and creates the app's storage directories (root, cache, pictures, saved pictures,
 * logs, downloads and expressions) and hands them out through one shared instance. initStoragePath
 * must run with an Activity before the getters return anything but null. It scans for a writable
 * internal storage path, chooses the base directory, builds every path from that base and creates
 * the folders. The setters let callers replace single paths afterwards.
 */
package com.melrerex.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melrerex.base.define.Define;

import java.io.File;

/**
 * 应用程序路径管理类
 *
 */
public class SdcardUtils {
    /**
     * Created on the first getInstance call; the path fields stay null until initStoragePath runs.
     */
    private static SdcardUtils instance;

    private String path;    // 应用程序根目录
    /**
     * The app files directory with a trailing separator; it is the base whenever no storage path
     * is chosen.
     */
    private String currentDirectory;    // 应用内部文件目录
    /**
     * Set only by initInternalStoragePath; it stays null if permission is missing or no candidate
     * is writable.
     */
    private String internalStoragePath; // 内置存储卡路径

    private String cachePath;    // 缓存目录
    private String picPath;        // 图片目录
    private String savePicPath;//保存图片目录
    private String logPath; // 日志目录
    private String downloadPath; // 下载目录
    private String expressionsPath; // 表情目录

    private SdcardUtils() {

    }

    public static SdcardUtils getInstance() {
        if (instance == null)
            instance = new SdcardUtils();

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

    /** 判断是否插入了SDcard卡*/
    public boolean isSDCardMounted() {
        String status = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(status));
    }

    /**
     * On API 23 and up without write permission, this asks for it with request code 100 and
     * returns at once. requestPermissions does not wait for the answer, so during the current
     * initStoragePath call this field stays null.
     */
    private void initInternalStoragePath(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheckStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
        }

        // Candidates are tried in the order of Define.INTERNAL_STORAGE_PATHS, and the first
        // writable one is used as given. If a candidate is not writable, its non-hidden
        // subdirectories are searched, and the first writable one is used with a trailing
        // separator added.
        for (String sdcardPath : Define.INTERNAL_STORAGE_PATHS) {
            if (FileUtil.isFileCanReadAndWrite(sdcardPath)) {
                internalStoragePath = sdcardPath;
                return;
            } else {
                File sdcard = new File(sdcardPath);
                if (sdcard.isDirectory()) {
                    File[] files = sdcard.listFiles();
                    // 目录不可读时listFiles返回null
                    if (files == null) {
                        continue;
                    }
                    for (File file : files) {
                        if (file != null && file.isDirectory() && !file.isHidden()) {
                            if (FileUtil.isFileCanReadAndWrite(file.getPath())) {
                                internalStoragePath = file.getPath();
                                if (!internalStoragePath.endsWith(File.separator))
                                    internalStoragePath += File.separator;
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 初始化应用程序文件路径
     *
     * @param activity Activity对象
     */
    public void initStoragePath(Activity activity) {
        // 初始化内置存储卡目录
        initInternalStoragePath(activity);

        // The defaults sit under the app files directory, e.g. files dir +
        // "melrerex/erciyuan/.cache/", and are kept when no external or internal path is usable.
        currentDirectory = activity.getFilesDir().getAbsolutePath().concat(File.separator);
        path = currentDirectory + "melrerex/erciyuan/";
        cachePath = currentDirectory + "melrerex/erciyuan/.cache/";
        picPath = currentDirectory + "melrerex/erciyuan/.pic/.nomedia/";
        expressionsPath = currentDirectory + "melrerex/erciyuan/.expressions/";
        savePicPath = currentDirectory + "melrerex/erciyuan/ciyuan/";
        logPath = currentDirectory + "melrerex/erciyuan/.log/";
        downloadPath = currentDirectory + "melrerex/erciyuan/.download/";

        // Stays null when neither mounted external storage with permission nor a scanned internal
        // path is available, so the defaults above remain.
        String storagePath = null;
        // Mounted external storage with write permission takes priority over the scanned internal path.
        if (isSDCardMounted() && (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            if (internalStoragePath != null) {
                storagePath = internalStoragePath;
            }
        }

        if (storagePath != null) {
            // Every path is rebuilt from the chosen base; for example, base "/sdcard" gives
            // "/sdcard/melrerex/erciyuan/.log/".
            path = storagePath.concat(File.separator) + "melrerex/erciyuan/";
            cachePath = storagePath.concat(File.separator) + "melrerex/erciyuan/.cache/";
            picPath = storagePath.concat(File.separator) + "melrerex/erciyuan/.pic/.nomedia/";
            expressionsPath = storagePath.concat(File.separator) + "melrerex/erciyuan/.expressions/";
            savePicPath = storagePath.concat(File.separator) + "melrerex/erciyuan/ciyuan/";
            logPath = storagePath.concat(File.separator) + "melrerex/erciyuan/.log/";
            downloadPath = storagePath.concat(File.separator) + "melrerex/erciyuan/.download/";
        }

        // mkdirs also creates missing parent folders; the results of these calls are not checked.
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        File cache = new File(cachePath);
        if (!cache.exists())
            cache.mkdirs();

        File pic = new File(picPath);
        if (!pic.exists())
            pic.mkdirs();

        File savePic = new File(savePicPath);
        if (!savePic.exists())
            savePic.mkdirs();

        File log = new File(logPath);
        if (!log.exists())
            log.mkdirs();

        File download = new File(downloadPath);
        if (!download.exists())
            download.mkdirs();
        // mkdir creates a single level only. It succeeds here because its parent, the app root,
        // was created first, so this step must stay after that one.
        File expressions = new File(expressionsPath);
        if (!expressions.exists()) {
            expressions.mkdir();
        }
    }
}
