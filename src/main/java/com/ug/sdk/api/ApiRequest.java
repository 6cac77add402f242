/*
 * Builds signed POST requests to the SDK server and turns the JSON replies into callback results.
 * A request is made through Builder, which fills two equal parameter maps, and is sent with
 * execute or _execute. Before sending, either method adds appID, a timestamp in seconds and a
 * signature over the other parameters. A reply whose "code" is 0 goes to onSuccess and any other
 * code to onFailed. _execute also handles an expired access token: it checks the stored refresh
 * token, asks the server for a token refresh and then resends the untouched originParams copy.
 */
package com.ug.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.http.IHttpClientListener;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.SignUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.service.SDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Codes the server puts in the reply's "code" field; a reply with no "code" counts as
     * S_CODE_FAILURE.
     */
    public static final int S_CODE_SUCCESS = 0;
    public static final int S_CODE_FAILURE = 1;
    public static final int S_CODE_EXCEPTION = -1;

    /**
     * Codes this class passes to onFailed itself: 2 when the HTTP layer reports a failure, 3 when
     * the reply cannot be parsed as JSON.
     */
    public static final int R_CODE_SUCCESS = 0;
    public static final int R_CODE_FAIL = 1;
    public static final int R_CODE_NETWORK_ERROR = 2;
    public static final int R_CODE_RESPONSE_ERROR = 3;
    public static final int R_CODE_EXCEPTION = 4;

    /**
     * May be relative or absolute; getUrl resolves it against the configured base URL each time a
     * request is sent.
     */
    private String url;
    /**
     * Sending adds appID, timestamp and sign to this map in place.
     */
    private Map<String, String> params;
    /**
     * Holds the same entries as params when built but is not touched by the first send, so a retry
     * after a token refresh can add a fresh timestamp and signature to it.
     */
    private Map<String, String> originParams;

    /**
     * Only Builder creates instances.
     */
    private ApiRequest() {
    }

    /**
     * 获取应用ID
     */
    protected String getAppID() {
        return GlobalConfig.getInstance().getLocalConfig("ug.server.ID");
    }

    /**
     * 获取应用Key
     */
    protected String getAppKey() {
        return GlobalConfig.getInstance().getLocalConfig("ug.server.Key");
    }

    /**
     * 从配置信息中获取基础URL
     */
    protected String getBaseUrl() {
        String baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.server.url");

        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        return baseUrl;
    }

    protected String getUrl(String uri) {
        // An empty or null uri resolves to the bare base URL.
        if (TextUtils.isEmpty(uri)) {
            return getBaseUrl();
        }

        // Any uri beginning with "http" is taken as absolute and returned unchanged.
        if (uri.startsWith("http") || uri.startsWith("https")) {
            return uri;
        }

        if (!uri.startsWith("/")) {
            uri = "/" + uri;
        }

        return getBaseUrl() + uri;
    }


    public void execute(final IResponseCallback callback) {
        // A request built by Builder already has a map; this guards against a missing one.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Caller-supplied values win; each key is filled only when absent.
        if (!params.containsKey("appID"))
            params.put("appID", GlobalConfig.getInstance().getAppID());
        if (!params.containsKey("timestamp"))
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        // The signature is added last, so it is computed over the caller's parameters plus appID
        // and timestamp.
        if (!params.containsKey("sign"))
            params.put("sign", SignUtils.sign(params, GlobalConfig.getInstance().getAppKey()));
        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {

            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "code" defaults to 1 and is reported as a failure with the
                        // server's "msg", or an empty message.
                        int code = jsonObject.optInt("code", S_CODE_FAILURE);
                        String message = jsonObject.optString("msg", "");

                        Log.d("UGSDK", String.format("获取到的服务器Code： %s", code));

                        if (code == S_CODE_SUCCESS) {
                            callback.onSuccess(jsonObject);
                        } else {
                            callback.onFailed(code, message);
                        }
                    } catch (Exception e) {
                        // Invalid JSON, or an exception thrown by the callback's own onSuccess,
                        // both end up here and are reported as code 3.
                        Log.e("UGSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    /**
     * Same signing and reply handling as execute, but sent through _post with a post type and
     * Activity, and with token-error handling. Unlike execute, params must already exist.
     */
    public void _execute(final int postType, final Activity context, final IResponseCallback callback) {
        if (!params.containsKey("appID"))
            params.put("appID", GlobalConfig.getInstance().getAppID());
        if (!params.containsKey("timestamp"))
            params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        if (!params.containsKey("sign"))
            params.put("sign", SignUtils.sign(params, GlobalConfig.getInstance().getAppKey()));
        Log.d("UGSDK", "===============请求的params： " + params);
        HttpClient.getInstance()._post(postType, context, getUrl(url), params, new IHttpClientListener() {

            @Override
            public void onSuccess(String result) {
                Log.d("UGSDK", "api request result. url:" + url + "; result:" + result);

                if (callback != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code", S_CODE_FAILURE);
                        String message = jsonObject.optString("msg", "");
                        if (code == S_CODE_SUCCESS) {

                            callback.onSuccess(jsonObject);
                        } else {
                            // The expired-access-token path returns nothing to the callback
                            // directly; any result comes later from the resent request.
                            if (code == Constants.ErrorCode.accessTokenExpired) {
                                Log.d("UGSDK", "接口访问时，AccessToken过期");
                                // Reads the stored refresh token, takes its second dot-separated
                                // part and Base64-decodes it as a JSON payload. A token without a
                                // dot makes token[1] throw, which the outer catch reports as code
                                // 3.
                                String refreshToken = StoreUtils.getString(context, "refresh_token");
                                String[] token = refreshToken.split("\\.");
                                String payload = Base64.decode(token[1]);

                                try {
                                    // exp is read as seconds and is 0 if the payload has no "exp"
                                    // field.
                                    long exp = new JSONObject(payload).optLong("exp");
                                    // now is in seconds like exp. With exp = now + 3600, exp - now
                                    // = 3600 <= 86400, so the player is sent to re-authentication.
                                    // With exp = now + 2 days, the code goes on to the refresh
                                    // call.
                                    long now = System.currentTimeMillis() / 1000;
                                    Log.d("UGSDK", String.format("本地refreshToken过期时间： %s", exp));
                                    Log.d("UGSDK", String.format("本地时间： %s", System.currentTimeMillis() / 1000));
                                    // refreshToken 剩余有效期不足一天时，需要重新认证
                                    if ((exp - now) <= (24 * 60 * 60)) {
                                        if (exp < now) {
                                            SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                            return;
                                        }else {
                                            SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                            return;
                                        }
                                    }

                                    Log.d("UGSDK", "本地accessToken过期，请求刷新accessToken");

                                    // A new map, so all three keys are always added; the refresh
                                    // call carries only appID, timestamp and a signature over
                                    // those two.
                                    Map<String, String> refreshParams = new HashMap<String, String>();
                                    if (!refreshParams.containsKey("appID"))
                                        refreshParams.put("appID", GlobalConfig.getInstance().getAppID());
                                    if (!refreshParams.containsKey("timestamp"))
                                        refreshParams.put("timestamp", "" + System.currentTimeMillis() / 1000);
                                    if (!refreshParams.containsKey("sign"))
                                        refreshParams.put("sign", SignUtils.sign(refreshParams, GlobalConfig.getInstance().getAppKey()));
                                    // Sent with the withRefreshToken post type to the fixed
                                    // refresh path, reusing the caller's Activity.
                                    HttpClient.getInstance()._post(Constants.postType.withRefreshToken, context, getUrl("/account/comm/tokenrefresh"), refreshParams, new IHttpClientListener() {
                                        @Override
                                        public void onSuccess(String result) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                int code = jsonObject.optInt("code", S_CODE_FAILURE);
                                                jsonObject.optString("msg", "");

                                                // A refused refresh goes to SDKManager with the
                                                // refresh reply's code; the caller's callback is not
                                                // called.
                                                if (code != S_CODE_SUCCESS) {
                                                    SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                                } else {
                                                    // originParams still lacks the first send's
                                                    // additions, so it gets a new timestamp and a
                                                    // signature computed at retry time.
                                                    if (!originParams.containsKey("appID"))
                                                        originParams.put("appID", GlobalConfig.getInstance().getAppID());
                                                    if (!originParams.containsKey("timestamp"))
                                                        originParams.put("timestamp", "" + System.currentTimeMillis() / 1000);
                                                    if (!originParams.containsKey("sign"))
                                                        originParams.put("sign", SignUtils.sign(originParams, GlobalConfig.getInstance().getAppKey()));
                                                    Log.d("UGSDK", "OriginalParams : " + originParams);
                                                    // Resends to the same url with the original post
                                                    // type; this reply is handled like execute's, with
                                                    // no further refresh attempt.
                                                    HttpClient.getInstance()._post(postType, context, getUrl(url), originParams, new IHttpClientListener() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            Log.d("UGSDK", "中继postType" + postType);
                                                            Log.d("UGSDK", "中继url" + getUrl(url));
                                                            Log.d("UGSDK", "中继params" + params);
                                                            if (callback != null) {
                                                                try {

                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    int code = jsonObject.optInt("code", S_CODE_FAILURE);
                                                                    String message = jsonObject.optString("msg", "");

                                                                    Log.d("UGSDK", String.format("获取到的服务器Code： %s", code));

                                                                    if (code == S_CODE_SUCCESS) {
                                                                        callback.onSuccess(jsonObject);
                                                                    } else {
                                                                        callback.onFailed(code, message);
                                                                    }
                                                                } catch (Exception e) {
                                                                    callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            if (callback != null) {
                                                                callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                // Covers invalid refresh JSON and exceptions from
                                                // the nested resend setup; reported to the callback
                                                // as code 3.
                                                e.printStackTrace();
                                                if (callback != null) {
                                                    callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFail() {
                                            // Reports the original access-token-expired code, not
                                            // a refresh code, and does not call the callback.
                                            SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                            Log.d("UGSDK", "请求中途刷新accessToken失败");
                                        }
                                    });

                                } catch (Exception e) {
                                    // Invalid payload JSON ends here with only a stack trace; the
                                    // callback gets no result.
                                    e.printStackTrace();
                                }
                            }
                            // These access-token and refresh-token errors go to SDKManager for
                            // re-authentication instead of to the callback.
                            if (code == Constants.ErrorCode.accessTokenWrongType || code == Constants.ErrorCode.accessTokenIllegal || code == Constants.ErrorCode.access_accountChanged) {
                                SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                return;
                            }
                            if (code == Constants.ErrorCode.refreshTokenIllegal || code == Constants.ErrorCode.refreshTokenExpired || code == Constants.ErrorCode.refresh_accountChanged) {
                                SDKManager.getInstance().onHandlePostException(code, "请求异常需要重新认证玩家身份");
                                return;
                            }
                            // Stops an expired-token code from also reaching the callback, since
                            // the block above has already started the refresh.
                            if (code == Constants.ErrorCode.accessTokenExpired) {
                                return;
                            }
                            // callback is known to be non-null here because of the check at the
                            // top of onSuccess.
                            callback.onFailed(code, message);
                        }
                    } catch (Exception e) {
                        // Parse errors, and exceptions raised by the token handling above outside
                        // its inner try, are reported as code 3.
                        Log.e("UGSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }


    /**
     * Collects the URL and parameters; build hands its own maps to the request without copying, so
     * requests built from one Builder share them.
     */
    public static class Builder {
        private Map<String, String> params;
        private Map<String, String> originParams;
        private String url;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap<String, String>();
            this.originParams = new HashMap<String, String>();
        }

        /**
         * Skips pairs with an empty or null key or value and logs them instead of failing.
         * Accepted pairs go into both maps, so the copy used for a retry matches the first send.
         */
        public Builder addParam(String key, String val) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                Log.d("UGSDK", "ApiRequest ignore a null param.key:" + key + ";val:" + val);
                return this;
            }

            params.put(key, val);
            originParams.put(key, val);
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            request.params = params;
            request.originParams = originParams;

            return request;
        }

    }
}
