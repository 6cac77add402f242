/*
 * Acts as the single entry point the game uses for the SDK. It sets up the pay, binding and login
 * sub-managers, fetches remote config, gates startup on privacy-protocol consent, and drives
 * login, pay, share, real-name certification and support screens. Results from the dialogs and
 * sub-managers come back through the public on* methods, which update the shared current user and
 * pass the outcome to the game's UGSDKListener. init must run first, because it stores that
 * listener and the init parameters. A login requested while the init request is still pending is
 * held and run once init succeeds. Consent is kept on the device as the integer "ug.agreement" in
 * StoreUtils.
 */
package com.ug.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.ug.sdk.UGSDKListener;
import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IAgreement;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.api.impl.RoleApi;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.app.LanguageHelper;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.Base64;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGAIHelpUserInfo;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.certification.CertificationTask;
import com.ug.sdk.service.certification.ICertificationListener;
import com.ug.sdk.service.evaluate.IEvaluateResultCallback;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.UGShareManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialog;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.BindingDialog;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.dialog.LoginV2Dialog;
import com.ug.sdk.ui.dialog.PermissionDeclare.PermissionDeclareDialog;
import com.ug.sdk.ui.dialog.Protocol.ProtocolDialog;
import com.ug.sdk.ui.dialog.RealName.LmdRealNameDialog;
import com.ug.sdk.ui.dialog.evaluate.EvaluateDialog;
import com.ug.sdk.ui.widgets.UpdateDialog;

import java.util.Stack;
import java.util.Timer;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UG SDK 主业务管理类
 */
public class SDKManager {

    /**
     * Created on the first getInstance call and returned by every later call, so the listener,
     * user and init flags below are shared by all callers.
     */
    private static SDKManager instance = null;
    /**
     * This class declares these two stacks but never reads or changes them; being static and
     * public, they are shared across the whole process.
     */
    public static Stack<BaseDialog> dialogStack = new Stack<>();
    public static Stack<BaseDialogFragment> dialogFragmentStack = new Stack<>();
    /**
     * Starts true and is only read and written through GetBinding and SetBinding; being static, it
     * is shared by every caller of the singleton.
     */
    private static boolean IsBinding = true;
    //facebook
    public static CallbackManager callbackManager;
    /**
     * Set by init before its parameters are checked. Several methods call it without a null check,
     * so they rely on init having run.
     */
    private UGSDKListener listener;
    /**
     * Starts as an empty UGUser rather than null. Login, bind and upgrade callbacks replace it,
     * and logout and onLogout set it to null, so readers must handle both an empty uid and null.
     */
    private UGUser currLoginedUser = new UGUser();
    /**
     * Set only when the remote init request succeeds; login refuses to proceed until this is true.
     */
    private boolean inited = false;
    /**
     * True from the start of init until the init request answers, either way; login uses it to
     * defer instead of failing.
     */
    private boolean initing = false;
    /**
     * Records a login requested while initing, so the init success callback can run login in place
     * of the protocol check.
     */
    private boolean loginAfterInit = false;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * Returns the static binding flag boxed as a Boolean; it is true until SetBinding(false) is
     * called.
     */
    public Boolean GetBinding() {
        return IsBinding;
    }

    public void SetBinding(boolean binding) {
        IsBinding = binding;
    }

