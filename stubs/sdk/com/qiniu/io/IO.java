// Stand-in for the old (6.x) qiniu Android SDK's IO (com.qiniu.io), written for this build from its
// callers: a small working form upload. putFile reads the file at the Uri through the context's
// ContentResolver and posts it, with the upload token, the key and the extra parameters, as a
// multipart form to the upload host on a background thread; the callback hears of it on the main
// thread. The upload host is the system property qiniu.uphost (default the SDK's public upload
// host); runs and tests point it at the server stand-in.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class IO {
    /** The setting that names the upload host. */
    public static final String UP_HOST_PROPERTY = "qiniu.uphost";
    private static final String DEFAULT_UP_HOST = "http://up.qiniu.com";

    private IO() {
    }

    public static void putFile(final Context context, final String token, final String key, final Uri uri,
                               final PutExtra extra, final JSONObjectRet ret) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("qiniu-put") {
            @Override
            public void run() {
                try {
                    final byte[] file = read(context, uri);
                    final long total = file.length;
                    final JSONObject answer = post(token, key, uri, extra, file);
                    if (ret != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ret.onProcess(total, total);
                                ret.onSuccess(answer);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (ret != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                ret.onFailure(e);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Posts the form; the answer's JSON, or an IOException with the service's error. */
    private static JSONObject post(String token, String key, Uri uri, PutExtra extra, byte[] file) throws Exception {
        String boundary = "----qiniu" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        field(body, boundary, "token", token);
        if (key != null) {
            field(body, boundary, "key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> e : extra.params.entrySet()) {
                field(body, boundary, e.getKey(), e.getValue());
            }
        }
        String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        body.write(file);
        write(body, "\r\n--" + boundary + "--\r\n");

        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(UP_HOST_PROPERTY, DEFAULT_UP_HOST)).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(body.size());
            OutputStream os = c.getOutputStream();
            body.writeTo(os);
            os.close();
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    got.write(buf, 0, n);
                }
                in.close();
            }
            String text = new String(got.toByteArray(), StandardCharsets.UTF_8);
            JSONObject answer = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (status / 100 != 2 || answer.has("error")) {
                throw new IOException(answer.optString("error", "upload failed with status " + status));
            }
            return answer;
        } finally {
            c.disconnect();
        }
    }

    private static void field(ByteArrayOutputStream body, String boundary, String name, String value) throws IOException {
        write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n");
    }

    private static void write(ByteArrayOutputStream body, String s) throws IOException {
        body.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
