/*
 * Background task that measures the picture folder from SdcardUtils and, once it exceeds 55 MB,
 * calls FileUtil to delete unused files in the picture cache folder.
 */
package com.melrerex.base.task;

import android.os.AsyncTask;

import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.SdcardUtils;

import java.io.File;

public class ClearPicTtureTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        long size = 0;
        try {
            // If measuring throws, size stays 0 and no cleanup runs.
            size = FileUtil.getFileSize(new File(SdcardUtils.getInstance().getPicPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (size > 55 * 1024 * 1024) { // 超过55M的时候就做一次清理
            FileUtil.deletePictureCacheFolderUselessFile();
        }

        return null;
    }
}
