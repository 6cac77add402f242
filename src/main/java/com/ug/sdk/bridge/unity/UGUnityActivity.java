/*
 * Bridges a Unity game to the UG platform SDK, Firebase and Adjust. Unity calls the public methods
 * on the activity instance, which getCurrConext returns once onCreate has run; they parse JSON
 * text from the game and forward it to UGPlatform and related singletons. onCreate must run first:
 * it stores the static instance, starts SDK init with a UGSDKListener and registers a Firebase
 * listener. SDK and Firebase outcomes become a JSON envelope shaped
 * {"code":n,"what":{"msg":...,"data":{...}}} and go to sendCallback, which hands them to
 * UnitySendMessage for the game object named by CALLBACK_GAMEOBJECT_NAME. Activity and permission
 * results are routed back into the same singletons, and dialogs tracked in SDKManager's stacks are
 * closed on network errors.
 */
package com.ug.sdk.bridge.unity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ug.firebase.UGFirebaseListener;
import com.ug.firebase.UGFirebaseManager;
import com.ug.firebase.analytics.UGFirebaseAnalytics;
import com.ug.sdk.UGPlatform;
import com.ug.sdk.UGSDKListener;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.app.LanguageHelper;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.notchtools.NotchTools;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.common.utils.ScreenUtil;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGAIHelpUserInfo;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.permission.UGPermissionManager;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialog;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the Unity player activity so that lifecycle, activity-result and permission callbacks
 * reach the SDK; mUnityPlayer is inherited from the parent.
 */
public class UGUnityActivity extends UnityPlayerActivity {
    private final String TAG = "UGUnityActivity";

    /**
     * Each CALLBACK_* value is a method name on the receiving Unity game object; sendCallback
     * passes it to UnitySendMessage together with the JSON payload.
     */
    public static final String CALLBACK_INIT = "OnInitResult";
    public static final String CALLBACK_LOGIN = "OnLoginResult";
    public static final String CALLBACK_CHANGE_LOGIN = "OnChangeLoginResult";
    public static final String CALLBACK_LOGOUT = "OnLogoutResult";
    public static final String CALLBACK_BIND = "OnBindResult";
    public static final String CALLBACK_PAY = "OnPayResult";
    public static final String CALLBACK_CERTIFICATION = "OnCertificationResult";
    public static final String CALLBACK_EVALUATE = "OnEvaluateResult";
    public static final String CALLBACK_GOODS = "OnGoodsDataResult";
    public static final String CALLBACK_SHARE = "OnShareResult";
    public static final String CALLBACK_REQUESTPERMISSION = "OnRequestPermissionResult";
    public static final String CALLBACK_IDENTIFY = "OnSDKNotify";
    /**
     * Name of the Unity game object that receives every callback; the scene needs an object with
     * exactly this name, parentheses included, for UnitySendMessage to find it.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(lmdSdk_callback)";


    /**
     * Set by onPause and cleared by onResume, so onResume restores Unity's window focus only after
     * a real pause; being static, it is shared by every instance.
     */
    public static boolean isPause = false;

    /**
     * Set in onCreate and returned by getCurrConext; SentNotifition also uses it for its resource
     * lookup.
     */
    private static UGUnityActivity context;

