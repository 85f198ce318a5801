/*
 * Downloads an image over HTTP GET to a local file, adding an extension taken from the
 * Content-Type when the target name has none. It reports whole-number progress and the final file
 * name through its own DownloadZipProgress. The response is local to each call, and its connection
 * manager is shut down in finally.
 */
package com.melrerex.base.utils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DownloadPicUtil {
	public static final HashMap<String, String> FILE_TYPE = new HashMap<String, String>();
	static {
		FILE_TYPE.put("FFD8FFE1", "jpg");
		FILE_TYPE.put("89504E47", "png");
		FILE_TYPE.put("47494638", "gif");
		FILE_TYPE.put("49492A00", "tif");
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载地址
	 * @param fileName
	 *            文件保存路径
	 * @param progress
	 *            回调
	 * @return 下载成功还是失败。下载过程回调进度
	 */
	public static boolean newDownLoadPic(String path, String fileName,
			DownloadZipProgress progress) {
		InputStream in = null;
		FileOutputStream fos = null;
		HttpUtil.Response response = null;
		try {
			response = HttpUtil.get(path);
			in = response.getInputStream();
			// A missing Content-Type header becomes an empty string, so the startsWith check below
			// needs no null test.
			String value = response.getResEntity().getContentType() == null ? ""
					: response.getResEntity().getContentType().getValue();
			String substring = value.startsWith("image/") ? value.substring("image/".length()) : "";
			// Example: fileName /sdcard/a with Content-Type image/png becomes /sdcard/a.png;
			// /sdcard/a.jpg, or a type not starting with image/, is left unchanged.
			if (!TextUtils.isEmpty(substring) && !substring.equals("null") && !new File(fileName).getName().contains(".")) {
				fileName+="."+substring;
			}
			long size = response.getResEntity().getContentLength();
			double curSize = 0;
			byte[] buff = new byte[4096];
			File f = new File(fileName);
			fos = new FileOutputStream(f);
			int read = 0;
			while ((read = in.read(buff, 0, 4096)) != -1) {
				fos.write(buff, 0, read);
				curSize += read;
				double percent = curSize / size * 100;
				if (progress != null) {
					progress.onProgress((int) percent);
				}
			}
			// 下载完成后关闭输出流
			fos.close();
			if (progress != null) {
				progress.onComplete(true,fileName);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (progress != null) {
				progress.onComplete(false,fileName);
			}
			return false;
		} finally {
			closeQuietly(fos);
			closeQuietly(in);
			if (response != null) {
				response.getClientConnectionManager().shutdown();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Progress arrives as an int, and completion carries the final file name, including any added
	 * extension.
	 */
	public interface DownloadZipProgress {
		public void onProgress(int percent);

		public void onComplete(boolean success,String fileName);
	}
}
