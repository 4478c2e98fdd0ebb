package app.util;

import com.android.billingclient.api.Purchase;

import call.UpdateCallback;

/**
 * Result of the server's receipt check for a coin purchase (PurchaseVerifyTask, or -1 straight
 * away when offline); VipBillingManager consumes the purchase on 0 and frees it for a retry
 * otherwise.
 */
public final class ProgressCallback implements UpdateCallback {
    public final VipBillingManager manager;
    public final Purchase purchase;

    public ProgressCallback(VipBillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onUpdate(int code, Object result) {
        VipBillingManager.onCoinPurchaseVerified(manager, purchase, code);
    }
}
