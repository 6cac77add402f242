/*
 * Contract shared by the blocking and pooled clients: GET and POST variants that report each
 * response to an IHttpClientListener, plus an isWaiting poll.
 */
package com.ug.sdk.common.http;

import android.app.Activity;

import com.ug.sdk.common.http.entity.IHttpEntity;

import java.util.Map;

public interface IHttpClient {
    boolean isWaiting();

    void post(String url, IHttpClientListener listener);

    void post(String url, Map<String, String> params, IHttpClientListener listener);

    void post(String url, IHttpEntity httpEntity, IHttpClientListener listener);

    void get(String url, IHttpClientListener listener);

    void get(String url, Map<String, String> params, IHttpClientListener listener);

    /**
     * postType selects which stored token, if any, is sent with the request.
     */
    void _post(int postType, Activity activity, String url, Map<String, String> params, IHttpClientListener listener);


}