    /**
     * 获取多语言
     */
    public void getLanguageSetting(final Activity context, UGInitParams params, final IApiListener<Integer> listener) {
        // Stored before the request so GlobalConfig holds these parameters by the time the
        // multilingual request is built.
        GlobalConfig.getInstance().setInitParams(params);
        UserApi.getMultilingual(context, new IApiListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                //多语言修改在此
                LanguageHelper.setLanguage(context);
                // The language is applied before the caller is told of success, so the caller
                // already sees the new language setting.
                listener.onSuccess(integer);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures are passed through unchanged and the language setting is left as it
                // was.
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Gates startup on consent. If "ug.agreement" is already non-zero, onAgreement fires at once
     * with no network call. Otherwise it fetches the agreement config. When the protocol switch is
     * off it proceeds, and when on it shows the protocol dialog, so onAgreement fires only after
     * the user agrees. If the fetch fails, a one-button dialog that exits the app is shown and
     * agreementListener is never called.
     */
    public void agreementProX(final Activity context, UGInitParams params, final IAgreement agreementListener) {
        if (StoreUtils.getInt(context, "ug.agreement", 0) != 0) {
            Log.e("UGSDK", "已经同意过直接跳转");
            agreementListener.onAgreement();
            return;
        }
        agreementPro(context, params, new IApiListener<UGConfig>() {
            @Override
            public void onSuccess(UGConfig data) {
                final String privacyProtocolUrl = data.getPrivacyProtocolUrl();
                final String userProtocolUrl = data.getUserProtocolUrl();
                // A protocol state of 0 lets the game continue without storing consent, so the
                // next call asks the server again.
                if (data.getProtocolState() == 0) {
                    agreementListener.onAgreement();
                    Log.e("UGSDK", "开关未打开过直接跳转");
                    return;
                }
                Log.d("UGSDK", "privacy protocol url:" + privacyProtocolUrl + "; user protocol url:" + userProtocolUrl);
                Log.e("UGSDK", "1");
                // Android dialogs must be created on the UI thread, so the upload and the protocol
                // dialog are posted there from the network callback.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("UGSDK", "2");
                        // The action upload runs only while "ug_disagree_protocol" is still 0, its
                        // default. Its result is only logged, and the protocol dialog is shown
                        // whether it succeeds or fails.
                        if (StoreUtils.getInt(context, "ug_disagree_protocol", 0) == 0) {
                            UserApi.uploadActionAboutAgreement(context, 5, 1, new IApiListener() {
                                @Override
                                public void onSuccess(Object data) {
                                    Log.d("SDKManager:", "用户收到协议弹窗行为上传成功");
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    Log.d("SDKManager:", "用户收到协议弹窗行为上传失败");
                                }
                            });
                        }
                        agreement(context, privacyProtocolUrl, userProtocolUrl, agreementListener);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", "ug sdk getAgreement 请求用户协议获取失败 failed. code:" + code + ";msg:" + msg);
                // A failed fetch leaves the game unable to show the agreement, so the exit-only
                // tip dialog is posted to the UI thread in place of any agreement callback.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        missagreement(context);
                    }
                });

            }
        });
    }

    /**
     * Returns without calling either listener method when consent is already stored, so callers
     * must check "ug.agreement" first, as agreementProX does.
     */
    private void agreementPro(final Activity activity, UGInitParams params, final IApiListener<UGConfig> listener) {
        if (StoreUtils.getInt(activity, "ug.agreement", 0) != 0) {
            Log.e("UGSDK", "隐私协议未打开 原因：已经同意过");
            return;
        }
        GlobalConfig.getInstance().setInitParams(params);
        new ApiRequest.Builder("/account/app/getAgreement")
                .build()._execute(0, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    // A response without a "data" object is reported as failure code 3, the same
                    // code used when parsing throws below.
                    if (data == null) {
                        listener.onFailed(3, "/account/app/getAgreement failed. response parse failed");
                        return;
                    }
                    UGConfig config = new UGConfig();
                    config.protocolJson(data);
                    // The UGConfig passed on holds only the protocol fields filled by protocolJson
                    // from the "data" object.
                    listener.onSuccess(config);
                } catch (JSONException ex) {
                    Log.e("UGSDK", "user/getAgreement failed. response parse failed with exception.", ex);
                    listener.onFailed(3, "user/getAgreement failed.. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Only an agree callback is given to the dialog. Consent is written as 1 before onAgreement
     * fires, so any later agreementProX call short-circuits without a network request.
     */
    private void agreement(final Activity context, String privacyUrl, String userUrl, final IAgreement agreementListener) {
        //隐私协议
        Log.e("UGSDK", "打开隐私协议");
        ProtocolDialog.ShowDialog(context, privacyUrl, userUrl, new ProtocolDialog.IProtocolListener() {
            @Override
            public void onAgreed() {
                StoreUtils.putInt(context, "ug.agreement", 1);
                agreementListener.onAgreement();
            }
        });
    }

    /**
     * Shown when the agreement config cannot be fetched. Its single button finishes the activity
     * and then ends the process, so the game cannot continue past this point without consent data.
     */
    private void missagreement(final Activity context) {
        android.util.Log.e("UGSDK", "隐私协议请求失败，弹窗打开提示");
        CommonTipsDialog.ResultCallBack callback = new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
                //退出应用
                context.finish();
                // Calling finish alone would leave the process alive; System.exit(0) stops it
                // outright after the activity is closed.
                System.exit(0);
            }
        };
        CommonTipsDialog.showDialog(context, ResourceUtils.getString(context, "R.string.ug_10304"), ResourceUtils.getString(context, "R.string.ug_110011"), callback, ResourceUtils.getString(context, "R.string.ug_10013"));
    }

    /**
     * Shown when the init request fails, with two buttons. Exit finishes the activity and ends the
     * process. Retry calls initSDK directly, not init, so the listener, parameters and
     * sub-managers set up by init are reused, and only the device report and config request run
     * again.
     */
    private void missInit(final Activity context) {
        android.util.Log.e("UGSDK", "隐私协议请求失败，弹窗打开提示");
        CommonTipsDialog.ResultCallBack exitCallback = new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
                //退出应用
                context.finish();
                System.exit(0);
            }
        };
        CommonTipsDialog.ResultCallBack retryCallback = new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
                //重新初始化
                SDKManager.getInstance().initSDK(context);
            }
        };
        CommonTipsDialog.showDialog(context, ResourceUtils.getString(context, "R.string.ug_10304"), ResourceUtils.getString(context, "R.string.ug_11055"), exitCallback, retryCallback,
                ResourceUtils.getString(context, "R.string.ug_10104"), ResourceUtils.getString(context, "R.string.ug_11054"));
    }

    /**
     * The listener is assigned before validation, and a RuntimeException is thrown if the listener
     * or params are null or the app ID or key is empty; for example, an empty key throws before
     * any sub-manager is touched. After that the order is analytics start, params into
     * GlobalConfig, pay, binding and login managers, error codes, the Facebook callback manager,
     * then the remote init request.
     */
    public void init(Activity activity, UGInitParams params, UGSDKListener listener) {
        this.listener = listener;
        if (listener == null || params == null || TextUtils.isEmpty(params.getAppID()) || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("init params not valid.");
        }
        // Set before any asynchronous work starts, so a login call made at any point before the
        // init response is deferred rather than rejected.
        initing = true;
        UGAnalytics.getInstance().onInitBegin();
        //全局信息入库
        GlobalConfig.getInstance().setInitParams(params);
        /**
         * 初始化支付SDK
         */
        UGPayManager.getInstance().init(activity);
        /**
         * 初始化绑定SDK
         */
        UGBindingManager.getInstance().init(activity);
        UGLoginManager.getInstance().init(activity);
        // 配置文件
        Constants.ErrorCode.SetErrorCode(activity);
        //facebook
        callbackManager = CallbackManager.Factory.create();

        // initSDK returns before the server answers; the result arrives later through its
        // callback.
        initSDK(activity);

    }


    /**
     * Builds the device descriptor and sends it with the remote init request. On success it sets
     * the flags, stores the returned config, notifies the game, and then either runs the deferred
     * login or checks the protocol on the UI thread. On an asynchronous failure it clears initing
     * and shows the retry or exit dialog; onInitFailed is reached only when building or sending
     * the request throws.
     */
    public void initSDK(final Activity context) {
        try {
            UGDevice device = new UGDevice();
            device.setChannelID(0);
            device.setDeviceOS(1);
            device.setDeviceDpi(DeviceUtils.getScreenDpi(context));
            device.setDeviceID(DeviceUtils.getDeviceID(context));
            device.setDeviceType(DeviceUtils.getModel(context));
            device.setMac(DeviceUtils.getMacAddress(context));
            UserApi.init(0, context, device, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig config) {
                    // initing is cleared before inited is set and before the game is notified, so
                    // a login issued from onInitSuccess passes the init checks.
                    initing = false;
                    inited = true;
                    GlobalConfig.getInstance().setConfig(config);
                    Log.d("UGSDK", "ug sdk init success.");
                    listener.onInitSuccess();
                    UGAnalytics.getInstance().onInitSuc();
                    // A deferred login takes the place of the protocol and update check, so
                    // neither runs on this path.
                    if (loginAfterInit) {
                        loginAfterInit = false;
                        login(context);
                    } else {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkProtocol(context);
                            }
                        });
                    }

                }

                @Override
                public void onFailed(int code, String msg) {
                    initing = false;
                    Log.e("UGSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            missInit(context);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Only synchronous exceptions land here, for example from the DeviceUtils calls. A
            // server-side init failure goes to onFailed above instead and does not produce
            // onInitFailed.
            listener.onInitFailed(1, "sdk init failed with exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The update check runs only when the protocol is turned off in config or this device has
     * already agreed. Otherwise the method just logs the two protocol URLs from GlobalConfig and
     * returns without an update check.
     */
    private void checkProtocol(final Activity activity) {
        if (!GlobalConfig.getInstance().isProtocolOpen()) {
            Log.d("UGSDK", "privacy url is not open in manage console, just ignore privacy check");
            checkUpdate(activity);
            return;
        }
        if (StoreUtils.getInt(activity, "ug.agreement", 0) != 0) {
            Log.d("UGSDK", "curr device is already agree the privacy, just ignore privacy check");
            checkUpdate(activity);
            return;
        }
        final String privacyProtocolUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        final String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();

        Log.d("UGSDK", "privacy protocol url:" + privacyProtocolUrl + "; user protocol url:" + userProtocolUrl);

    }

    private void checkUpdate(Activity activity) {
        // No version info in the config means no update prompt at all.
        if (GlobalConfig.getInstance().getVersion() == null) {
            return;
        }
        long latestVersionCode = GlobalConfig.getInstance().getVersion().getVersionCode();
        // Compares the installed version code with the config's; for example, installed 5 against
        // latest 7 shows the update dialog, while 7 against 7 does nothing.
        if (ApkHelper.getVersionCode(activity, activity.getPackageName()) < latestVersionCode) {
            // 版本升级
            UpdateDialog.show(activity, GlobalConfig.getInstance().getVersion());
        }
    }

    /**
     * Sends the token tagged with the current user's uid, so it is meant to be called after login;
     * success and failure are only logged and never reported to the game.
     */
    public void sendFirebaseToken(Activity activity, String token) {
        UserApi.saveFireBaseCloudToken(activity, currLoginedUser.getUid(), token, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("UGSDK", "send firebase token success");
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d("UGSDK", "send firebase token onFailed:" + code + "+" + msg);
            }
        });
    }

    /**
     * 登录
     *
     * @param context
     */
    public void login(final Activity context) {
        // A login during init is recorded and returns quietly; initSDK's success callback calls
        // login again. No failure is reported to the game.
        if (initing) {
            loginAfterInit = true;
            Log.w("UGSDK", "sdk now is initing. login will be called after init");
            return;
        }
        // Reached when init was never called or its request failed. The game gets code 1, and the
        // listener is null-checked because init may never have set it.
        if (!inited) {
            ResourceUtils.showTip(context, "R.string.ug_not_init");
            if (listener != null) {
                listener.onLoginFailed(1, "sdk init not called");
            }
            return;
        }
        // Login disabled in the remote config shows a tip and reports code 1. The listener is not
        // null-checked here, since inited implies init assigned it.
        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(context, "R.string.ug_login_closed");
            listener.onLoginFailed(1, "sdk login is closed");
            return;
        }
        UGAnalytics.getInstance().onLoginBegin();
        UserStore.getInstance().getLoginedUser();
        // A stored access token selects the token path, which always returns before the login
        // dialog at the end. Without one, the dialog is shown directly.
        if (!TextUtils.isEmpty(StoreUtils.getString(context, "access_token"))) {
            Log.d("UGSDK", "本地有accessToken时，进行token登录");
            String refreshToken = StoreUtils.getString(context, "refresh_token");
            Log.d("UGSDK", String.format("本地refreshToken： %s", refreshToken));
            // refreshToken 为 JWT，取中间的 payload 段解出过期时间
            String payload = Base64.decode(refreshToken.split("\\.")[1]);
            try {
                JSONObject jsonObject = new JSONObject(payload);
                // optLong yields 0 when the payload has no "exp", which counts as expired below
                // and leads to the login dialog.
                long exp = jsonObject.optLong("exp");
                long now = System.currentTimeMillis() / 1000;
                Log.d("UGSDK", String.format("本地refreshToken过期时间： %s", exp));
                Log.d("UGSDK", String.format("本地时间： %s", System.currentTimeMillis() / 1000));
                // For example, with now = 1000000, exp = 1100000 leaves 100000 s, more than a day,
                // so the token login runs directly. exp = 1050000 leaves 50000 s, so the access
                // token is refreshed first. exp = 900000 is in the past, so the login dialog is
                // shown.
                if (exp - now > 24 * 60 * 60) {
                    UGLoginManager.getInstance().login(context, Constants.LoginType.Token, new ILoginResultListener() {
                        @Override
                        public void onLoginSuccess(UGUser data) {
                            Log.e("UGSDK", " Token登陆成功");
                            SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Token, data, context);
                        }

                        @Override
                        public void onLoginFailed(int code, String msg) {
                            Log.e("UGSDK", "Token登陆失败");
                            SDKManager.getInstance().onLoginFailed(Constants.LoginType.Token, code, msg);
                        }
                    });
                } else {
                    // Only a token already past its expiry goes to the dialog. A token that
                    // expires exactly now, or within a day, is refreshed first.
                    if (exp < now) {
                        //过期了
                        Log.d("UGSDK", "local token expired.");
                        LoginV2Dialog.showDialog(context, new IChanegLoginCallback() {
                            @Override
                            public void onSocailChangeLoginSuccess(UGUser user) {
                                // The dialog itself reports the login through onChangeLoginSuccess.
                                Log.d("UGLogin", "单独切换账号");
                            }
                        }, false, true);
                    } else {
                        //刷新token成功后登录
                        UserApi.refreshAccessToken(2, context, new IApiListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // After a successful refresh the same token login runs as in the
                                // long-lived case, with results routed through onLoginSuccess and
                                // onLoginFailed.
                                UGLoginManager.getInstance().login(context, Constants.LoginType.Token, new ILoginResultListener() {
                                    @Override
                                    public void onLoginSuccess(UGUser data) {
                                        Log.e("UGSDK", " Token登陆成功");
                                        SDKManager.getInstance().onLoginSuccess(Constants.LoginType.Token, data, context);
                                    }

                                    @Override
                                    public void onLoginFailed(int code, String msg) {
                                        Log.e("UGSDK", "Token登陆失败");
                                        SDKManager.getInstance().onLoginFailed(Constants.LoginType.Token, code, msg);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                Log.d("UGSDK", "Toke刷新失败");
                                // A failed refresh is reported through onHandlePostException with
                                // the server code, not through onLoginFailed, so the game sees a
                                // post exception rather than a login failure.
                                onHandlePostException(code, "身份验证失败");
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
            // The token path ends here whatever branch ran. The dialog below is only for devices
            // with no stored access token.
            return;
        }
        // Same dialog and flags as the expired-token case. The login result reaches the game
        // through onChangeLoginSuccess, called by the dialog, not through this callback.
        LoginV2Dialog.showDialog(context, new IChanegLoginCallback() {
            @Override
            public void onSocailChangeLoginSuccess(UGUser user) {
                // The dialog itself reports the login through onChangeLoginSuccess.
                Log.d("UGLogin", "单独切换账号");
            }
        }, false, true);
    }

    /**
     * 登出
     *
     * @param context
     */
    public void logout(Activity context) {
        Log.d("UGSDK", "sdk logout called");
        // After a logout the user is null, so a second logout call does nothing and the game is
        // not notified twice.
        if (currLoginedUser == null) {
            return;
        }
        // The login manager is told first, then the user is cleared and the game is notified; pay
        // and submitGameData refuse to work once the user is null.
        UGLoginManager.getInstance().logout(context);
        currLoginedUser = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * 切换别的账号登录
     *
     * @param activity
     */
    public void changeLogin(final Activity activity) {
        //强制全登录方式
        LoginV2Dialog.showDialog(activity, new IChanegLoginCallback() {
            @Override
            public void onSocailChangeLoginSuccess(UGUser user) {
                // The dialog itself reports the login through onChangeLoginSuccess.
                Log.d("UGLogin", "单独切换账号");
            }
        }, true, false);
    }

    /**
     * 账户中心
     *
     * @param context
     */
    public void account(Activity context) {
        Log.d("UGSDK", "sdk account called");
        BindingDialog.showDialog(context);
    }

    /**
     * 支付
     *
     * @param context
     * @param order
     */
    public void pay(Activity context, UGOrder order) {
        // Both the null user after logout and the empty placeholder user before login are
        // rejected. The failure goes through onPayFailed, which null-checks the listener and
        // reports code 1.
        if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
            Log.e("UGSDK", "pay failed. user not login");
            onPayFailed(1, "sdk pay failed. user not login");
            return;
        }
        // Pay disabled in the remote config shows a tip and calls the listener directly with code
        // 1.
        if (!GlobalConfig.getInstance().isPayOpen()) {
            ResourceUtils.showTip(context, "R.string.ug_pay_closed");
            listener.onPayFailed(1, "sdk pay is closed");
            return;
        }
        // The current user is passed along with the order; the pay result comes back through
        // onPaySuccess or onPayFailed.
        UGPayManager.getInstance().pay(context, order, currLoginedUser);
    }

    public void getDetailCurrencyCode(String productId) {
        UGPayManager.getInstance().getDetailCurrencyCode(productId);
    }

    /**
     * 恢复未完成订单
     *
     * @param activity
     */
    public void queryIncompleteOrder(Activity activity) {
        // Runs the same pay-manager entry hook that submitGameData triggers for type 2 (enter
        // game).
        UGPayManager.getInstance().onEnterGame(activity);
    }

    /**
     * 提交游戏数据
     *
     * @param context
     * @param data
     */
    public void submitGameData(Activity context, UGRoleData data) {
        // The analytics and pay hooks run before the user and parameter checks below, so they fire
        // even when the upload is later skipped. Type 1 reports role creation, type 2 enters the
        // game and starts pay handling, type 3 reports a level up, and any other type does nothing
        // here.
        switch (data.getType()) {
            case 1:
                UGAnalytics.getInstance().onCreateRole(data);
                break;
            case 2:
                // 进入游戏，启动支付流程
                UGPayManager.getInstance().onEnterGame(context);
                UGAnalytics.getInstance().onEnterGame(data);
                break;
            case 3:
                UGAnalytics.getInstance().onLevelup(data);
        }

        try {
            // Without a logged-in user the role data is not uploaded, though the analytics events
            // above have already been sent.
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("UGSDK", "submitGameData failed. currLoginedUser is null.");
                return;
            }

            // A type of 0 or below, or an empty server or role ID, skips the upload.
            if (data.getType() == null
                    || data.getType() <= 0
                    || TextUtils.isEmpty(data.getServerID())
                    || TextUtils.isEmpty(data.getRoleID())) {
                Log.e("UGSDK", "submitGameData failed. invalid params.");
                return;
            }

            // The uid is written into the caller's data object before upload, so the caller's
            // UGRoleData is changed by this call.
            data.setUid(currLoginedUser.getUid());
            RoleApi.upload(1, context, data, new IApiListener() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("UGSDK", "submitGameData success");
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("UGSDK", "submitGameData failed. msg:" + msg);
                }
            });
        } catch (Exception ex) {
            Log.e("UGSDK", "submitGameData failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 分享功能
     *
     * @param context
     * @param platform
     * @param type
     * @param shareObject
     * @param callBack
     */
    public void share(Activity context, int platform, int type, UGShareObject shareObject, final IShareCallBack callBack) {
        UGShareManager.getInstance().share(context, platform, type, shareObject, callBack);
    }

    /**
     * 继续分享
     */
    public void callbackShare(Activity context) {
        Log.d("UGSDK", "callbackShare called");
        // Replays the platform, type, object and callback that UGShareManager saved from its
        // earlier share call.
        UGShareManager.getInstance().share(context, UGShareManager.getInstance().savedPlatform, UGShareManager.getInstance().savedType, UGShareManager.getInstance().savedShareObject, UGShareManager.getInstance().savedShareCallback);
    }

    /**
     * 实名
     *
     * @param context
     */
    public void certification(Activity context) {

        // The game's onCertification is called for every result code, after the local user has
        // been updated when the code is 0.
        LmdRealNameDialog.showDialog(context, new ICertificationListener() {
            @Override
            public void onCertificationResult(int code, String message) {
                // Only code 0 carries a JSON result. Missing fields default to age 0,
                // certification 0 and surplusTime "0". After a logout there is no user to update.
                if (code == 0 && currLoginedUser != null) {
                    try {
                        JSONObject json = new JSONObject(message);
                        Integer age = json.optInt("age", 0);
                        Integer certification = json.optInt("certification", 0);
                        String surplusTime = json.optString("surplusTime", "0");

                        currLoginedUser.setAge(age);
                        currLoginedUser.setCertification(certification);
                        currLoginedUser.setSurplusTime(surplusTime);
                        // Persisting right after the update keeps the stored user's age,
                        // certification and remaining time in step with the in-memory user.
                        UserStore.getInstance().saveLoginedUser(currLoginedUser);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                listener.onCertification(code, message);
            }
        });
    }

    /**
     * The evaluation result is passed straight to the game's OnEvaluate with no local handling.
     */
    public void GotoEvaluate(Activity activity, String EvaluateInfo) {
        EvaluateDialog.ShowDialog(activity, EvaluateInfo, new IEvaluateResultCallback() {
            @Override
            public void onEvaluateResult(int code, String message) {
                listener.OnEvaluate(code, message);
            }
        });
    }

    public void showPermissionDeclareDialog(Activity activity, String info, String content, String goto_settings
            , String no_allow_btn, int index, IRequestPermissionCallBack iCallBack) {
        PermissionDeclareDialog.showDialog(activity, info, content, goto_settings, no_allow_btn, index, iCallBack);
    }

    /**
     * 权限请求太多拒绝 打开提示
     *
     * @param context
     * @param content
     */
    public void appSettingTip(final Activity context, String content) {
        // Builds a two-button tip. The settings button opens this app's system details page
        // through a "package:" URI built from the package name; the cancel callback is empty.
        Log.e("UGSDK", "Too much denies.Open setting tip.");
        CommonTipsDialog.ResultCallBack settingsCallback = new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
                //去设置
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        };
        CommonTipsDialog.ResultCallBack cancelCallback = new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
                // 取消

            }
        };
        CommonTipsDialog.showDialog(context,
                ResourceUtils.getString(context, "R.string.ug_10304"), content, settingsCallback, cancelCallback,
                ResourceUtils.getString(context, "R.string.ug_10710"), ResourceUtils.getString(context, "R.string.ug_10014"));
    }

    public void sendADRevenue(double revenue, String currency, String adPlatform) {
        // Ad revenue goes only to the Adjust wrapper and is not reported to the game listener.
        AdjustSDK.getInstance().addAdRevenue(revenue, currency, adPlatform);
    }

    /**
     * aihelp入口
     *
     * @param AIHelpUserInfo
     */
    public void AIHelpEnter(UGAIHelpUserInfo AIHelpUserInfo) {
        //info赋值
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(AIHelpUserInfo.getUserID())
                .setUserName(AIHelpUserInfo.getUserName())
                .setServerId(AIHelpUserInfo.getServerID())
                .setUserTags(AIHelpUserInfo.getUserTag())
                .build();
        // The user info is pushed before the support screen opens, so the session starts with this
        // user's ID, name, server and tags.
        AIHelpSupport.updateUserInfo(userConfig);

        // The entrance ID comes from the local config key "ug.aiHelp.entranceID", not from the
        // remote config.
        String aiHelpEntranceID = GlobalConfig.getInstance().getLocalConfig("ug.aiHelp.entranceID");
        AIHelpSupport.show(aiHelpEntranceID);
    }

    /**
     * aihelp机器人
     */
    public void aiHelpRobot() {
        // Opens support with a fixed entrance ID and does not update the user info first, unlike
        // AIHelpEnter.
        AIHelpSupport.show("E001");
    }

    public void onResume(Activity activity) {
        Log.d("UGSDK", "onResume called in SDKManager");
        // Only the pay manager gets resume events from here.
        UGPayManager.getInstance().onResume(activity);
    }

    public void onDestroy(Context context) {
        UGPayManager.getInstance().onDestroy(context);
    }

    /**
     * Unlike logout, this neither calls the login manager nor checks for an existing user, so the
     * game is notified on every call, even when the user is already null.
     */
    public void onLogout() {
        Log.d("UGSDK", "sdk on logout called");
        currLoginedUser = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * 切换登录成功
     *
     * @param loginType
     * @param loginUser
     */
    public void onChangeLoginSuccess(int loginType, UGUser loginUser, Activity activity) {
        // Saves the user before aid and did are set on it, then notifies the game. It sends a
        // register event when newAccount is 1, always sends a login event, and applies the
        // real-name rules when both switches are on. loginUser.getUid() is called in the first log
        // line, so loginUser must be non-null.
        Log.d("UGSDK", "sdk change login success. login type:" + loginType + ";login result:" + loginUser.getUid());
        currLoginedUser = loginUser;

        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (currLoginedUser != null) {
            // The aid is a copy of the uid, and the did is the Adjust ID; both are set on the
            // object the game receives.
            currLoginedUser.setAid(currLoginedUser.getUid());
            currLoginedUser.setDid(AdjustSDK.getInstance().getAdjustID(activity));
            Log.d("UGSDK", "返回给游戏的ta_distinct_id为： " + currLoginedUser.getDid());
        }
        if (listener != null) {
            listener.onChangeLoginSuccess(currLoginedUser);
        }
        if(loginUser.getNewAccount()==1){
            UGAnalytics.getInstance().onRegister(loginUser.getAccountType());
        }
        UGAnalytics.getInstance().onLogin();
        //实名
        if (GlobalConfig.getInstance().getStartRealName() == 1 && GlobalConfig.getInstance().getStartTest() == 1) {
            Integer age = currLoginedUser.getAge();
            // surplusTime is stored as a string and parsed here; for example, "120" gives 120,
            // which schedules the certification task after 120000 ms.
            Integer surplusTime = Integer.parseInt(currLoginedUser.getSurplusTime());
            //如果已认证，需要定时
            if (currLoginedUser.getCertification() == 1 && surplusTime > 0) {
                Timer timer = new Timer();
                CertificationTask certificationTask = new CertificationTask(timer, activity);
                timer.schedule(certificationTask, surplusTime * 1000);
            }
            //未成年进行提示
            if (surplusTime == 0 && age < 18) {
                //点击退出操作
                CommonTipsDialog.ResultCallBack exitCallback = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {
                        activity.finish();
                        System.exit(0);
                    }
                };
                String tip = ResourceUtils.getString(activity, "R.string.ug_10210");
                // A one-button dialog: the second callback is null and its label empty, so exiting
                // the app is the only action offered.
                CommonTipsDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_10304"), tip, exitCallback, null,
                        ResourceUtils.getString(activity, "R.string.ug_10013"), "");
            }
        }
    }

    /**
     * Same sequence as onChangeLoginSuccess, but it reports to the game through onLoginSuccess. It
     * is the target for token logins started by login.
     */
    public void onLoginSuccess(int loginType, UGUser loginUser, Activity activity) {
        Log.d("UGSDK", "sdk login success. login type:" + loginType + ";login result:" + loginUser.getUid() + ",isVisitor: " + loginUser.isVisitor());
        currLoginedUser = loginUser;

        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (currLoginedUser != null) {
            currLoginedUser.setAid(currLoginedUser.getUid());
            currLoginedUser.setDid(AdjustSDK.getInstance().getAdjustID(activity));
            Log.d("UGSDK", "返回给游戏的ta_distinct_id为： " + currLoginedUser.getDid());
        }
        if (listener != null) {
            listener.onLoginSuccess(currLoginedUser);
        }
        // A registration is reported only for a new account (newAccount 1), as in onChangeLoginSuccess.
        if(loginUser.getNewAccount()==1){
            UGAnalytics.getInstance().onRegister(loginUser.getAccountType());
        }
        UGAnalytics.getInstance().onLogin();
        //实名
        if (GlobalConfig.getInstance().getStartRealName() == 1 && GlobalConfig.getInstance().getStartTest() == 1) {
            Integer age = currLoginedUser.getAge();
            Integer surplusTime = Integer.parseInt(currLoginedUser.getSurplusTime());
            //如果开关打开 已认证，需要定时
            if (currLoginedUser.getCertification() == 1 && surplusTime > 0) {
                Timer timer = new Timer();
                CertificationTask certificationTask = new CertificationTask(timer, activity);
                timer.schedule(certificationTask, surplusTime * 1000);
            }
            //未成年进行提示
            if (currLoginedUser.getCertification() == 1 && surplusTime == 0 && age < 18) {
                //点击退出操作
                CommonTipsDialog.ResultCallBack exitCallback = new CommonTipsDialog.ResultCallBack() {
                    @Override
                    public void clickcallback() {
                        activity.finish();
                        System.exit(0);
                    }
                };
                String tip = ResourceUtils.getString(activity, "R.string.ug_10210");
                CommonTipsDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_10304"), tip, exitCallback, null,
                        ResourceUtils.getString(activity, "R.string.ug_10013"), "");
            }
        }
    }

    /**
     * The game always receives code 1 with the message; the sub-manager's own code and the login
     * type are only logged.
     */
    public void onLoginFailed(int loginType, int code, String msg) {
        Log.e("UGSDK", "sdk login failed. login type:" + loginType + ";error msg:" + msg);
        if (listener != null) {
            listener.onLoginFailed(1, msg);
        }
    }

    public void onBindSuccess(int bindType, UGUser loginUser) {
        Log.d("UGSDK", "sdk Bind success. Bind type:" + bindType + ";Bind result:" + loginUser.getUid());
        // A successful bind replaces the current user with the server's updated user and persists
        // it before notifying the game.
        currLoginedUser = loginUser;
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (listener != null) {
            listener.onBindSuccess(currLoginedUser);
        }
    }

    public void onBindFailed(int bindType, int code, String msg) {
        Log.e("UGSDK", "sdk Bind failed. login type:" + bindType + ";error msg:" + msg);
        if (listener != null) {
            listener.onBindFailed(1, msg);
        }
    }

    /**
     * Unbinding is reported to the game through the same onBindSuccess callback as binding, with
     * the updated user saved first.
     */
    public void onUnBindSuccess(int bindType, UGUser loginUser) {
        Log.d("UGSDK", "sdk Bind success. Bind type:" + bindType + ";Bind result:" + loginUser.getUid());
        currLoginedUser = loginUser;
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (listener != null) {
            listener.onBindSuccess(currLoginedUser);
        }
    }

    public void onUpgradeSuccess(int loginType, UGUser loginUser) {
        Log.d("UGSDK", "sdk visitor upgrade success. login type:" + loginType + ";login result:" + loginUser.getUid());
        // The upgraded user replaces the current one, so later pay and role uploads use its uid.
        currLoginedUser = loginUser;
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (listener != null) {
            listener.onUpgradeSuccess(currLoginedUser);
        }
    }

    public void onDetailCurrentyCode(int code, String currencycode) {
        if (listener != null) {
            listener.OnDetailCurrencycode(code, currencycode);
        }
    }

    /**
     * The game is notified first, and the purchase analytics event is sent even when no listener
     * is set.
     */
    public void onPaySuccess(UGOrder order) {
        Log.d("UGSDK", "sdk pay success");
        if (listener != null) {
            listener.onPaySuccess(order);
        }
        UGAnalytics.getInstance().onPurchase(order);
    }

    /**
     * The incoming code is logged, but the game always receives code 1.
     */
    public void onPayFailed(int code, String msg) {
        Log.d("UGSDK", "sdk pay failed. code:" + code + ";msg:" + msg);
        if (listener != null) {
            listener.onPayFailed(1, msg);
        }
    }

    /**
     * May return the empty placeholder before login, the current user after login, or null after
     * logout.
     */
    public UGUser getLoginedUser() {
        return currLoginedUser;
    }

    public void onHandlePostException(int code, String msg) {
        // No null check, so this relies on init having set the listener.
        listener.OnPostException(code, msg);
    }

    /**
     * The account ID is the Adjust ta_account_id unless that is the empty string, in which case
     * the current user's uid is used. For example, "" with uid "1001" sends
     * {"ta_account_id":"1001","params":...} to OnEvent. Any exception is only logged, and no event
     * reaches the game.
     */
    public void onEvent(String eventName, String params) {
        try {
            JSONObject json = new JSONObject();
            String taAccountId = AdjustSDK.getInstance().ta_account_id;
            json.put("ta_account_id", taAccountId.equals("") ? currLoginedUser.getUid() : AdjustSDK.getInstance().ta_account_id);
            json.put("params", params);
            listener.OnEvent(eventName, json.toString());
        } catch (Exception ex) {
            Log.e("UGSDK", "SDK on event error.");
        }
    }
}
