/*
 * Stand-in for the Play billing library's BillingClient, which no registry here serves. It is not
 * a store: there is no purchase to make, so every request is answered BILLING_UNAVAILABLE (unpaid)
 * unless a test's own call to setTestAnswer has set another answer. Each request is logged under
 * the tag "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillingClient {

    /** Response codes, as the billing library numbers them. */
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private static int answer = BillingResponse.BILLING_UNAVAILABLE;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: the response code that every later request gets. */
    public static void setTestAnswer(int responseCode) {
        answer = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        listener.onBillingSetupFinished(answer);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.sku + " " + params.skuType);
        purchasesUpdatedListener.onPurchasesUpdated(answer, null);
        return answer;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        Log.i(TAG, "consumeAsync " + purchaseToken);
        listener.onConsumeResponse(answer, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
