/*
 * Shows a two-column grid of animation plugin entries in a fragment whose mode comes from a
 * boolean intent extra, forwarded as the fragment argument "b". With the flag off, the grid holds
 * AnimData's full static list. With it on, the grid follows SmileyPanel's stamp-tab LiveData
 * through a mapper and observer, a sort action can open SmileySettingsActivity, and onSortResult
 * queues a reordered list on the shared executor. AnimAdapter binds each PackageEntry to a tile
 * with a Glide image and a background color looked up from the package name, using AnimData's
 * parallel name and key tables.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ClickHandler;
import app.banner.ExploreItemListener;
import app.banner.ListMapper;
import app.banner.ListUpdateObserver;
import app.banner.ResultCallback;
import app.effect.PackageEntry;
import app.theme.ThemeManager;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import live.aha.ui.R;

public class ExploreAnimListActivity extends SwipeActionBarActivity {
    public ExploreAnimListActivity() {
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_anim);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The flag travels only as the fragment's "b" argument and defaults to false when the
        // extra is absent, which gives the static-list mode.
        final boolean b1 = getIntent().getBooleanExtra("live.aha.dt", false);
        final Fragment fragment = new ExploreAnimFragment();
        final Bundle arg = new Bundle();
        arg.putBoolean("b", b1);
        fragment.setArguments(arg);
        // Replace removes whatever fragment already sits in the container, so a recreated activity
        // swaps in a new fragment under the "expAnim" tag rather than stacking a second one.
        ft.replace(R.id.container, fragment, "expAnim");
        ft.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow finishes through AnimHelper's transition helper, and every other
        // item falls through to the superclass.
        if(item.getItemId()==android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads its mode only from the "b" argument, so it must be created with arguments set, as the
     * activity does; getArguments() returning null would fail in onViewCreated.
     */
    public static class ExploreAnimFragment extends Fragment {

        /**
         * Only filterPlugins turns this on, and nothing here turns it off; onCreateOptionsMenu
         * reads it to decide whether to add the sort item.
         */
        private boolean showSortItem = false;
        /**
         * Both this and dataStore stay null in static-list mode; onOptionsItemSelected checks this
         * before launching, and onSortResult reads dataStore when queuing the new order.
         */
        private ActivityResultLauncher<Intent> sortLauncher = null;
        private SmileyPanel.SmileyViewModel dataStore = null;
        public static final int FRAGMENT_FLAG = 0;


        public ExploreAnimFragment() {
            // Required empty public constructor
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_find, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(android.R.id.empty).setVisibility(View.GONE);
            final boolean b1 = getArguments().getBoolean("b");
            RecyclerView rv = view.findViewById(android.R.id.list);
            // Two columns, matching AnimAdapter, which sizes each image from half the screen
            // width.
            rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
            rv.addItemDecoration(new FindSpacingDecoration(1));
            // The listener carries this fragment and the mode flag, and AnimAdapter.onItemClick
            // reads both back from it.
            AnimAdapter adapter = new AnimAdapter(getActivity(), new ExploreItemListener(this, b1));
            rv.setAdapter(adapter);
            if (b1) {
                dataStore = SmileyPanel.SmileyViewModel.obtain(getActivity());
                sortLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ResultCallback(this));
                // The mapped LiveData is observed with the view lifecycle, so updates stop when
                // the view is destroyed and each new view gets its own subscription.
                Transformations.map(SmileyPanel.SmileyViewModel.getStampTabs(), new ListMapper(this, 0)).observe(getViewLifecycleOwner(),
                        new ListUpdateObserver(adapter));
                // Only this mode takes part in the options menu, and the sort item itself still
                // waits for showSortItem.
                setHasOptionsMenu(true);
            } else {
                // Static mode fills the adapter once with the full list and observes nothing.
                adapter.updateList(AnimData.buildAnimList(getContext()));
            }
        }

        /**
         * Returns the built list minus entries whose name after the
         * "com.renlevik.plugin." prefix appears in lichens. For example, "com.renlevik.plugin.duck" is
         * dropped when lichens holds "duck". With two or more entries in lichens, the sort item is
         * enabled and the menu rebuilt.
         */
        public static ArrayList filterPlugins(@SuppressWarnings("unused") ExploreAnimFragment _outer,
                                              ArrayList lichens) {
            ArrayList<PackageEntry> list = AnimData.buildAnimList(_outer.getContext());
            final ArrayList listFilter = new ArrayList<>();
            for(PackageEntry ae: list) {
                // Every entry from buildAnimList carries the prefix, so the substring stays in range.
                if (!lichens.contains(ae.getPackageName().substring("com.renlevik.plugin.".length()))) {
                    listFilter.add(ae);
                }
            }
            if(lichens.size()>=2) {
                _outer.showSortItem = true;
                _outer.getActivity().invalidateOptionsMenu();
            }
            return listFilter;
        }

        @SuppressWarnings("unused")
        public static void onSortResult(ExploreAnimFragment _outer, ActivityResult result) {
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            ArrayList<String> data_order = result.getData().getStringArrayListExtra("live.aha.dt");
            final SmileyPanel.SmileyViewModel savedStore = _outer.dataStore;
            SessionManager.executor.execute(new DispatchRunnable(1, savedStore, data_order));
        }

        @Override
        public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

            super.onCreateOptionsMenu(menu, inflater);
            if(showSortItem) {
                // Item id 1 is what onOptionsItemSelected matches, and SHOW_AS_ACTION_ALWAYS keeps
                // the sort icon on the toolbar rather than in the overflow menu.
                final MenuItem mi = menu.add(0, 1, 0, R.string.sort);
                mi.setIcon(android.R.drawable.ic_menu_sort_by_size);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        @Override
        public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
            // The click is consumed even when sortLauncher is null, so in static mode it does
            // nothing.
            if(item.getItemId()==1) {
                if(sortLauncher!=null) {
                    final Intent i1 = new Intent(getActivity(), SmileySettingsActivity.class);
                    // The current stamp-tab list is sent under the same extra key that
                    // onSortResult reads the reordered list back from.
                    i1.putStringArrayListExtra("live.aha.dt",  SmileyPanel.SmileyViewModel.getStampTabs().getValue());
                    sortLauncher.launch(i1);
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * The item root must be a ViewGroup whose first child is the ImageView, or the cast fails;
         * the title is found by the standard text1 id.
         */
        public static final class AnimViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image;
            public final TextView title;
            public AnimViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) ((ViewGroup)itemView).getChildAt(0);
                title = itemView.findViewById(android.R.id.text1);
            }
        }
        /**
         * Declares no methods; AnimAdapter keeps its listener under this type and casts it back to
         * ExploreItemListener when an item is clicked.
         */
        public interface ItemSelectListener {
        }

        public static final class AnimAdapter extends RecyclerView.Adapter {

            private final Activity activity;
            @SuppressWarnings("unused")
            private final int itemHeight;
            private final LayoutInflater inflater;
            /**
             * Starts empty, so getItemCount returns 0 before updateList is called; updateList then
             * stores the caller's list itself.
             */
            private ArrayList items = new ArrayList<>();
            private ItemSelectListener listener;

            public AnimAdapter(FragmentActivity activity, ExploreItemListener listener) {
                // With stable ids on, getItemId returns the position, so an id follows the slot
                // rather than the entry in it.
                setHasStableIds(true);
                this.activity = activity;

                this.inflater = activity.getLayoutInflater();
                this.listener = listener;
                // Half the screen width is scaled by 500/1024 in integer steps: a 1080-pixel
                // screen gives 540, then 500*540 = 270000, and 270000/1024 = 263.
                itemHeight = 500 * (AppUtils.getScreenWidth(activity) / 2) / 1024;

            }

            public final void updateList(ArrayList<PackageEntry> list) {
                this.items = list;
                notifyDataSetChanged();
            }

            public static void onItemClick(@SuppressWarnings("unused") AnimAdapter _outer,
                                           AnimViewHolder holder) {
                // NO_POSITION means the holder is not bound to an adapter slot, for example during
                // removal, so the click is ignored.
                int position = holder.getBindingAdapterPosition();
                if(position == RecyclerView.NO_POSITION) {
                    return;
                }
                final PackageEntry  ae = (PackageEntry) _outer.items.get(position);
                final ItemSelectListener savedListener =  _outer.listener;
                // With no listener nothing happens; otherwise the loader dialog opens on the
                // listener's fragment activity, and the last argument is the negation of the
                // listener's pickMode flag.
                if(savedListener!=null) {
                    final ExploreItemListener itemListener = (ExploreItemListener) savedListener;
                    AnimListActivity.LoadAnimDialog.showLoader(itemListener.fragment.getActivity(),
                            ae.getPackageName(), ae.getLabel(), !itemListener.pickMode);
                }
            }
            @NonNull
            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                final View itemView = inflater.inflate(R.layout.sub_plugin_item_new, parent, false);
                final AnimViewHolder holder = new AnimViewHolder(itemView);

                // Every new tile gets the single height computed in the constructor, so all images
                // in the grid share it.
                holder.image.getLayoutParams().height = itemHeight;
                itemView.setOnClickListener(new ClickHandler(1, this, holder));
                return holder;
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings({ "ConstantConditions", "unused" })
            public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                final AnimViewHolder holder = (AnimViewHolder) viewHolder;
                final PackageEntry ae = (PackageEntry) items.get(position);
                final Activity savedActivity = activity;
                // Glide ties the request to the activity's lifecycle, and loading into a rebound
                // ImageView replaces any request still pending for that view.
                Glide.with(savedActivity).load(ae.source).into(holder.image);
                holder.title.setText(ae.getLabel());

                // A background color is looked up only for "com.renlevik.plugin." packages. The name
                // is mapped to its key through the parallel arrays, then "statesbar_bkg_<key>" is
                // resolved. For example, "Hulk" is index 3, giving "hulk" and
                // "statesbar_bkg_hulk".
                int bgColor = 0;
                final String pkgName = ae.getPackageName();
                if (pkgName.startsWith("com.renlevik.plugin.")) {
                    final Resources savedResources = savedActivity.getResources();
                    String pname = pkgName.substring("com.renlevik.plugin.".length());
                    int idx = Arrays.asList(AnimData.PLUGIN_NAMES).indexOf(pname);
                    if (idx >= 0) {
                        pname = AnimData.PLUGIN_KEYS[idx];
                    }
                    final int colorId = savedResources.getIdentifier("statesbar_bkg_" + pname, "color", savedActivity.getPackageName());
                    if (colorId != 0) {
                        bgColor = ContextCompat.getColor(savedActivity, colorId);
                    }
                }
                // A result of 0 means no color was found, so the background is cleared to transparent.
                if (bgColor != 0) {
                    ((View) holder.image.getParent()).setBackgroundColor(bgColor);
                } else {
                    ((View) holder.image.getParent()).setBackgroundColor(0);
                }
            }

            @Override
            public final int getItemCount() {
                return items.size();
            }
        }
    }

    /**
     * PLUGIN_NAMES, PLUGIN_KEYS and the id table in buildAnimList are parallel, with 37 entries
     * each. The loop indexes names by the id table's length, so a new entry has to go into all
     * three at the same index.
     */
    public static final class AnimData {
        /**
         * These are package suffixes after the plugin prefix. The matching keys are the color and
         * banner names, mostly the lowercased name but sometimes different, as with "Arab" and
         * "arabmarid".
         */
        public static final String[] PLUGIN_NAMES = {
                "Bob", "duck", "fear", "Hulk", "nini", "beauty", "black", "red", "dorara", "rabbit", "baby", "wanzi", "wildman", "chicken",
                "MOJO", "MrGold", "smcat", "sockman", "sockman2", "rico", "TF", "love", "TM", "banban", "pandada3", "dxh", "Aladdin", "Arab",
                "bella", "couple", "fish", "kitty", "ml", "Morgan", "Mrma", "Sand", "ychicken"
        };
        public static final String[] PLUGIN_KEYS = {
                "bob", "duck", "fear", "hulk", "nini", "beauty", "black", "red", "dorara", "rabbit", "baby", "wanzi", "wildman", "chicken",
                "MOJO", "MrGold", "smcat", "sockman", "sockman2", "rico", "TF", "love", "TM", "banban", "pandada3", "dxh", "aladdin", "arabmarid",
                "bella", "samiercouple", "fishman", "kitty", "moustache", "morgan", "mrma", "sandcouple", "yellowchicken"
        };
        public static ArrayList<PackageEntry> buildAnimList(Context context) {
            final int[] ids = new int[]{
                    R.string.anim_bob, R.string.anim_duck, R.string.anim_fear, R.string.anim_hulk, R.string.anim_nini, R.string.anim_beauty,
                    R.string.anim_black, R.string.anim_redgirl, R.string.anim_dorara, R.string.anim_rabbit, R.string.anim_baby, R.string.anim_wanzi,
                    R.string.anim_wildman, R.string.anim_chicken, R.string.anim_mojo, R.string.anim_mrgold, R.string.anim_smellycat,
                    R.string.anim_sockman, R.string.anim_sockman2, R.string.anim_rico, R.string.anim_tinyfox, R.string.anim_tinylove,
                    R.string.anim_tinyms, R.string.anim_banban, R.string.anim_pandada, R.string.anim_beans, R.string.anim_aladdin,
                    R.string.anim_arab, R.string.anim_bella, R.string.anim_samier, R.string.anim_fish, R.string.anim_kitty,
                    R.string.anim_moustache, R.string.anim_morgan, R.string.anim_mrma, R.string.anim_sand, R.string.anim_ychicken
            };

            // These names are moved to the front for Arabic. Each is inserted at index 0 as it is
            // met, so Aladdin, Arab, couple, ml and Sand, met in that order, leave the list
            // starting Sand, ml, couple, Arab, Aladdin.
            List rtlist = Arrays.asList("Aladdin", "Sand", "ml", "couple", "Arab");
            Locale currentLocale = Locale.getDefault();
            boolean isArabicLang = currentLocale.getLanguage().equals(new Locale("ar").getLanguage());
            final ArrayList<PackageEntry> list = new ArrayList<>(ids.length);
            for (int i = 0; i < ids.length; i++) {
                String name = PLUGIN_NAMES[i];
                String label = context.getString(ids[i]);
                String pkgName = "com.renlevik.plugin." + name;
                // Names are unique, so idx is always i and the key branch is always taken;
                // lowercasing then matters only for keys with capitals, such as "MOJO" becoming
                // "mojo".
                int idx = Arrays.asList(PLUGIN_NAMES).indexOf(name);
                String bannerUrl = "https://banners.example/banner/"
                        + (idx >= 0 ? PLUGIN_KEYS[idx] : name).toLowerCase() + ".png";
                PackageEntry pe = new PackageEntry(label, pkgName, bannerUrl);
                if (isArabicLang && rtlist.contains(name)) {
                    list.add(0, pe);
                } else {
                    list.add(pe);
                }
            }
            return list;
        }
    }
}
