/*
 * Callback with two outcomes: a success message, or a failure code with a message.
 */
package com.ug.sdk.service.certification;

/**
 * 实名认证结果回调接口
 */
public interface ICheckRealNameCallback {
    void onRealNameSuccess(String message);
    void onRealNameFailed(int code, String msg);
}
