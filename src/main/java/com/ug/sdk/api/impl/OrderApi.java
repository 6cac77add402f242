/*
 * Sends in-app order requests to the server and turns the JSON replies into result objects for the
 * caller. Each public method adds its arguments to an ApiRequest.Builder, runs the built request
 * with the given postType and activity, and passes in an inner IResponseCallback that adapts the
 * reply for the caller's IApiListener. On success the callback reads the response's "data" object
 * into a UGOrderResult or a UGOrderCompleteResult. A missing data object or a JSONException is
 * reported through listener.onFailed with code 3. Request failures pass the code and message they
 * arrive with straight through. The methods keep no shared state.
 */
package com.ug.sdk.api.impl;

import android.app.Activity;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods, so callers never create an instance; the create methods and the
 * complete methods are separate requests with no call order enforced here.
 */
public class OrderApi {

    /**
     * Posts a new order to /app/iap/order/create with the user, device and channel IDs plus every
     * UGOrder field. Non-string fields are turned into text by concatenating with "", so a payType
     * of 2 is sent as "2". On success the listener gets orderID, productID and realProductID
     * copied from the reply's data object.
     */
    public static void createOrder(final int postType,
                                   Activity activity,
                                   UGOrder order,
                                   String userID,
                                   String deviceUID,
                                   String channelId,
                                   final IApiListener<UGOrderResult> listener) {

        new ApiRequest.Builder("/app/iap/order/create")
                .addParam("uid", userID)
                .addParam("channelID", channelId)
                .addParam("deviceID", deviceUID)
                .addParam("payType", order.getPayType() + "")
                .addParam("orderType", order.getOrderType() + "")
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", order.getPrice() + "")
                .addParam("currency", order.getCurrency())
                .addParam("productType", order.getProductType() + "")
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("vip", order.getVip())
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // optJSONObject returns null instead of throwing when "data" is absent or is
                    // not an object, so that case is checked here and reported with the same code
                    // 3 used for parse errors.
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "createOrder failed. response parse failed");
                        return;
                    }

                    UGOrderResult orderResult = new UGOrderResult();
                    // getString throws JSONException when a key is missing, so a reply lacking any
                    // of these three fields goes to the catch branch and the listener never
                    // receives a half-filled result.
                    orderResult.setOrderID(data.getString("orderID"));
                    orderResult.setProductID(data.getString("productID"));
                    orderResult.setRealProductID(data.getString("realProductID"));

                    listener.onSuccess(orderResult);
                } catch (JSONException e) {
                    // The exception is only logged; the listener gets code 3 and a fixed message,
                    // not the exception text.
                    Log.e("UGSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // Failures reported by the request layer are logged at debug level and forwarded
                // with their code and message unchanged.
                Log.d("UGSDK", "Request fail code: " + errorCode);
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }

    /**
     * Reports a finished purchase to /app/iap/order/complete/google with the uid, the server
     * orderID, realProductID, the platform order ID and the purchase token. From the reply it
     * keeps only the integer checkState, which is handed on without being interpreted here.
     */
    public static void completeOrder(final int postType,
                                     Activity activity,
                                     String uid,
                                     String orderID,
                                     String realProductID,
                                     String platformOrderID,
                                     String purchaseToken,
                                     final IApiListener<UGOrderCompleteResult> listener) {

        new ApiRequest.Builder("/app/iap/order/complete/google")
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("realProductID", realProductID)
                .addParam("purchaseToken", purchaseToken)
                .addParam("platformOrderID", platformOrderID)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "completeOrder failed. response parse failed");
                        return;
                    }
                    UGOrderCompleteResult orderCompleteResult = new UGOrderCompleteResult();
                    // getInt throws when checkState is missing or cannot be read as a number,
                    // which sends control to the catch branch and code 3.
                    orderCompleteResult.setCheckState(data.getInt("checkState"));
                    listener.onSuccess(orderCompleteResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "completeOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // Unlike createOrder's failure branch, this one forwards without logging first.
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }

    /**
     * Sends the same parameters as createOrder to /app/order/mycard/createOrder, plus a fixed
     * "area" parameter of "TWD". The reply is read differently: besides orderID and productID it
     * supplies transactionUrl, a sandBox flag and authCode, and no realProductID is read.
     */
    public static void createMyCardOrder(final int postType,
                                         Activity activity,
                                         UGOrder order,
                                         String userID,
                                         String deviceUID,
                                         String channelId,
                                         final IApiListener<UGOrderResult> listener) {

        new ApiRequest.Builder("/app/order/mycard/createOrder")
                .addParam("uid", userID)
                .addParam("channelID", channelId)
                .addParam("deviceID", deviceUID)
                .addParam("payType", order.getPayType() + "")
                .addParam("orderType", order.getOrderType() + "")
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", order.getPrice() + "")
                .addParam("currency", order.getCurrency())
                .addParam("productType", order.getProductType() + "")
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("vip", order.getVip()).addParam("area", "TWD")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "createOrder failed. response parse failed");
                        return;
                    }

                    UGOrderResult orderResult = new UGOrderResult();
                    orderResult.setOrderID(data.getString("orderID"));
                    orderResult.setProductID(data.getString("productID"));
                    // All five keys are required; if any one is missing, the catch branch reports
                    // failure and the partly filled result is discarded.
                    orderResult.setTransactionUrl(data.getString("transactionUrl"));
                    // org.json's getBoolean accepts a JSON boolean or the strings "true" and
                    // "false"; any other value throws and leads to code 3.
                    orderResult.setSandBox(data.getBoolean("sandBox"));
                    orderResult.setAuthCode(data.getString("authCode"));
                    listener.onSuccess(orderResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "createOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Log.d("UGSDK", "Request fail code: " + errorCode);
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }

    /**
     * Confirms an order using only its orderID at /app/order/mycard/complete/activeconfirm; the
     * reply is parsed the same way as in completeOrder, yielding checkState alone.
     */
    public static void completeMyCardOrder(final int postType,
                                           Activity activity,
                                           String orderID,
                                           final IApiListener<UGOrderCompleteResult> listener) {

        new ApiRequest.Builder("/app/order/mycard/complete/activeconfirm")
                .addParam("orderID", orderID)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "completeOrder failed. response parse failed");
                        return;
                    }
                    UGOrderCompleteResult orderCompleteResult = new UGOrderCompleteResult();
                    orderCompleteResult.setCheckState(data.getInt("checkState"));
                    listener.onSuccess(orderCompleteResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "completeOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }

    /**
     * Sends the purchaseData argument under the parameter name "purchaseToken" to
     * /app/iap/order/complete/hms, together with accountFlag as text (an accountFlag of 1 becomes
     * "1"). The reply is read as in completeOrder.
     */
    public static void completeOrderHuawei(final int postType,
                                     Activity activity,
                                     String orderID,
                                     String purchaseData,
                                     int accountFlag,
                                     final IApiListener<UGOrderCompleteResult> listener) {

        new ApiRequest.Builder("/app/iap/order/complete/hms")
                .addParam("orderID", orderID)
                .addParam("purchaseToken", purchaseData)
                .addParam("accountFlag", accountFlag + "")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "completeOrder failed. response parse failed");
                        return;
                    }
                    UGOrderCompleteResult orderCompleteResult = new UGOrderCompleteResult();
                    orderCompleteResult.setCheckState(data.getInt("checkState"));
                    listener.onSuccess(orderCompleteResult);
                } catch (JSONException e) {
                    Log.e("UGSDK", "completeOrder failed. response parse failed with exception.", e);
                    listener.onFailed(3, "createOrder failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                listener.onFailed(errorCode, errorInfo);
            }
        });
    }
}
