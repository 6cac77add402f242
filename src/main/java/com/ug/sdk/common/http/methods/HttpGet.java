/*
 * Sends one blocking GET on the calling thread and returns the reply text or null. The constructor
 * appends the params to the URL, using UrlEncodedFormEntity's encoding. execute opens an
 * HttpURLConnection with 10-second connect and read timeouts and sends Accept-Language from
 * ResourceUtils. It reads a 200 body through HttpUtils.parseHttpResponse. Exceptions are caught
 * and logged, never thrown, and the connection is always disconnected.
 */
package com.ug.sdk.common.http.methods;

import com.ug.sdk.common.http.entity.UrlEncodedFormEntity;
import com.ug.sdk.common.http.utils.HttpUtils;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One GET request; the params, if any, go URL-encoded into the query string.
 */
public class HttpGet {
    private String url;

    public HttpGet(String url) {
        this.url = url;
    }

    /**
     * If the query cannot be built, the request goes out to the bare URL.
     */
    public HttpGet(String url, Map<String, String> params) {
        this.url = url;
        if (params != null && !params.isEmpty()) {
            try {
                String query = new UrlEncodedFormEntity(params).toString();
                this.url = url + (url.contains("?") ? "&" : "?") + query;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the response text only for HTTP 200; any other code or any exception yields null.
     */
    public String execute() {
        HttpURLConnection connection = null;
        String result = null;

        try {
            // The prefix check is case-sensitive. It makes sure the process-wide TLS socket
            // factory is set before the first HTTPS connection.
            if (url.startsWith("https")) {
                HttpUtils.appendDefaultSSLConfig();
            }

            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept-Language", ResourceUtils.getCurrLanguage());

            Log.d("HttpGet", "get url:" + this.url + ";curr language:" + ResourceUtils.getCurrLanguage());
            // getResponseCode is what actually sends the request and waits for the reply.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                result = HttpUtils.parseHttpResponse(inputStream);
            } else {
                Log.e("HttpGet", "get connection failed. code:" + connection.getResponseCode() + ";url:" + this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on success, on a non-200 status and after an exception alike.
                connection.disconnect();
            }
        }

        Log.d("HttpGet", "http get result:" + result);

        return result;
    }
}
