/*
 * The callback interface the game implements and passes to UGPlatform.init, which hands it to
 * SDKManager and also keeps it in UGPlatform.listener. Successful outcomes for login, account
 * switch, binding and upgrade come with a UGUser, and a successful payment comes with a UGOrder.
 * Failures and the remaining results come as an int code with a String message, apart from
 * OnEvent, which takes an event name and a message.
 */
package com.ug.sdk;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGUser;

public interface UGSDKListener {
    /**
     * SDK初始化成功
     */
    void onInitSuccess();

    /**
     * SDK初始化失败
     */
    void onInitFailed(int code, String msg);

    /**
     * 登录成功
     */
    void onLoginSuccess(UGUser user);

    /**
     * 登录失败
     */
    void onLoginFailed(int code, String msg);

    /**
     * 注销成功
     */
    void onLogout();

    /***
     *支付成功
     */
    void onPaySuccess(UGOrder order);

    void OnDetailCurrencycode(int code, String msg);
    /**
     * 支付失败
     */
    void onPayFailed(int code, String msg);

    /**
     * 退出成功
     */
    void onExitSuccess();

    /**
     * 切换账号登录成功
     */
    void onChangeLoginSuccess(UGUser user);

    /**
     * 绑定成功
     */
    void onBindSuccess(UGUser user);

    /**
     * 绑定失败
     */
    void onBindFailed(int code, String msg);

    /**
     * 解除绑定成功
     */
    void onUnBindSuccess(UGUser user);

    /**
     * 升级成功
     */
    void onUpgradeSuccess(UGUser user);

    void onCertification(int code,String msg);

    void OnEvaluate(int code,String msg);
    void OnPostException(int code,String msg);
    void OnEvent(String event,String msg);

}
