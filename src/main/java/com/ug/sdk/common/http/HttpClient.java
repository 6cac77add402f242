/*
 * Single front end for HTTP calls: getInstance lazily creates one instance, and init picks either
 * an AsyncHttpClient on a three-thread pool or a blocking DefaultHttpClient, which then receives
 * the forwarded requests. The variants that take a params map first replace each map value with
 * its encoded form from secret. Requests made before init are silently dropped, and destroy shuts
 * the pool down.
 */
package com.ug.sdk.common.http;

import android.app.Activity;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.utils.Base64;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static HttpClient instance;
    private IHttpClient httpClient;
    private ExecutorService executor;

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Needs init first, since it calls httpClient without the null check the request methods use.
     */
    public boolean isWaiting(){
        return httpClient.isWaiting();
    }

    /**
     * Calling init again replaces the client; the previous pool is not shut down here.
     */
    public void init(boolean async) {
        if (async) {
            executor = Executors.newFixedThreadPool(3);
            httpClient = new AsyncHttpClient(executor);
        } else {
            httpClient = new DefaultHttpClient();
        }
    }


    public void post(String url, IHttpClientListener listener) {
        if (httpClient != null) {
            httpClient.post(url, listener);
        }
    }

    public void post(String url, Map<String, String> params, IHttpClientListener listener) {
        if (httpClient != null) {
            // Values are replaced in the caller's own map, so passing the same map again encodes
            // them twice. Putting onto existing keys leaves the map's structure unchanged during
            // iteration. Params and all of its values must be non-null.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params.put(entry.getKey(), secret(entry.getValue(), 2));
            }
            httpClient.post(url, params, listener);
        }
    }


    public void _post(int postType, Activity activity, String url, Map<String, String> params, IHttpClientListener listener) {
        if (httpClient != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params.put(entry.getKey(), secret(entry.getValue(), 2));
            }
            httpClient._post(postType, activity, url, params, listener);
        }
    }

    /**
     * XORs each byte of str's default-charset bytes with key, then Base64-encodes the result. For
     * example, with key 2 the character 'a' (0x61) becomes byte 0x63 before encoding.
     */
    public static String secret(String str, int key) {//将加密的参数进行异或
        byte[] bytes = str.getBytes();
        int i = 0;
        while (i < bytes.length) {
            bytes[i] = (byte) (bytes[i] ^ key);
            i++;
        }
        return new String(Base64.encode(bytes));
    }


    public void post(String url, IHttpEntity httpEntity, IHttpClientListener listener) {
        if (httpClient != null) {
            httpClient.post(url, httpEntity, listener);
        }
    }

    public void get(String url, IHttpClientListener listener) {
        if (httpClient != null) {
            httpClient.get(url, listener);
        }
    }

    public void get(String url, Map<String, String> params, IHttpClientListener listener) {
        if (httpClient != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params.put(entry.getKey(), secret(entry.getValue(), 2));
            }
            httpClient.get(url, params, listener);
        }
    }

    /**
     * shutdownNow interrupts running tasks. httpClient is kept, so later async requests go to the
     * shut-down executor.
     */
    public void destroy() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

}
