/*
 * Lets the user reorder a list of plugin keys passed in by intent and take entries out of it, one
 * row per key built in code rather than from a layout. Each key is matched to an installed pack
 * through the packs map, keyed by PREFIX plus the key, to get its label and banner. Dragging from
 * a row's handle runs through OrderCallback, which swaps entries of the adapter's own list. An
 * observer on the adapter turns every move or removal into a fresh activity result, so the result
 * always holds the order after the latest change.
 */
package com.velbetro.sayhi.viewhelper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.PackageEntry;
import app.util.AnimHelper;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import live.aha.ui.R;
import live.aha.ui.SmileyRemoveClickListener;

/**
 * Orders the stamp tabs of the smiley panel. ExploreAnimListActivity starts it with the panel's
 * tab list (extra "live.aha.dt", the plugin keys after "com.renlevik.plugin."). A row is dragged by
 * its handle, removed with its button (the pack stays on the device), and a tap opens the pack.
 * Every change sets RESULT_OK with the new list under "live.aha.dt", which the caller saves as the
 * panel's tab order.
 */
public class SmileySettingsActivity extends SwipeActionBarActivity {
    /**
     * Joined to each list key to form the package name, which is both the key of packs and the
     * extra sent to AnimListActivity; key "x" looks up "com.renlevik.plugin.x".
     */
    private static final String PREFIX = "com.renlevik.plugin.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> items = getIntent().getStringArrayListExtra("live.aha.dt");
        // A missing extra gives an empty list, so the screen shows no rows instead of failing; the
        // adapter keeps and edits this same list object.
        if (items == null) {
            items = new ArrayList<>();
        }

