/*
 * Unpacks a zip archive into a target folder, reading entries one by one from a single
 * ZipInputStream. Each entry name is first checked to resolve inside the folder. Directories are
 * created, and files get their parent folders created before their bytes are copied in 4096-byte
 * blocks. extract reports a failure only by printing the stack trace, while extractForZip returns
 * false. In both, an IOException stops the unpacking and leaves entries already written on disk.
 */
package com.melrerex.base.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NewZipUtils {
	private static final int BUFFER_SIZE = 4096;

	private static void extractFile(ZipInputStream in, File outdir, String name) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		// Reads the shared stream until the end of the current entry, where read returns -1, and
		// replaces any existing file with that name.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(outdir, name)));
		try {
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}

	private static void mkdirs(File outdir, String name) {
		File file = new File(outdir, name);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static String dirpart(String name) {
		int separatorIndex = name.lastIndexOf(File.separatorChar);
		// For "a/b/c.txt" this gives "a/b"; for "c.txt" it gives null, and no parent folder is
		// made.
		return separatorIndex == -1 ? null : name.substring(0, separatorIndex);
	}

	private static void checkEntry(File outdir, String name) throws IOException {
		String base = outdir.getCanonicalPath();
		String target = new File(outdir, name).getCanonicalPath();
		// Compares canonical paths, so with outdir /data/x the name "../y" resolves to /data/y and
		// is rejected; adding the separator keeps /data/xy from passing as a prefix match of
		// /data/x.
		if (!target.equals(base) && !target.startsWith(base + File.separator)) {
			throw new IOException("Entry outside target folder: " + name);
		}
	}

	/** * 解压zip文件到outdir文件夹中 * * @param zipfile * @param outdir */
	public static void extract(File zipfile, File outdir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipfile));
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				// The check runs before anything is created or written for the entry, so a
				// rejected name stops the unpacking with nothing written for it.
				checkEntry(outdir, name);
				if (entry.isDirectory()) {
					mkdirs(outdir, name);
				} else {
					String dirpart = dirpart(name);
					if (dirpart != null) {
						mkdirs(outdir, dirpart);
					}
					extractFile(in, outdir, name);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the stream is also handed to closeQuietly when an entry fails
			// partway through the loop.
			FileUtil.closeQuietly(in);
		}
	}
	
	public static boolean extractForZip(File zipfile, File outdir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipfile));
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				checkEntry(outdir, name);
				if (entry.isDirectory()) {
					mkdirs(outdir, name);
				} else {
					String dirpart = dirpart(name);
					if (dirpart != null) {
						mkdirs(outdir, dirpart);
					}
					extractFile(in, outdir, name);
				}
			}
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.closeQuietly(in);
		}
		
	}
}
