/*
 * Fetches the logged-in user's role list and requests account deletion through UserApi, and
 * reports both results through one IDeleteAccountResultCallback held by a single lazily created
 * instance. Both methods read the uid from SDKManager's logged-in user, so a user must be logged
 * in before either is called.
 */
package com.ug.sdk.service.delete;

import android.app.Activity;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.service.SDKManager;

import java.util.ArrayList;

public class DeleteAccount {
    private static DeleteAccount instance;

    public static DeleteAccount getIntance(){
        if(instance == null){
            instance = new DeleteAccount();
        }
        return instance;
    }

    /**
     * Holds the listener of the most recent call, and each call replaces it, so a still-pending
     * earlier request reports to the newer listener.
     */
    private IDeleteAccountResultCallback _callback;

    /**
     * 回调-获取可用角色信息
     * @param _context
     * @param _listener
     */
    public void GetRoleList(Activity _context, IDeleteAccountResultCallback _listener) {
        _callback = _listener;
        // Success reports code 0 with the list, while failure reports the failure code with a null
        // list and drops the message text.
        UserApi.GetRoleList(1,_context, SDKManager.getInstance().getLoginedUser().getUid(), new IApiListener<ArrayList>() {
            @Override
            public void onSuccess(ArrayList res) {
                _callback.onGetRoleInfoCallBack(0,res);
            }

            @Override
            public void onFailed(int msgId, String msg) {
                _callback.onGetRoleInfoCallBack(msgId, null);
            }
        });
    }

    /**
     * 注销账户
     * @param _context
     * @param _listener
     */
    public void LogOff(Activity _context, IDeleteAccountResultCallback _listener){
        _callback = _listener;
        // Success passes 0 with the uid the server returns, and failure passes the code and
        // message through unchanged.
        UserApi.LogOff(_context, SDKManager.getInstance().getLoginedUser().getUid(), new IApiListener<String>() {
            @Override
            public void onSuccess(String uid) {
                _callback.OnDeleteAccountCallBack(0,uid);
            }

            @Override
            public void onFailed(int msgId, String msg) {
                _callback.OnDeleteAccountCallBack(msgId,msg);
            }
        });
    }
}
