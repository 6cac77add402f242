package com.ug.sdk.common.utils;

import java.nio.charset.StandardCharsets;

public class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * Inverse of HttpClient.secret: Base64-decode to bytes, XOR each byte with key, then read the
     * bytes as UTF-8. The XOR is applied before charset decoding so multi-byte text survives.
     */
    public static String decryptXOR(String encoded, int key) {
        byte[] bytes = Base64.decodeBytes(encoded);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
