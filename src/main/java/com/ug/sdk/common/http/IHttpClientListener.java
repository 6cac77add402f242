package com.ug.sdk.common.http;

public interface IHttpClientListener {

    /**
     * The response text of an HTTP 200 reply.
     */
    void onSuccess(String result);

    /**
     * No usable reply: a network error or a status other than 200.
     */
    void onFail();
}
