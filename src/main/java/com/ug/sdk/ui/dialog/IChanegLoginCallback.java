/*
 * Receives the user after a login dialog completes an account change.
 */
package com.ug.sdk.ui.dialog;

import com.ug.sdk.data.UGUser;

public interface IChanegLoginCallback {
    void onSocailChangeLoginSuccess(UGUser user);
}
