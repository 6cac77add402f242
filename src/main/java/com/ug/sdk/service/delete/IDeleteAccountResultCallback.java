/*
 * Receives role-list and account-deletion results from DeleteAccount, with 0 meaning success.
 */
package com.ug.sdk.service.delete;

import java.util.ArrayList;

public interface IDeleteAccountResultCallback {

    void onGetRoleInfoCallBack(int msgId, ArrayList res);

    void OnDeleteAccountCallBack(int msgId, String res);
}