    /**
     * Throws instead of returning null when no onCreate has run yet, so a caller fails at once
     * rather than holding a null activity.
     */
    public static UGUnityActivity getCurrConext() {
        if (context == null) {
            throw new RuntimeException("the unity context is null");
        }
        return context;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent creates the Unity player first; the static instance is stored before initSDK
        // and firebaseInit so that code reached from their listeners can already use it.
        super.onCreate(savedInstanceState);
        ScreenUtil.hideBottomUIMenu(getWindow().getDecorView());
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this,null);
        context = this;
        // Starts init with an empty app info string; manualInitSDK lets the game run the same init
        // again with its own text.
        initSDK("");
        firebaseInit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When SDKManager reports binding, results go to UGBindingManager, otherwise to
        // UGLoginManager; in both cases the share handler also receives them, so a share started
        // from a login screen still completes.
        if (SDKManager.getInstance().GetBinding()) {
            UGBindingManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            UGLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        UGPlatform.getInstance().onActivityResultForShare(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // SinglePermission is the request code used by requestPermission(String) and by the
        // re-request below.
        // Results go to Unity as OnRequestPermissionResult.
        if (requestCode == Constants.PermissionRequestCode.SinglePermission) {
            // A grant sends code 1 to Unity; an empty grantResults array, which Android delivers
            // when the request is interrupted, matches neither branch and sends nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, permissions[0] + ": 授权成功");

                sendRequestPermissionResult(1, "");

            } else if(grantResults.length > 0  && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, permissions[0] + ": 用户没有授权");

                // The deny count is read before it is saved. After an earlier denial the user is
                // pointed to app settings with the saved tip; otherwise the denial is recorded and
                // the permission is asked for once more using the texts UGPermissionManager kept
                // from the previous request. Example: the first denial re-requests, the second
                // shows the settings tip.
                if (UGPlatform.getInstance().getPermissionDenyTimes(this, permissions[0]) > 0) {
                    UGPlatform.getInstance().savePermissionDenyTimes(this, permissions[0]);
                    UGPlatform.getInstance().appSettingTip(UGPermissionManager.getInstance().savedSettingTip);
                } else {
                    UGPlatform.getInstance().savePermissionDenyTimes(this, permissions[0]);
                    UGPlatform.getInstance().requestPermission(this, UGPermissionManager.getInstance().savedPermissionString,
                            UGPermissionManager.getInstance().savedDesStr, UGPermissionManager.getInstance().savedTitleStr,
                            UGPermissionManager.getInstance().savedSettingTip, Constants.PermissionRequestCode.SinglePermission, new IRequestPermissionCallBack() {
                                @Override
                                public void onRequestResult(int code, String msg) {

                                }
                            });
                }

                // Unity gets code 2 on any denial, even while the re-request started above is
                // still pending.
                sendRequestPermissionResult(2, "");
            }
        }  else if (requestCode == Constants.PermissionRequestCode.ReadMediaPermission || requestCode == 8001) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("UGSDK", permissions[0] + ": 授权成功");
                UGPlatform.getInstance().callbackShare(this);
            } else if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("UGSDK", permissions[0] + ": 授权失败");
                if (UGPlatform.getInstance().getPermissionDenyTimes(this, permissions[0]) > 0) {
                    UGPlatform.getInstance().savePermissionDenyTimes(this, permissions[0]);
                    UGPlatform.getInstance().appSettingTip(UGPermissionManager.getInstance().savedSettingTip);
                } else {
                    UGPlatform.getInstance().savePermissionDenyTimes(this, permissions[0]);
                    UGPlatform.getInstance().requestPermission(this, UGPermissionManager.getInstance().savedPermissionString,
                            UGPermissionManager.getInstance().savedDesStr, UGPermissionManager.getInstance().savedTitleStr,
                            UGPermissionManager.getInstance().savedSettingTip, Constants.PermissionRequestCode.ReadMediaPermission, new IRequestPermissionCallBack() {
                                @Override
                                public void onRequestResult(int code, String msg) {

                                }
                            });
                }
                sendShareResult(Constants.ShareStateCode.Fail);
            }
        }
    }

    @Override
    public void onPause() {
        // Set before the parent pauses so that onResume knows focus has to be restored.
        isPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // Tells the Unity player its window has focus again after the pause.
            mUnityPlayer.windowFocusChanged(true);
        }
        // The platform's resume hook runs on every resume, paused before or not.
        UGPlatform.getInstance().onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The platform is notified only after the parent has finished its own teardown.
        UGPlatform.getInstance().onDestroy(this);
    }

    public void onApplicationPause()
    {

    }

    /**
     * Repeats initSDK, so the SDK init call, its listener setup and the language setting all run
     * again.
     */
    public void manualInitSDK(String json) {
        initSDK(json);
    }

    public void login() {
        // Runs on the caller's thread, unlike changeLogin, account and certification, which switch
        // to the UI thread first.
        UGPlatform.getInstance().login(this);
    }


    public void logout() {
        UGPlatform.getInstance().logout(this);
    }

    public void changeLogin() {
        // Posted to the UI thread because the platform may show dialogs for the account switch.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().changeLogin(UGUnityActivity.this);
            }
        });
    }

    public void account() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().account(UGUnityActivity.this);
            }
        });
    }

    public void certification() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().certification(UGUnityActivity.this);
            }
        });
    }

    public void protocol(String otherScope) {
        Log.d(TAG, "未实现该借口");
    }

    public void pay(String payData) {
        // A null order means the JSON was invalid or a field was missing; Unity then gets
        // OnPayResult with code 1 and the platform is never called.
        UGOrder order = parsePayParams(payData);
        if (order == null) {
            sendPayFailResult(1, "pay params error");
            return;
        }
        UGPlatform.getInstance().pay(this, order);
    }

    public void getGoodsData(String data) {
        // data is passed to the platform unparsed; the result comes back through
        // OnDetailCurrencycode as OnGoodsDataResult.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().getGoodsData(data);
            }
        });

    }

    public void queryUncompleteOrder() {
        UGPlatform.getInstance().queryUncompleteOrder(this);
    }

    public void submitExtraData(String jsonData) {
        Log.d(TAG, "submitExtraData called from unity");
        // parseGameData never returns null; on bad input the role data is only partly filled and
        // is still submitted.
        UGRoleData data = parseGameData(jsonData);
        UGPlatform.getInstance().submit(UGUnityActivity.this, data);
    }


    public void gotoEvaluate(String tokenUrl) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UGPlatform.getInstance().GotoEvaluate(UGUnityActivity.this, tokenUrl);
            }
        });
    }


    public void share(int platform, int type, String data) {
        // The code from the share callback goes straight to Unity as OnShareResult; msg is only
        // logged.
        UGPlatform.getInstance().share(UGUnityActivity.this, platform, type, data, new IShareCallBack() {
            @Override
            public void onShareResult(int code, String msg) {
                Log.e("UGSDK", "分享结果： " + code + "_" + msg);
                sendShareResult(code);
            }
        });
    }

    public void jumpToAppSetting() {
        Log.d(TAG, "未实现该借口");
    }


    public void requestPermission(String data) {
        try {
            // All four keys are required: getString throws on a missing key, and the request is
            // then dropped with only a log line, so Unity gets no permission result.
            JSONObject jsonObject = new JSONObject(data);
            String permissionString = jsonObject.getString("permissionString");
            String desStr = jsonObject.getString("permissionDes");
            String titleStr = jsonObject.getString("permissionTitle");
            String settingTip = jsonObject.getString("settingTip");
            android.util.Log.d("UGSDK", "permissionString" + permissionString);
            // The callback forwards the platform's code and message to Unity; the system result
            // for this request code is also handled separately in onRequestPermissionsResult.
            UGPlatform.getInstance().requestPermission(this, permissionString,
                    desStr, titleStr, settingTip, Constants.PermissionRequestCode.SinglePermission, new IRequestPermissionCallBack() {
                        @Override
                        public void onRequestResult(int code, String msg) {
                            UGUnityActivity.this.onRequestResult(code, msg);
                        }
                    });

        } catch (Exception e) {
            Log.d("UGSDK", "request permission params exception!");
            e.printStackTrace();
        }

    }

    public String getChannelId() {
        return UGPlatform.getInstance().getChannelId();
    }

    public String apiAvailable(String methodName) {
        // Returns the string form of the platform's answer so that Unity receives plain text.
        return UGPlatform.getInstance().apiAvailable(methodName).toString();

    }

    public String pluginAvailable(String pluginName) {
        // Same pattern as apiAvailable, keyed by plugin name.
        return UGPlatform.getInstance().pluginAvailable(pluginName).toString();
    }

    public void channelExtend(String methodName, String data) {
        UGPlatform.getInstance().channelExtend(methodName, data);
    }

    /**
     * Firebase 设置用户ID
     **/
    public void firebaseSetUserID(String userId){
        UGFirebaseAnalytics.getInstance().SetUserID(userId);
    }
    /**
     * Firebase 自定义Log
     **/
    public void firebaseSetLog(String message){
        UGFirebaseAnalytics.getInstance().SetDiyLog(message);
    }
    /**
     * Firebase 数据上报
     **/
    public void analyEvent(final String eventName, final String params, final String adjustToken){

            final Bundle bundle = new Bundle();
            // params must be non-null; an empty string skips parsing and the event is sent with an
            // empty Bundle. Example: {"ta_account_id":"u42","lv":3} gives Bundle entries
            // ta_account_id="u42" and lv="3", and also stores u42 in AdjustSDK's ta_account_id
            // field.
            if (!params.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    Iterator<String> it = jsonObject.keys();
                    String key;
                    String value;
                    while (it.hasNext()) {
                        key = it.next();
                        // Every value is stored as a String whatever its JSON type; on a JSON
                        // error the keys read so far stay in the Bundle and the event is still
                        // sent.
                        value = jsonObject.getString(key);
                        bundle.putString(key, value);
                        if (key.equals("ta_account_id")) {
                            AdjustSDK.getInstance().ta_account_id = value;
                        }
                    }
                } catch (org.json.JSONException e) {
                Log.d("ug", "JSONException" + e.toString());
                 }
            }

        // Adjust receives the caller's token; Firebase analytics is initialised here on first use,
        // so an event can be logged even before anything else has started it.
        AdjustSDK.getInstance().trackEvent(eventName, bundle, adjustToken);

            if (!UGFirebaseAnalytics.getInstance().IsInit()) {
                UGFirebaseAnalytics.getInstance().init(this);
            }
            UGFirebaseManager.getInstance().AnalyticsEvent(eventName, bundle);

    }

    private void necessaryPermissionRequest() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request; the texts come from string resources looked up by name, and the result
        // callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String desStr = ResourceUtils.getString(UGUnityActivity.this, "R.string.ug_10712");
            String titleStr = ResourceUtils.getString(UGUnityActivity.this, "R.string.ug_10711");
            String settingTip = ResourceUtils.getString(UGUnityActivity.this, "R.string.ug_10713");
            final String permissionString = "android.permission.POST_NOTIFICATIONS";
            UGPlatform.getInstance().requestPermission(UGUnityActivity.this,
                    permissionString, desStr, titleStr,
                    settingTip, Constants.PermissionRequestCode.PostNotificationPermission, new IRequestPermissionCallBack() {
                        @Override
                        public void onRequestResult(int code, String msg) {

                        }
                    });
        }

    }


    public void aiHelpEnter(String aiHelpUserInfo) {
        // parseAIHelpUserInfo always returns an object, with empty strings for absent keys.
        UGPlatform.getInstance().AIHelpEnter(parseAIHelpUserInfo(aiHelpUserInfo));
    }


    private void initSDK(String appInfo) {
        // Game key and secret come from local config entries; the SDK is always initialised for
        // landscape orientation.
        String gameKey = GlobalConfig.getInstance().getLocalConfig("ug.server.ID");
        String gameSecret = GlobalConfig.getInstance().getLocalConfig("ug.server.Key");

        UGPlatform.getInstance().init(UGUnityActivity.this, new UGInitParams(gameKey,
                gameSecret,
                Configuration.ORIENTATION_LANDSCAPE), new UGSDKListener() {
            @Override
            public void onInitSuccess() {
                // Success sends code 0 with data.isOpenCertification taken from the global config.
                try {
                    JSONObject root = new JSONObject();
                    JSONObject what = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("isOpenCertification", GlobalConfig.getInstance().getStartRealName());
                    what.put("msg", "");
                    what.put("data", data);
                    root.put("code", 0);
                    root.put("what", what);

                    sendCallback(CALLBACK_INIT, root.toString());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitFailed(int code, String msg) {
                // Failure passes the SDK's code and message through with no data object.
                JSONObject root = new JSONObject();
                try {
                    JSONObject what = new JSONObject();
                    what.put("msg", msg);
                    root.put("code", code);
                    root.put("what", what);
                    sendCallback(CALLBACK_INIT, root.toString());
                    Log.d(TAG, "sdk init failed. code:" + code + ";msg:" + msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLogout() {
                // Logout is reported to Unity as OnLogoutResult with code 0 and an empty message.
                sendLogoutResultFail(0, "");

            }

            @Override
            public void onLoginSuccess(UGUser ugUser) {
                Log.d(TAG, "sdk login success." + ugUser.getUid() + "isVisitor: " + ugUser.isVisitor());
                // ta_account_id in the callback is set to the uid. ta_distinct_id reuses the
                // stored value or, when that is null or empty, a fresh random UUID that is not
                // saved here, so it can differ from one login to the next.
                ugUser.setAid(ugUser.getUid());
                String distinctId = StoreUtils.getString(UGUnityActivity.this, "ta_distinct_id");

                if(distinctId == null || distinctId .equals("")){
                    ugUser.setDid(UUID.randomUUID().toString());
                }else {
                    ugUser.setDid(StoreUtils.getString(UGUnityActivity.this, "ta_distinct_id"));
                }
                sendLoginResult(ugUser);
                // Firebase messaging is started only after a successful login.
                UGFirebaseManager.getInstance().initMessage();

            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Log.d(TAG, "sdk login failed. code:" + code + ";msg:" + msg);
                sendLoginResultFail(code, msg);
            }

            @Override
            public void onChangeLoginSuccess(UGUser ugUser) {
                Log.d(TAG, "sdk change login success" + ugUser.getUid());
                // Same aid and did rule as onLoginSuccess.
                ugUser.setAid(ugUser.getUid());
                String distinctId = StoreUtils.getString(UGUnityActivity.this, "ta_distinct_id");

                if(distinctId == null || distinctId .equals("")){
                    ugUser.setDid(UUID.randomUUID().toString());
                }else {
                    ugUser.setDid(StoreUtils.getString(UGUnityActivity.this, "ta_distinct_id"));
                }
                // The changed account goes through sendLoginResult, so Unity receives it on
                // OnLoginResult rather than OnChangeLoginResult; afterwards the Firebase token is
                // sent for the new account.
                sendLoginResult(ugUser);
                UGFirebaseManager.getInstance().Sendfirebasetoken();
            }

            @Override
            public void OnEvent(String eventKey, String paramsJson) {
                final Bundle bundle = new Bundle();
                // paramsJson carries the event parameters as JSON text and must be non-null; Adjust
                // is then called with an empty token. For example, {"lv":3} becomes a Bundle entry
                // lv="3".
                if (!paramsJson.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(paramsJson);
                        Iterator<String> it = jsonObject.keys();

                        String key;
                        String value;

                        while (it.hasNext()) {
                            key = it.next();
                            value = jsonObject.getString(key);

                            Log.d("UGSDK", "test track key: " + key + " val: " + value);

                            bundle.putString(key, value);
                        }
                    } catch (org.json.JSONException e) {
                        Log.d("ug", "JSONException" + e.toString());
                    }
                }

                AdjustSDK.getInstance().trackEvent(eventKey, bundle, "");

                if (!UGFirebaseAnalytics.getInstance().IsInit()) {
                    UGFirebaseAnalytics.getInstance().init(UGUnityActivity.this);
                }
                UGFirebaseManager.getInstance().AnalyticsEvent(eventKey, bundle);

            }

            @Override
            public void onBindFailed(int code, String msg) {
                // Bind failures are only logged; Unity is sent nothing.
                Log.d(TAG, "sdk bind failed. code:" + code + ";msg:" + msg);
            }

            @Override
            public void onBindSuccess(UGUser ugUser) {
                Log.d(TAG, "sdk bind success" + ugUser.getUid());
                sendBindResult(ugUser);
            }

            @Override
            public void onUnBindSuccess(UGUser ugUser) {
                Log.d(TAG, "sdk unbind success" + ugUser.getUid());
                // Unbind reuses OnBindResult, carrying the updated user.
                sendBindResult(ugUser);
            }


            @Override
            public void onPaySuccess(UGOrder ugOrder) {
                Log.d(TAG, "sdk pay success. cp order id:" + ugOrder.getCpOrderID());
                // Only the game's own order id is reported to Unity on success.
                sendPaySucResult(ugOrder.getCpOrderID());
            }

            @Override
            public void onPayFailed(int code, String msg) {
                Log.d(TAG, "sdk pay failed. code:" + code + ";msg:" + msg);
                sendPayFailResult(code, msg);
            }

            @Override
            public void onUpgradeSuccess(UGUser ugUser) {

            }

            @Override
            public void onExitSuccess() {

            }

            @Override
            public void onCertification(int code, String msg) {
                certificationResult(code, msg);
            }

            @Override
            public void OnEvaluate(int code, String msg) {
                evaluateResult(code, msg);
            }

            @Override
            public void OnDetailCurrencycode(int code, String msg) {
                JSONObject root = new JSONObject();
                try {
                    JSONObject what = new JSONObject();
                    JSONObject data = new JSONObject();
                    // Only code 0 carries data.localeString. For example, code 0 gives
                    // {"code":0,"what":{"data":{"localeString":msg},"msg":""}}, while any other
                    // code gives just the code and an empty msg; both go to OnGoodsDataResult.
                    if(code==0){
                        data.put("localeString", msg);
                        what.put("data", data);
                    }
                    what.put("msg", "");
                    root.put("code", code);
                    root.put("what", what);
                } catch (JSONException e) {
                    Log.d("UGDemo", e.toString());
                }

                // Sent outside the try block, so a partly built envelope still reaches Unity after
                // a JSON error.
                sendCallback(CALLBACK_GOODS, root.toString());
            }

            @Override
            public void OnPostException(int code, String msg) {
                // Replies arrive on the HTTP client's threads; the dialogs are closed on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Re-posts the same call to the main thread and returns, so the rest of the
                    // method only ever runs on the UI thread.
                    runOnUiThread(() -> OnPostException(code, msg));
                    return;
                }
                Log.d("UGSDK", "网络接口请求异常，code: " + code);
                android.util.Log.d("UGSDK", "在这里通知游戏");

                // Every dialog fragment and dialog tracked by SDKManager is closed before the
                // error is handled.
                if (null != SDKManager.dialogFragmentStack) {
                    while (!SDKManager.dialogFragmentStack.isEmpty()) {
                        // dismiss() takes the top entry off the stack itself.
                        BaseDialogFragment dialogFragment = SDKManager.dialogFragmentStack.peek();
                        if (null != dialogFragment) {
                            Log.d("UGSDK", "关闭DialogFragment： " + dialogFragment.toString());
                            dialogFragment.dismiss();
                        } else {
                            // A null entry is popped here because no dismiss call would remove it,
                            // which keeps the loop from spinning forever.
                            SDKManager.dialogFragmentStack.pop();
                        }
                    }
                }

                if (null != SDKManager.dialogStack) {
                    while (!SDKManager.dialogStack.isEmpty()) {
                        // Dialogs are popped before they are dismissed, so this loop removes its
                        // entries itself.
                        BaseDialog dialog = SDKManager.dialogStack.pop();
                        if (null != dialog) {
                            Log.d("UGSDK", "关闭Dialog： " + dialog.toString());
                            dialog.dismiss();
                        }
                    }
                }

                // Token and account-change errors wipe both stored tokens and then notify Unity on
                // OnSDKNotify with POST_EXCEPTION and the server message; any other code is only
                // logged.
                switch (code) {
                    case Constants.ErrorCode.accessTokenNull:
                    case Constants.ErrorCode.accessTokenIllegal:
                    case Constants.ErrorCode.access_accountChanged:
                    case Constants.ErrorCode.refreshTokenExpired:
                    case Constants.ErrorCode.refreshTokenIllegal:
                    case Constants.ErrorCode.refresh_accountChanged:
                        String accessToken = StoreUtils.getString(UGUnityActivity.this, "access_token");
                        if (null != accessToken && accessToken != "") {
                            StoreUtils.delete(UGUnityActivity.this, "access_token");
                            if (null == StoreUtils.getString(UGUnityActivity.this, "access_token") || StoreUtils.getString(UGUnityActivity.this, "access_token") == "") {
                                Log.d("UGSDK", "删除accessToken成功");
                            }
                        }

                        String refreshToken = StoreUtils.getString(UGUnityActivity.this, "refresh_token");
                        if (null != refreshToken && refreshToken != "") {
                            StoreUtils.delete(UGUnityActivity.this, "refresh_token");
                            if (null == StoreUtils.getString(UGUnityActivity.this, "refresh_token") || StoreUtils.getString(UGUnityActivity.this, "refresh_token") == "") {
                                Log.d("UGSDK", "删除refreshToken成功");
                            }
                        }

                        handlePostException(Constants.UGErrorCode.POST_EXCEPTION, msg);
                        Log.d("UGSDK", "post exception code: " + code);
                        break;
                    default:
                        Log.d("UGSDK", "other exception code: " + code);
                        break;
                }

            }
        });

        // The language is applied right after init is requested, on the caller's thread.
        LanguageHelper.setLanguage(this);
    }

    private void firebaseInit() {
        // The three listener methods map Firebase events to Unity callbacks, system notifications
        // and token upload.
        UGFirebaseManager.getInstance().init(UGUnityActivity.this, new UGFirebaseListener() {
            @Override
            public void OnPushResult(int code, String data) {
                OnPushResout(code, data);

            }

            @Override
            public void SendNotifition(String title, String content) {
                SentNotifition(title, content);
            }

            @Override
            public void Sendfirebasetoken(String token) {

                // The push token is sent to the server only while a user is logged in; otherwise
                // it is dropped here. The login listeners call into UGFirebaseManager again
                // through initMessage and Sendfirebasetoken.
                if (SDKManager.getInstance().getLoginedUser()!=null) {

                    SDKManager.getInstance().sendFirebaseToken(UGUnityActivity.this, token);
                    // The Firebase analytics user id is set to that same uid.
                    firebaseSetUserID(SDKManager.getInstance().getLoginedUser().getUid());
                }
            }

        });

    }


    /**
     * 实名认证回调通知
     */
    private void certificationResult(int code, String message) {
        // Built like the other envelopes; on a JSON error the partly filled root is still sent.
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", message);
            root.put("code", code);
            root.put("what", what);
        } catch (JSONException e) {
            Log.d("ugsdk", e.getMessage());
            e.printStackTrace();
        }
        sendCallback(CALLBACK_CERTIFICATION, root.toString());

    }

    /**
     * 评价游戏回调通知
     */
    private void evaluateResult(int code, String message) {
        // Same envelope as certificationResult, sent to OnEvaluateResult.
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", message);
            root.put("code", code);
            root.put("what", what);
        } catch (JSONException e) {
            Log.d("ugsdk", e.getMessage());
            e.printStackTrace();
        }
        sendCallback(CALLBACK_EVALUATE, root.toString());

    }

    public void sendADRevenue(double value, String currencyCode, String flag) {
        UGPlatform.getInstance().sendADRevenue(value, currencyCode, flag);
    }

    /**
     * Codes 1 and 2 come from onRequestPermissionsResult (granted, denied); other codes are passed
     * through from platform callbacks. Concatenating with "" turns a null msg into the text
     * "null".
     */
    public void sendRequestPermissionResult(int code, String msg) {
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", "" + msg);
            root.put("code", code);
            root.put("what", what);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_REQUESTPERMISSION, root.toString());
    }

    public void sendPaySucResult(String cpOrderId) {
        // data.cpOrderID echoes the game's order id with code 0.
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("cpOrderID", cpOrderId);
            what.put("data", data);
            what.put("msg", "");
            root.put("code", 0);
            root.put("what", what);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_PAY, root.toString());
    }

    /**
     * Used both for SDK payment failures and for unreadable pay JSON (code 1).
     */
    public void sendPayFailResult(int code, String msg) {
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", msg);
            root.put("code", code);
            root.put("what", what);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_PAY, root.toString());
    }

    public void sendBindResult(UGUser ugUser) {
        UGUserToCallbackString(ugUser, CALLBACK_BIND);
    }


    public void sendChangeLoginResult(UGUser ugUser) {
        UGUserToCallbackString(ugUser, CALLBACK_CHANGE_LOGIN);
    }

    /**
     * onLogout calls this with code 0 and an empty message; the JSON is built and sent inside the
     * try block, so nothing is sent on a JSON error.
     */
    public void sendLogoutResultFail(int code, String msg) {
        try {
            JSONObject root = new JSONObject();
            JSONObject what = new JSONObject();
            what.put("msg", msg);
            root.put("code", code);
            root.put("what", what);
            sendCallback(CALLBACK_LOGOUT, root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendLoginResult(UGUser ugUser) {
        UGUserToCallbackString(ugUser, CALLBACK_LOGIN);
    }

    public void sendLoginResultFail(int code, String msg) {
        // Sent to the same OnLoginResult as successes and told apart by the non-zero code.
        try {
            JSONObject root = new JSONObject();
            JSONObject what = new JSONObject();
            what.put("msg", msg);
            root.put("code", code);
            root.put("what", what);
            sendCallback(CALLBACK_LOGIN, root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * msg must be JSON object text. If it is not, the exception fires before anything is added,
     * and Unity receives the empty object {} on OnSDKNotify.
     */
    private void OnPushResout(int code, String msg) {
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            JSONObject data = new JSONObject(msg);
            what.put("msg", "");
            what.put("data", data);
            // Push results share OnSDKNotify with handlePostException and are told apart only by
            // the code field.
            root.put("code", 20001);
            root.put("what", what);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendCallback(CALLBACK_IDENTIFY, root.toString());
    }

    public void sendShareResult(int code) {
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", "");
            root.put("code", code);
            root.put("what", what);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_SHARE, root.toString());
    }



    /**
     * Reports network token errors to Unity on OnSDKNotify, using the given code and the server
     * message.
     */
    private void handlePostException(int code, String msg) {
        JSONObject root = new JSONObject();
        try {
            JSONObject what = new JSONObject();
            what.put("msg", msg);
            root.put("code", code);
            root.put("what", what);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_IDENTIFY,root.toString());
    }


    private void onRequestResult(int code, String msg) {
        // Receives the platform's permission callback and forwards the code and message to Unity
        // unchanged.
        android.util.Log.d("UGSDK", "授权回调");
        sendRequestPermissionResult(code, msg);
    }

    /**
     * Pops and dismisses the top dialog fragment, if there is one, and returns how many entries
     * are left afterwards; returns 0 when the stack is null.
     */
    private int keyCodeBackEvent() {
        int size = 0;
        if (null != SDKManager.dialogFragmentStack) {
            if (!SDKManager.dialogFragmentStack.isEmpty()) {
                BaseDialogFragment dialogFragment = SDKManager.dialogFragmentStack.pop();
                if (null != dialogFragment) {
                    Log.d("UGSDK", "关闭DialogFragment： " + dialogFragment.toString());
                    dialogFragment.dismiss();
                }
            }

            size = SDKManager.dialogFragmentStack.size();
        }

        return size;
    }

    private void SentNotifition(String title, String body) {

        // Tapping the notification reopens this activity; CLEAR_TOP closes any activities above it
        // in the task instead of stacking a new copy.
        Intent intent = new Intent(this, UGUnityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with the same intent means every notification shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_MUTABLE);

        String channelId = "firebase";

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The small icon is looked up by resource name through the static activity; auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(ResourceUtils.getResourceID(context, "R.drawable.icon_notification")).setContentTitle(title).setContentText(body).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The "firebase" channel is created on every call; Android accepts repeated creation of an
        // existing channel id and only updates its name.
        NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);

        // Notification id 0 is reused, so each new notification replaces the one before it.
        if (notificationManager != null) {

            // 显示通知（第一个参数是通知ID，可用于后续更新或取消）

            notificationManager.notify(0, notificationBuilder.build());

        }

    }

    public int getAppIcon(Context context) {

        // Resolves the launcher icon id by resource name.
        return ResourceUtils.getResourceID(context, "R.mipmap.app_icon");

    }

    private void sendCallback(String function, String msg) {
        // null becomes an empty string, so UnitySendMessage always gets a string argument.
        if (msg == null) {
            msg = "";
        }

        Log.d(TAG, "向Unity发送消息  方法名称:" + function + ";发送数据为:" + msg);

        // Unity calls the method named by function on the callback game object, passing msg as its
        // single string argument.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, function, msg);

    }


    private void tip(final String msg) {

        // Toasts must be shown from the UI thread, so the call is posted there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UGUnityActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This never throws. A missing or ill-typed key gives null, so no partly filled order is
     * paid.
     */
    private UGOrder parsePayParams(String paramStr) {
        // Starts from a fresh order each call; it is returned only if every key below has been
        // read.
        UGOrder ugOrder = new UGOrder();
        Log.d("ugsdk", "paystring:" + paramStr);
        try {
            JSONObject payJson = new JSONObject(paramStr);
            ugOrder.setProductID(payJson.getString("productID"));
            ugOrder.setProductName(payJson.getString("productName"));
            ugOrder.setProductDesc(payJson.getString("productDesc"));
            // price must be an integer or coercible to one; a non-numeric value fails the whole
            // parse.
            ugOrder.setPrice(payJson.getInt("price"));
            ugOrder.setCurrency(payJson.getString("currency"));
            ugOrder.setServerID(payJson.getString("serverID"));
            ugOrder.setServerName(payJson.getString("serverName"));
            ugOrder.setRoleID(payJson.getString("roleID"));
            ugOrder.setRoleName(payJson.getString("roleName"));
            ugOrder.setRoleLevel(payJson.getString("roleLevel"));
            // The notify URL is always empty; the game cannot supply one.
            ugOrder.setPayNotifyUrl("");
            ugOrder.setCpOrderID(payJson.getString("cpOrderID"));
            ugOrder.setExtra(payJson.getString("extra"));
            ugOrder.setVip(payJson.getString("vip"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ugsdk", "pay exception");
            return null;
        }
        return ugOrder;
    }

    /**
     * Shared by the login, change-login and bind callbacks. isBind and lmdBind go out as 1 or 0,
     * while isVisitor stays a JSON boolean. A null ugUser throws, and that is caught and only
     * logged, so Unity then receives nothing.
     */
    private void UGUserToCallbackString(UGUser ugUser, String callbackName) {
        try {
            JSONObject root = new JSONObject();
            JSONObject what = new JSONObject();
            JSONObject data = new JSONObject();

            data.put("uid", ugUser.getUid());
            data.put("accountID", ugUser.getAccountID());
            data.put("newAccount", ugUser.getNewAccount());
            data.put("isBind", ugUser.isBind() ? 1 : 0);
            data.put("accountType", ugUser.getAccountType());
            data.put("otherAccount", ugUser.getOtherAccount());
            data.put("otherPlatName", ugUser.getOtherPlatName());
            data.put("lmdBind", ugUser.isLmdBind() ? 1 : 0);
            data.put("isVisitor", ugUser.isVisitor());
            data.put("lmdAccount", ugUser.getLmdAccount());
            data.put("phonePrefix", ugUser.getPhonePrefix());

            data.put("phone", ugUser.getPhone());
            data.put("email", ugUser.getEmail());
            data.put("emailVerified", ugUser.getEmailVerified());
            data.put("phoneVerified", ugUser.getPhoneVerified());
            data.put("token", ugUser.getToken());
            data.put("isCertification", ugUser.getCertification());
            data.put("age", ugUser.getAge());
            data.put("surplusTime", ugUser.getSurplusTime());
            // These carry the distinct and account ids that the login listeners set just before
            // sending.
            data.put("ta_distinct_id", ugUser.getDid());
            data.put("ta_account_id", ugUser.getAid());


            what.put("data", data);
            what.put("msg", "");
            root.put("code", 0);
            root.put("what", what);
            sendCallback(callbackName, root.toString());
        } catch (Exception e) {
            Log.d("UGSDK", "Login data parse failed.");
            e.printStackTrace();
        }
    }

    private UGRoleData parseGameData(String gameData) {
        UGRoleData data = new UGRoleData();
        try {
            JSONObject gameDataJson = new JSONObject(gameData);

            // Keys are read in order, so a failure keeps the fields already set; for example, a
            // missing "vip" leaves type through serverName filled and vip and both times at their
            // defaults.
            int type = gameDataJson.getInt("type");
            data.setType(type);
            String roleID = gameDataJson.getString("roleID");
            data.setRoleID(roleID);

            String roleName = gameDataJson.getString("roleName");
            data.setRoleName(roleName);
            String roleLevel = gameDataJson.getString("roleLevel");
            data.setRoleLevel(roleLevel);
            String serverID = gameDataJson.getString("serverID");
            data.setServerID(serverID);
            String serverName = gameDataJson.getString("serverName");
            data.setServerName(serverName);
            String vip = gameDataJson.getString("vip");
            data.setVip(vip);
            String createTime = gameDataJson.getString("createTime");
            // The JSON key is lastLevelUpTime, with a capital U.
            String lastLevelupTime = gameDataJson.getString("lastLevelUpTime");

            // A blank time keeps the default in UGRoleData, and " 1700000000 " becomes 1700000000L
            // after trimming. A non-numeric value stops parsing like a missing key.
            if (!TextUtils.isEmpty(createTime.trim())) {
                data.setCreateTime(Long.valueOf(createTime.trim()));
            }
            if (!TextUtils.isEmpty(lastLevelupTime.trim())) {
                data.setLastLevelUpTime(Long.valueOf(lastLevelupTime.trim()));
            }
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "game submit game data failed. exception:" + e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    private UGAIHelpUserInfo parseAIHelpUserInfo(String aiHelpUserInfoString) {
        // Starts with the defaults of UGAIHelpUserInfo; invalid JSON leaves them untouched.
        UGAIHelpUserInfo  aiHelpUserInfo=new UGAIHelpUserInfo();
        Log.d("ugsdk", "aiHelpUserInfoString:" + aiHelpUserInfoString);
        try {
            JSONObject json = new JSONObject(aiHelpUserInfoString);
            // optString substitutes "" for any absent key, so a partial object such as
            // {"userID":"7"} still fills all four fields.
            aiHelpUserInfo.setUserID(json.optString("userID",""));
            aiHelpUserInfo.setUserName(json.optString("userName",""));
            aiHelpUserInfo.setUserTag(json.optString("userTag",""));
            aiHelpUserInfo.setServerID(json.optString("serverID",""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ugsdk", "ai help update info exception");
        }
        return aiHelpUserInfo;
    }

}
