package com.melrerex.base.utils;

import android.net.Uri;

import java.util.Map;

/** URLs with query parameters. */
public class UrlUtil {

    /** The URL with the parameters added to its query (values encoded). */
    public static String createQueryUrl(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
