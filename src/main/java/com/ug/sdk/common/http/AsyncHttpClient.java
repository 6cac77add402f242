/*
 * Runs each HTTP request on the supplied ExecutorService, so every call only submits a task and
 * the listener is later called on a pool thread, with the response text or with onFail when the
 * result is null. A volatile isWaiting flag is set before each task is submitted and cleared
 * inside the task once its request returns, so callers can poll whether a request is in flight.
 * The token variant _post also passes each response to saveToken, which stores access and refresh
 * tokens through StoreUtils. Later withAccessToken and withRefreshToken calls read those stored
 * tokens back.
 */
package com.ug.sdk.common.http;

import android.app.Activity;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.http.entity.IHttpEntity;
import com.ug.sdk.common.http.methods.HttpGet;
import com.ug.sdk.common.http.methods.HttpPost;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AsyncHttpClient implements IHttpClient {
    /**
     * Supplied by the caller; this class submits work to it but never shuts it down.
     */
    private ExecutorService executor;
    /**
     * Volatile because pool threads write it while the caller's thread reads it. Every request
     * shares this one flag: each submit sets it and each finished task clears it.
     */
    private volatile boolean isWaiting;

    public AsyncHttpClient(ExecutorService executor){
        this.executor = executor;
    }

    @Override
    public void get(final String url, final IHttpClientListener listener) {
        // Set before submitting, so isWaiting() already reports true when this method returns.
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpGet get = new HttpGet(url);
                String result = get.execute();
                // Cleared before the listener runs, so a callback that polls isWaiting sees false.
                isWaiting = false;
                if (listener != null) {
                    if (result != null){
                        listener.onSuccess(result);
                    }else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpGet get = null;
                // Only this variant wraps its work in try/catch. An exception from building or
                // running the HttpGet becomes an onFail callback instead of ending the task with
                // no callback.
                try {
                    get = new HttpGet(url,params);
                    String result = get.execute();
                    isWaiting = false;
                    if (listener != null) {
                        if (result != null){
                            listener.onSuccess(result);
                        }else {
                            listener.onFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isWaiting = false;
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    @Override
    public void post(final String url, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost ugPost = new HttpPost(url);
                String result = ugPost.execute();
                isWaiting = false;
                if (listener != null) {
                    if (result != null){
                        listener.onSuccess(result);
                    }else {
                        listener.onFail();
                    }
                }
            }
        });
    }


    @Override
    public void post(final String url, final IHttpEntity httpEntity,final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost ugPost = new HttpPost(url,httpEntity);
                String result = ugPost.execute();
                isWaiting = false;
                if (listener != null) {
                    if (result != null){
                        listener.onSuccess(result);
                    }else {
                        listener.onFail();
                    }
                }
            }
        });
    }




    @Override
    public void _post(final int postType, final Activity activity, final String url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        // Inside the task the branch is chosen by postType. Any other value sends nothing, calls
        // no listener and leaves isWaiting true.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // withNoToken sends params with no stored token, but still saves any tokens the
                // response carries.
                if (postType == Constants.postType.withNoToken) {
                    HttpPost ugPost = new HttpPost(url, params);
                    String result = ugPost._execute();
                    isWaiting = false;
                    // saveToken runs before the listener, so a callback that immediately sends a
                    // token request already finds the new tokens stored.
                    saveToken(activity, result);
                    if (listener != null) {
                        if (result != null) {
                            Log.d("UGSDK", "网络请求结果接收成功");
                            listener.onSuccess(result);
                        } else {
                            Log.d("UGSDK", "网络请求结果为空");
                            listener.onFail();
                        }
                    }
                } else if (postType == Constants.postType.withAccessToken) {
                // With no stored access token the call fails without any network request.
                if (StoreUtils.getString(activity,"access_token") == null || StoreUtils.getString(activity,"access_token") == "" ){
                    Log.d("UGSDK","access token 没有获取到");
                    isWaiting = false;
                    if (listener != null) {
                        listener.onFail();
                    }
                }else {
                    String accessToken = StoreUtils.getString(activity, "access_token");
                    Log.d("UGSDK","本地access_token 已获取");
                    // The stored token and postType are handed to HttpPost together with url and
                    // params.
                    HttpPost ugPost = new HttpPost(accessToken, postType,url, params);
                    String result = ugPost._execute();
                    isWaiting = false;
                    saveToken(activity, result);
                    if (listener != null) {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail();
                        }
                    }
                }
                } else if (postType == Constants.postType.withRefreshToken) {
                    // Unlike the access-token branch, the refresh token is sent as read, with no
                    // check that one was stored.
                    String refreshToken = StoreUtils.getString(activity, "refresh_token");
                    HttpPost ugPost = new HttpPost(refreshToken, postType, url, params);
                    String result = ugPost._execute();
                    isWaiting = false;
                    saveToken(activity, result);
                    if (listener != null) {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFail();
                        }
                    }
                }
            }
        });


    }

    @Override
    public void post(final String url, final Map<String, String> params, final IHttpClientListener listener){
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpPost ugPost = new HttpPost(url,params);
                String result = ugPost.execute();
                isWaiting = false;
                if (listener != null) {
                    if (result != null){
                        listener.onSuccess(result);
                    }else {
                        listener.onFail();
                    }
                }
            }
        });
    }



    /**
     * Expects a JSON body whose data.info object holds access_token and/or refresh_token, and
     * writes each token it finds under its own key after deleting the earlier value. A missing
     * data object makes the chained optJSONObject call throw. That failure, like any other here,
     * is caught and only printed, and stored tokens are left as they were.
     */
    public void saveToken(Activity activity,String result){
        try {
            // optJSONObject returns null rather than throwing when info is absent; the null check
            // below handles that case.
            JSONObject jsonObject = new JSONObject(result).optJSONObject("data").optJSONObject("info");
            if (jsonObject != null){
                String access_token = jsonObject.optString("access_token");
                String refresh_token = jsonObject.optString("refresh_token");

                if (access_token != null && access_token != "") {
                    String token = StoreUtils.getString(activity, "access_token");
                    if (token != null && token != "") {
                        StoreUtils.delete(activity, "access_token");
                    }
                    StoreUtils.putString(activity,"access_token",access_token);
                    Log.d("UGSDK","access_token 已保存");
                }

                if (refresh_token != null && refresh_token != "") {
                    String token = StoreUtils.getString(activity, "refresh_token");
                    if (token != null && token != "") {
                        StoreUtils.delete(activity, "refresh_token");
                    }
                    StoreUtils.putString(activity,"refresh_token",refresh_token);
                    Log.d("UGSDK","refresh_token 已保存");
                } else {
                    Log.w("UGSDK", "这个接口不下发RefreshToken");
                }
            } else {
                Log.w("UGSDK", "这个接口不下发双Token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
