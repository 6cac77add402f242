/*
 * Singleton that routes payments to one IPayComponent, chosen by payType: Google Play by default,
 * or MyCard. init replaces the current component, and it must run before pay, onResume,
 * checkFailedOrders, onDestroy or onActivityResult use it. pay blocks a second purchase while the
 * component reports isPaying or a server order is still being created. It then creates a server
 * order, and on the UI thread attaches the result to the order and hands it to the component.
 * payReady gates failed-order checks: onEnterGame and setReady open it, and onDestroy closes it.
 * Results go to SDKManager.
 */
package com.ug.sdk.service.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.google.GBPay;
import com.ug.sdk.service.pay.myCard.MyCardPay;

/**
 * @ClassName UGPayManager
 * @Describe 支付管理类
 */
public class UGPayManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UGPayManager instance;
    /**
     * Null until init runs. Replaced on every init call, with the previous component destroyed
     * first.
     */
    private IPayComponent currPayComponent;
    /**
     * These two payType values are the only ones init and pay match. The value 1 selects GBPay,
     * and 3 selects MyCardPay and its own order request.
     */
    public static final int PAY_TYPE_GOOGLE = 1;
    public static final int PAY_TYPE_MyCard = 3;

    /**
     * Android平台支付方式，默认GP({@value #PAY_TYPE_GOOGLE})支付
     */
    private int payType = PAY_TYPE_GOOGLE;


    /**
     * Gate for checkFailedOrders. It starts false and is changed only by onEnterGame, setReady and
     * onDestroy.
     */
    private volatile boolean payReady;
    /**
     * True from the start of an order request until its callback finishes. While it is true, pay
     * rejects new purchases.
     */
    private volatile boolean orderCreating;

    private UGPayManager() {
    }

    public static UGPayManager getInstance() {
        if (instance == null) {
            instance = new UGPayManager();
        }

        return instance;
    }

    public void init(Context context) {
        try {
            // The old component is destroyed and cleared before a new one is built, so re-running
            // init does not leave two components active.
            if (currPayComponent != null) {
                currPayComponent.destroy(context);
                currPayComponent = null;
            }
            // If payType matches neither constant, currPayComponent stays null. The init call
            // below then throws, and the catch only prints the stack trace.
            if(payType == PAY_TYPE_MyCard){
                currPayComponent = new MyCardPay();
            }
            if (payType == PAY_TYPE_GOOGLE) {
                // init google pay
                currPayComponent = new GBPay();
            }
            currPayComponent.init(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getDetailCurrencyCode(String productId) {
        if (currPayComponent == null) {
            Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
            return;
        }

        currPayComponent.getDetailCurrencyCode(productId);
    }

    public void pay(Activity activity, UGOrder order, UGUser user){
        // The manager's payType is stamped on the order first, so the branch further down follows
        // the manager's setting whatever type the order carried.
        order.setPayType(payType);
        try{
            if (currPayComponent == null) {
                Log.e("UGSDK", "currPayComponent is null. do you call the init method ? ");
                return;
            }
            // A duplicate request records the analytics event and shows a resource tip, but sends
            // no pay failure callback.
            if(currPayComponent.isPaying() || orderCreating){
                Log.w("UGSDK",  "curr is paying or creating order, just ignore this payment for productID:" + order.getProductID() + "currPayComponent.isPaying():" + currPayComponent.isPaying() + "orderCreating:" +orderCreating);

                //record pay repeat error
                SDKManager.getInstance().onEvent("ad_pay_create_chongfu", "repeat create order.");

                //show orderCreating error
                ResourceUtils.showTip(activity, "R.string.ug_10501");
                return;
            }

            if (order.getPayType() == PAY_TYPE_MyCard) {
                // 请求mycard订单
                myCardCreateOrder(activity, order, user);
            } else {
                // 请求google订单
                createOrder(activity, order, user);
            }
        }catch (Exception ex){
            // Clears the flag so an exception thrown while starting the request does not block
            // later purchases. The failure is reported as code 1.
            orderCreating = false;
            Log.e("UGSDK", "pay failed. createOrder failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
            onPayFailed(1, "sdk pay failed. " + ex.getMessage());
        }
    }

    private void createOrder(final Activity activity, final UGOrder order, UGUser ugUser) {
        // Set before the network call; every callback path below clears it.
        orderCreating = true;
        OrderApi.createOrder(1, activity, order, ugUser.getUid(),
                DeviceUtils.getDeviceID(activity), GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"), new IApiListener<UGOrderResult>() {
                    @Override
                    public void onSuccess(final UGOrderResult payResult) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If no component exists when the order arrives, the failure goes
                                // straight to SDKManager and the order is dropped.
                                if (currPayComponent == null) {
                                    Log.e("UGSDK", "curr pay component is null. internal error.");
                                    orderCreating = false;
                                    SDKManager.getInstance().onPayFailed(1, "curr pay component is null. internal error.");
                                    return;
                                }

                                // The server result is attached to the order first, and the same
                                // order object is then passed to the component.
                                order.setOrderResult(payResult);
                                currPayComponent.pay(activity, order);
                                // Cleared only after the component's pay call returns, so there is
                                // no gap in which a second pay could slip past the guard.
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                        // On the Google path the flag is cleared on the callback's own thread
                        // before any UI work. The MyCard path clears it inside the UI runnable
                        // instead.
                        orderCreating = false;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 1 shows the server message. Codes 850, 851 and 852 record
                                // "ad_pay_create_fail" and show one resource tip, and any other
                                // code records the same event with a different tip. All of them
                                // report code 1, so code 851 with message "m" ends in
                                // onPayFailed(1, "m").
                                if (code == 1) {
                                    ResourceUtils.showTip(activity, msg);
                                }
                                else if(code == 850 || code == 851 || code == 852)
                                {
                                    //record pay create order fail
                                    SDKManager.getInstance().onEvent("ad_pay_create_fail", "create order fail.");
                                    //show product config error
                                    ResourceUtils.showTip(activity, "R.string.ug_10502");
                                }
                                else {
                                    //record pay create order fail
                                    SDKManager.getInstance().onEvent("ad_pay_create_fail", "create order fail.");
                                    //show pay create fail
                                    ResourceUtils.showTip(activity, "R.string.ug_20002");
                                }

                                // failed. just callback with general error code.
                                SDKManager.getInstance().onPayFailed(1, msg);
                            }
                        });
                    }
                });
    }

    private void myCardCreateOrder(Activity activity, final UGOrder order, UGUser ugUser) {
        orderCreating = true;
        OrderApi.createMyCardOrder(1, activity, order, ugUser.getUid(),
                DeviceUtils.getDeviceID(activity), GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"),
                new IApiListener<UGOrderResult>() {
                    @Override
                    public void onSuccess(final UGOrderResult payResult) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currPayComponent == null) {
                                    Log.e("UGSDK", "curr pay component is null. internal error.");
                                    orderCreating = false;
                                    // Unlike the Google path, the MyCard path reports through this
                                    // class's onPayFailed, which logs the failure before
                                    // forwarding it.
                                    onPayFailed(1, "curr pay component is null. internal error.");
                                    return;
                                }

                                order.setOrderResult(payResult);
                                currPayComponent.pay(activity, order);
                                orderCreating = false;
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // MyCard failures record no analytics event. Code 1 shows the
                                // server message, and every other code shows a single resource
                                // tip.
                                if (code == 1) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_10502");
                                }

                                // failed. just callback with general error code.
                                onPayFailed(1, msg);
                                // Cleared after the failure has been reported, inside the
                                // UI-thread runnable.
                                orderCreating = false;
                            }
                        });
                    }
                });
    }

    public void onEnterGame(Activity activity) {
        Log.d("UGSDK", "begin to query purchases on enter game");
        try{
            // Opens the gate and checks pending orders straight away; an exception is only
            // printed.
            payReady = true;
            checkFailedOrders(activity);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        try {
            // Any exception, including a null component, is caught here, so the failed-order check
            // below still runs. That check does nothing until payReady is true.
            currPayComponent.onResume(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        checkFailedOrders(activity);
    }

    public void checkFailedOrders(Activity activity) {
        // Until onEnterGame or setReady(true) runs, resuming does not query the component for
        // pending orders.
        if (!payReady) {
            Log.d("UGSDK", "pay component now not ready. just ignore check in onResume");
            return;
        }

        try {
            currPayComponent.checkOrders(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onDestroy(Context context) {
        // The gate is closed before teardown, so later onResume calls skip order checks even if
        // destroy throws.
        payReady = false;
        try {
            currPayComponent.destroy(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPaySuccess(UGOrder order) {
        // Expects the order to carry the server result that was attached when it was created.
        Log.d("UGSDK", "UGPayManager:sdk pay success.orderID:" + order.getOrderResult().getOrderID());
        SDKManager.getInstance().onPaySuccess(order);
    }

    public void onPayFailed(int code, String msg) {
        Log.e("UGSDK", "UGPayManager:sdk pay failed. code:" + code + "; msg:" + msg);
        // The code argument is only logged; SDKManager always receives 1 and the message.
        SDKManager.getInstance().onPayFailed(1, msg);
    }

    public void onDetailCurrentyCode(int code, String msg) {
        // Forwards both values unchanged.
        SDKManager.getInstance().onDetailCurrentyCode(code, msg);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Hands every result to the current component with no request-code filtering, leaving the
        // choice of which results to use to the component.
        currPayComponent.onActivityResult(requestCode, resultCode, data);
    }

    public void setReady(boolean ready) {
        // Unlike onEnterGame, this sets the gate without starting an order check.
        payReady = ready;
    }

    public boolean isReady() {
        return payReady;
    }
}
