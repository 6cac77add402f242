/*
 * Uploads one game role's details to /account/role/upload in a single request, then tells the
 * listener only whether it worked, passing null on success and ignoring the response body.
 */
package com.ug.sdk.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.data.UGRoleData;

import org.json.JSONObject;

public class RoleApi {

    /**
     * Text fields are given defaults before sending: a null or empty roleName, serverName, vip or
     * extraData becomes "", and a null or empty roleLevel becomes "1". channelID is always "0".
     * Non-string fields are concatenated with "", so a createTime of 0 is sent as "0".
     */
    public static void upload(final int postType,
                              Activity activity,
                              UGRoleData roleData,
                              final IApiListener listener) {

        new ApiRequest.Builder("/account/role/upload")
                .addParam("type", roleData.getType() + "")
                .addParam("uid", roleData.getUid() + "")
                .addParam("serverID", roleData.getServerID())
                .addParam("roleID", roleData.getRoleID())
                .addParam("channelID", "0")
                .addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "1" : roleData.getRoleLevel())
                .addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName())
                .addParam("vip", TextUtils.isEmpty(roleData.getVip()) ? "" : roleData.getVip())
                .addParam("createTime", roleData.getCreateTime() + "")
                .addParam("lastLevelUpTime", roleData.getLastLevelUpTime() + "")
                .addParam("extraData", !TextUtils.isEmpty(roleData.getExtraData()) ? roleData.getExtraData() : "")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }
}
