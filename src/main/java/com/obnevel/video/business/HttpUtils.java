package com.obnevel.video.business;

import com.melrerex.base.net.VolleyProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls of the live-video server helper (GetServerData): posts the already encoded
 * form body to the URL and returns the answer's text, "" when the call fails. URLs on the app's own
 * API hosts go to the configured base URL, as RequestManager's requests do.
 */
public class HttpUtils {

    private HttpUtils() {
    }

    public static String request(String url, String param) {
        HttpURLConnection conn = null;
        try {
            String target = new VolleyProxy.ApiHostRewriter().rewriteUrl(url);
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write((param == null ? "" : param).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The sdk calls name the platform user they act for: sent as the form field "pid". */
    public static String request(String url, String param, int pid) {
        String body = (param == null || param.length() == 0) ? "pid=" + pid : param + "&pid=" + pid;
        return request(url, body);
    }
}
