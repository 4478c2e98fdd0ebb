/*
 * Wraps one Google Play BillingClient in a process-wide singleton that loads product details,
 * starts purchase flows for coin packs and a "vip" subscription, and handles purchase results. The
 * constructor builds the client and starts the connection with a QueryProductsTask as its state
 * listener. Product lookups go through queryProductsInternal, which uses the ProductDetails API or
 * the older SkuDetails API depending on the static useProductDetails flag. The response handlers
 * fill static maps keyed by product id and post IntBox events. onPurchasesUpdated consumes already
 * acknowledged in-app items and sends new ones for verification on SessionManager.executor; the
 * static onCoinPurchaseVerified and onVipPurchaseVerified entry points take a result code and then
 * consume, acknowledge or release the token in the shared pendingTokens set.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melrabex.chatroulette.request.GifSaveTask;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import call.UpdateCallback;
import app.effect.UserProfile;
import app.query.SkuDetailsCallback;
import app.chat.NotificationHelper;
import app.chat.PurchaseVerifyTask;
import app.login.TabAndBillingCallback;
import app.login.TabAndTaskCallback;
import app.ui.DialogAction;

import live.aha.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内购买 Billing
 */
public final class VipBillingManager implements PurchasesUpdatedListener {

    /**
     * Application context taken in the constructor, so the singleton holds no Activity; used for
     * strings, the content resolver and network checks.
     */
    private final Context context;
    /**
     * Dialog registered by callers through setDialog. It is cleared after a coin verification
     * result or a dismiss call, so these paths hand it on at most once.
     */
    private Dialog dialog;
    /**
     * Built once in connectToBillingService; every query, consume, acknowledgement and purchase
     * flow goes through this client.
     */
    private BillingClient billingClient;

    /**
     * Coin pack ids. getAmountForSku maps them by position, and onPurchasesUpdated scans this
     * array to recognise coin purchases.
     */
    public static final String[] productIds = {"aha.100", "aha.500", "aha.1k", "aha.5k", "aha.10k", "aha.50k"};

    /**
     * Filled by onSkuDetailsResponse when the SKU API is in use; the first details stored for an
     * id are kept.
     */
    private final static HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Filled by onProductDetailsResponse. productInfos holds a price summary per id from whichever
     * API answered; purchaseSku treats a missing entry as the signal to query first.
     */
    private final static HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    public final static HashMap<String, ProductInfo> productInfos = new HashMap<>();

    /**
     * Amount comes from the id's position in productIds: "aha.1k" equals productIds[2] and returns
     * 1000. Any id matching none of the first five, including "aha.50k", falls through to 50000.
     */
    public static int getAmountForSku(String id) {
        if (id.equals(productIds[0])) return 100;
        if (id.equals(productIds[1])) return 500;
        if (id.equals(productIds[2])) return 1000;
        if (id.equals(productIds[3])) return 5000;
        if (id.equals(productIds[4])) return 10000;
        return 50000;
    }

    /**
     * Chooses between the two billing APIs for queries, purchaseVip and launchBillingFlow; changed
     * only through setUseProductDetails.
     */
    private static boolean useProductDetails = false;

    /**
     * Tokens being verified or consumed. HashSet.add returns false for a token already present,
     * which onPurchasesUpdated uses to avoid starting a second verification of the same purchase.
     */
    private final static HashSet<String> pendingTokens = new HashSet<>();

    private static VipBillingManager instance;

