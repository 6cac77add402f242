/*
 * Builds an HTTP form body once, in the constructor, and keeps it as a string. The map's entries
 * are joined in its iteration order. writeTo sends that string as UTF-8 bytes, and HttpGet uses
 * toString as a URL query. For example, {"a":"x y","b":null} gives "a=x+y&b=", because URLEncoder
 * turns a space into '+'.
 */
package com.ug.sdk.common.http.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form body "k1=v1&k2=v2", names and values percent-encoded as UTF-8. A null value is sent empty.
 */
public class UrlEncodedFormEntity implements IHttpEntity {

    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private final String body;

    public UrlEncodedFormEntity(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A null or empty map gives an empty body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only entries after the first get the '&' separator, so the body never starts or
                // ends with one.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        this.body = sb.toString();
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The encoded body.
     */
    @Override
    public String toString() {
        return body;
    }
}
