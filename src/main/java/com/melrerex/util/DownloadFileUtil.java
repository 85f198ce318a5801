/*
 * Streams the body of an HTTP GET to a file in 4096-byte chunks, reporting a percentage to the
 * callback while reading and a success flag at the end. Both download methods follow the same
 * path, and newDownLoadFile also returns the outcome. Each download stores its response in a
 * static field, so cancleDownload acts on whichever download started most recently.
 */
package com.melrerex.util;

import com.melrerex.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileUtil {

	/**
	 * Overwritten by every call to either download method and read by cancleDownload.
	 */
	private static HttpUtil.Response response;

	public static boolean newDownLoadFile(String url, String filePath,
			final DownloadZipProgress downloadZipProgress) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			response = HttpUtil.get(url);
			if (response == null) {
				throw new IOException("no response");
			}
			in = response.getInputStream(); // 得到输入流
			// The length can be unknown (negative), so progress is only sent when total > 0.
			long total = response.getResEntity().getContentLength();
			double curcount = 0;
			double percentage = 0.0;
			byte[] buf = new byte[4096]; // 接受读取数据
			int len = 0;
			File file = new File(filePath);
			out = new FileOutputStream(file);
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				curcount += len;
				out.write(buf, 0, len);
				// curcount is a double, so this is not integer division: after 8192 of 20480 bytes
				// it gives 8192 / 20480 * 100 = 40.0.
				percentage = (curcount / total) * 100;
				if (downloadZipProgress != null && total > 0) {
					downloadZipProgress.onProgress((float) percentage);
				}
			}
			// The close happens inside try, so an IOException from closing still reaches the catch
			// and is reported as failure. The input stream is closed in finally on both paths.
			out.close();
			if (downloadZipProgress != null) {
				downloadZipProgress.onComplete(true);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(out);
			if (downloadZipProgress != null) {
				downloadZipProgress.onComplete(false);
			}
			return false;
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/**
	 * Takes the same steps as newDownLoadFile, but the outcome reaches the caller only through
	 * onComplete.
	 */
	public static void downLoadFile(String url, String filePath,
			final DownloadZipProgress downloadZipProgress) {

		InputStream in = null;
		FileOutputStream out = null;
		try {
			response = HttpUtil.get(url);
			if (response == null) {
				throw new IOException("no response");
			}
			in = response.getInputStream(); // 得到输入流
			long total = response.getResEntity().getContentLength();
			double curcount = 0;
			double percentage = 0.0;
			byte[] buf = new byte[4096]; // 接受读取数据
			int len = 0;
			File file = new File(filePath);
			out = new FileOutputStream(file);
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				curcount += len;
				out.write(buf, 0, len);
				percentage = (curcount / total) * 100;
				if (downloadZipProgress != null && total > 0) {
					downloadZipProgress.onProgress((float) percentage);
				}
			}
			out.close();
			if (downloadZipProgress != null) {
				downloadZipProgress.onComplete(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(out);
			if (downloadZipProgress != null) {
				downloadZipProgress.onComplete(false);
			}
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/**
	 * Does nothing until a download has set response. Otherwise it shuts down that response's
	 * connection manager on a new thread, so the caller does not wait for the shutdown.
	 */
	public static void cancleDownload() {
		if (response != null) {
			new Thread(new Runnable() {

				public void run() {
					response.getClientConnectionManager().shutdown();
				}
			}).start();
		}
	}

	/**
	 * onProgress receives values from 0 to 100, and onComplete receives the final outcome.
	 */
	public interface DownloadZipProgress {
		void onProgress(float progress);

		void onComplete(boolean isSuccess);
	}
}
