/*
 * Carries a purchase and two attempt flags into a callback and forwards the result code to
 * VipBillingManager.onVipPurchaseVerified; the result object is ignored.
 */
package app.util;

import call.UpdateCallback;

public final class BillingUpdateListener implements UpdateCallback {
    public final VipBillingManager owner;
    public final boolean initialAttemptSnapshot, retryAttemptSnapshot;
    public final com.android.billingclient.api.Purchase billingResultSnapshot;

    public BillingUpdateListener(VipBillingManager owner,
                                 boolean initialAttemptSnapshot,
                                 com.android.billingclient.api.Purchase billingResultSnapshot) {
        this.owner                  = owner;
        // The initial flag is always stored as true; the constructor's boolean argument goes into
        // the retry flag instead.
        this.initialAttemptSnapshot = true;
        this.retryAttemptSnapshot   = initialAttemptSnapshot;
        this.billingResultSnapshot  = billingResultSnapshot;
    }

    @Override
    public final void onUpdate(int code, Object result) {
        VipBillingManager.onVipPurchaseVerified(
                owner, initialAttemptSnapshot, retryAttemptSnapshot, billingResultSnapshot, code);
    }
}
