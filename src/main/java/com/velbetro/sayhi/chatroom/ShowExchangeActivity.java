/*
 * Redeem screen that lists exchange items, shows the crystal balance and starts a redemption.
 * Items live in a static list shared by every instance. The adapter fetches them with
 * GetCallInfoRequest only while that list is empty, the network is up and the user is logged in,
 * and appends them on the UI thread. Balances come from ServerTimeSync.loadServerTimes, either at
 * once or later through a callback. A row click reads the balance and opens a dialog that checks
 * the item's cost and a valid e-mail before queuing RoomJoinTask on SessionManager.executor.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.theme.ThemeManager;
import app.listeners.ActivityNavigator;
import app.effect.PromptImageSet;
import app.network.call.GetCallInfoRequest;
import chatroom.join.ChatRoomInitTask;
import chatroom.join.RoomJoinTask;
import chatroom.join.ServerTimeSync;
import call.UpdateCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.request.ArrayRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEt;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public class ShowExchangeActivity extends SwipeActionBarActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE;

    /**
     * Being static, the list outlives each activity instance. Once it is filled, later adapters
     * skip the fetch and show the same items.
     */
    private static final ArrayList<PromptImageSet> exchangeItems;

    private TextView crystalsText;


    private TextView redeemedText;

    static {
        DEFAULT_VALUE = 0;
        exchangeItems = new ArrayList<>();
    }

    final class ExchangeAdapter extends RecyclerView.Adapter {

        /**
         * Passed to the icon and flag image loads. Only code 0 posts ExchangeNotifyTask to the UI
         * thread, and other codes are ignored.
         */
        private UpdateCallback callback = new UpdateCallback() {

            @Override
            public final void onUpdate(int code, Object obj) {
                if(code != 0) {
                    return;
                }

                getActivity(ExchangeAdapter.this).runOnUiThread(new ExchangeNotifyTask(ExchangeAdapter.this));
            }

        };

        private final Activity activity;

        private final LayoutInflater inflater;


        public ExchangeAdapter(Activity act) {
            this.activity = act;
            this.inflater = act.getLayoutInflater();


            // The fetch runs only while the shared list is empty, which keeps the same items from
            // being appended again.
            if (!(ShowExchangeActivity.getExchangeItems().size() > 0)) {
                // With no network, a toast is shown and the list stays empty. The list is not
                // checked again for this adapter.
                if(!AppUtils.isNetworkConnected(act)){
                    AppUtils.showLongToast(act, R.string.error_network_not_available);
                    return;
                } else {
                    ExecutorService executor = SessionManager.executor;
                    // A logged-out user gets the not-connected toast instead of a fetch.
                    if (TrackingInstant.isLoggedIn()) {

                        SessionManager.executor.execute(() -> {
                            ExchangeAdapter adapter = ExchangeAdapter.this;
                            Activity activity = adapter.activity;
                            try {
                                ArrayRequest<PromptImageSet> request = new GetCallInfoRequest(activity);
                                // Items are taken only when getJSONResult returns 0. With any
                                // other result the list stays empty and no message is shown.
                                if (request.getJSONResult() == 0) {
                                    java.util.List<PromptImageSet> list = request.getItems();
                                    // addAll runs on the UI thread, just before the adapter is
                                    // notified.
                                    activity.runOnUiThread(() -> {
                                        ShowExchangeActivity.getExchangeItems().addAll(list);
                                        new AdapterNotifyTask(0, adapter).run();
                                    });
                                }
                            } catch (Exception exc) {
                                // A failed request is only logged; the list stays empty and the
                                // user sees no toast.
                                exc.printStackTrace();
                            }

                        });


                    } else {
                        AppUtils.showLongToast(act, R.string.error_not_connected);
                        return;
                    }
                }

            }
        }

        static Activity getActivity(ExchangeAdapter adapter) {
            return adapter.activity;
        }

        @Override
        public final long getItemId(int i) {
            return 0L;
        }

        @Override
        public final int getItemCount() {
            return ShowExchangeActivity.getExchangeItems().size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ExchangeViewHolder exchangeViewHolder = (ExchangeViewHolder) viewHolder;

            // The bound position is kept as the row's tag, because the activity's onClick reads it
            // back to find the item.
            exchangeViewHolder.itemView.setTag(i);
            PromptImageSet item = ShowExchangeActivity.getExchangeItems().get(i);
            ExchangeViewHolder.getTitleText(exchangeViewHolder).setText(item.getName());
            ImageView icon = ExchangeViewHolder.getIcon(exchangeViewHolder);
            Activity activity = this.activity;
            // Both the icon and the flag images are loaded with the adapter callback, so a
            // finished load can trigger a refresh.
            PromptImageSet.loadImage(activity, item.url, icon, this.callback);
            // getType() is shown as the crystal cost, and it is the same value showRedeemDialog
            // compares with the balance.
            ExchangeViewHolder.getCrystalsText(exchangeViewHolder).setText(String.valueOf(item.getType()));
            item.loadImages(activity, ExchangeViewHolder.getFlagLayout(exchangeViewHolder), this.callback);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View inflate = inflater.inflate(R.layout.show_sub_exchange_item, viewGroup, false);
            ExchangeViewHolder exchangeViewHolder = new ExchangeViewHolder(inflate);

            // Row clicks go to the activity's onClick, not to the holder.
            inflate.setOnClickListener(ShowExchangeActivity.this);

            return exchangeViewHolder;
        }
    }

    private static final class ExchangeViewHolder extends RecyclerView.ViewHolder {
        private TextView crystalsText;
        private ViewGroup flagLayout;
        private ImageView iconView;
        private TextView titleText;

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_item);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv);
            this.crystalsText = (TextView) itemView.findViewById(R.id.tv_crystals);
            this.flagLayout = (ViewGroup) itemView.findViewById(R.id.layout_flag);

            // Tint is applied once per created holder, not on each bind.
            ThemeManager.applyViewTint(itemView);

        }

        static ViewGroup getFlagLayout(ExchangeViewHolder holder) {
            return holder.flagLayout;
        }

        static ImageView getIcon(ExchangeViewHolder viewHolder) {
            return viewHolder.iconView;

        }

        static TextView getTitleText(ExchangeViewHolder viewHolder) {
            return viewHolder.titleText;
        }


        static TextView getCrystalsText(ExchangeViewHolder viewHolder) {
            return viewHolder.crystalsText;
        }
    }

    static TextView getCrystalsText(ShowExchangeActivity activity) {
        return activity.crystalsText;
    }

    static TextView getRedeemedText(ShowExchangeActivity activity) {
        return activity.redeemedText;
    }

    static void refreshCrystals(ShowExchangeActivity activity) {
        activity.loadCrystals();
    }



    private void loadCrystals() {
        // Returns counts at once when it has them, or null. The callback handles only code 0 and
        // posts CrystalCountUpdater with its payload to the UI thread.
        long[] counts = ServerTimeSync.getInstance().loadServerTimes(this, new UpdateCallback() {

            @Override
            public void onUpdate(final int a, final Object info) {
                if (a != 0) {
                    return;
                }
                runOnUiThread(new CrystalCountUpdater(ShowExchangeActivity.this, info));
            }
        });
        if (counts != null) {
            // For example, a balance of 120 is inserted as "<big><big><big>120</big></big></big>"
            // into the format string and rendered by Html.fromHtml three sizes larger. The
            // redeemed count at index 1 gets one big tag.
            crystalsText.setText(Html.fromHtml(getString(R.string.show_crystals_count,
                    "<big><big><big>"+counts[0]+"</big></big></big>")));
            redeemedText.setText(Html.fromHtml(getString(R.string.show_crystals_earned_count, "<big>"+counts[1]+"</big>")));
        }
    }

    /**
     * counts[0] is the balance and item.getType() is the cost. A balance of 50 against a cost of
     * 100 shows the not-enough toast with "100". Equal values pass the check.
     */
    public static void showRedeemDialog(Activity activity, long[] counts, PromptImageSet item) {
        long containsValue = counts[0];
        int reg_int = item.getType();
        if (containsValue < reg_int) {
            AppUtils.showLongToast(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(reg_int)));
            return;
        }

        CustomAlertBuilderEt b = new CustomAlertBuilderEt(activity, 1, activity.getString(R.string.email));
        b.setTitle(R.string.show_redeem_email_title);
        b.setSubTitle(item.getName());
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface alertDialogBuilder, int i) {
                    // The address is read when OK is pressed, from the builder's message field
                    // captured by this listener.
                    String giftId=b.mMessage.getText().toString();
                // An address that fails isValidEmail only produces a toast, and no task is queued.
                if (!AppUtils.isValidEmail(giftId)) {
                    AppUtils.showLongToast(activity, R.string.error_invalid_email);
                    return;
                }
                // The balance captured when the dialog was built goes with the item, the address
                // and the activity to RoomJoinTask on the shared executor.
                SessionManager.executor.execute(new RoomJoinTask(item,containsValue ,giftId,activity));
            }
        });
        // Cancel does nothing beyond the button's own handling.
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface alertDialogBuilder, int i) {
            }
        });

        b.show();
    }


    @Override
    public final void onClick(final View view) {
        // The history button is checked first. Every other click comes from a row, whose tag holds
        // its adapter position.
        if (view.getId() == R.id.bt_exchange_history) {
            startActivity(new Intent(this, ShowExchangeHistoryActivity.class));
            return;
        }
        // The tag is the Integer set in onBindViewHolder, unboxed to index the shared list.
        final PromptImageSet info = ShowExchangeActivity.getExchangeItems().get((int) view.getTag());
         // Counts are requested again on every row click, so the dialog compares against the
         // balance from this request.
         final long[] info2 = ServerTimeSync.getInstance().loadServerTimes(this,
                new UpdateCallback() {
                    @Override
                    public final void onUpdate(int a, Object obj) {
                        // ChatRoomInitTask is posted for every callback code, including failures,
                        // before the code check.
                        runOnUiThread(new ChatRoomInitTask());
                        if (a !=0 ){
                            return;
                        }
                        // The fetch calls back on the executor; the dialog is built on the UI thread.
                        runOnUiThread(() -> ShowExchangeActivity.showRedeemDialog(((Activity) ShowExchangeActivity.this),
                                (long[]) obj, info));
                    }
                });

        // Counts that are ready open the dialog now. A null result shows a progress dialog with a
        // no-op cancel listener, and the callback opens the dialog later.
        if (info2 != null)
            ShowExchangeActivity.showRedeemDialog(this, info2, info);
        else {
            ChatDataHelper.showProgressWithListener(this, R.string.please_wait, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {}
            });
        }
    }

    static ArrayList<PromptImageSet> getExchangeItems() {
        return exchangeItems;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.show_exchange, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.redeem);
        getSupportActionBar().setLogo(R.drawable.crystal_small);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ExchangeAdapter(this));
        Button b = findViewById(R.id.bt_exchange_history);
        ThemeManager.applyButtonColor(b);
        b.setOnClickListener(this);
        ChatDataHelper.animateView(this, b);
        // Both text views must be assigned before loadCrystals, which writes counts into them when
        // they are ready right away.
        this.crystalsText = (TextView) findViewById(R.id.tv_crystals);
        this.redeemedText = (TextView) findViewById(R.id.tv_crystals_redeemed);
        loadCrystals();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_exchange, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        boolean opsBoolChk = true;
        if (i == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
        } else if (i == R.id.action_help) {
            // The help menu item opens the safety tips screen.
            ActivityNavigator.openSafetyTips(this);
        } else {
            opsBoolChk = super.onOptionsItemSelected(item);
        }
        return opsBoolChk;
    }

}
