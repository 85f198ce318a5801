package com.melrerex.base.utils;

import com.melrerex.base.define.AppSettings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Signs request parameters with the key AppSettings builds: the parameters sorted by name,
 * joined as "k1=v1&k2=v2...", the key appended, and the MD5 of that in lower-case hex.
 */
public class ApiSigntureUtil {

    /** The parameter that carries a one-time value, so that no two signed requests match. */
    public static final String NONCE = "nonce";

    /** Adds a nonce to the parameters (if they have none) and returns their signature. */
    public static String getApiSignture(Map<String, String> params) {
        if (!params.containsKey(NONCE)) {
            params.put(NONCE, UUID.randomUUID().toString().replace("-", ""));
        }
        return sign(params, AppSettings.getApiSigntureKey());
    }

    /** Returns the signature of the parameters as they are. */
    public static String getApiSigntureNoNonce(Map<String, String> params) {
        return sign(params, AppSettings.getApiSigntureKey());
    }

    static String sign(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sig".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        builder.append(key);
        return md5(builder.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
