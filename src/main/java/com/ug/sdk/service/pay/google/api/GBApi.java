package com.ug.sdk.service.pay.google.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Google Play Billing Api
 */
public class GBApi {

    /**
     * Receives the purchases kept by queryPurchases. onSuccess may get null, an empty list or a
     * filled list, so callers must handle all three.
     */
    public interface GBProductDetailsQueryListener {
        public void onSuccess(List<Purchase> purchase);
        public void onFailed();
    }

    /**
     * 查询用户已购买的商品
     */
    public static void queryPurchases(BillingClient client, String productType, final GBProductDetailsQueryListener listener){
        // Only exceptions thrown while building the params or starting the query reach the catch
        // below. The response callback runs later and reports through listener on its own.
        try {
            Log.d("UGSDK", productType + " queryPurchases called: begin");
            client.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(productType).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            Log.d("UGSDK", productType + " google queryPurchases response. result size: " +
                                    (list == null ? "null" : list.size()) );
                            // Keeps only PURCHASED and PENDING purchases and drops any other
                            // state. A null or empty response gives null, but if every entry is
                            // dropped the listener gets an empty list instead.
                            if (list != null && list.size() > 0) {
                                List<Purchase> mlist = new ArrayList<Purchase>();
                                for(Purchase purchase: list) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        mlist.add(purchase);
                                    }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                                        mlist.add(purchase);
                                    }
                                }
                                listener.onSuccess(mlist);
                            } else {
                                listener.onSuccess(null);
                            }
                        }
                    }
            );
        } catch(Exception e) {
            listener.onFailed();
            Log.e("UGSDK", "queryPurchases failed with exception", e);
            e.printStackTrace();
        }
    }

    /**
     * 查询用户仍未消耗的商品（补单前查询是否存在未消耗的商品，若不存在则说明之前的订单都已被消耗）
     */
    public static void queryUnConsumedPurchase(BillingClient client, String productId, String productType, final GBProductDetailsQueryListener listener){
        // Yields at most one purchase: the first PURCHASED or PENDING one whose product list
        // contains productId, or null when none matches.
        queryPurchases(client, productType,new GBProductDetailsQueryListener(){
            @Override
            public void onSuccess(List<Purchase> purchase) {
                if(null == purchase || purchase.size() ==0){
                    listener.onSuccess(null);
                }else {
                    for(Purchase _purchase:purchase){
                        HashMap<String,String> orderDetail = getObfuscatedAccountIdList(_purchase.getAccountIdentifiers().getObfuscatedAccountId());

                        // An acknowledged subscription falls into the empty branch and is never
                        // returned. An unacknowledged subscription goes through the same matching
                        // as an in-app product.
                        if(orderDetail.get("productType").equals(BillingClient.ProductType.SUBS) && _purchase.isAcknowledged()){
                            //订阅商品
                        }else {
                            if(_purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED && _purchase.getPurchaseState() != Purchase.PurchaseState.PENDING){
                                continue;
                            }
                            List<String> productList = _purchase.getProducts();
                            // A purchase in a matching state with no product ids ends the whole
                            // search with onFailed, even if a later purchase would have matched.
                            if( null == productList || productList.size() == 0){
                                Log.e("UGSDK", "queryUnConsumedPurchase failed. no products in purchase");
                                listener.onFailed();
                                return;
                            }else {
                                boolean ok = false;
                                // For productId p1 and a purchase listing [p2, p1], the loop sets
                                // ok on the second id, and that purchase is returned as a
                                // one-element list.
                                for(String _productId:productList){
                                    if(_productId.equals(productId)){
                                        ok = true;
                                        break;
                                    }
                                }
                                if(ok){
                                    listener.onSuccess(Collections.singletonList(_purchase));
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when no purchase's product list contains productId.
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }
        });
    }

    /**
     * onSuccess is only reached with a non-empty ProductDetails list; every other outcome goes to
     * onFailed.
     */
    public interface GBQuerySkuDetailListener {
        public void onSuccess(List<ProductDetails> productDetails);
        public void onFailed();
    }

    /**
     * Builds one product entry per map key and asks Play for their details. It reports either a
     * non-empty list or a failure, and for error codes it also shows a tip on the UI thread.
     */
    public static void querySkuDetails(BillingClient client, HashMap<String, UGOrder> skuMap, final GBQuerySkuDetailListener listener){

        // A null or empty map fails at once without contacting Play.
        if (skuMap == null || skuMap.size() == 0){
            listener.onFailed();
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Entry order follows HashMap iteration, not insertion. A UGOrder with product type 1
        // becomes SUBS, and any other value or a null UGOrder becomes INAPP. Example: {p1: type 0,
        // p2: type 1} yields p1 as inapp and p2 as subs.
        for (String productId : skuMap.keySet()) {
            UGOrder skuItem = skuMap.get(productId);
            String productType = BillingClient.ProductType.INAPP;
            if (skuItem != null){
                if (skuItem.getProductType() == 1){
                    productType = BillingClient.ProductType.SUBS;
                }
            }
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        Log.d("UGSDK", "querySkuDetailsAsync for product count:" + skuMap.size());
        client.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                Log.d("UGSDK", "querySkuDetails onSkuDetailsResponse called");

                if (billingResult == null) {
                    Log.e("UGSDK", "querySkuDetails: null BillingResult");
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        Log.i("UGSDK", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // An OK code with a null or empty list is still reported as onFailed, so
                        // onSuccess always gets at least one ProductDetails.
                        if (list == null || list.size() == 0) {
                            Log.w("UGSDK", "onSkuDetailsResponse: null SkuDetails list");
                            if (listener != null) {
                                listener.onFailed();
                            }
                        } else {
                            Log.i("UGSDK", "onSkuDetailsResponse: count " + list.size());
                            if (listener != null) {
                                listener.onSuccess(list);
                            }
                        }
                        break;
                    // The listener is told first. The tip is then posted to the UI thread using
                    // the application context from ApplicationHolder, not an Activity.
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        if (listener != null) {
                            listener.onFailed();
                        }
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Context activity = ApplicationHolder.getCurrApplication();
                                ResourceUtils.showTip(activity, "R.string.ug_10507");
                            }
                        });
                        break;
                    // Every other response code takes this path, which logs the code and message
                    // and shows a different tip.
                    default:
                        if (listener != null) {
                            listener.onFailed();
                        }
                        Log.e("UGSDK", "onSkuDetailsResponse failed result.: " + responseCode + " " + debugMessage);
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Context activity = ApplicationHolder.getCurrApplication();
                                ResourceUtils.showTip(activity, "R.string.ug_10506");
                            }
                        });
                }
            }
        });
    }

    /**
     * productType follows the UGOrder convention, where 1 means subscription.
     */
    public static boolean launchBillingFlow(BillingClient client, Activity activity, int productType, String order, ProductDetails productDetails) {
        BillingResult billingResult;
        Log.d("UGSDK", "launchBillingFlow called. product id: " + productDetails.getProductId());

        // Takes the first non-empty offer token among the subscription offers. In-app products
        // have no offer list, so the token stays empty for them. Example: offers with tokens ""
        // and "t2" give t2.
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList =  productDetails.getSubscriptionOfferDetails();
        String offerToken = "";
        if (offerDetailsList != null) {
            for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                offerToken = productDetails.getSubscriptionOfferDetails().get(i).getOfferToken();
                if (!offerToken.isEmpty()) {
                    break;
                }
            }
        }
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder;
        // Only the subscription path attaches the offer token; the in-app path leaves it unset.
        if (productType == 1) {
            productDetailsParamsBuilder =  BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken);
        } else {
            productDetailsParamsBuilder =  BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
        }
        // The account id is JSON built from the order id and the Play product type string of
        // productDetails. queryUnConsumedPurchase later parses it to tell subscriptions from
        // in-app purchases.
        BillingFlowParams.Builder builder =  BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()))
                .setObfuscatedAccountId(setObfuscatedAccountId(order, productDetails.getProductType()))
                .setIsOfferPersonalized( true );
        billingResult = client.launchBillingFlow(activity, builder.build());
        // true：启动交易流程成功，等待谷歌支付结果回调，结果回调类为 PurchasesUpdatedListener
        // false：启动交易流程失败
        int responseCode = billingResult.getResponseCode();
        Log.d("UGSDK", "获得到支付界面挂起之后的支付结果，responseCode： " + responseCode + "\n debugMessage： " + billingResult.getDebugMessage());
        return responseCode == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Encodes the order id and product type as a JSON object string. For example, ("A1", "subs")
     * gives {"orderID":"A1","productType":"subs"}. A failed put is only printed, and the object is
     * returned with whatever keys were added.
     */
    public static String setObfuscatedAccountId(String orderId, String productType) {
        JSONObject accountIdentifiers = new JSONObject();
        try {
            accountIdentifiers.put("orderID", orderId);
            accountIdentifiers.put("productType", productType);

        }catch(Exception e){
            e.printStackTrace();
        }
        return accountIdentifiers.toString();
    }

    public static HashMap<String,String> getObfuscatedAccountIdList(String orderId){
        HashMap<String,String> result = new HashMap<>();
        try{
            JSONObject accountIdentifiers = new JSONObject(orderId);
            result.put("orderID",accountIdentifiers.getString("orderID"));
            result.put("productType",accountIdentifiers.getString("productType"));
        }catch (Exception e){
            result.put("orderID",orderId);
            result.put("productType", "inapp");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shared by acknowledgePurchase and consumePurchase. onSuccess receives the token of the
     * purchase that was finished.
     */
    public interface GBConsumeListener {
        public void onSuccess(String purchaseToken);
        public void onFailed();
    }

    /**
     * Only a PURCHASED purchase that is not yet acknowledged is sent to Play. Pending and
     * already-acknowledged purchases fail at once without a Play call. onSuccess receives the
     * purchase token.
     */
    public static void acknowledgePurchase(BillingClient client, final Purchase purchase, final GBConsumeListener listener) {
        // Built up front but handed to Play only on the PURCHASED and unacknowledged path below.
        AcknowledgePurchaseResponseListener purchasesAckListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {


                Log.e("UGSDK","FFFFFF:billingResult:"+billingResult.toString());
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("UGSDK", "acknowledgePurchase result: " + responseCode + " " + debugMessage);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onSuccess(purchase.getPurchaseToken());
                    }
                } else {
                    Log.e("UGSDK", "acknowledgePurchase failed. order consume failed. responseCode:" + responseCode +
                            ";msg:" + debugMessage +
                            "; purchaseToken:" + purchase.getPurchaseToken());
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        };
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The outcome reaches purchasesAckListener asynchronously, so nothing is reported
                // from this thread on this path.
                client.acknowledgePurchase(acknowledgePurchaseParams, purchasesAckListener);
            } else {
                Log.e("UGSDK", "acknowledgePurchase failed , purchase.isAcknowledged():" + purchase.isAcknowledged());
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } else {
            Log.e("UGSDK", "acknowledgePurchase failed ,  purchase.getPurchaseState() ==" + purchase.getPurchaseState());
            if (listener != null) {
                listener.onFailed();
            }
        }
    }


    /**
     * Consumes by token with no purchase-state check, unlike acknowledgePurchase. onSuccess
     * reports the token the caller passed, not the token given to the callback.
     */
    public static void consumePurchase(BillingClient client, final String purchaseToken, final GBConsumeListener listener) {
        Log.d("UGSDK", "consumePurchase called");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listeners = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d("UGSDK", "consumePurchase result: " + responseCode + " " + debugMessage);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onSuccess(purchaseToken);
                    }
                } else {
                    Log.e("UGSDK", "consumePurchase failed. order consume failed. responseCode:" + responseCode +
                            ";msg:" + debugMessage +
                            "; purchaseToken:" + purchaseToken);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        };

        // Returns at once; success or failure reaches the listener later through the callback
        // above.
        client.consumeAsync(consumeParams, listeners);
    }

}
