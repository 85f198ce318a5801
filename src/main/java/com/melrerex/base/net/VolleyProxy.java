package com.melrerex.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.melrerex.base.define.Define;

import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the Volley queue for RequestManager. Its stack sends requests that name one of the app's
 * own API hosts in full to the configured base URL (Define.REQUEST_BASEURL).
 */
public class VolleyProxy {

    /** The app's own API hosts, as the code names them in full (scheme and host, port if any). */
    static final String[] API_HOSTS = {
            "api.backend.example",
            "api.app.example",
            "api.topicapp.example",
            "api.topics.example",
            "api.live.example",
            "api.ciyo.example",
            "api.community.example",
            "api.app-host.example",
            "im.example",
            "chat.example",
            "203.0.113.10:8888",
    };

    private VolleyProxy() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null, null);
    }

    /**
     * @param stack a stack of the caller's; null builds the app's HurlStack
     * @param sslSocketFactory used by the app's HurlStack for https, may be null
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, SSLSocketFactory sslSocketFactory) {
        if (stack == null) {
            stack = new HurlStack(new ApiHostRewriter(), sslSocketFactory);
        }
        return Volley.newRequestQueue(context, stack);
    }

    /** Rewrites URLs on the app's API hosts to the base URL; other URLs pass unchanged. */
    public static class ApiHostRewriter implements HurlStack.UrlRewriter {

        @Override
        public String rewriteUrl(String originalUrl) {
            return encodeNonAscii(rewrite(originalUrl, Define.REQUEST_BASEURL));
        }

        /** Characters outside ASCII (query values are appended as given) go out percent-encoded as
         * UTF-8, as the device's HTTP stack sends them. */
        static String encodeNonAscii(String url) {
            if (url == null) {
                return null;
            }
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                if (c < 0x80) {
                    out.append(c);
                    continue;
                }
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                for (byte b : url.substring(i, end).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            }
            return out.toString();
        }

        static String rewrite(String url, String baseUrl) {
            if (url == null || baseUrl == null || baseUrl.length() == 0) {
                return url;
            }
            for (String host : API_HOSTS) {
                for (String scheme : new String[]{"http://", "https://"}) {
                    String prefix = scheme + host;
                    if (url.startsWith(prefix) && (url.length() == prefix.length()
                            || "/?#".indexOf(url.charAt(prefix.length())) >= 0)) {
                        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
                        return base + url.substring(prefix.length());
                    }
                }
            }
            return url;
        }
    }
}
