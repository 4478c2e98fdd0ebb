/*
 * Lists crystal cash-out options and starts a redeem request for a chosen one. Building
 * CashoutAdapter passes connectivity to BaseRequest.checkConnectivity, and when that returns true
 * it queues ActionRunnable(1) on SessionManager.executor. That call's event 0 delivers a Pair of
 * e-mail and PurchaseInfo list. The callback stores the e-mail on the activity and the list on the
 * adapter, then posts CashoutNotifyTask to the UI thread. A row click reads the list through the
 * activity's adapter field, checks the cost against SessionManager.getLatestCount and opens an
 * e-mail dialog. That dialog's button is handled by CashoutEmailClickListener.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.theme.ThemeManager;
import app.chat.action.ActionRunnable;
import app.effect.PurchaseInfo;
import call.SplitterItemDecoration;
import call.UpdateCallback;
import androidx.core.util.Pair;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEtNew;

import java.util.List;

import live.aha.ui.R;

public class CrystalCashoutActivity extends SwipeActionBarActivity {

    /*
     *   Inner Classes
     */

    final class CashoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Used for toasts and for building the e-mail dialog in onClick.
         */
        final Activity activity;

        final CrystalCashoutActivity outer = CrystalCashoutActivity.this;

        final TextView cashText;

        final TextView crystalsText;

        CashoutViewHolder(Activity activity, View view) {
            super(view);
            this.activity = activity;
            crystalsText = (TextView) view.findViewById(R.id.tv_crystals);
            cashText = (TextView) view.findViewById(R.id.tv_cash_amount);
        }


        @Override
        public final void onClick(View view) {
            int position = getBindingAdapterPosition();

            // no items loaded yet: show an error, else check the balance and ask for the payout e-mail

            if (CashoutAdapter.getItems(getAdapter(CrystalCashoutActivity.this)) == null) {

                AppUtils.showLongToast(activity, R.string.error_try_later);
                return;

            }

            // The option is read from the list held by the activity's adapter field, indexed by
            // this row's bound position.
            PurchaseInfo purchaseInfo = (PurchaseInfo) CashoutAdapter.getItems(getAdapter(CrystalCashoutActivity.this)).get(position);

            // The check passes when the balance is greater than or equal to the cost. For example,
            // a cost of 500 against a latest count of 300 shows the not-enough toast with "500",
            // and no dialog opens.
            if (purchaseInfo.crystalCost > SessionManager.getLatestCount()) {

                // not enough crystals for this option
                String msg = activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(purchaseInfo.crystalCost));
                AppUtils.showLongToast(activity, msg);
                return;

            }


            // The input starts with the e-mail delivered by the fetch, or with an empty string if
            // none has arrived or it was null.
            AlertDialog alertEt =
                    new CustomAlertBuilderEtNew(activity, 1).setTopIcon(R.drawable.img_points_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                            .setHint(R.string.input_paypal_email)
                            .setTitle(R.string.redeem_cash_out)
                            .setMessage(getEmail(CrystalCashoutActivity.this) == null ? "" : getEmail(CrystalCashoutActivity.this))
                            .show();
            // The dialog's own action button is relabelled and rewired after show(). Its listener
            // gets this holder, the dialog and the chosen option.
            Button bt = (Button) alertEt.findViewById(R.id.bt_action);
            bt.setText(R.string.ok);

            bt.setOnClickListener(new CashoutEmailClickListener(this, alertEt, purchaseInfo));
        }


    }

    final class CashoutAdapter extends RecyclerView.Adapter {

        private final Activity activity;

        private final LayoutInflater inflater;

        /**
         * Stays null until the event-0 callback sets it, so getItemCount reports 0 and clicks show
         * the try-later toast until then.
         */
        private List<PurchaseInfo> items = null;


        CashoutAdapter(Activity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();

            UpdateCallback updateCallback = new UpdateCallback() {

                @Override
                public final void onUpdate(int eventId, Object object) {

                    // Only event 0 carries Pair; every other event is ignored.
                    if (eventId == 0) {
                        // The callback casts first to String and second to List without checks. A
                        // payload of another shape throws ClassCastException.
                        Pair cashoutData = (Pair) object;
                        setEmail(getOuter(), (String) cashoutData.first);
                        setItems(CashoutAdapter.this, (List) cashoutData.second);
                        // The list is set before the notify task is posted, so the UI-thread
                        // refresh sees the new items.
                        getActivity(CashoutAdapter.this).runOnUiThread(new CashoutNotifyTask(CashoutAdapter.this));
                    }
                }
            };


            // If checkConnectivity returns false, nothing is queued and the list stays empty.
            if (BaseRequest.checkConnectivity(activity, updateCallback)) {
                SessionManager.executor.execute(new ActionRunnable(1, activity, updateCallback));
            }

        }


        static Activity getActivity(CashoutAdapter cashoutAdapter) {
            return cashoutAdapter.activity;
        }


        static List getItems(CashoutAdapter cashoutAdapter) {
            return cashoutAdapter.items;
        }


        static void setItems(CashoutAdapter cashoutAdapter, List list) {
            cashoutAdapter.items = list;
        }


        @Override
        public final int getItemCount() {
            List list = this.items;
            // A null list counts as empty, so the RecyclerView shows no rows before data arrives.
            return list == null ? 0 : list.size();
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            CashoutViewHolder cashoutViewHolder = (CashoutViewHolder) viewHolder;
            PurchaseInfo purchaseInfo = (PurchaseInfo) this.items.get(i);
            cashoutViewHolder.crystalsText.setText(String.valueOf(purchaseInfo.crystalCost));
            // For example, a value of 5 with currency "USD" shows as "5 USD".
            String str = purchaseInfo.value + " " + purchaseInfo.currency;
            cashoutViewHolder.cashText.setText(str);
        }

        /*
         * Layout file : sub_cashout_item.xml
         * */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = this.inflater.inflate(R.layout.sub_cashout_item, viewGroup, false);
            CashoutViewHolder cashoutViewHolder = new CashoutViewHolder(this.activity, inflate);
            // The whole row is clickable, and its holder handles the click to redeem that
            // position.
            inflate.setOnClickListener(cashoutViewHolder);
            return cashoutViewHolder;
        }


        final CrystalCashoutActivity getOuter() {
            return CrystalCashoutActivity.this;
        }

    }

    /*
     *   Outer Class
     */
    private CashoutAdapter adapter;

    /**
     * Filled by the fetch callback and used only to prefill the e-mail dialog.
     */
    private String email;

    static CashoutAdapter getAdapter(CrystalCashoutActivity crystalCashoutActivity) {
        return crystalCashoutActivity.adapter;
    }

    static String getEmail(CrystalCashoutActivity crystalCashoutActivity) {
        return crystalCashoutActivity.email;
    }

    static void setEmail(CrystalCashoutActivity crystalCashoutActivity, String str) {
        crystalCashoutActivity.email = str;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.activity_crystal_cashout, true);

        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.addItemDecoration(new SplitterItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The constructor already starts the fetch. The field is set right after, before any row
        // exists to be clicked.
        CashoutAdapter cashoutAdapter = new CashoutAdapter(this);
        this.adapter = cashoutAdapter;

        recyclerView.setAdapter(cashoutAdapter);

        CrystalActivity.loadImage(this, "crystal_big", (ImageView) findViewById(R.id.iv));

        ((TextView) findViewById(R.id.tv_crystals_left)).setText(String.valueOf(SessionManager.getLatestCount()));

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean itemClick = true;

        if (itemId == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);

        } else {
            // Any item other than home is handed to super, and its answer is returned unchanged.
            return super.onOptionsItemSelected(menuItem);
        }

        return itemClick;
    }
}
