/*
 * Dialog that offers four point plans, priced from VipBillingManager, with discount flags, a
 * rewarded-video button and a purchase button. showPointsHint creates it with optional texts and
 * stores a static callback. onViewCreated wires the buttons and binds the prices, and updatePrices
 * sets the loading flag that gates purchaseSelectedPlan. While started, the dialog listens on
 * EventBus. An IntBox of 0 rebinds the prices, and 2 dismisses the dialog tagged "phd" and fires
 * the pending callback once.
 */
package app.room;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import config.AppConstants;
import call.UpdateCallback;
import app.util.AppUtils;
import app.util.IntBox;
import app.util.VipBillingManager;

import com.dorraro.voice.RoomClickListener;

import io.agora.chatroom.R;

import org.greenrobot.eventbus.ThreadMode;

public class PointsHintDialogFragment extends androidx.fragment.app.DialogFragment {

    public static final int MODE_DEFAULT = 0;

    /**
     * Set in onViewCreated, which runs before onStart registers for events, so onMessageEvent
     * finds it set.
     */
    private View rootView;
    /**
     * Fetched in updatePrices before loading can turn false, so purchaseSelectedPlan sees it
     * non-null once it gets past its loading check.
     */
    private VipBillingManager billing;

    /**
     * Static, so it is shared by all instances. Each showPointsHint call replaces it, and
     * onMessageEvent calls it at most once and then clears it.
     */
    private static UpdateCallback pendingCallback;
    /**
     * Starts true, so purchases are refused until updatePrices has found all four products.
     */
    private boolean loading = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.rm_dialog_points_hint, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers on the main thread, and only between the register in onStart and the
     * unregister in onStop. Values other than 0 and 2 are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntBox event) {
        final int msg = event.value;

        switch (msg) {
            case 0:
                updatePrices(rootView);
                break;
            case 2:
                try {
                    // Finds the shown dialog by the tag that showPointsHint uses, instead of
                    // dismissing this instance directly.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    try {
                        Fragment f = fragmentManager.findFragmentByTag("phd");
                        // dismissAllowingStateLoss avoids the IllegalStateException that a commit
                        // after the activity has saved its state would raise.
                        if (f instanceof PointsHintDialogFragment) {
                            ((PointsHintDialogFragment) f).dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The callback gets 0 with null data, then is cleared, so a second event
                    // cannot call it again.
                    if (pendingCallback != null) {
                        pendingCallback.onUpdate(0, null);
                        pendingCallback = null;
                    }
                } catch (Exception _e) {
                    _e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; EventBus throws if the same subscriber is
        // registered twice.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.3f;
        window.setAttributes(windowParams);
        // A fully transparent window background replaces the default one, so only the inflated
        // layout is visible over the 0.3 dim.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The width leaves 20dp free, e.g. a 1080px screen at density 3 gives 1080 - 60 = 1020px;
        // the height wraps the content.
        window.setLayout(
                AppUtils.getScreenWidth(getActivity()) -
                        AppUtils.dpToPx(getActivity(), 20), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a view nothing can be wired, so the dialog is dismissed, and any failure of that
        // dismiss is swallowed.
        if (view == null) {
            try {
                dismiss();
            } catch (Exception _e) {
            }
            return;
        }
        rootView = view;
        View closeButton = view.findViewById(R.id.closeButton);
        // Kind 1 dismisses this dialog on click. The touch listener returns false, so its hint
        // does not block that click.
        closeButton.setOnClickListener(new MultiActionClickListener(this, 1));
        closeButton.setOnTouchListener(new PriceFlagTouchListener(this, view));
        ((RadioButton) view.findViewById(R.id.plan_1)).setText(
                live.aha.ui.R.string.aha_points_1000);
        ((RadioButton) view.findViewById(R.id.plan_2)).setText(
                live.aha.ui.R.string.aha_points_5000);
        ((RadioButton) view.findViewById(R.id.plan_3)).setText(
                live.aha.ui.R.string.aha_points_10000);
        ((RadioButton) view.findViewById(R.id.plan_4)).setText(
                live.aha.ui.R.string.aha_points_50000);
        // Kind 1 loads a rewarded video ad for this fragment's activity.
        view.findViewById(R.id.bt_watch_video).setOnClickListener(
                new DialogActionClickListener(this, 1));
        view.findViewById(android.R.id.button1).setOnClickListener(
                new RoomClickListener(1, this, view));
        // The first binding may leave loading true and the progress view showing until a 0 event
        // rebinds.
        updatePrices(view);
        // Arguments must be set, as showPointsHint does; without them this line throws
        // NullPointerException.
        Bundle arguments = getArguments();
        // When a key is absent, tv1 or tv2 keeps the text from the layout.
        if (arguments.containsKey("live.aha.dt")) {
            ((TextView) view.findViewById(R.id.tv1)).setText(
                    arguments.getString("live.aha.dt"));
        }
        if (arguments.containsKey("live.aha.dt2")) {
            ((TextView) view.findViewById(R.id.tv2)).setText(
                    arguments.getString("live.aha.dt2"));
        }
        // A cancel listener is attached only when handleCancel was true.
        if (arguments.getBoolean("live.aha.dt3")) {
            getDialog().setOnCancelListener(new FinishOnCancelListener(this));
        }
        getActivity();
        getViewLifecycleOwner();
        int appConstant = AppConstants.variant;
    }

    // Shows the product's price and, relative to the smallest plan, a discount flag rounded to 5 or 10.
    private static boolean bindPriceRow(View v, final int textId, String info) {
        VipBillingManager.ProductInfo moreInfo = VipBillingManager.productInfos.get(
                info);
        // Product info not loaded yet: false makes updatePrices stop and keep the progress view
        // showing.
        if (moreInfo == null) {
            return false;
        }
        ((TextView) v.findViewById(textId)).setText(
                moreInfo.formattedPrice);
        // productIds[2] is the base plan (plan_1); rows for indices 3 to 5 are compared with its
        // cost per unit.
        final String[] productIds = VipBillingManager.productIds;
        final VipBillingManager.ProductInfo basicInfo = VipBillingManager.productInfos.get(
                productIds[2]);
        // No flag when the base price is unknown or this row is the base itself, but the row still
        // counts as bound.
        if (basicInfo == null || info.equals(
                productIds[2])) {
            return true;
        }
        // Amounts must be non-zero, and so must the base price per unit, or the long divisions
        // throw ArithmeticException.
        int unitCount = VipBillingManager.getAmountForSku(
                productIds[2]);
        int n = VipBillingManager.getAmountForSku(info);
        final long basicPpM = basicInfo.priceMicros;
        // Prices per unit in micros, with integer division. A base of 1000 points at 990000 gives
        // 990, and a 5000-point plan at 3990000 gives 798, so discount = 100 * (990 - 798) / 990 =
        // 19.
        long price = basicPpM /
                (long) unitCount;
        long paPm = moreInfo.priceMicros;
        long discount = 100L * (price - paPm / (long)
                n) / price;
        // Rows that are not cheaper per unit, or that come out at 100% or more, get no flag.
        if (discount <= 0L || discount >= 100L) {
            return true;
        }
        // Rounds the last digit up: 1-4 become 5, 6-9 move to the next ten, and 0 and 5 stay. So
        // 19 becomes 20 and 12 becomes 15.
        long px = discount % 10L;
        if (px > 0) {
            if (px < 5) {
                px = 5;
            } else if (px > 5) {
                px = 10;
            }
        }
        discount = discount / 10L * 10L + px;
        // Only rows 2 to 4 have a flag view; any other text id leaves the flag hidden.
        int flag_price_id = -1;
        if (textId == R.id.tv_price_2) {
            flag_price_id = R.id.flag_price_2;
        } else if (textId == R.id.tv_price_3) {
            flag_price_id = R.id.flag_price_3;
        } else if (textId == R.id.tv_price_4) {
            flag_price_id = R.id.flag_price_4;
        }
        if (flag_price_id != -1) {
            TextView flag_price_text = (TextView) v.findViewById(flag_price_id);
            flag_price_text.setText((discount + "% OFF"));
            flag_price_text.setVisibility(View.VISIBLE);
        }
        return true;
    }

    private void updatePrices(View v) {
        String[] productIds = VipBillingManager.productIds;
        // && stops at the first row whose product is missing, leaving later rows unbound until the
        // next call. resolvedNow is true only when all four rows bind.
        boolean resolvedNow = bindPriceRow(v, R.id.tv_price_1, productIds[2])
                && bindPriceRow(v, R.id.tv_price_2, productIds[3])
                && bindPriceRow(v, R.id.tv_price_3, productIds[4])
                && bindPriceRow(v, R.id.tv_price_4, productIds[5]);
        billing = VipBillingManager.getInstance(getActivity());
        // loading and the progress view follow the same result, so the spinner shows exactly while
        // purchases are refused.
        loading = !resolvedNow;
        v.findViewById(android.R.id.progress).setVisibility(resolvedNow ? View.GONE : View.VISIBLE);
    }

    public static void purchaseSelectedPlan(PointsHintDialogFragment fragment, View v) {
        // Nothing happens until all four prices are bound.
        if (fragment.loading) {
            return;
        }
        try {
            final VipBillingManager manager = fragment.billing;
            // plan_1 to plan_4 map to productIds[2] to [5]. With no selection, the id is -1, no
            // branch matches and nothing is bought.
            int targetId = ((RadioGroup) v.findViewById(R.id.radio_group))
                    .getCheckedRadioButtonId();
            final String[] productIds = VipBillingManager.productIds;
            if (targetId == R.id.plan_1) {
                manager.purchaseSku(fragment.getActivity(), productIds[2]);
            } else if (targetId == R.id.plan_2) {
                manager.purchaseSku(fragment.getActivity(), productIds[3]);
            } else if (targetId == R.id.plan_3) {
                manager.purchaseSku(fragment.getActivity(), productIds[4]);
            } else if (targetId == R.id.plan_4) {
                manager.purchaseSku(fragment.getActivity(), productIds[5]);
            }
        } catch (Exception e) {
            // Any failure, including one from the billing manager, is printed and shown as an
            // error toast.
            e.printStackTrace();
            AppUtils.showShortToast(fragment.getActivity(), live.aha.ui.R.string.error_try_later);
        }
    }

    public static void showPointsHint(FragmentManager fm, String tag, String title,
                                      boolean handleCancel, UpdateCallback callback) {
        final PointsHintDialogFragment dialog = new PointsHintDialogFragment();
        Bundle arguments = new Bundle();
        // tag here is the text for tv1, not the fragment tag. A null tag or title leaves its key
        // out, so the text from the layout stays.
        if (tag != null) {
            arguments.putString("live.aha.dt", tag);
        }
        if (title != null) {
            arguments.putString("live.aha.dt2", title);
        }
        arguments.putBoolean("live.aha.dt3", handleCancel);
        dialog.setArguments(arguments);
        // "phd" is the tag that onMessageEvent searches for.
        dialog.show(fm, "phd");
        // Replaces any earlier pending callback. show only schedules the transaction, so the
        // callback is in place before the dialog's view exists.
        pendingCallback = callback;
    }
}
