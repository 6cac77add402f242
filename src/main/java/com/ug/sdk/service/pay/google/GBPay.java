/*
 * Runs one Google Play Billing payment at a time for the SDK. For each game order it looks up the
 * product details, checks for an earlier unconsumed purchase of that product, and launches the
 * billing flow. A PURCHASED result is reported to the server through OrderApi, then consumed for
 * in-app products or acknowledged otherwise. The field processingOrder holds the single game order
 * in flight, and orderChecking marks a recovery run started by checkOrders; pay refuses to start
 * while either is set. If the billing client is not yet connected, pay stores the order and
 * activity, and onConnectSuccess calls pay again; results reach UGPayManager through onPaySuccess
 * and onPayFailed, which clear both flags.
 */
package com.ug.sdk.service.pay.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.OrderApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGOrderCompleteResult;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.pay.IPayComponent;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.service.pay.google.api.GBApi;
import com.ug.sdk.service.pay.google.api.GBClient;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.widgets.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Plays three roles on one object: the pay component, the listener for billing flow results, and
 * the listener for connection outcomes. init, checkOrders and pay each hand this object to
 * connectBillingClient twice, once for each listener argument.
 */
public class GBPay implements IPayComponent, PurchasesUpdatedListener, GBClient.GBClientListener
{

    // 连接Google Play支付
    private GBClient client;

    // 当前的支付订单，一次只允许一个支付
    private UGOrder processingOrder;
    /**
     * True while checkOrders is recovering purchases; pay is refused during that time. It is
     * cleared once both queries come back empty or failed, or by onPayFailed or onPaySuccess.
     */
    private volatile boolean orderChecking;
    /**
     * Queries of the current checkOrders run that have not yet come back empty or failed.
     */
    private int checkingQueries;

    //临时处理多次google返回的重复订单消息缓存
    private static List<Purchase> _cachePurchases;
    private static BillingResult _tempBillingResult;


    //连接完成后继续支付所需的信息
    private WeakReference<Activity> payActivity;
    /**
     * Set only by pay when the client is not connected. onConnectSuccess and onConnectFailed act
     * only while it is set, and they clear it first, so a connection started by init or
     * checkOrders neither resumes nor fails a pay.
     */
    private volatile boolean payAfterInit;

    public GBPay()
    {
        try
        {
            client = new GBClient();
        }
        catch (Exception e)
        {
            // A failure while building GBClient is only logged, and client stays null.
            Log.e("UGSDK", "init GBPay failed with exception:" + e.getMessage(), e);
        }
    }
    @Override
    public synchronized void init(Context context)
    {
        // Passes this object both as the purchase-update listener and as the connection listener.
        client.connectBillingClient(context, this, this);
    }

    @Override
    public void onResume(final Activity activity)
    {
        // Only logs.
        Log.d("UGSDK","onResume called in GBPay");
    }

    @Override
    public synchronized void destroy(Context context)
    {
        // Hands the context to the client to close its billing connection.
        client.disconnectBillingClient(context);
    }

    @Override
    public boolean isPaying()
    {
        // Reflects only a game pay. Recovery runs started by checkOrders never set
        // processingOrder, so this returns false while orders are being checked.
        return processingOrder != null;
    }

    /**
     * Static, so it is shared by every instance. It blocks repeated confirm taps in
     * handleUnConsumedPurchase from starting a second completeOrder until the first one reports
     * back.
     */
    public static boolean isCompleting;
    /**
     * Activity from the latest pay call. onPurchasesUpdated gets no activity from the billing
     * library, so it passes this one to processPurchases.
     */
    public Activity context;

