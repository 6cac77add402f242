package com.ug.sdk.api;

import org.json.JSONObject;

/**
 * Raw server reply: onSuccess gets the whole response JSON when its code is 0, onFailed the
 * server's code and message or a local error code.
 */
public interface IResponseCallback {

    void onSuccess(JSONObject response);

    void onFailed(int code, String msg);
}
