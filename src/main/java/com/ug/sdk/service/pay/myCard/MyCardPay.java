/*
 * Payment component for MyCard that plugs into the pay manager through IPayComponent. Lifecycle
 * hooks only log or do nothing, order checking is not offered, and product detail lookup always
 * reports failure code -1 to SDKManager. Payment state lives in processingOrder: isPaying is true
 * while it is set, and completeOrder asks the server to complete that order, then reports the
 * outcome to UGPayManager through onPaySuccess or onPayFailed, both of which clear it.
 * completeOrder uses mainActivity as its context, so mainActivity and processingOrder's order
 * result must both be set before it runs.
 */
package com.ug.sdk.service.pay.myCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.IPayComponent;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

public class MyCardPay implements IPayComponent {

    public static final String TAG = "MyCardPay";

    public Activity mainActivity;

    //当前正在处理的UGOrder
    private UGOrder processingOrder;

    private boolean SandBoxMode = true;

    @Override
    public void init(Context context) {

    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume called in MyCardPay");
    }

    @Override
    public void checkOrders(Activity activity) {
        Log.w(TAG, "MyaCard 目前没有查询订单的功能 ");
    }

    /**
     * Ignores productCode; every call reports -1 with a not-supported message, so callers never
     * receive currency details from this component.
     */
    @Override
    public void getDetailCurrencyCode(String productCode) {
        SDKManager.getInstance().onDetailCurrentyCode(-1, "myCard 不支持获得商品信息");
    }

    @Override
    public void destroy(Context context) {
        Log.d(TAG, "destroy called in MyCardPay");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void pay(Activity activity,UGOrder order) {

    }

    /**
     * Only onPayFailed and onPaySuccess clear processingOrder, so this stays true until the server
     * completion call reports back one way or the other.
     */
    @Override
    public boolean isPaying() {
        return processingOrder != null;
    }

    private void completeOrder() {
        Log.d("UGSDK","交易成功 去服务器完成订单");
        // Reads the order ID from processingOrder's order result, so that order and its result
        // must be non-null here or the call cannot be built.
        OrderApi.completeMyCardOrder(1, mainActivity
                , processingOrder.getOrderResult().getOrderID(), new IApiListener<UGOrderCompleteResult>() {
                    @Override
                    public void onSuccess(final UGOrderCompleteResult data) {
                        // Posted to the UI thread because bindTip shows a dialog; on this path the
                        // success or failure report also runs on the UI thread.
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("UGSDK", "completeOrder success. checkState:" +  data.getCheckState());

                                // Requires a logged-in user. The bind prompt appears only when
                                // both bind flags are false, and the payment outcome is still
                                // reported afterwards either way.
                                UGUser user = UserStore.getInstance().getLoginedUser();

                                //判断是否显示绑定
                                if (!user.isBind() && !user.isLmdBind() ) {
                                    //没绑定提示
                                    bindTip(mainActivity);
                                }
                                //3表示订单状态未知 其他的都是成功
                                if (data.getCheckState() == 3) {
                                    //订单状态未知 也要回调出去
                                    onPayFailed(-1, "完成订单时 订单状态未知：3");
                                } else {
                                    onPaySuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Failure is reported on the listener's own thread without the UI hop, and
                        // no bind prompt is shown.
                        onPayFailed(errorCode, errorMessage);
                    }
                });
    }
    /**
     * Builds the prompt from three string resources looked up by name and shows it with a click
     * callback that does nothing, so the dialog has no effect on the payment result.
     */
    private void bindTip(Activity activity){

        String bindTips = ResourceUtils.getString(activity, "R.string.ug_10304");
        String promptBox = ResourceUtils.getString(activity,"R.string.ug_10090");
        String ok = ResourceUtils.getString(activity, "R.string.ug_10013");

        CommonTipsDialog.showDialog(activity, bindTips, promptBox, new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
            }
        },ok);
    }

    private void onPayFailed(int errorCode, String errorMessage) {
        UGPayManager.getInstance().onPayFailed(errorCode, errorMessage);
        processingOrder = null;
    }

    private void onPaySuccess() {
        // Reports to the manager before clearing the field; clearing first would hand null to
        // onPaySuccess.
        UGOrder order = processingOrder;
        UGPayManager.getInstance().onPaySuccess(order);
        processingOrder = null;
    }

}
