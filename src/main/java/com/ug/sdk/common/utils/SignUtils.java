/*
 * Computes the request signature that the server checks. The key order and the skipped entries
 * must match the server's rule exactly, or the signature is rejected.
 */
package com.ug.sdk.common.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lowercase hex MD5 of "k1=v1&k2=v2&key=appKey", the entries sorted by key,
 * without "sign" and without empty values.
 */
public class SignUtils {

    private SignUtils() {
    }

    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // The TreeMap sorts keys in string order, so the caller's map order does not matter.
            // For example, {b:"2", a:"1", sign:"x", c:""} with appKey "K" is hashed as
            // "a=1&b=2&key=K".
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if ("sign".equals(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // Values are used as they are, without URL encoding.
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(appKey);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The "& 0xff" makes each byte unsigned, and "%02x" keeps leading zeros, so the
                // result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
