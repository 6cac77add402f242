// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, backed by the
// stand-in store PlayStoreStandIn (see there for what a billing flow answers and the test hooks).
// As with the real client, every listener is called later on the main looper (never inside the
// call), launchBillingFlow answers at once, and a client that is not connected answers
// SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Holds only some of the library's response codes; Play Billing also defines codes such as
     * SERVICE_UNAVAILABLE (2) and ERROR (6).
     */
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /**
     * The context is ignored here; the library's client uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects with OK on the next main-looper turn and never calls
     * onBillingServiceDisconnected, whereas the library's connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Only SUBSCRIPTIONS is reported as supported; the library answers each feature according to
     * the Play Store on the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (!ready) {
            result = disconnected();
            purchases = new ArrayList<>();
        } else {
            result = result(BillingResponseCode.OK, "");
            purchases = PlayStoreStandIn.owned(params.productType);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /**
     * Returns details for every requested id, whatever it is; the library leaves out ids that are
     * not set up as products for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final BillingResult result;
        final List<ProductDetails> details = new ArrayList<>();
        if (!ready) {
            result = disconnected();
        } else {
            result = result(BillingResponseCode.OK, "");
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (ProductType.SUBS.equals(product.productType)) {
                    details.add(new ProductDetails(product.productId, product.productType, null,
                            new ProductDetails.SubscriptionOfferDetails(PlayStoreStandIn.newOfferToken())));
                } else {
                    details.add(new ProductDetails(product.productId, product.productType,
                            new ProductDetails.OneTimePurchaseOfferDetails(PlayStoreStandIn.currencyCode()), null));
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result, details));
    }

    /**
     * Shows no purchase screen; the outcome comes from PlayStoreStandIn's next-flow mark instead
     * of a user's choice.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.productDetailsParamsList.isEmpty()
                || params.productDetailsParamsList.get(0).productDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails product = item.productDetails;
        if (ProductType.SUBS.equals(product.getProductType()) && !hasOffer(product, item.offerToken)) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs one of its offer tokens.");
        }

        PlayStoreStandIn.Outcome outcome = PlayStoreStandIn.takeNextOutcome();
        final BillingResult result;
        final List<Purchase> purchases;
        if (ProductType.INAPP.equals(product.getProductType())
                && PlayStoreStandIn.owns(ProductType.INAPP, product.getProductId())) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (outcome == PlayStoreStandIn.Outcome.CANCEL) {
            result = result(BillingResponseCode.USER_CANCELED, "User canceled.");
            purchases = null;
        } else {
            int state = outcome == PlayStoreStandIn.Outcome.PAY
                    ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING;
            Purchase purchase = PlayStoreStandIn.add(product.getProductType(), product.getProductId(), state,
                    params.obfuscatedAccountId);
            result = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (PlayStoreStandIn.acknowledge(params.purchaseToken)) {
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (PlayStoreStandIn.consume(params.purchaseToken)) {
            result = result(BillingResponseCode.OK, "");
        } else {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");
        }
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static boolean hasOffer(ProductDetails product, String offerToken) {
        if (product.getSubscriptionOfferDetails() == null || offerToken == null) {
            return false;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }
}
