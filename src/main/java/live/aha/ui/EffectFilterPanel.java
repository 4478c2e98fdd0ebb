/*
 * Shows a three-page effect picker (filters, frames, animations) in a ViewPager2 with a tab strip.
 * Each page is a RecyclerView grid whose EffectAdapter loads its options asynchronously through
 * FilterListRequest and refreshes itself on the UI thread once they arrive. A tap applies the
 * option to the camera when the host is MainActivity, and otherwise to the call view of the
 * CallHost activity. The animation page switches between its main list and a sub-option list
 * headed by a back cell. The panel constructor inflates the layout if needed, wires tabs and
 * pager, scales tab icons while swiping and leaves the panel visible.
 */
package live.aha.ui;

import text.InterpolationUtils;
import app.chat.UserPrefs;
import app.chat.action.FilterListRequest;
import app.chat.action.MultiTaskRunnable;
import app.effect.EffectOption;
import app.effect.JsonMessage;
import app.listeners.ActivityCallbackAdapter;
import app.util.AppUtils;
import call.CallHost;
import call.UpdateCallback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class EffectFilterPanel {
    /**
     * RecyclerView Holder for each Page, holding the page's list and its Grid Layout Manager.
     */
    private static final class EffectPageHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final GridLayoutManager layoutManager;
        public EffectPageHolder(RecyclerView v) {
            super(v);
            recyclerView = v;
            // The span of 5 is only a starting value; onBindViewHolder sets the real column count
            // for each page.
            layoutManager = new GridLayoutManager(v.getContext(), 5);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * The ViewPager Adapter to handle the three different types
     */
    private static final class FilterPagerAdapter extends RecyclerView.Adapter<EffectPageHolder> {
        private final Activity activity;
        public FilterPagerAdapter(Activity ac) {
            activity = ac;
        }

        @Override
        public EffectPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewPager2 requires each page view to fill the pager, so the list is given
            // MATCH_PARENT in both directions.
            RecyclerView recyclerItem =  new RecyclerView(activity, null);
            recyclerItem.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerItem.setVerticalFadingEdgeEnabled(true);
            return new EffectPageHolder(recyclerItem);
        }

        @Override
        public void onBindViewHolder(EffectPageHolder holder, int position) {
            final int columnCount;
            // Page 2 is the animation page (EffectAdapter.FILTER_ANIMATION) and gets 4 columns;
            // the filter and frame pages get 5.
            if (position == 2) {
                columnCount = 4;
            }
            else {
                columnCount = 5;
            }
            holder.layoutManager.setSpanCount(columnCount);
            // The page position doubles as the effect type, and a new adapter is built on every
            // bind, so each bind starts a fresh list load.
            holder.recyclerView.setAdapter(new EffectAdapter(activity, position, holder.layoutManager));
        }
        @Override
        public int getItemCount() {
            // three types
            return 3;
        }
    }

    private final Activity activity;
    private final TabLayout tabLayout;

    /**
     * Gives a tab its icon view, using a different layout inside MainActivity than in call
     * screens, and picks the icon by page position. A position outside 0 to 2 keeps whatever image
     * the layout already shows.
     */
    public static void configureTab(EffectFilterPanel panel, TabLayout.Tab tab, int position) {
        if (panel.activity instanceof MainActivity) {
            tab.setCustomView(R.layout.fragment_main_tab_img_view);
        }
        else {
            tab.setCustomView(R.layout.fragment_main_tab_img_view_for_call);
        }

        // getCustomView() cannot be null here because a custom view was set just above.
        ImageView iv = tab.getCustomView().findViewById(R.id.tab_iv);
        switch (position) {
            case EffectAdapter.FILTER_EFFECT:
                iv.setImageResource(R.drawable.tab_effect_filter);
                break;
            case EffectAdapter.FILTER_FRAME:
                iv.setImageResource(R.drawable.tab_effect_frame);
                break;
            case EffectAdapter.FILTER_ANIMATION:
                iv.setImageResource(R.drawable.tab_effect_anim);
                break;
        }
    }

    /**
     * Handles three types of filters
     */
    static final class EffectAdapter extends RecyclerView.Adapter<EffectItemHolder> {
        /**
         * These values equal the ViewPager2 page positions, because FilterPagerAdapter passes the
         * position as the type.
         */
        static final int FILTER_EFFECT = 0;
        static final int FILTER_FRAME = 1;
        static final int FILTER_ANIMATION = 2;

        private final int type;
        private List<EffectOption> items;
        /**
         * -1 means no filter is highlighted; onItemsLoaded sets it from the saved choice.
         */
        private int selectedIndex = -1;
        /**
         * Highlighted row of the frame page, kept apart from selectedIndex, which belongs to the
         * filter page.
         */
        private int selectedSubIndex = -1;
        private final Activity activity;
        private final LayoutInflater inflater;
        private final GridLayoutManager layoutManager;
        // Animation sub-mode state
        private int mode = 0;
        private EffectOption selectedEffect;
        /**
         * Sub-options of selectedEffect; they are read only while mode is 1.
         */
        private List<String> subItems;

        /**
         * One callback is shared by every icon load of this adapter, so any finished load
         * refreshes the whole list.
         */
        private final UpdateCallback callback = new EffectAdapterNotifier();

        /** Refreshes the adapter (outer) on the UI thread, through NotifyRunnable kind 0. */
        final class EffectAdapterNotifier implements UpdateCallback {
            final EffectAdapter outer = EffectAdapter.this;

            @Override
            public void onUpdate(int i, Object o) {
                // Non-zero results, failed loads included, do not trigger a refresh.
                if (i != 0) return;
                activity.runOnUiThread(new NotifyRunnable(this, 0));
            }
        }
        EffectAdapter(Activity ac, final int effectType, GridLayoutManager lm) {
            activity = ac;
            layoutManager = lm;
            inflater = activity.getLayoutInflater();
            type = effectType;
            // The list arrives later through EffectLoadCallback. Until then items is null, and
            // getItemCount reports 0 so nothing is bound.
            FilterListRequest.loadFilterList(activity, type, new EffectLoadCallback(this, effectType, ac));

            final boolean[] installs = new boolean[getItemCount()];
            Arrays.fill(installs, false);
        }

        /**
         * Restores the five-column grid, refreshes and scrolls back to the start.
         */
        public static void resetLayout(EffectAdapter adapter) {
            // The five-column span suits the filter and frame pages; the animation page sets 4 on
            // its own when leaving sub-mode.
            final GridLayoutManager lm = adapter.layoutManager;
            try {
                lm.setSpanCount(5);
                adapter.notifyDataSetChanged();
                lm.scrollToPosition(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the loaded options, restores the saved selection and refreshes the list.
         */
        public static void onItemsLoaded(EffectAdapter adapter, int type, Activity ac, int resultType, Object result) {
            // A failed load leaves any earlier items and selection in place.
            if (resultType != 0) {
                return;
            }
            // The result must be a List<EffectOption>; the cast is unchecked, so a wrong type
            // fails only when an element is read.
            adapter.items = (List<EffectOption>) result;
            if (type == FILTER_EFFECT) {
                int count = adapter.items.size();
                final JSONObject pref = UserPrefs.getEffectMap(ac);
                // The saved filter key is stored in the effect map under "0", the FILTER_EFFECT
                // value. A key that matches no item leaves selectedIndex unchanged.
                String selectedEffect = pref.optString(String.valueOf(FILTER_EFFECT), null);

                if (selectedEffect != null) {
                    for (int i = 0; i < count; i++) {
                        if (adapter.items.get(i).getKey().equals(selectedEffect)) {
                            adapter.selectedIndex = i;
                            break;
                        }
                    }
                } else {
                    // With nothing saved, index 1 is highlighted, the first real filter, because
                    // index 0 is the random cell handled in onClick.
                    adapter.selectedIndex = 1;
                }
            }
            else if (type == FILTER_FRAME) {
                int count = adapter.items.size();
                final JSONObject pref = UserPrefs.getEffectMap(ac);
                // Frames are stored under "1". The default of 0 shows no highlight, because
                // onBindViewHolder never highlights position 0 on this page.
                String selectedEffect = pref.optString(String.valueOf(FILTER_FRAME), null);
                if (selectedEffect != null) {
                    for (int i = 0; i < count; i++) {
                        if (adapter.items.get(i).getKey().equals(selectedEffect)) {
                            adapter.selectedSubIndex = i;
                            break;
                        }
                    }
                } else {
                    adapter.selectedSubIndex = 0;
                }
            }
            else if (type == FILTER_ANIMATION) {
                adapter.items = (List<EffectOption>) result;
            }
            // The refresh is posted to the UI thread, where RecyclerView changes must run.
            UiRunnable rr = new UiRunnable(adapter, 0);
            adapter.activity.runOnUiThread(rr);
        }

        @Override
        public int getItemCount() {
            // In sub-mode the count is one back cell plus the sub-options; 6 sub-options give 7
            // cells.
            if (type == FILTER_ANIMATION) {
                if (mode == 1) {
                    return subItems.size() + 1;
                }
            }
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // The view type follows the mode on the animation page, so main cells and sub cells
            // get holders sized differently in onCreateViewHolder.
            return type == FILTER_ANIMATION ? mode : 0;
        }

        @Override
        public void onBindViewHolder(final EffectItemHolder holder, final int position) {
            final List<EffectOption> items = this.items;
            final UpdateCallback cb = callback;
            final Activity activity = this.activity;
            if (type == FILTER_EFFECT) {
                final EffectOption item = items.get(position);
                final ImageView icon = holder.getIcon();
                final String name = item.getName(activity);
                holder.getLabel().setText(name);
                item.loadIcon(activity, icon, cb);
                // Only the selected filter gets the highlight background; the others are reset,
                // because recycled holders keep the last background.
                if (selectedIndex == position) {
                    holder.getIcon().setBackgroundResource(R.drawable.bkg_filter_sel);
                } else {
                    holder.getIcon().setBackgroundResource(R.drawable.transparent);
                }
            }
            else if (type == FILTER_FRAME) {

                final EffectOption item = items.get(position);
                final ImageView icon = holder.getIcon();
                item.loadIcon(activity, icon, cb);

                // Position 0 is never highlighted, even when it is selectedSubIndex.
                if (position != 0 && selectedSubIndex == position) {
                    holder.getIcon().setBackgroundResource(R.drawable.bkg_filter_sel);
                } else {
                    holder.getIcon().setBackgroundResource(R.drawable.transparent);
                }
            }
            else if (type == FILTER_ANIMATION){
                if (mode == 0) {
                    items.get(position).loadIcon(activity, holder.getIcon(), cb);
                }
                else {
                    // Sub-mode cell 0 is always the back button; sub-option n appears at position
                    // n + 1.
                    if (position == 0) {
                        holder.getIcon().setImageResource(R.drawable.bt_back);
                    }
                    else {
                        try {
                            selectedEffect.loadScaledIcon(activity, holder.getIcon(), subItems.get(position - 1), cb);
                        }
                        catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public EffectItemHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = this.inflater;
            final Activity activity = this.activity;
            final EffectItemHolder holder;

            if (type == FILTER_EFFECT) {
                final View v = inflater.inflate(R.layout.sub_effect_filter_item, parent, false);
                holder = new EffectItemHolder(activity,this, v);
                holder.setIcon(v.findViewById(R.id.iv));
                holder.setLabel(v.findViewById(R.id.tv));
            } else if (type == FILTER_FRAME) {
                final View v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new EffectItemHolder(activity, this, v);
                holder.setIcon(v.findViewById(R.id.iv));
            } else if (type == FILTER_ANIMATION){
                final View v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new EffectItemHolder(activity, this, v);
                holder.setIcon(v.findViewById(R.id.iv));

                if (viewType == 0) {
                    // Main animation cells are a quarter of the screen wide and two thirds as
                    // tall; a 1080 px screen gives 270 by 180.
                    final int w = AppUtils.getScreenWidth(activity) >> 2;
                    final int h = (w << 1) / 3;

                    final ViewGroup.LayoutParams lp = holder.getIcon().getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    holder.getIcon().setLayoutParams(lp);
                } else {
                    // square
                    final int l = AppUtils.dpToPx(activity, 50);
                    // Sub-option cells are fixed at 50 dp on both sides, converted to pixels for
                    // this screen.
                    final ViewGroup.LayoutParams lp = holder.getIcon().getLayoutParams();
                    lp.height = l;
                    lp.width = l;
                    holder.getIcon().setLayoutParams(lp);
                }
            }
            else {
                final View v = inflater.inflate(R.layout.sub_effect_frame_item, parent, false);
                holder = new EffectItemHolder(activity, this, v);
                holder.setIcon(v.findViewById(R.id.iv));
            }

            // Each holder handles its own clicks, so the tap logic lives in
            // EffectItemHolder.onClick.
            holder.itemView.setOnClickListener(holder);

            return holder;
        }

        /**
         * show the list of sub items for an effect with mode FILTER_ANIMATION
         * @param effect the main item from which the sub items are related
         * @param dynamicList the sub items
         */
        public void showSubItems(EffectOption effect, List<String> dynamicList) {
           selectedEffect = effect;
           subItems = dynamicList;
           // Setting mode to 1 switches getItemCount, getItemViewType and binding to the sub list.
           // It is set before the UI-thread task is posted, so that task sees the new state.
           mode = 1;
           TaskRunnable tr = new TaskRunnable(EffectAdapter.this, 0);
           activity.runOnUiThread(tr);
        }
    }

    /**
     * Cell holder that keeps its adapter and host activity so a tap can update the adapter's
     * selection and apply the chosen option.
     */
    private static final class EffectItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final EffectAdapter adapter;
        private final Activity activity;
        private ImageView icon;
        private TextView label;

        public EffectItemHolder(final Activity ac, final EffectAdapter effectAdapter, final View v) {
            super(v);
            adapter = effectAdapter;
            activity = ac;
        }

        @Override
        public void onClick(final View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer bound, for example during removal, so the
            // tap is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            EffectAdapter adapter = this.adapter;

            if (adapter.type == EffectAdapter.FILTER_EFFECT) {
                EffectOption item;
                if (position == 0) {
                    // Random
                    final int total = adapter.getItemCount();
                    // Math.random() is below 1, so index runs from 0 to total - 1. Index 0 is
                    // moved to 1 so that the random cell never chooses itself: with 10 items, a
                    // value of 0.05 gives index 0, which becomes 1, and 0.97 gives 9.
                    int index = (int) (Math.random() * total);
                    if(index == 0){
                        index += 1;
                    }
                    else if( index == total){
                        index -= 1;
                    }
                    item = adapter.items.get(index);
                } else {
                    item = adapter.items.get(position);
                }
                // The tapped position is stored, so after a random pick the random cell stays
                // highlighted, not the option that was applied.
                adapter.selectedIndex = position;

                // Any host that is not MainActivity must implement CallHost; the option is then
                // bound to the call view instead of the camera.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).applyCameraEffect(item);
                }
                else {
                    ((CallHost) activity).getCallView().bind(false, item);
                }
                adapter.notifyDataSetChanged();
            }
            else if (adapter.type == EffectAdapter.FILTER_FRAME) {
                // Unlike the filter page, position 0 is applied like any other frame; it just
                // never shows a highlight.
                adapter.selectedSubIndex = position;
                EffectOption item = adapter.items.get(position);

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).applyCameraEffect(item);
                }
                else {
                    ((CallHost) activity).getCallView().bind(false, item);
                }
                adapter.notifyDataSetChanged();
            }
            else if(adapter.type == EffectAdapter.FILTER_ANIMATION) {
                if (adapter.mode == 0) {
                    // check if in main mode or sub mode.
                    // Main Mode:
                    final EffectOption effect = adapter.items.get(position);
                    // Sub-mode starts only after the plugin download reports success with its list
                    // of sub-options; a failure leaves the main list in place.
                    effect.downloadPlugin(activity, new UpdateCallback() {
                        @Override
                        public void onUpdate(int i, Object o) {
                            if (i != 0){
                                return;
                            }
                            List<String> dynamicList = (List<String>) o;
                            adapter.showSubItems(effect, dynamicList);
                        }
                    });
                }
                else { // Sub Mode
                    if (position == 0) {
                        // back
                        adapter.mode = 0;
                        // Leaving sub-mode restores the 4-column span that FilterPagerAdapter
                        // gives the animation page.
                        adapter.layoutManager.setSpanCount(4);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // index off by 1 for the back button
                    String subOption = adapter.subItems.get(position - 1);
                    EffectOption effect = adapter.selectedEffect;
                    // The chosen sub-option is handed to MultiTaskRunnable on the UI thread,
                    // together with the effect and the activity.
                    activity.runOnUiThread(new MultiTaskRunnable(effect, activity, subOption));

                    // In a call, the choice is also sent as a JSON packet through the host's
                    // panel. Its "gt" object maps "2" (FILTER_ANIMATION) to the effect key, an
                    // underscore and the sub-option; key "confetti" with sub-option "red" gives
                    // "confetti_red".
                    if(!(activity instanceof MainActivity)){
                        // select dynamic effect
                        JSONObject left = new JSONObject();
                        try {
                            JSONObject right = new JSONObject();
                            right.put(String.valueOf(2), adapter.selectedEffect.getKey() + "_" + subOption);
                            left.put("e", "aha");
                            left.put("k", "effect");
                            left.put("gt", right);
                            JsonMessage json = JsonMessage.wrap(left);
                            ((CallHost) activity).getPanel().sendPacket(json);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setIcon(final ImageView i) {
            icon = i;
        }

        public void setLabel(final TextView l) {
            label = l;
        }

        public TextView getLabel() {
            return label;
        }
    }

    /**
     * Root of the panel. It is reused if it already exists, otherwise it is inflated from a stub
     * in the constructor.
     */
    private View filterLayout;

    public final boolean isVisible() {
        return filterLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing hides the filter button and, when that button is a FloatingActionButton, also the
     * gender button and the controller's FABs, then fades the panel in. Hiding restores them
     * without an animation. Inside MainActivity the hand hint is switched the opposite way to the
     * panel; in calls the call view is told whether the filter is shown.
     */
    public final void toggleFilter() {
        Activity activity = this.activity;

        if (!isVisible()) {
            filterLayout.setVisibility(View.VISIBLE);
            View bt = activity.findViewById(R.id.bt_filter);
            // When bt_filter is a FloatingActionButton, bt_gender is cast to one as well.
            if (bt instanceof FloatingActionButton) {
                ((FloatingActionButton) bt).hide();
                ((FloatingActionButton) activity.findViewById(R.id.bt_gender)).hide();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getController().setFabsVisible(false);
                }
            } else {
                bt.setVisibility(View.INVISIBLE);
            }

            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showHandHint(false);
            }
            else {
                ((CallHost) activity).getCallView().setFilterShown(true);
            }

            filterLayout.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in));
        }
        else {
            filterLayout.setVisibility(View.GONE);
            View bt = activity.findViewById(R.id.bt_filter);
            if (bt instanceof FloatingActionButton) {
                ((FloatingActionButton) bt).show();
                ((FloatingActionButton) activity.findViewById(R.id.bt_gender)).show();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getController().setFabsVisible(true);
                }
            }
            else {
                bt.setVisibility(View.VISIBLE);
            }
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showHandHint(true);
            }
            else {
                ((CallHost) activity).getCallView().setFilterShown(false);
            }
        }
    }



    public EffectFilterPanel(final Activity ac) {
        new ArrayList<>(10);
        new androidx.collection.SparseArrayCompat<>(20);
        activity = ac;

        // An existing filter_layout is reused, so the ViewStub is inflated only the first time; a
        // second inflate of the same stub would fail.
        View fv = activity.findViewById(R.id.filter_layout);
        if (fv == null) {
            fv = ((ViewStub) activity.findViewById(R.id.stub_filter)).inflate();
        }
        filterLayout = fv;

        TabLayout tabs = fv.findViewById(R.id.filter_tab_layout);
        tabs.setSelectedTabIndicatorColor(0xFF00BB88);
        tabLayout = tabs;


        ViewPager2 viewPager = fv.findViewById(R.id.filter_viewpager);
        viewPager.setAdapter(new FilterPagerAdapter(ac));

        // outside MainActivity the tab strip gets a negative bottom margin
        if (!(ac instanceof MainActivity)) {
            ((RelativeLayout.LayoutParams) tabs.getLayoutParams()).bottomMargin = -AppUtils.dpToPx(activity, 20);
        }

        // The final true lets tabs follow the pager's adapter changes automatically.
        new TabLayoutMediator(tabLayout, viewPager, true, new ActivityCallbackAdapter(this)).attach();

        // While swiping, the tab being left shrinks toward 0.6 and the next tab grows, so exactly
        // one icon is near full size once the pager settles.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int pixelsOffset) {
                // scale the current tab icon down and the next one up while scrolling
                final float hypoThesis = position + positionOffset;
                // upperPosition is the page the scroll starts from. At position 0 with offset
                // 0.25, hypoThesis is 0.25 and upperPosition is 0.
                final int upperPosition = (int) Math.round(Math.floor(hypoThesis));

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    float scale;
                    if (i == upperPosition) {
                        // With offset 0.25, tab 0 gets 0.6 + 0.75 × 0.39999998, about 0.9. A
                        // settled tab reaches about 1.0.
                        scale = 0.6f + (1.0f - hypoThesis + upperPosition) * 0.39999998f;
                    } else if (i == upperPosition + 1) {
                        scale = InterpolationUtils.interpolate(
                                hypoThesis,
                                upperPosition,
                                0.39999998f,
                                0.6f);
                    } else {
                        scale = 0.6f;
                    }
                    final View _v = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_iv);
                    _v.setScaleX(scale);
                    _v.setScaleY(scale);
                }
            }
        });
        // The hint and filter-shown state are set here directly as well. toggleFilter runs below
        // only when the panel is still hidden.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHandHint(false);
        }
        else {
            ((CallHost)activity).getCallView().setFilterShown(true);
        }

        if (!isVisible()) {
            toggleFilter();
        }
        filterLayout.startAnimation(AnimationUtils.loadAnimation(ac, android.R.anim.fade_in));
    }


}