    /**
     * Skips the run while a pay or an earlier check is active. If the client is disconnected, it
     * only starts connecting. onConnectSuccess does not rerun the check, so a later checkOrders
     * call has to.
     */
    @Override
    public synchronized void checkOrders(final Activity context)
    {
        if (processingOrder != null)
        {
            Log.w("UGSDK", "checkOrders ignored. now is paying.");
            return;
        }

        if (orderChecking)
        {
            Log.w("UGSDK", "checkOrders ignored. now is checking");
            return;
        }

        if (!client.isClientConnected())
        {
            Log.d("UGSDK", "billingClient not ready. connect first. ignore this checking.");
            client.connectBillingClient(context, this, this);
            return;
        }
        // a) 查询当前所有已支付未消费的订单，到后台验证并进行消费.
        orderChecking = true;
        // Counts the INAPP and SUBS queries. Each empty or failed reply decrements it, and the
        // reply that reaches zero clears orderChecking. Example: INAPP comes back empty (2 to 1),
        // then SUBS fails (1 to 0), so orderChecking becomes false. A reply that carries purchases
        // does not decrement it; in that case onPaySuccess or onPayFailed, reached from
        // processPurchases, clears the flag.
        checkingQueries = 2;
        GBApi.queryPurchases(client.getBillingClient(),
                BillingClient.ProductType.INAPP, new GBApi.GBProductDetailsQueryListener() {
                    @Override
                    public void onSuccess(final List<Purchase> purchases) {
                        if (purchases == null || purchases.size() <= 0) {
                            if (--checkingQueries == 0)
                                orderChecking = false;
                            Log.d("UGSDK", "checkOrders: no purchases need recover.");
                            return;
                        }
                        // Moves to the UI thread of the given activity before processing. Passing
                        // false for checkDupDirectWarning means that recovered purchases are
                        // completed even when they match the static purchase cache.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processPurchases(1,context, purchases, false);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        if (--checkingQueries == 0)
                            orderChecking = false;
                        Log.d("UGSDK", "checkOrders: no purchases need recover.");
                    }
                });
        // Same recovery for subscriptions, sharing the counter with the in-app query above.
        GBApi.queryPurchases(client.getBillingClient(),
                BillingClient.ProductType.SUBS, new GBApi.GBProductDetailsQueryListener() {
                    @Override
                    public void onSuccess(final List<Purchase> purchases) {
                        if (purchases == null || purchases.size() <= 0) {
                            if (--checkingQueries == 0)
                                orderChecking = false;
                            Log.d("UGSDK", "checkOrders: no purchases need recover.");
                            return;
                        }
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processPurchases(1,context, purchases, false);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        if (--checkingQueries == 0)
                            orderChecking = false;
                        Log.d("UGSDK", "checkOrders: no purchases need recover.");
                    }
                });
    }

    @Override
    public synchronized void pay(final Activity activity, UGOrder order)
    {
        // Product type 1 is handled as a subscription. The Play Store on the device must report
        // the SUBSCRIPTIONS feature, or the pay stops here with a tip. A client that is not yet
        // connected is asked when pay runs again after connecting.
        int productType = order.getProductType();
        if(productType == 1 && client.isClientConnected()){
            BillingResult billingResult = client.getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                ResourceUtils.showTip(activity,"当前Google版本不支持 订阅购买，请检查Google版本");
                return;
            }else {
                Log.d("GBPay pay","当前google pay 支持订阅" + billingResult.getResponseCode());
            }
        }
        // Stored before the busy checks, so even a call that is then refused replaces the activity
        // that onPurchasesUpdated will use.
        context = activity;
        Log.d("UGSDK", "GooglePay pay start...");
        // A second order is dropped with only a log line; UGPayManager gets no failure callback
        // for it.
        if (processingOrder != null)
        {
            Log.w("UGSDK", "pay canceled. 一个支付任务已经在进行中" + order.getProductID());
            return;
        }

        // While checkOrders is recovering, the pay is refused with a toast and no failure
        // callback.
        if (orderChecking)
        {
            Log.w("UGSDK", "谷歌付款正在核对订单，请稍后重试");
            Toast.makeText(activity,ResourceUtils.getString(activity, "R.string.ug_10503") , Toast.LENGTH_LONG).show();
            return;
        }
        //先调用UG的google支付开始上报
        UGAnalytics.getInstance().onPurchaseBegin(order);

        // Both are stored before the connection check so that onConnectSuccess can take them up
        // again. The activity is held weakly; once it is collected, isNormalPay treats any later
        // result as a non-game result.
        payActivity = new WeakReference<>(activity);
        processingOrder = order;

