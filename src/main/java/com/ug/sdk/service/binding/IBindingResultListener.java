package com.ug.sdk.service.binding;

import com.ug.sdk.data.UGUser;

/**
 * 绑定结果监听者
 *
 * */
public interface IBindingResultListener
{
    /**
     * 绑定成功的回调
     *
     * @param user 当前的用户信息。
     *
     */
    void onBindingSuccess(UGUser user);

    /**
     * 绑定失败的回调
     *
     * @param type 第三方平台类型。
     * @param errorCode 错误码，未筛选。
     * @param msg 错误信息。
     *
     */
    void onBindingFailed(int type, int errorCode, String msg);
}
