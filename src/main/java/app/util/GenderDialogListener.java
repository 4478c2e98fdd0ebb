package app.util;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import call.UpdateCallback;

/**
 * Answer of a ProductDetails query: hands the details to VipBillingManager, which caches their
 * prices and tells the callback and the screens (IntBox 0).
 */
public final class GenderDialogListener implements ProductDetailsResponseListener {
    public final VipBillingManager manager;
    public final UpdateCallback callback;

    public GenderDialogListener(VipBillingManager manager, UpdateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> list) {
        VipBillingManager.onProductDetailsResponse(manager, callback, result, new ArrayList<>(list));
    }
}
