/*
 * Reads at most the first 12 bytes of the file at path and matches them, in order, against fixed
 * signatures for JPEG, PNG, GIF, WebP and BMP, then an ftyp tag for MP4. It returns the first
 * match's short name, or "" when the file cannot be opened or read, or nothing matches.
 */
package com.melrerex.base.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The type of a file from its first bytes: "jpg", "png", "gif", "webp", "bmp", "mp4", or "" if unknown. */
public class FileType {

    public static String getFileType(String path) {
        // Twelve bytes is the longest signature checked: WebP needs RIFF at bytes 0 to 3 and WEBP
        // at bytes 8 to 11.
        byte[] head = new byte[12];
        int read = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // One read may return fewer than 12 bytes, or -1 for an empty file, so each check
            // tests read against the highest index it uses; a 2-byte file can only match BMP.
            read = in.read(head);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Masking with 0xff turns the signed byte into 0 to 255, so it can equal hex values above
        // 0x7f.
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (read >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        if (read >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return "mp4";
        }
        return "";
    }
}
