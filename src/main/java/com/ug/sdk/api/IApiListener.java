package com.ug.sdk.api;

/**
 * Result of an API call. Callbacks run on the HTTP executor thread.
 */
public interface IApiListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
