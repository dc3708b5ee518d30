/* Stand-in for the billing library's ConsumeResponseListener: told how a consume request went. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
