package com.ug.sdk.common.http.utils;

import com.ug.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtils {

    private static boolean sslConfigured;

    private HttpUtils() {
    }

    /**
     * Sets the process-wide HTTPS socket factory to a TLS context with the platform's default key
     * and trust managers (certificates are verified as usual); the default hostname verifier is
     * left in place. Done once per process.
     */
    public static synchronized void appendDefaultSSLConfig() {
        if (sslConfigured) {
            return;
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            sslConfigured = true;
        } catch (Exception e) {
            Log.e("HttpUtils", "default ssl config failed", e);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String parseHttpResponse(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
