/*
 * Receives the outcome of an account reset request: a success data string, or an error code and
 * message.
 */
package com.ug.sdk.service.resetpwd;

public interface IResetPWDCallback {

    void onResetPWDSuccess( String data);

    void onResetPWDFailed(int errorCode, String errorMsg);

}
