/*
 * Streams an HTTP GET body to a local file in 4096-byte chunks, reporting percent progress and a
 * final success flag through DownloadZipProgress. Both download methods store their response in
 * one shared static field, which cancleDownload uses to shut down that response's connection
 * manager. newDownLoadFile also returns the outcome; downLoadFile reports it only through the
 * callback.
 */
package com.melrerex.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileUtil {
	/**
	 * Overwritten by each download and never reset, so cancleDownload acts on whichever download
	 * started last.
	 */
	private static HttpUtil.Response response;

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
	public static boolean newDownLoadFile(String path, String fileName,
			DownloadZipProgress progress) {
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			// A null response is turned into an IOException so it takes the same failure path as a
			// read error.
			response = HttpUtil.get(path);
			if (response == null) {
				throw new IOException("no response");
			}
			in = response.getInputStream();
			long size = response.getResEntity().getContentLength();
			double curSize = 0;
			byte[] buff = new byte[4096];
			File f = new File(fileName);
			fos = new FileOutputStream(f);
			int read = 0;
			// Reads up to 4096 bytes per pass and reports progress after every chunk when the length is known.
			while ((read = in.read(buff, 0, 4096)) != -1) {
				fos.write(buff, 0, read);
				curSize += read;
				// Example: 8192 bytes read of a 16384-byte body gives 8192 / 16384 * 100 = 50.
				// When the length is unknown or zero, size is not positive and onProgress is
				// skipped, but onComplete still fires.
				double percent = curSize / size * 100;
				if (progress != null && size > 0) {
					progress.onProgress((float) percent);
				}
			}
			// 下载完成后关闭输出流
			fos.close();
			if (progress != null) {
				progress.onComplete(true);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// The output stream may still be open here, so it is closed on this path; the input
			// stream is closed in finally on both paths.
			FileUtil.closeQuietly(fos);
			if (progress != null) {
				progress.onComplete(false);
			}
			return false;
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载地址
	 * @param fileName
	 *            文件保存路径
	 * @param progress
	 *            回调，下载过程回调进度
	 */
	public static void  downLoadFile(String path, String fileName,
			DownloadZipProgress progress) {
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			response = HttpUtil.get(path);
			if (response == null) {
				throw new IOException("no response");
			}
			in = response.getInputStream();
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
				if (progress != null && size > 0) {
					progress.onProgress((float) percent);
				}
			}
			// 下载完成后关闭输出流
			fos.close();
			if (progress != null) {
				progress.onComplete(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(fos);
			if (progress != null) {
				progress.onComplete(false);
			}
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/**
	 * Does nothing if no download has started; otherwise runs the shutdown on a new thread so the
	 * caller does not wait for it.
	 */
	public static void cancleDownload() {
		if (response!=null) {
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					response.getClientConnectionManager().shutdown();					
				}
			}).start();
		}
	}
	public interface DownloadZipProgress {
		public void onProgress(float percent);

		public void onComplete(boolean success);
	}
}
