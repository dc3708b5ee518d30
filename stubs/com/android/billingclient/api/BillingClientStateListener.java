/* Stand-in for the billing library's BillingClientStateListener: told how the connection went. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