    /**
     * The first call creates the instance with its context; later calls return it and ignore their
     * argument.
     */
    public static VipBillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new VipBillingManager(context);
        }
        return instance;
    }

    private VipBillingManager(Context context) {
        this.context = context.getApplicationContext();
        connectToBillingService(context);
    }

    /**
     * Registers this object as the PurchasesUpdatedListener and enables pending purchases before
     * building, since the builder needs both before build().
     */
    private void connectToBillingService(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new QueryProductsTask(this));
    }

    /**
     * Continuation after purchaseSku had to query. If productInfos still has no entry for the id,
     * launchBillingFlow receives null and returns without launching.
     */
    public static void onProductQueried(VipBillingManager manager, Activity activity, String productId) {
        manager.launchBillingFlow(activity, productInfos.get(productId));
    }

    /**
     * Only an OK result is used; other results give no callback and no event. Ids already cached
     * are skipped, so a later response never replaces the first details or price. The callback
     * gets (0, null) and IntBox(0) is posted once per response.
     */
    public static void onProductDetailsResponse(VipBillingManager manager, UpdateCallback callback,
                                                BillingResult result, ArrayList<ProductDetails> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails details : list) {
                String id = details.getProductId();
                if (!productDetailsMap.containsKey(id)) {
                    productDetailsMap.put(id, details);
                    productInfos.put(id, new ProductInfo(details));
                }
            }
            if (callback != null) {
                callback.onUpdate(0, null);
            }
            EventBus.getDefault().post(new IntBox(0));
        }
    }

    /**
     * Takes the verification code for a "vip" purchase. When checkVipStatus is set,
     * ChatDataHelper.isVip() is compared with wasVip, captured before verification, and only a
     * change from false to true writes the system message. Code 0 acknowledges the purchase; any
     * other code drops the token from pendingTokens so a later update can verify it again.
     * IntBox(4) is posted in both cases, and exceptions are printed and swallowed.
     */
    public static void onVipPurchaseVerified(VipBillingManager manager, boolean checkVipStatus, boolean wasVip,
                                             Purchase purchase, int code) {
        Context context = manager.context;
        try {
            if (checkVipStatus) {
                boolean isVip = ChatDataHelper.isVip();
                // 刚成为 VIP 时插入一条系统消息并通知
                if (!wasVip && isVip) {
                    UserProfile profile = AppUtils.getMessageCenterItem(context);
                    String message = context.getString(R.string.sys_msg_buy_vip_succeed_aha);
                    long now = System.currentTimeMillis();
                    ContentResolver resolver = context.getContentResolver();
                    ChatDataHelper.saveUser(resolver, profile);
                    String body = "s://" + message;
                    ChatDataHelper.insertMessageIfAbsent(now, resolver, profile.userId, body, (short) 0);
                    NotificationHelper.postMessage(context, profile, message, 0L);
                }
            }
            if (code == 0) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                manager.billingClient.acknowledgePurchase(params, new TabAndBillingCallback(7));
            } else {
                pendingTokens.remove(purchase.getPurchaseToken());
            }
            EventBus.getDefault().post(new IntBox(4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a failed consume releases the token. After a successful consume it stays in
     * pendingTokens for the life of the process, so the same token is never verified again.
     */
    public static void onConsumeResponse(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            pendingTokens.remove(purchaseToken);
        }
    }

    /**
     * If dismiss throws, the exception is printed and the field is left unchanged because the
     * assignment is skipped.
     */
    public static void dismissDialog(VipBillingManager manager, Dialog dialog) {
        try {
            dialog.dismiss();
            manager.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as dismissDialog: dismiss, then clear the manager's field, printing any
     * exception.
     */
    public static void closeDialog(VipBillingManager manager, Dialog dialog) {
        try {
            dialog.dismiss();
            manager.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 consumes the purchase so the pack can be bought again, posts IntBox(2) and hands the
     * dialog to DialogAction(10) on its Activity's UI thread. Any other code releases the token,
     * posts IntBox(1) and uses DialogAction(11). The dialog's context is cast to Activity; a
     * failed cast is caught and printed.
     */
    public static void onCoinPurchaseVerified(VipBillingManager manager, Purchase purchase, int code) {
        if (code == 0) {
            try {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                manager.billingClient.consumeAsync(params, new TabAndTaskCallback(10));
                EventBus.getDefault().post(new IntBox(2));
                try {
                    Dialog dialog = manager.dialog;
                    if (dialog != null) {
                        ((Activity) dialog.getContext()).runOnUiThread(new DialogAction(10, manager, dialog));
                        // Cleared right after posting; the DialogAction already holds the dialog
                        // through its argument, and a second result will not reuse it.
                        manager.dialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pendingTokens.remove(purchase.getPurchaseToken());
            EventBus.getDefault().post(new IntBox(1));
            try {
                Dialog dialog = manager.dialog;
                if (dialog != null) {
                    ((Activity) dialog.getContext()).runOnUiThread(new DialogAction(11, manager, dialog));
                    manager.dialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as onProductDetailsResponse for the SKU API, and a null list is also ignored.
     */
    public static void onSkuDetailsResponse(VipBillingManager manager, UpdateCallback callback,
                                            BillingResult result, ArrayList<SkuDetails> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (SkuDetails details : list) {
                String id = details.getSku();
                if (!skuDetailsMap.containsKey(id)) {
                    skuDetailsMap.put(id, details);
                    productInfos.put(id, new ProductInfo(details));
                }
            }
            if (callback != null) {
                callback.onUpdate(0, null);
            }
            EventBus.getDefault().post(new IntBox(0));
        }
    }

    static BillingClient getBillingClient(VipBillingManager manager) {
        return manager.billingClient;
    }

    static void queryProducts(VipBillingManager manager, BillingClient billingClient, List<String> skuIds,
                              String productType, UpdateCallback callback) {
        manager.queryProductsInternal(billingClient, skuIds, productType, callback);
    }

    static boolean isUseProductDetails() {
        return useProductDetails;
    }

    static void setUseProductDetails(boolean value) {
        useProductDetails = value;
    }

    /**
     * OK with a list processes each purchase, while OK with a null list posts IntBox(1).
     * USER_CANCELED posts IntBox(5), and every other code posts IntBox(1).
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // 检查是否已确认
                        boolean acknowledged = false;
                        try {
                            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                            acknowledged = jsonObject.optBoolean("acknowledged", false);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        if (acknowledged) {
                            List<String> products = purchase.getProducts();
                            for (String productId : products) {
                                // Only "vip" is treated as a subscription; each other id is
                                // consumed here with TabAndTaskCallback(9), and the continue below
                                // skips verification for the whole purchase.
                                final String itemType = productId.equals("vip") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                                // 已确认的一次性商品直接消费
                                if (itemType == "inapp") {
                                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    TabAndTaskCallback callback = new TabAndTaskCallback(9);
                                    billingClient.consumeAsync(params, callback);
                                }
                            }
                            continue;
                        }

                        // 验证购买
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            List<String> products = purchase.getProducts();

                            // Find a matching product
                            for (int i = 0; i < productIds.length; ++i) {
                                String productId = productIds[i];
                                // A purchase's token is the same for each product it contains, so
                                // add succeeds only for the first matching coin id and at most one
                                // verification starts per token.
                                if (products.contains(productId) && pendingTokens.add(purchase.getPurchaseToken())) {
                                    // verify receipt, then add amount
                                    FriendManager.getInstance();
                                    ProgressCallback callback = new ProgressCallback(this, purchase);
                                    try {
                                        String payload = purchase.getOriginalJson();
                                        String signature = purchase.getSignature();
                                        // Offline, the callback gets -1 with the purchase at once.
                                        // Online, verification runs only when a non-empty
                                        // signature is present.
                                        if (!AppUtils.isNetworkConnected(context)) {
                                            callback.onUpdate(-1, purchase);
                                        } else if (signature != null && signature.length() != 0) {
                                            SessionManager.executor.execute(new PurchaseVerifyTask(
                                                    payload, signature, context, callback, purchase));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (products.contains("vip")) {
                                if (pendingTokens.add(purchase.getPurchaseToken())) {
                                    String payload = purchase.getOriginalJson();
                                    String signature = purchase.getSignature();
                                    // Captured before verification so onVipPurchaseVerified can
                                    // detect the change to VIP.
                                    final boolean wasVip = ChatDataHelper.isVip();
                                    BillingUpdateListener callback = new BillingUpdateListener(this, wasVip, purchase);
                                    if (!AppUtils.isNetworkConnected(context)) {
                                        // Offline, the listener is called at once with 19235 and
                                        // no purchase.
                                        callback.onUpdate(19235, null);
                                    } else {
                                        SessionManager.executor.execute(new GifSaveTask(
                                                        context, payload, signature, callback
                                                )
                                        );
                                    }
                                }
                            }
                        }
                    }
                } else {
                    EventBus.getDefault().post(new IntBox(1));
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                EventBus.getDefault().post(new IntBox(5));
                break;
            default:
                // Handle any other error codes.
                EventBus.getDefault().post(new IntBox(1));
                break;
        }
    }

    /**
     * Launches straight away when the price summary is cached; otherwise queries just this id as
     * INAPP and leaves the launch to the ActionUpdateListener.
     */
    public final void purchaseSku(Activity activity, String productId) {
        ProductInfo info = productInfos.get(productId);
        if (info == null) {
            List<String> params = Arrays.asList(productId);
            queryProductsInternal(billingClient, params, BillingClient.SkuType.INAPP, new ActionUpdateListener(this, activity, productId, 0));
        } else {
            launchBillingFlow(activity, info);
        }
    }

    /**
     * Returns without launching when the "vip" details are not cached for the active API.
     */
    public final void purchaseVip(FragmentActivity activity) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

        if (useProductDetails) {
            ProductDetails det = productDetailsMap.get("vip");
            ProductInfo info = productInfos.get("vip");
            if (det == null || info == null) return;

            // 有限周期优惠的 token 优先，否则用基础方案的 token
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsBuilder.setProductDetails(det);
            final String token;
            // An intro offer token, when present and non-empty, is preferred over the base plan
            // token.
            if (!TextUtils.isEmpty(info.introOfferToken)) {
                token = info.introOfferToken;
            } else {
                token = info.offerToken;
            }
            productDetailsParamsBuilder.setOfferToken(token);

            List<BillingFlowParams.ProductDetailsParams> prodDetailslist = new ArrayList<>();
            prodDetailslist.add(productDetailsParamsBuilder.build());
            builder.setProductDetailsParamsList(prodDetailslist);
        } else {
            SkuDetails skuDetails = skuDetailsMap.get("vip");
            if (skuDetails == null) return;
            builder.setSkuDetails(skuDetails);
        }
        BillingFlowParams flowParams = builder.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Product types other than INAPP and SUBS are ignored. The ProductDetails path builds one
     * Product per id, all with the same type.
     */
    private void queryProductsInternal(
            BillingClient billingClient,
            List<String> skuIds,
            String productType,
            UpdateCallback callback) {
        if (!TextUtils.equals(productType, BillingClient.SkuType.INAPP)
                && !TextUtils.equals(productType, BillingClient.SkuType.SUBS)) return;

        if (useProductDetails) {
            final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : skuIds) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                QueryProductDetailsParams.Product product = builder
                        .setProductId(id)
                        .setProductType(productType)
                        .build();
                products.add(product);
            }
            QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder().setProductList(products);
            QueryProductDetailsParams queryProductDetailsParams = builder.build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new GenderDialogListener(this, callback));
        } else {
            // Because of the guard above, the type passed here always equals productType.
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(TextUtils.equals(productType, BillingClient.SkuType.SUBS) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsCallback(this, callback));
        }
    }

    /**
     * Price summary shared by both APIs, built once per id when a query response first returns
     * that id.
     */
    public static final class ProductInfo {
        public final String productId;
        public final String formattedPrice;
        public final long priceMicros;
        public final String offerToken;//无限续订阶段的 offer token
        public final String introOfferToken;//只有在subscription的情况下才有，当前product如果是该类型才返回


        /**
         * For subscriptions every offer and phase is scanned, and later matches overwrite earlier
         * ones. A phase with a positive cycle count and FINITE_RECURRING sets introOfferToken; an
         * INFINITE_RECURRING phase sets price and offerToken. Example: a base plan with one
         * infinite phase, followed by an offer with 3 finite cycles then an infinite phase, gives
         * introOfferToken from the offer and offerToken, price and micros from the offer's
         * infinite phase, as it is seen last. With no infinite phase the price is "" and 0.
         */
        public ProductInfo(ProductDetails pd) {
            productId = pd.getProductId();
            if (TextUtils.equals(pd.getProductType(), BillingClient.SkuType.SUBS)) {
                String introOfferToken = null;
                String fp = "";
                long pm = 0;
                String offerToken = null;
                for (ProductDetails.SubscriptionOfferDetails pricingPhase : pd.getSubscriptionOfferDetails()) {
                    for (ProductDetails.PricingPhase phase : pricingPhase.getPricingPhases().getPricingPhaseList()) {
                        if (phase.getBillingCycleCount() > 0) {
                            if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode
                                    .FINITE_RECURRING) {
                                introOfferToken = pricingPhase.getOfferToken();
                            }
                        }
                        if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                            fp = phase.getFormattedPrice();
                            pm = phase.getPriceAmountMicros();
                            offerToken = pricingPhase.getOfferToken();
                        }
                    }
                }
                formattedPrice = fp;
                priceMicros = pm;
                this.introOfferToken = introOfferToken;
                this.offerToken = offerToken;
            } else {
                // Non-subscription products take price and micros from the one-time purchase offer
                // details.
                formattedPrice = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceMicros = pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                offerToken = null;
                introOfferToken = null;
            }
        }

        /**
         * The SKU API gives price and micros directly; no offer tokens exist on this path.
         */
        public ProductInfo(SkuDetails pd) {
            productId = pd.getSku();
            TextUtils.equals(pd.getType(), BillingClient.SkuType.SUBS);
            formattedPrice = pd.getPrice();
            priceMicros = pd.getPriceAmountMicros();
            offerToken = null;
            introOfferToken = null;
        }
    }

    /**
     * Looks up the cached details for info.productId in the map for the active API and launches
     * them; a null info returns early.
     */
    private void launchBillingFlow(Activity activity, ProductInfo info) {
        if (info == null) return;
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

        if (useProductDetails) {
            ProductDetails det = productDetailsMap.get(info.productId);
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsBuilder.setProductDetails(det);

            List<BillingFlowParams.ProductDetailsParams> prodDetailslist = new ArrayList<>();
            prodDetailslist.add(productDetailsParamsBuilder.build());
            builder.setProductDetailsParamsList(prodDetailslist);
        } else {
            SkuDetails skuDetails = skuDetailsMap.get(info.productId);
            builder.setSkuDetails(skuDetails);
        }
        BillingFlowParams billingParams = builder.build();
        billingClient.launchBillingFlow(activity, billingParams);
    }

    /**
     * The dialog currently registered, or null after a verification result or dismissal cleared
     * it.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Stores the dialog that onCoinPurchaseVerified later hands to a DialogAction on its
     * Activity's UI thread.
     */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
