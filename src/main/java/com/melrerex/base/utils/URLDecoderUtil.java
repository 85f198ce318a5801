/*
 * Percent-decodes a string as UTF-8 and can split the decoded text into a key/value map.
 * decoderToMap decodes the whole input first with decoderByUTF8, then splits it on the given
 * connector and each piece on '='. A decoding failure gives an empty string and so an empty map.
 */
package com.melrerex.base.utils;


import com.melrerex.util.StringUtil;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * url解码
 */
public class URLDecoderUtil {

    /**
     * Returns "" rather than null when StringUtil.noEmpty rejects the input or decoding throws,
     * for example on a malformed escape such as "%zz".
     */
    public static String decoderByUTF8(String url) {
        if (StringUtil.noEmpty(url)) {
            try {
                return URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static Map<String, String> decoderToMap(String url, String connector) {
        // Blank input or connector gives null, while a failed decode gives an empty map, so
        // callers must handle both.
        if (TextUtils.isEmpty(connector) || TextUtils.isEmpty(url)){
            return null;
        }
        String params = decoderByUTF8(url);

        Map<String, String> urlParamMap = new HashMap<>();

        if (StringUtil.noEmpty(params)) {
            // String.split treats connector as a regular expression, so a separator such as "|" or
            // "." has to arrive already escaped.
            String[] paramArray = params.split(connector);
            if (paramArray.length > 0) {
                for (String param : paramArray) {
                    if (param.contains("=")) {
                        String[] keyValueArray = param.split("=");
                        // Pieces with an empty value or more than one '=' are dropped, and a
                        // repeated key keeps its last value: "a=1&b=&c=x=y&a=2" split on "&"
                        // yields only a→2. "=v" splits into two parts and is kept under an empty
                        // key.
                        if (keyValueArray.length == 2) {
                            urlParamMap.put(keyValueArray[0], keyValueArray[1]);
                        }
                    }
                }
            }
        }
        return urlParamMap;
    }
}
