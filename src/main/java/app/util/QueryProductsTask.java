package app.util;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Connection listener of VipBillingManager's billing client. Once connected it picks the query API
 * (ProductDetails where the store supports it, else SkuDetails) and asks for the prices of the
 * coin packs (in-app) and of the "vip" subscription. A connection that fails is reported to the
 * screens as an error (IntBox 1), so they stop waiting for prices.
 */
public final class QueryProductsTask implements BillingClientStateListener {
    public final VipBillingManager manager;

    public QueryProductsTask(VipBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            EventBus.getDefault().post(new IntBox(1));
            return;
        }
        final BillingClient client = VipBillingManager.getBillingClient(manager);
        VipBillingManager.setUseProductDetails(
                client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                        == BillingClient.BillingResponseCode.OK);
        VipBillingManager.queryProducts(manager, client, Arrays.asList(VipBillingManager.productIds),
                BillingClient.SkuType.INAPP, null);
        VipBillingManager.queryProducts(manager, client, Collections.singletonList("vip"),
                BillingClient.SkuType.SUBS, null);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing is retried here: later price queries and purchases get the library's
        // disconnected answer, which the manager treats as no result.
    }
}
