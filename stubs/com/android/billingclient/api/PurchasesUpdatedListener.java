/* Stand-in for the billing library's PurchasesUpdatedListener: told how a purchase ended. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List purchases);
}
