package app.query;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import app.util.VipBillingManager;
import call.UpdateCallback;

/**
 * Answer of a SkuDetails query: hands the details (null on failure) to VipBillingManager, which
 * caches their prices and tells the callback and the screens (IntBox 0).
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final VipBillingManager manager;
    public final UpdateCallback callback;

    public SkuDetailsCallback(VipBillingManager manager, UpdateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> list) {
        VipBillingManager.onSkuDetailsResponse(manager, callback, result, list == null ? null : new ArrayList<>(list));
    }
}
