/*
 * Callback for a login result: the user on success, or a code and message on failure.
 */
package com.ug.sdk.service.login;

import com.ug.sdk.data.UGUser;

public interface ILoginResultListener {

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int code, String msg);
}