        final RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        setContentView(list);
        setTitle(R.string.sort);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SmileyAdapter adapter = new SmileyAdapter(this, items);
        // Kept on the adapter so code holding only the adapter can reach it through getTouchHelper
        // and start a drag.
        adapter.touchHelper = new ItemTouchHelper(new OrderCallback(adapter));
        adapter.touchHelper.attachToRecyclerView(list);
        // Only removals and moves publish a result; onChanged is not overridden, so rebinding
        // alone sets nothing, and a screen closed with no change returns no RESULT_OK.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                publishOrder(adapter);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                publishOrder(adapter);
            }
        });
        list.setAdapter(adapter);
    }

    private void publishOrder(SmileyAdapter adapter) {
        final Intent data = new Intent();
        // Copied so the intent holds a snapshot: later edits to adapter.items cannot change a
        // result that was already set.
        data.putStringArrayListExtra("live.aha.dt", new ArrayList<>(adapter.items));
        // Each call replaces the previous result, so the caller sees only the order after the last
        // change.
        setResult(RESULT_OK, data);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A row: drag handle, pack banner, pack name, remove button.
     */
    public static final class SmileyHolder extends RecyclerView.ViewHolder {
        final ImageView handle;
        final ImageView banner;
        final TextView title;
        final ImageView remove;

        SmileyHolder(LinearLayout row, ImageView handle, ImageView banner, TextView title, ImageView remove) {
            super(row);
            this.handle = handle;
            this.banner = banner;
            this.title = title;
            this.remove = remove;
        }
    }

    public static final class SmileyAdapter extends RecyclerView.Adapter<SmileyHolder> {
        private final SmileySettingsActivity activity;
        private final ArrayList<String> items;
        private final HashMap<String, PackageEntry> packs = new HashMap<>();
        private ItemTouchHelper touchHelper;

        SmileyAdapter(SmileySettingsActivity activity, ArrayList<String> items) {
            this.activity = activity;
            this.items = items;
            // The map is filled once here; a pack installed while the screen is open stays unknown
            // and its row falls back to the bare key.
            for (PackageEntry entry : ExploreAnimListActivity.AnimData.buildAnimList(activity)) {
                packs.put(entry.getPackageName(), entry);
            }
        }

        public static ItemTouchHelper getTouchHelper(SmileyAdapter adapter) {
            return adapter.touchHelper;
        }

        public static ArrayList<String> getItems(SmileyAdapter adapter) {
            return adapter.items;
        }

        /**
         * Opens the pack's stamp grid.
         */
        public static void onItemClicked(SmileyAdapter adapter, SmileyHolder holder) {
            // NO_POSITION means the row is being removed or not yet laid out, so the tap is
            // dropped rather than opening the wrong pack.
            final int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final String pkg = PREFIX + adapter.items.get(position);
            final PackageEntry entry = adapter.packs.get(pkg);
            final Intent intent = new Intent(adapter.activity, AnimListActivity.class);
            intent.putExtra("live.aha.dt", pkg);
            // Without a matching installed pack the stamp screen is titled with the raw key.
            intent.putExtra("live.aha.dt2", entry != null ? entry.getLabel() : adapter.items.get(position));
            adapter.activity.startActivity(intent);
            AnimHelper.applyBackTransition(adapter.activity);
        }

        @NonNull
        @Override
        public SmileyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final SmileySettingsActivity a = activity;
            // One 8 dp value serves as the row padding and as the start margins of banner and
            // title.
            final int pad = AppUtils.dpToPx(a, 8);
            final LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final ImageView handle = new ImageView(a);
            handle.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            row.addView(handle, new LinearLayout.LayoutParams(AppUtils.dpToPx(a, 40), AppUtils.dpToPx(a, 40)));

            final ImageView banner = new ImageView(a);
            banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final LinearLayout.LayoutParams bannerLp = new LinearLayout.LayoutParams(AppUtils.dpToPx(a, 96), AppUtils.dpToPx(a, 47));
            bannerLp.setMarginStart(pad);
            row.addView(banner, bannerLp);

            final TextView title = new TextView(a);
            title.setTextSize(16);
            title.setTextColor(Color.DKGRAY);
            // Width 0 with weight 1 makes the title fill whatever space the fixed 40 dp handle, 96
            // dp banner and 40 dp remove button leave.
            final LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            titleLp.setMarginStart(pad);
            row.addView(title, titleLp);

            final ImageView remove = new ImageView(a);
            remove.setImageResource(android.R.drawable.ic_menu_delete);
            row.addView(remove, new LinearLayout.LayoutParams(AppUtils.dpToPx(a, 40), AppUtils.dpToPx(a, 40)));

            final SmileyHolder holder = new SmileyHolder(row, handle, banner, title, remove);
            // The listeners receive the holder, not a position, so they can look up the row's
            // current position when the event arrives, which stays correct after rows have moved.
            handle.setOnTouchListener(new SmileyTouchListener(this, holder));
            remove.setOnClickListener(new SmileyRemoveClickListener(this, holder));
            row.setOnClickListener(new ClickDispatcher(this, holder, 1));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SmileyHolder holder, int position) {
            final String key = items.get(position);
            final PackageEntry entry = packs.get(PREFIX + key);
            if (entry != null) {
                holder.title.setText(entry.getLabel());
                Glide.with(activity).load(entry.source).into(holder.banner);
            } else {
                holder.title.setText(key);
                holder.banner.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Drags rows up and down (started from the handle, not by a long press); no swipe.
     */
    private static final class OrderCallback extends ItemTouchHelper.SimpleCallback {
        private final SmileyAdapter adapter;

        OrderCallback(SmileyAdapter adapter) {
            // Drag directions are up and down only; swipe flags are 0, so no row can be swiped
            // away.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press drag off, a drag starts only when startDrag is called on the touch
            // helper.
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                              @NonNull RecyclerView.ViewHolder to) {
            final int fromPos = from.getBindingAdapterPosition();
            final int toPos = to.getBindingAdapterPosition();
            // Either row may be mid-removal or unbound; refusing the move leaves list and screen
            // unchanged.
            if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
                return false;
            }
            // A swap equals a move only for neighbouring rows; a drag reports one step per row
            // passed, so moving row 0 below row 2 arrives as 0→1 then 1→2, each a swap.
            Collections.swap(adapter.items, fromPos, toPos);
            // Besides animating the row, this fires the observer's onItemRangeMoved, which
            // publishes the new order.
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