        if (!client.isClientConnected())
        {
            //have to wait init callback from client..
            Log.d("UGSDK", "billingClient not ready. connect first, and pay will be called after connected");
            // After this, onConnectSuccess re-enters pay, or onConnectFailed fails the order.
            payAfterInit = true;
            client.connectBillingClient(activity, this, this);
            return;
        }
        payAfterInit = false;

        // a) request to querySkuDetail. if failed, show a tip to user.
        Log.d("UGSDK", "google pay begin. productID:" + order.getOrderResult().getRealProductID());

        // Keyed by the real product ID from the order result, not by order.getProductID(). Only
        // the first returned ProductDetails is used on success.
        HashMap<String, UGOrder> skuIds = new HashMap<>();
        skuIds.put(order.getOrderResult().getRealProductID(), order);
        GBApi.querySkuDetails(client.getBillingClient(), skuIds, new GBApi.GBQuerySkuDetailListener()
        {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList)
            {
                // b) here have skuDetail, call checkBeforePay to handle. ( consume action does in checkBeforePay too.)
                checkBeforePay(activity, skuDetailsList.get(0));
            }

            @Override
            public void onFailed()
            {

                // Clears processingOrder and reports the failure before the tip is posted to the
                // UI thread.
                onPayFailed();
                 ResourceUtils.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ResourceUtils.showTip(activity, "R.string.ug_10506");
                    }
                });
            }
        });
    }
    /*
     *@discription: 支付前获取商品对应的货币代码
     */
    @Override
    public synchronized void getDetailCurrencyCode (String pid){
        // An empty pid returns with no callback to UGPayManager, and pid must be non-null. No
        // connection check is made before the query.
        if (pid.isEmpty()) {
            return;
        }
        // a) request to querySkuDetail. if failed.
        HashMap<String, UGOrder> skuIds = new HashMap<>();
        // The value is null because only the product details are needed here, not an order.
        skuIds.put(pid, null);
        GBApi.querySkuDetails(client.getBillingClient(), skuIds, new GBApi.GBQuerySkuDetailListener()
        {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList) {
                // Reads the currency from one-time offer details. A product with none, such as a
                // subscription, is reported as a failure.
                String code;
                try {
                    code = Objects.requireNonNull(skuDetailsList.get(0).getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();
                } catch (NullPointerException e) {
                    // The failure is reported as code -1 with an empty currency; success is
                    // reported as code 0 with the currency code.
                    UGPayManager.getInstance().onDetailCurrentyCode(-1, "");
                    return;
                }
                UGPayManager.getInstance().onDetailCurrentyCode(0,code);
            }

            @Override
            public void onFailed() {
                Log.e("sdk", "code:");
                UGPayManager.getInstance().onDetailCurrentyCode(-1,"");
            }
        });
    }
    /**
     * A disconnected client fails the pay. Otherwise it queries unconsumed purchases of this
     * product and type: none leads to the billing flow, some lead to handling the first one, and a
     * failed query still leads to the billing flow.
     */
    private void checkBeforePay(final Activity activity, final ProductDetails skuDetails)
    {
        if (!client.isClientConnected())
        {
            Log.e("UGSDK", "checkBeforePay failed: BillingClient is not ready.");
            onPayFailed();
            return;
        }

        Log.d("UGSDK", "checkBeforePay: begin");
        // a) first directly query un consume purchase for this product id.
        GBApi.queryUnConsumedPurchase(client.getBillingClient(), skuDetails.getProductId(),
                skuDetails.getProductType(), new GBApi.GBProductDetailsQueryListener()
                {
                    @Override
                    public void onSuccess(final List<Purchase> purchases)
                    {
                        // Both branches may show UI, so the result is handled on the activity's UI
                        // thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                if (purchases == null || purchases.size() == 0)
                                {
                                    Log.d("UGSDK", "checkBeforePay: no history unconsumed purchase order");
                                    launchBillingFlow(activity, skuDetails);
                                }
                                else
                                {
                                    // TODO: only deal with the first purchase. but may have more than one unconsume purchases.
                                    handleUnConsumedPurchase(activity, purchases.get(0));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed()
                    {
                        Log.w("UGSDK", "checkBeforePay failed. direct to call launchBillingFlow");
                        // launchBillingFlow posts its own work to the UI thread, so calling it
                        // from this callback thread is fine.
                        launchBillingFlow(activity, skuDetails);
                    }
                });
    }

    /**
     * processingOrder is read when the posted runnable runs, not when this method is called, and
     * its order ID and product type go into the flow request.
     */
    private void launchBillingFlow(final Activity activity, final ProductDetails skuDetails)
    {
        // because of mostly calling after callback. make sure run in ThreadUI.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // will get a result in callback onPurchasesUpdated.
                if (!GBApi.launchBillingFlow(client.getBillingClient(), activity,
                        processingOrder.getProductType(),
                        processingOrder.getOrderResult().getOrderID(), skuDetails))
                {
                    // A false return fails the pay at once. A true return means the outcome
                    // arrives later in onPurchasesUpdated.
                    Log.e("UGSDK", "google pay launchBillingFlow failed.");
                    onPayFailed();
                }
                else
                    SDKManager.getInstance().onEvent("ad_pay_start", "open pay page.");
            }
        });
    }

    /**
     * Runs when the product already has an unconsumed purchase. A pending purchase fails the pay
     * with code 2. Any other state fails the game pay with code 1 and offers to complete the old
     * purchase instead.
     */
    private void handleUnConsumedPurchase(final Activity activity, final Purchase purchase)
    {
        // if purchase state is pending, so tip to user.
        if (purchase.getPurchaseState() == 2)
        {
            Log.w("UGSDK", "the last paying order state is pending. sku:"
                    + (purchase.getProducts() == null || purchase.getProducts().size() == 0 ?
                    "null" : purchase
                    .getProducts().get(0))
                    + ";state:" + purchase.getPurchaseState()
                    + ";orderID:" + purchase.getOrderId()
                    + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            // Goes through isNormalPay; during a game pay this reaches UGPayManager with code 2
            // and clears processingOrder.
            onPayFailed(2);
            new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_10504"))
                    .show(false, true);
            return;
        }
        else{
            Log.d("查询到该道具在google的购买状态存在其他状态：",""+purchase.getPurchaseState());
        }

        Log.d("UGSDK", "check a last paying order. just call back to game pay failed. and to check last paying order.");

        // force to replay to game, pay failed..
        onPayFailed(1, "checked a last paying order");
        // The game pay has already been failed, so a completion from this dialog shows a tip but
        // never calls onPaySuccess.
        final ConfirmDialog cf = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_11019"));
        cf.setListener(new ConfirmDialog.IConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                // A second tap during a running completion is ignored until the first reports
                // back.
                if (!isCompleting) {
                    isCompleting  = true;
                    String localOrderID = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    completeOrder(1,activity, GBApi.getObfuscatedAccountIdList(localOrderID).get("orderID"), purchase, new GBApi.GBConsumeListener()
                    {
                        @Override
                        public void onSuccess(String purchaseToken)
                        {
                            isCompleting = false;
                            cf.dismiss();
                            Log.d("UGSDK","checkBeforePay success. last payment complete. orderID:"
                                    + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            ResourceUtils.showTip(activity,"R.string.ug_11025");
                        }

                        @Override
                        public void onFailed()
                        {
                            isCompleting = false;
                            Log.d("UGSDK","checkBeforePay failed. last payment complete failed. orderID:"
                                    + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            ResourceUtils.showTip(activity,"R.string.ug_10505");

                        }
                    });
                }

            }

            @Override
            public void onCancel()
            {
                Log.w("UGSDK","checkBeforePay canceled");

            }
        });
        cf.show();


    }

    /**
     * Google Play 支付结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // A null result fails the pay before processingOrder is checked.
        if (billingResult == null)
        {
            Log.e("UGSDK", "onPurchasesUpdated: null BillingResult");
            onPayFailed();
            return;
        }
        // With no game order in flight, any callback is ignored. This drops repeated deliveries
        // that arrive after a pay has finished.
        if(processingOrder == null){
            Log.d("UGSDK","multiple response from google,don't handle it.");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("UGSDK", "F====onPurchasesUpdated: responseCode:" + responseCode + "; msg:" + debugMessage);
        switch (responseCode)
        {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null)
                {
                    Log.d("UGSDK", "onPurchasesUpdated: null purchase list");
                    onPayFailed();
                }
                else
                {
                    // Uses the activity stored by pay. Passing true for checkDupDirectWarning
                    // makes processPurchases skip purchases already in the static cache.
                    processPurchases(1,context, purchases, true);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("UGSDK", "onPurchasesUpdated: User canceled the purchase");
                SDKManager.getInstance().onEvent("ad_pay_close", "user close pay page.");
                // Reported with code 1 and its own message, not code -1. This calls the
                // two-argument onPayFailed directly, which skips the isNormalPay check.
                onPayFailed(1, "sdk pay canceled");

                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w("UGSDK", "onPurchasesUpdated: The user already owns this item");
                onPayFailed();


                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                onPayFailed();
                Log.e("UGSDK", "onPurchasesUpdated: "
                        + "Developer error means that Google Play "
                        + "does not recognize the configuration. If you are just getting started, "
                        + "make sure you have configured the application correctly in the "
                        + "Google Play Console. The SKU product ID must match and the APK you "
                        + "are using must be signed with release keys."
                );
                break;
            // ITEM_UNAVAILABLE and every unlisted code share the same handling: an analytics event
            // and code -1.
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            default:
                SDKManager.getInstance().onEvent("ad_pay_fail", "google pay failed.");
                Log.e("UGSDK", "onPurchasesUpdated unknown type error.");
                onPayFailed();
                break;
        }
    }

    /**
     * requestCode is passed on to OrderApi as its request code. Only PURCHASED entries go to the
     * server; PENDING fails the pay, and other states do nothing. Any exception in the loop fails
     * the pay.
     */
    private void processPurchases(int requestCode, Activity activity, List<Purchase> purchases, final boolean checkDupDirectWarning)
    {
        // purchases must be non-null. Each PURCHASED entry starts its own completeOrder, and the
        // first completion to call onPaySuccess or onPayFailed takes processingOrder. Completions
        // after it find no order, so isNormalPay is false and they are only logged.
        Log.d("UGSDK", "processPurchases: " + purchases.size() + " purchase(s)");
        try{
        for (Purchase purchase : purchases)
        {
            Log.d("UGSDK","begin to process purchase:" + (purchase.getProducts() == null
                    || purchase.getProducts().size() == 0 ? "null" : purchase.getProducts()
                    .get(0)) + ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId()
                    + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());


            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                boolean isMultipleOrder = false;
                String localOrderID = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                SDKManager.getInstance().onEvent("ad_pay_end", "google pay success.");
                if (_cachePurchases != null) {
                    Log.d("UGSDK","have cache purchases.");
                    // 订单号相同但状态不同时已在循环中更新过缓存
                    boolean cacheUpdated = false;
                    for (Purchase _purchase : _cachePurchases) {
                        // 判断 避免谷歌重复返回相同订单号的Order对象
                        if(Objects.equals(_purchase.getOrderId(), purchase.getOrderId())){
                            if (_purchase.getAccountIdentifiers().getObfuscatedAccountId().equals(purchase.getAccountIdentifiers().getObfuscatedAccountId()) && purchase.getPurchaseState() == _purchase.getPurchaseState()){
                                Log.e("UGSDK","multiple google response detected.order id: " + _purchase.getOrderId());
                                isMultipleOrder =   true;
                                break;
                            }else{
                                // 如果是第一次走google流程重复返回的订单，需将订单消息更新，让前面的判断都能过
                                _cachePurchases = purchases;
                                Log.d("UGSDK"," cache purchases now.size: " + _cachePurchases.size());
                                cacheUpdated = true;
                                break;
                            }
                        }
                    }
                    if (!isMultipleOrder && !cacheUpdated) {
                        Log.d("UGSDK","update cache purchases.");
                        _cachePurchases = purchases;
                    }
                } else {
                    Log.d("UGSDK","give cache purchases.");
                    _cachePurchases = purchases;
                }

                // Repeats are skipped only on the pay-callback path; recovery from checkOrders
                // completes them anyway.
                if (checkDupDirectWarning && isMultipleOrder )
                    // callback of onPurchaseUpdated.
                    continue;
                if (!checkDupDirectWarning){
                    Log.d("UGSDK","handle unconsumed order");
               }
                else{
                    Log.d("UGSDK","handle paying order");
                }
                // Server completion success leads to onPaySuccess, and failure leads to
                // onPayFailed. Either one also clears orderChecking during recovery.
                completeOrder(requestCode,activity, GBApi.getObfuscatedAccountIdList(localOrderID).get("orderID"), purchase, new GBApi.GBConsumeListener() {
                    @Override
                    public void onSuccess(String purchaseToken) {
                        Log.d("UGSDK","processPurchases completeOrder success. last payment complete. orderID:"+ purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        SDKManager.getInstance().onEvent("ad_pay_end_notify", "complete order success.");

                        onPaySuccess();
                    }
                    @Override
                    public void onFailed() {
                        Log.d("UGSDK","processPurchases completeOrder failed. last payment complete. orderID:"+ purchase.getAccountIdentifiers().getObfuscatedAccountId());
                        SDKManager.getInstance().onEvent("ad_pay_notify_fail", "complete order fail.");
                        onPayFailed();
                    }
                });
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {

                // During a game pay, pending is reported with code 2 and a dialog on the pay
                // activity. During recovery it goes to onPayFailed with code -1, which is only
                // logged because no game order exists. The loop then goes on to the remaining
                // purchases.
                if (isNormalPay())
                {
                    // notify the game.. pay pending.
                    onPayFailed(2);
                    new ConfirmDialog(payActivity.get(), ResourceUtils.getString(payActivity.get(), "R.string.ug_10504")).show(false, true);
                }
                else
                {
                    Log.d("UGSDK", "you have a pending order. google order id:" + purchase.getOrderId());
                    onPayFailed();
                }
            }

        }
        }catch (Exception e){
            // Any exception in the loop fails the current pay or recovery run.
            e.printStackTrace();
            onPayFailed();
        }
    }

    private void completeOrder(final int requestCode,final Activity context, final String localOrderID, final Purchase purchase, final GBApi.GBConsumeListener listener)
    {
        // A purchase with no product is sent as "0".
        String productid = purchase.getProducts() == null || purchase.getProducts().size() == 0 ? "0" : purchase.getProducts().get(0);
        Log.d("UGSDK","begin to complete order for purchase:" + productid + ";state:" + purchase.getPurchaseState() + ";orderID:" + purchase.getOrderId()
                + ";local OrderID:" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + ";token:"
                + purchase.getPurchaseToken());

        // Uses the UID of the logged-in user from SDKManager. Both outcomes are moved to the UI
        // thread before the listener is called.
        OrderApi.completeOrder(requestCode,context, SDKManager.getInstance().getLoginedUser().getUid(), localOrderID, productid,
                purchase.getOrderId(), purchase.getPurchaseToken(), new IApiListener<UGOrderCompleteResult>() {
                    @Override
                    public void onSuccess(final UGOrderCompleteResult data) {


                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Log.d("UGSDK", "completeOrder success. checkState:" + data.getCheckState());
                                // The bind prompt appears after each successful server completion
                                // while the user has neither binding.
                                UGUser user = UserStore.getInstance().getLoginedUser();
                                    // 推荐绑定弹窗
                                    boolean isbind = user.isBind();
                                    boolean islmdbind = user.isLmdBind();
                                    if(!isbind&&!islmdbind){
                                         bindTip(context);
                                    }
                                if (data.getCheckState() != 3) {
                                        String pt = GBApi.getObfuscatedAccountIdList(purchase.getAccountIdentifiers().getObfuscatedAccountId()).get("productType");
                                        if (pt.equals("inapp")) {
                                            GBApi.consumePurchase(client.getBillingClient(), purchase.getPurchaseToken(), listener);
                                        } else {
                                            GBApi.acknowledgePurchase(client.getBillingClient(), purchase,listener);
                                        }
                                    } else {
                                    Log.e("UGSDK", "completeOrder success. but check state is unknown, wait for next check");
                                        if (listener != null) {
                                            listener.onFailed();
                                        }
                                  }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("UGSDK", "completeOrder failed . code:" + code + "; msg:" + msg);

                        // Server failures reach the listener on the UI thread, matching the
                        // success path.
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                        });
                        }
                });
    }
    
    @Override
    public void onConnectSuccess(BillingClient billingClient)
    {
        // Calls pay again with the order and activity that were stored before connecting; the
        // order is released first so that pay takes it up again.
        if (payAfterInit)
        {
            payAfterInit = false;
            UGOrder order = processingOrder;
            processingOrder = null;
            pay(payActivity.get(), order);
        }
    }

    @Override
    public void onConnectFailed()
    {
        // Only a pay waiting for a connection is failed here. Connection failures after init or
        // checkOrders report nothing.
        if (payAfterInit)
        {
            payAfterInit = false;
            Log.e("UGSDK", "Google billing client connect failed.");
            onPayFailed();
        }
    }

    /**
     * True only while a game order is set and its activity is still alive. The result tells a game
     * pay apart from a recovery run, where processingOrder stays null.
     */
    private boolean isNormalPay()
    {
        if (payActivity == null || payActivity.get() == null)
            Log.d("UGSDK", "the pay activity is null. check in isNormalPay");
        if (processingOrder == null)
            Log.d("UGSDK", "the processingOrder is null. check in isNormalPay");

        return payActivity != null && payActivity.get() != null && processingOrder != null;
    }
    private void bindTip(Activity activity){
        String title = ResourceUtils.getString(activity,"R.string.ug_10304");
        String content = ResourceUtils.getString(activity,"R.string.ug_10090");
        String button= ResourceUtils.getString(activity,"R.string.ug_10013");
        // The callback does nothing on click.
        CommonTipsDialog.showDialog(activity,title, content, new CommonTipsDialog.ResultCallBack() {
            @Override
            public void clickcallback() {
            }
        },button);
    }
    /**
     * Always clears processingOrder and reports to UGPayManager. It does not check isNormalPay and
     * does not reset orderChecking; the one-argument overload does both.
     */
    private void onPayFailed(int code, String msg)
    {
        processingOrder = null;

        UGPayManager.getInstance().onPayFailed(code, msg);
        try{
            JSONObject data = new JSONObject();
            data.put("pay", "Fail");
            data.toString();
        }catch (Exception e){
            Log.d("event", e.toString());
        }
    }

    private void onPayFailed(){
        // -1 is the generic failure code used for everything except cancel and pending.
        onPayFailed(-1);
    }

    /**
     * Ends any recovery run. It reports to UGPayManager only for a game pay; otherwise it just
     * clears processingOrder and logs.
     */
    private void onPayFailed(int code)
    {
        if (orderChecking == true) {
            orderChecking = false;
        }
        if (isNormalPay()) {
            onPayFailed(code, "sdk pay failed.");
        }else {
            processingOrder = null;
            Log.e("UGSDK", "sdk check failed order. pay failed. ");
        }

    }

    /**
     * Also ends any recovery run. The order is captured before processingOrder is cleared so that
     * UGPayManager receives it; a success without a game order is only logged.
     */
    private void onPaySuccess()
    {
        if (orderChecking == true) {
            orderChecking = false;
        }
        if (isNormalPay()) {
            final UGOrder order = processingOrder;
            processingOrder = null;
            UGPayManager.getInstance().onPaySuccess(order);
            try{
                JSONObject data = new JSONObject();
                data.put("pay","Success");
                data.toString();
            }catch (Exception e)
            {
                Log.d("event",e.toString());
            }

        } else {
            processingOrder = null;
            Log.d("UGSDK", "sdk check failed order. pay success. ");

        }

    }
    /**
     * No work is done here; billing results arrive through onPurchasesUpdated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
}
