package com.melrerex.util;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZExpressionData;
import com.melrerex.model.LZMemo;

import java.io.File;

/**
 * Sticker packs on the device: a pack's zip is downloaded into the picture folder as
 * "<local folder name>.zip" (its caller unpacks it), and each expression pack is unpacked into the
 * picture folder's "expression/<package id>" (the pack's own top folder, named by its package id,
 * sits inside).
 */
public class DownloadMemoZipUtil {

	public interface DownloadZipProgress {
		void onProgress(int progress);

		void onComplete(LZMemo memo, boolean isSuccess);
	}

	/** Downloads the pack's zip to picPath + localFolderName + ".zip" (blocking; run it off the main thread). */
	public static void newDownLoadZip(String url, final LZMemo memo, final DownloadZipProgress progress) {
		String zipPath = ErCiYuanApp.getInstance().getPicPath() + memo.getLocalFolderName() + ".zip";
		DownloadPicUtil.newDownLoadPic(url, zipPath, new DownloadPicUtil.DownloadZipProgress() {
			@Override
			public void onProgress(int value) {
				if (progress != null) {
					progress.onProgress(value);
				}
			}

			@Override
			public void onComplete(boolean isSuccess, String filePath) {
				if (progress != null) {
					progress.onComplete(memo, isSuccess);
				}
			}
		});
	}

	/** The folder the pack is unpacked into. */
	public static String getExpressionUnzipFolderPath(LZExpressionData data) {
		return ErCiYuanApp.getInstance().getPicPath() + "expression/" + data.getPackageId();
	}

	/** The folder of the pack the sticker belongs to. */
	public static String getExpressionUnzipFolderPath(LZExpression expression) {
		return ErCiYuanApp.getInstance().getPicPath() + "expression/" + expression.getPackageId();
	}

	/** Deletes the folder and everything in it. */
	public static void deletFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
