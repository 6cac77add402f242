package com.ug.sdk.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the signatures the SDK uses: encode gives the standard alphabet with padding and no
 * line breaks; decode accepts the standard and the URL-safe alphabet, with or without padding.
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes to UTF-8 text, e.g. the payload segment of a JWT.
     */
    public static String decode(String str) {
        return new String(decodeBytes(str), StandardCharsets.UTF_8);
    }

    /**
     * Whitespace is ignored; '-' and '_' are read as '+' and '/'; missing padding is tolerated.
     */
    static byte[] decodeBytes(String str) {
        String s = str.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '=') {
            end--;
        }
        s = s.substring(0, end);
        return android.util.Base64.decode(padded(s), android.util.Base64.DEFAULT);
    }

    private static String padded(String s) {
        switch (s.length() % 4) {
            case 2:
                return s + "==";
            case 3:
                return s + "=";
            default:
                return s;
        }
    }
}
