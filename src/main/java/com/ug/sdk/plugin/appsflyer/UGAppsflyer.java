/*
 * Implements IAnalytics by forwarding SDK events to AppsFlyer. init must run first. It stores the
 * context that every trackEvent call uses, then starts AppsFlyer with "dev.key" from the params
 * and a conversion listener that only logs. SDK steps with no AppsFlyer equivalent (init, login
 * start, role creation, entering the game) go through onCustomEvent under ug_sdk_* names. Login,
 * registration, purchase, level-up and tutorial completion use AppsFlyer's standard af_* event
 * names and parameter keys.
 */
package com.ug.sdk.plugin.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.analytics.IAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UGAppsflyer implements IAnalytics {
    public static final String TAG = "UGSDK";

    /**
     * Set in init and passed to every trackEvent call, so events sent before init carry a null
     * context.
     */
    private Context context;

    /**
     * Custom event names for SDK steps that have no standard AppsFlyer event; each is sent through
     * onCustomEvent.
     */
    private static final String SDK_KEY_INIT_BEGIN = "ug_sdk_init_begin";
    private static final String SDK_KEY_INIT_SUC = "ug_sdk_init_success";
    private static final String SDK_KEY_LOGIN_BEGIN = "ug_sdk_login_begin";
    private static final String SDK_KEY_ROLE_CREATE = "ug_sdk_role_create";
    private static final String SDK_KEY_ENTER_GAME = "ug_sdk_game_enter";
    private static final String SDK_KEY_PAY_BEGIN = "ug_sdk_pay_begin";

    @Override
    public void init(Context context, UGParams params) {
        this.context = context;

        //init sdk... Enable Tracking using getInstance method:
        final String devKey = params.getString("dev.key");

        Log.d(TAG, "appsflyer dev key:" + devKey);
        // Attribution results are only written to the log; nothing is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String attkey = (String) iter.next();
                    Log.d(TAG, "appsflyer onConversionDataSuccess. attribute: " + attkey + " = " + map.get(attkey));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(TAG, "appsflyer onConversionDataFail. error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String attkey = (String) iter.next();
                    Log.d(TAG, "appsflyer onAppOpenAttribution. attribute: " + attkey + " = " + map.get(attkey));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }
        };
        // The library is given the application context, while startTracking below gets the context
        // passed to init.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, context.getApplicationContext());
        // Called after init so that the dev key and the listener are already set when tracking
        // starts.
        AppsFlyerLib.getInstance().startTracking(context);

        Log.d(TAG, "appsflyer init end");
    }

    @Override
    public void onInitBegin() {
        // Sent without parameters, like the other lifecycle-step events.
        onCustomEvent(SDK_KEY_INIT_BEGIN, null);
    }

    @Override
    public void onInitSuc() {
        onCustomEvent(SDK_KEY_INIT_SUC, null);
    }

    @Override
    public void onLoginBegin() {
        onCustomEvent(SDK_KEY_LOGIN_BEGIN, null);
    }

    @Override
    public void onLogin() {
        AppsFlyerLib.getInstance().trackEvent(context,
                "af_login", null);
    }

    @Override
    public void onRegister(int userType) {
        // "Email" is the default, so any userType other than Visitor, Google or Facebook is
        // reported as an email registration.
        String regType = "Email";
        if (userType == Constants.LoginType.Visitor) {
            regType = "Visitor";
        } else if (userType == Constants.LoginType.Google) {
            regType = "Google";
        } else if (userType == Constants.LoginType.Facebook) {
            regType = "Facebook";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("af_registration_method", regType);
        AppsFlyerLib.getInstance().trackEvent(context,
                "af_complete_registration", params);
    }

    /**
     * No event is sent when a purchase starts; only onPurchase reports.
     */
    @Override
    public void onPurchaseBegin(UGOrder order) {

    }

    @Override
    public void onPurchase(UGOrder order) {
        Map<String, Object> params = new HashMap<>();
        // Price is in hundredths: 1999 becomes "19.99". intValue drops any fraction first.
        // Formatted in Locale.US, so the decimal separator is a point on every device.
        params.put("af_revenue", String.format(Locale.US, "%.2f", order.getPrice().intValue() / 100f));
        params.put("af_currency", order.getCurrency());
        // Each order is counted as a single unit, whatever was bought.
        params.put("af_quantity", 1);

        params.put("af_content_id", order.getProductID());
        // The same order ID goes out twice, as order_id and as af_receipt_id, so getOrderResult
        // must be set before this is called.
        params.put("order_id", order.getOrderResult().getOrderID());
        params.put("af_receipt_id", order.getOrderResult().getOrderID());

        AppsFlyerLib.getInstance().trackEvent(context,
                "af_purchase", params);
    }

    @Override
    public void onCreateRole(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleData.getRoleID());
        params.put("roleName", roleData.getRoleName());
        params.put("serverId", roleData.getServerID());
        params.put("serverName", roleData.getServerName());
        // Role creation and entering the game send the same four role fields and differ only in
        // the event name.
        onCustomEvent(SDK_KEY_ROLE_CREATE, params);
    }

    @Override
    public void onEnterGame(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleData.getRoleID());
        params.put("roleName", roleData.getRoleName());
        params.put("serverId", roleData.getServerID());
        params.put("serverName", roleData.getServerName());
        onCustomEvent(SDK_KEY_ENTER_GAME, params);
    }

    @Override
    public void onLevelup(UGRoleData roleData) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleData.getRoleID());
        params.put("af_level", roleData.getRoleLevel());
        // The score is always 0; only the role level carries information.
        params.put("af_score", 0);
        AppsFlyerLib.getInstance().trackEvent(context,
                "af_level_achieved", params);
    }

    @Override
    public void onCompleteTutorial(int tutorialID, String tutorialType) {
        Map<String, Object> params = new HashMap<>();
        // The tutorial is always reported as successful.
        params.put("af_success", true);
        params.put("af_tutorial_id", tutorialID);
        params.put("af_content", tutorialType);
        AppsFlyerLib.getInstance().trackEvent(context,
                "af_tutorial_completion", params);
    }

    @Override
    public void onCustomEvent(String eventID, Map<String, Object> params) {
        AppsFlyerLib.getInstance().trackEvent(context, eventID, params);
    }

}
