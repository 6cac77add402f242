/*
 * Performs each request synchronously on the calling thread. It builds an HttpGet or HttpPost,
 * runs it, and calls the listener with the response text before returning, or with onFail when the
 * result is null. Because nothing runs in the background, isWaiting always reports false.
 */
package com.ug.sdk.common.http;

import android.app.Activity;

import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;

import java.util.Map;

public class DefaultHttpClient implements IHttpClient {


    /**
     * Left empty: a token request through this client sends nothing, saves no tokens and never
     * calls the listener.
     */
    @Override
    public void _post(int postType, Activity activity, String url, Map<String, String> params, IHttpClientListener listener) {

    }

    /**
     * Blocks the caller until execute returns.
     */
    @Override
    public void post(String url, IHttpClientListener listener) {
        HttpPost ugPost = new HttpPost(url);
        String result = ugPost.execute();
        if (listener != null) {
            if (result != null){
                listener.onSuccess(result);
            }else {
                listener.onFail();
            }
        }
    }

    @Override
    public void post(String url, Map<String, String> params, IHttpClientListener listener){
        HttpPost ugPost = new HttpPost(url, params);
        String result = ugPost.execute();
        if (listener != null) {
            if (result != null){
                listener.onSuccess(result);
            }else {
                listener.onFail();
            }
        }

    }


    @Override
    public void post(String url, IHttpEntity httpEntity,IHttpClientListener listener) {
        String result = new HttpPost(url,httpEntity).execute();
        if (listener != null) {
            if (result != null){
                listener.onSuccess(result);
            }else {
                listener.onFail();
            }
        }
    }

    @Override
    public void get(String url, IHttpClientListener listener) {
        HttpGet get = new HttpGet(url);
        String result = get.execute();
        if (listener != null) {
            if (result != null){
                listener.onSuccess(result);
            }else {
                listener.onFail();
            }
        }
    }

    /**
     * Unlike AsyncHttpClient, nothing here catches exceptions from HttpGet, so they reach the
     * caller.
     */
    @Override
    public void get(String url, Map<String, String> params, IHttpClientListener listener) {
        HttpGet  get = new HttpGet(url,params);
        String result = get.execute();
        if (listener != null) {
            if (result != null){
                listener.onSuccess(result);
            }else {
                listener.onFail();
            }
        }
    }

    /**
     * No request is pending once a call returns, since every call here either finishes its request
     * first or, for _post, sends none.
     */
    @Override
    public boolean isWaiting() {
        return false;
    }
}
