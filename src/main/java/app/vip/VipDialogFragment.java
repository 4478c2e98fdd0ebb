/*
 * A bottom-anchored subscription dialog with two panels: a summary list of four VIP features with
 * the price, and a detail pager with one page per feature. Tapping a list row hides the summary
 * and pages to that feature. The back button and the back key return to the summary, and either
 * close button dismisses the dialog. The price comes from VipBillingManager's cached "vip" product
 * info. If that info is absent when the view is created, a progress indicator stays on until an
 * IntBox event arrives over EventBus. Purchase taps are ignored while the loading flag is set.
 */
package app.vip;

import app.tabs.TabConfigStrategy;
import app.util.AppUtils;
import app.util.IntBox;
import app.util.VipBillingManager;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.aha.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDialogFragment extends DialogFragment {

    /**
     * Kept from onViewCreated because IntBox events carry no view, yet the handlers must update
     * this layout.
     */
    private View rootView;
    /**
     * Set when a purchase starts or prices are pending. Only IntBox events 0 and 1 clear it after
     * a purchase, so repeated taps cannot launch several billing flows.
     */
    private boolean loading = false;
    private VipBillingManager subscriptionManager;

    public VipDialogFragment() {
    }

    /**
     * Static so VipActionClickListener action 0 can call it with the fragment and its root view.
     * The billing flow is launched before the progress indicator is shown.
     */
    public static void startPurchase(VipDialogFragment fragment, View v) {
        if (!fragment.loading) {
            fragment.subscriptionManager.purchaseVip(fragment.getActivity());
            fragment.setLoading(v, true);
        }
    }

    /**
     * Fills both price labels from the same formatted price. Only the per-month label becomes
     * clickable to start a purchase. The title's visibility is switched on here, while the other
     * label's visibility is left as the layout sets it.
     */
    private void showPrice(View v, VipBillingManager.ProductInfo info) {
        TextView tv = v.findViewById(R.id.vip_price_title);
        tv.setText(getString(R.string.sub_price_total, info.formattedPrice));
        tv.setVisibility(View.VISIBLE);

        tv = v.findViewById(R.id.vip_price_now);
        tv.setText(getString(R.string.sub_price_per_month, info.formattedPrice));
        tv.setOnClickListener(new VipActionClickListener(0, v, this));
    }

    /**
     * The flag is updated before the view lookup, so the purchase guard holds even if the lookup
     * fails. A null view, or a layout without android.R.id.progress, throws inside the try and is
     * only logged.
     */
    public final void setLoading(View v, boolean enable) {
        loading = enable;

        try {
            v.findViewById(android.R.id.progress).setVisibility(enable ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The key listener goes on the dialog because back-key events reach the dialog window, not
        // the inflated content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new BackKeyListener(this));

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vip, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntBox e) {
        // Code 0 clears loading and shows the price if "vip" is now cached. Code 1 only clears
        // loading, and code 4 closes the dialog. Any other value is ignored.
        switch (e.value) {
            case 0:
                setLoading(rootView, false);
                if (VipBillingManager.productInfos.containsKey("vip")) {
                    VipBillingManager.ProductInfo info = VipBillingManager.productInfos.get("vip");
                    showPrice(rootView, info);
                }
                break;
            case 1:
                setLoading(rootView, false);
                break;
            case 4:
                // The state-loss variant avoids an exception if the event arrives after the
                // fragment's state has been saved.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the dialog is stopped
        // are not delivered here.
        EventBus.getDefault().register(this);

        Dialog dialog = getDialog();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.3f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Height is 85 percent of index 1 of AppUtils.getScreenSize, rounded. For example, 2000
        // gives 1700.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, Math.round(AppUtils.getScreenSize(getActivity())[1] * 0.85F));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        rootView = v;
        final View simplifyView = v.findViewById(R.id.vip_simplify);
        final View detailView = v.findViewById(R.id.vip_detail);
        // Both close buttons dismiss the fragment, one through CloseClickListener mode 0 and the
        // other directly.
        v.findViewById(R.id.close1).setOnClickListener(new CloseClickListener(this, 0));
        v.findViewById(R.id.close2).setOnClickListener(new FragmentDismissListener(this));
        v.findViewById(R.id.btn_back).setOnClickListener(new ToggleViewsListener(simplifyView, detailView));

        ViewPager2 pager = detailView.findViewById(R.id.vip_detail_pager);
        pager.setAdapter(new DetailPagerAdapter(getActivity()));

        TabLayout tabLayout = detailView.findViewById(R.id.tab_layout);
        // The mediator keeps the tab row in step with the pager's pages.
        new TabLayoutMediator(tabLayout, pager, true, new TabConfigStrategy(7)).attach();

        RecyclerView list = v.findViewById(R.id.vip_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list receives both panels and the pager, so a row click can switch panels and turn
        // to the matching page.
        list.setAdapter(new VipListAdapter(getActivity(), new VipPagerState(simplifyView, detailView, pager)));

        // The dialog always opens on the summary panel, whatever visibility the layout declares.
        simplifyView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);

        subscriptionManager = VipBillingManager.getInstance(getContext());

        // Prices already cached from an earlier load are shown at once. Otherwise loading stays on
        // until IntBox event 0 or 1.
        if (VipBillingManager.productInfos.containsKey("vip")) {
            setLoading(v, false);
            VipBillingManager.ProductInfo info = VipBillingManager.productInfos.get("vip");
            showPrice(rootView, info);
        } else {
            setLoading(v, true);
        }
    }

    /**
     * Supplies four detail pages, each with an icon, a title, a subtitle and two or three benefit
     * lines.
     */
    private final static class DetailPagerAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public DetailPagerAdapter(FragmentActivity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            // Must not exceed the length of each lookup array in onBindViewHolder, or binding
            // throws ArrayIndexOutOfBoundsException.
            return 4;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            return new DetailViewHolder(inflater.inflate(R.layout.item_vip_pager, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DetailViewHolder vh = (DetailViewHolder) holder;
            vh.getIcon().setImageResource(new int[]{
                    R.drawable.subscription_vip_sign3x,
                    R.drawable.subscription_hotlist_rank3x,
                    R.drawable.subscription_rear_camera3x,
                    R.drawable.subscription_daily_bonus3x
            }[position]);

            vh.getTitle().setText(new int[]{
                    R.string.sub_sign_title,
                    R.string.sub_rank_title,
                    R.string.sub_camera_title,
                    R.string.sub_bonus_title}[position]);
            vh.getSubtitle().setText(new int[]{
                    R.string.sub_sign_info,
                    R.string.sub_rank_info,
                    R.string.sub_camera_info,
                    R.string.sub_bonus_info}[position]);
            // Benefit counts per page are 2, 3, 3 and 2, against three description slots in the
            // holder.
            int[] descs = new int[][]{
                    {
                            R.string.sub_sign_benefit1,
                            R.string.sub_sign_benefit2,
                    },
                    {
                            R.string.sub_rank_benefit1,
                            R.string.sub_rank_benefit2,
                            R.string.sub_rank_benefit3,
                    },
                    {
                            R.string.sub_camera_benefit1,
                            R.string.sub_camera_benefit2,
                            R.string.sub_camera_benefit3,
                    },
                    {
                            R.string.sub_bonus_benefit1,
                            R.string.sub_bonus_benefit2,
                    },
            }[position];
            // Unused slots are set GONE and used ones set VISIBLE again, because recycled holders
            // keep the state of their last page. For example, page 0 fills two slots and hides the
            // third.
            for (int i = 0; i < vh.getDescriptions().length; i++) {
                TextView tv = vh.getDescriptions()[i];
                if (descs.length > i) {
                    tv.setText(descs[i]);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows four summary rows whose order matches the detail pages, so a row's position is also
     * its page index.
     */
    final static class VipListAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final VipListCallback callback;

        public VipListAdapter(FragmentActivity activity, VipPagerState callback) {
            inflater = LayoutInflater.from(activity);
            this.callback = callback;
        }

        /**
         * The position is read when the row is clicked, not when it is bound. The cast holds
         * because the constructor accepts only a VipPagerState.
         */
        public static void onItemClicked(VipListAdapter vipListAdapter, ListViewHolder vh) {
            final int pos = vh.getBindingAdapterPosition();

            VipPagerState state = (VipPagerState) vipListAdapter.callback;
            state.simplifyView.setVisibility(View.GONE);
            state.detailView.setVisibility(View.VISIBLE);

            // Paging is posted 20 ms later, after the pager has just been made visible, and
            // scrolls smoothly to the page.
            state.pager.postDelayed(() -> state.pager.setCurrentItem(pos, true), 20);

        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View v = inflater.inflate(R.layout.item_vip_list, parent, false);
            ListViewHolder vh = new ListViewHolder(v);
            // One listener is made per holder, not per bind, which works because the position is
            // looked up at click time.
            v.setOnClickListener(new VipListItemClickListener(this, vh));
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ListViewHolder vh = (ListViewHolder) holder;
            vh.getTitle().setText(new int[]{
                    R.string.sub_sign_title,
                    R.string.sub_rank_title,
                    R.string.sub_camera_title,
                    R.string.sub_bonus_title
            }[position]);
            vh.getSubtitle().setText(new int[]{
                    R.string.sub_sign_info,
                    R.string.sub_rank_info,
                    R.string.sub_camera_info,
                    R.string.sub_bonus_info

            }[position]);
            vh.getIcon().setImageResource(new int[]{
                    R.drawable.subscription_vip_sign_small3x,
                    R.drawable.subscription_hotlist_rank_small3x,
                    R.drawable.subscription_rear_camera_small3x,
                    R.drawable.subscription_daily_bonus_small3x
            }[position]);
        }

        /**
         * A marker interface with no methods; VipPagerState implements it.
         */
        interface VipListCallback {

        }
    }

    private static final class DetailViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;
        private final TextView[] descriptions;

        public DetailViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.vip_icon);
            title = v.findViewById(R.id.vip_detail_title);
            subtitle = v.findViewById(R.id.vip_detail_sub_title);
            // Three slots cover the largest benefit list, which has three lines.
            descriptions = new TextView[]{
                    v.findViewById(R.id.vip_detail_desc1),
                    v.findViewById(R.id.vip_detail_desc2),
                    v.findViewById(R.id.vip_detail_desc3),
            };
        }

        TextView[] getDescriptions() {
            return descriptions;
        }

        ImageView getIcon() {
            return icon;
        }

        TextView getSubtitle() {
            return subtitle;
        }

        TextView getTitle() {
            return title;
        }

    }

    static final class ListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;

        public ListViewHolder(View v) {
            super(v);
            // These are the platform's android.R ids, which item_vip_list must use for the row to
            // bind.
            icon = v.findViewById(android.R.id.icon);
            title = v.findViewById(android.R.id.text1);
            subtitle = v.findViewById(android.R.id.text2);
        }

        TextView getSubtitle() {
            return subtitle;
        }

        ImageView getIcon() {
            return icon;
        }

        TextView getTitle() {
            return title;
        }


    }
}
