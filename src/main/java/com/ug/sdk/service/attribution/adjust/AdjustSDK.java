/*
 * Wraps the Adjust SDK as a lazily created singleton. onCreate must run first: it keeps a
 * persisted random distinct ID, adds it as a session callback parameter, and starts Adjust in
 * production with the app token from local config. getEventList fetches the server's mapping from
 * event names to Adjust tokens. trackEvent drops events until that list arrives, then resolves the
 * token, copies bundle entries as callback parameters, and adds revenue and order ID from an
 * optional JSON string. getGoogleAdID fills google_ADID asynchronously, and getAdjustID reads it.
 */
package com.ug.sdk.service.attribution.adjust;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGAdjustEventData;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class AdjustSDK {
    private static AdjustSDK instance;
    public String ta_account_id = "";
    /**
     * Empty until the callback in getGoogleAdID fires.
     */
    public String google_ADID = "";
    private AdjustConfig adjustConfig;
    /**
     * Null until getEventList succeeds with at least one entry; trackEvent checks for null before
     * using it.
     */
    private ArrayList<UGAdjustEventData> eventArrayList;


    public static AdjustSDK getInstance() {
        if (instance == null) {
            instance = new AdjustSDK();
        }
        return instance;
    }


    public void onCreate(Context mContext) {
        // The stored ID is reused across launches; a new UUID is generated and saved only when the
        // value is missing or empty.
        String uuid = StoreUtils.getString(mContext, "ta_distinct_id");
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            StoreUtils.putString(mContext, "ta_distinct_id", uuid);
            Log.d("UGSDK", "UUID.randomUUID(): " + uuid);
        } else {
            Log.d("UGSDK", "UUID.randomUUID(): " + uuid);
        }

        // Registered before Adjust.onCreate below, so the parameter is in place when Adjust
        // starts.
        addSessionCallbackParameters("ta_distinct_id", uuid);

        String appToken = GlobalConfig.getInstance().getLocalConfig("ug.adjustSDK.appToken");
        adjustConfig = new AdjustConfig(mContext, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        // setConfigLevel only acts on a non-null config, so it has to come after the config is
        // built and before Adjust.onCreate receives it.
        setConfigLevel(LogLevel.ERROR);

        Adjust.onCreate(adjustConfig);
    }

    /**
     * The list is replaced only on success with a non-empty result; a failure or an empty reply
     * keeps any earlier list.
     */
    public void getEventList(final int versionCode, Activity mActivity) {
        UserApi.GetAdjustEventList(versionCode, mActivity, new IApiListener<ArrayList>() {

            @Override
            public void onSuccess(ArrayList eventList) {
                if (eventList.size() > 0) {
                    eventArrayList = eventList;
                } else {
                    Log.e("UGSDK", "Event array is empty.");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("UGSDK", String.format("code : %s, msg : %s", code, msg));
            }
        });
    }

    /**
     * Tries the Google ad ID first, then Adjust's own ID, then a new UUID. The UUID is not saved,
     * so repeated calls can return different values.
     */
    public String getAdjustID(Context mContext) {
        String distinct_id = google_ADID;
        if (distinct_id == null || distinct_id.equals("")) {
            distinct_id = Adjust.getAdid();
            Log.d("UGSDK", "获取到Adjust id: " + distinct_id);
        }
        if (distinct_id == null || distinct_id.equals("")) {
            distinct_id = UUID.randomUUID().toString();
            Log.d("UGSDK", "获取到本地UUID: " + distinct_id);
        }

        return distinct_id;
    }

    public void getGoogleAdID(Context mContext){
        // The callback writes through the singleton; until it runs, getAdjustID moves on to
        // Adjust.getAdid.
        Adjust.getGoogleAdId(mContext, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                AdjustSDK.getInstance().google_ADID = googleAdId;
                Log.d("UGSDK", "获取到谷歌广告id: " + AdjustSDK.getInstance().google_ADID);
            }
        });
    }

    /**
     * Scans the whole list, so with two entries named "login" the second entry's token is
     * returned. Returns "" when no name matches and null when the list is empty.
     */
    public String getEventToken(String eventName) {
        String str_event_token = "";
        if (eventArrayList.size() > 0) {
            for (UGAdjustEventData model : eventArrayList) {
                if (eventName.equals(model.getEventName())) {
                    str_event_token = model.getEventToken();
                }
            }
            if (str_event_token.equals("")) {
                Log.e("UGSDK", "No matched token.");
            }
        } else {
            Log.e("UGSDK", "eventArrayList is empty.");
            return null;
        }

        Log.d("UGSDK", "matched token: " + str_event_token);
        return str_event_token;
    }

    public void setConfigLevel(LogLevel level) {
        if (adjustConfig != null) {
            adjustConfig.setLogLevel(level);
        }
    }

    public void adjustActivityLifeCycleCallbackOnResumed() {
        Adjust.onResume();
    }

    public void adjustActivityLifeCycleCallbackOnPaused() {
        Adjust.onPause();
    }

    public void trackEvent(String eventName, Bundle bundle, String thirdInfo) {
        // Events that arrive before the event list has loaded are dropped, not queued.
        if (eventArrayList == null) return;
        Set<String> keys = bundle.keySet();

        // The token can be "" when no name matched; the event is still built and sent.
        AdjustEvent event = new AdjustEvent(getEventToken(eventName));
        for (String key : keys) {
            Log.d("UGSDK", "key: " + key + " val : "
                    + (String) bundle.get(key));
            // Each bundle value is cast to String.
            event.addCallbackParameter(key, (String) bundle.get(key));
        }

        if (thirdInfo != null && !thirdInfo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(thirdInfo);
                // "income" must hold both "revenue" and "currency". A missing key throws into the
                // catch below and also skips the transactionID step after it.
                if (json.has("income")) { // 表示有支付信息
                    JSONObject income = json.getJSONObject("income");
                    Double revenue = income.getDouble("revenue");
                    String currency = income.getString("currency");
                    Log.d("UGSDK", "revenue: " + revenue);
                    Log.d("UGSDK", "currency: " + currency);
                    event.setRevenue(revenue, currency);
                }
                if (json.has("transactionID")) {
                    // An empty transactionID is ignored, so no order ID is set.
                    if (!json.getString("transactionID").isEmpty()) {
                        event.setOrderId(json.getString("transactionID"));
                    }
                }
            } catch (Exception e) {
                Log.e("UGSDK", "adjust extra json exception.");
            }
        }

        Log.d("Adjust", "Adjust event name: " + eventName);

        Adjust.trackEvent(event);

    }

    /**
     * 广告收益计算
     *
     * @param revenue 收益，以百万分之一为单位
     * @param network 广告来源
     * @param cy      货币代码
     */
    public void addAdRevenue(Double revenue, String cy, String network) {
        Log.d("Adjust", String.format("AD Revenue:%.1f", revenue));
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("admob_sdk");
        // Revenue arrives in millionths: 1500000 becomes 1.5 in currency cy. The source is always
        // "admob_sdk". Callers pass the currency second and the network third.
        adjustAdRevenue.setRevenue(revenue / 1000000, cy);
        adjustAdRevenue.setAdRevenueNetwork(network);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    public void addSessionCallbackParameters(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

}
