/*
 * Downloads an image over HTTP GET into a file and reports progress and the final path through its
 * own callback. When the target name has no dot, it adds an extension taken from the Content-Type.
 * The response is local to each call, and its connection manager is shut down in finally. Any
 * Exception, not only an IOException, counts as failure.
 */
package com.melrerex.util;

import android.text.TextUtils;

import com.melrerex.base.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DownloadPicUtil {

	public static boolean newDownLoadPic(String url, String filePath,
			final DownloadZipProgress downloadZipProgress) {
		// Declared outside try so that finally can shut down the connection even when a later step
		// throws.
		HttpUtil.Response response = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			response = HttpUtil.get(url);
			in = response.getInputStream(); // 得到输入流
			// Keeps what follows "image/" in the Content-Type, e.g. "image/jpeg" gives "jpeg",
			// used as the extension; other types give none.
			String type = response.getResEntity().getContentType() == null ? ""
					: response.getResEntity().getContentType().getValue();
			type = type.startsWith("image/") ? type.substring("image/".length()) : "";
			// An extension is added only when the file name itself has no dot.
			if (!TextUtils.isEmpty(type) && !type.equals("null")
					&& !new File(filePath).getName().contains(".")) {
				filePath += "." + type;
			}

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
				// The int cast at the callback truncates the value: 4096 of 10000 bytes gives
				// 40.96, which is reported as 40.
				percentage = (curcount / total) * 100;
				if (downloadZipProgress != null) {
					downloadZipProgress.onProgress((int) percentage);
				}
			}
			out.close();
			if (downloadZipProgress != null) {
				// Reports the path actually written, which may carry an added extension:
				// "/x/photo" with "image/png" becomes "/x/photo.png".
				downloadZipProgress.onComplete(true, filePath);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (downloadZipProgress != null) {
				// If the failure came after the extension was appended, this path already includes
				// it.
				downloadZipProgress.onComplete(false, filePath);
			}
			return false;
		} finally {
			// Both streams are closed here on every path, including after the explicit close on
			// success.
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(in);
			if (response != null) {
				response.getClientConnectionManager().shutdown();
			}
		}
	}

	public interface DownloadZipProgress {
		void onProgress(int progress);

		void onComplete(boolean isSuccess, String filePath);
	}

	public static final HashMap<String, String> FILE_TYPE = new HashMap<String, String>();

	static {
		// images
		FILE_TYPE.put("FFD8FFE1", "jpg");
		FILE_TYPE.put("89504E47", "png");
		FILE_TYPE.put("47494638", "gif");
		FILE_TYPE.put("49492A00", "tif");
	}
}
