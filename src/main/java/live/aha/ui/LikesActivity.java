/*
 * Shows two swipeable lists of user ids, likes received and likes sent, kept in FriendManager's
 * shared lists and paged by a ViewPager2 with two tabs. onCreate wires the pager, the tab mediator
 * and a page callback that scales the tab views and leaves selection mode, then asks FriendManager
 * for ids; results come back through LikesUpdateListener. Each LikesFragment builds its adapter in
 * onViewCreated and publishes it into this activity's fields, so those fields stay null until the
 * page exists. The fragment's scroll listener requests more ids at the list end. Rows read
 * profiles from the local db and queue a refresh when one is missing; a long press toggles
 * selection mode, where remove deletes an entry, lowers a SessionManager counter and relabels the
 * tabs.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.ProfileNavigator;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.MyViewHolder;
import common.customview.ZoomOutPageTransformer2;

import app.banner.ChatItemBinder;
import app.chat.UserPrefs;
import app.chat.action.ActivityTask;
import app.effect.UserProfile;
import app.login.TabAndBillingCallback;
import app.theme.ThemeManager;
import text.InterpolationUtils;
import call.CallItemViewHolder;
import call.SplitterItemDecoration;
import call.UpdateCallback;
import call.UserUpdateListener;

import java.util.List;

public class LikesActivity extends SwipeActionBarActivity {

   /**
    * Page index of the received list; LikesPagerAdapter stores it as the fragment's tab id, and
    * exitSelectionMode switches on it.
    */
   public final static int TAB_RECEIVED = 0;

    private ViewPager2 viewPager;

    /**
     * Set from LikesFragment.onViewCreated, not here, so it is null until the received page has
     * been created.
     */
    private ReceivedLikesAdapter receivedAdapter;
    /**
     * Set from LikesFragment.onViewCreated, not here, so it is null until the sent page has been
     * created.
     */
    private SentLikesAdapter sentAdapter;
    /**
     * Kept so the static updateTabCounts can reach the tab labels from inside the adapters.
     */
    private TabLayout tabLayout;

    /**
     * Sets the toolbar title from the page (0 gives received, any other value gives sent) and
     * paints the chosen tab's label white and the rest in the disabled colour. Every tab must
     * already have a custom view, or getCustomView() returns null and this throws.
     */
    private void applyTabSelection(TabLayout t, int position) {
        getSupportActionBar().setTitle(position == 0 ? R.string.likes_received :  R.string.likes_sent);
        for (int i = 0; i < t.getTabCount(); i++) {
            View v = t.getTabAt(i).getCustomView().findViewById(R.id.tab_tv);
            if (v != null && v instanceof TextView tvLast) {
                tvLast.setTextColor(
                        ContextCompat.getColor(this, (i == position) ? android.R.color.white : R.color.tv_color_disable));
            }
        }
    }

    /**
     * Passed to queueRefresh by both adapters whenever a row's profile is missing or is a special
     * account, so a refreshed profile comes back to the activity.
     */
    private UserUpdateListener itemListener = new RefreshCallback();

    final class RefreshCallback implements UserUpdateListener {
        final LikesActivity outer = LikesActivity.this;

        @Override
        public void onUserUpdate(int n, UserProfile profile) {
            if (n == 0) {
                // Only code 0 triggers the redraw. Posting through runOnUiThread keeps view work
                // on the main thread whichever thread delivers the update.
                runOnUiThread(new UiRunnable(this, 1));
            }
        }
    }

    /**
     * Package-level accessors let other classes read the private adapter fields; each may return
     * null before its page has been built.
     */
    static RecyclerView.Adapter getReceivedAdapter(LikesActivity activity) {
        return activity.receivedAdapter;
    }

    static RecyclerView.Adapter getSentAdapter(LikesActivity activity) {
        return activity.sentAdapter;
    }

    /**
     * The adapter of tab 0 (received likes); null until its page was created.
     */
    static RecyclerView.Adapter getFirstAdapter(LikesActivity activity) {
        return activity.receivedAdapter;
    }

    /**
     * The adapter of tab 1 (sent likes); null until its page was created.
     */
    static RecyclerView.Adapter getSecondAdapter(LikesActivity activity) {
        return activity.sentAdapter;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);

        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Set 'Back' Button on ActionBar/Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // find floating logo
        final View logo = findViewById(R.id.iv_floating_logo);

        // find view pager and set the adapter (custom)
        viewPager = findViewById(R.id.viewpager);
        // The pager adapter creates one LikesFragment per page, and each fragment registers its
        // own list adapter in the fields above.
        final LikesPagerAdapter myActivityAdapter = new LikesPagerAdapter(this);
        viewPager.setAdapter(myActivityAdapter);

        // find tab layout and attach it to the viewpager
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        this.tabLayout = tabLayout;
        tabLayout.setSelectedTabIndicatorColor(1610612735);
        (new TabLayoutMediator(tabLayout, viewPager, true,
                new TabAndBillingCallback(8))).attach();

        // Only the page transformer is set here; the tab scaling is done separately in the page
        // callback below.
        viewPager.setPageTransformer(new ZoomOutPageTransformer2());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels2) {
                // Called on every scroll frame, so the floating logo follows the finger rather
                // than jumping when a page is selected.
                AnimationContainer.moveFloatingLogo(viewPager, position, positionOffset, logo);
                float scale;
                // Turns the page index and the offset into one continuous position: page 0 with
                // offset 0.25 gives 0.25, so nearEdge is 0.
                float positionOffset2 = position + positionOffset;
                final int nearEdge = (int) Math.round(Math.floor(positionOffset2));
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (i == nearEdge) {
                        // The tab being left shrinks linearly from 1.0 to 0.6. At 0.25 it gets 0.6
                        // + 0.75 × 0.4 = 0.9; at rest (fraction 0) it is back to full size.
                        scale = 0.6f + (1 - positionOffset2 + nearEdge) * 0.39999998f;
                    } else if (i == nearEdge + 1) {
                        // The tab being approached takes its scale from the interpolation helper
                        // over the same position, base and range.
                        scale = InterpolationUtils.interpolate(positionOffset2, nearEdge, 0.39999998f, .6f);
                    } else {
                        // Tabs that are neither side of the current swipe stay at the minimum
                        // size.
                        scale = .6f;
                    }

                    // Each child of the tab's custom view is scaled rather than the tab itself, so
                    // the tab keeps its layout bounds.
                    ViewGroup vg = (ViewGroup) tabLayout.getTabAt(i).getCustomView();
                    for (int j = 0; j < vg.getChildCount(); j++) {
                        vg.getChildAt(j).setScaleX(scale);
                        vg.getChildAt(j).setScaleY(scale);
                    }
                }
                // Any page movement drops selection mode on the visible list, so remove buttons
                // never stay shown while the user swipes away.
                exitSelectionMode();
            }

            @Override
            public final void onPageSelected(final int position) {
                // Recolours the tab labels and retitles the toolbar once a page is settled on,
                // whether by a swipe or a tab tap.
                refreshTabTitleColors(LikesActivity.this, tabLayout, position);
            }
        });

        // First load: the tab argument is 2 rather than a single page index and the offset is 0;
        // the result reaches updateListener.
        FriendManager.getInstance().loadIds(this, 2, 0, updateListener);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(79799);
        int clearCount = UserPrefs.DEFAULT_VALUE;
        getSharedPreferences("rxs", MODE_PRIVATE).edit().remove("lZu").apply();

        // Runs once at startup so the title and colours match the starting page before any page
        // callback fires.
        applyTabSelection(tabLayout, viewPager.getCurrentItem());

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen through the shared transition helper
            // instead of the default up navigation.
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the visible list was in selection mode and has now been switched back
     * to 0. Otherwise it returns false, including when no fragment has been created yet or the
     * lookup throws.
     */
    public boolean exitSelectionMode() {
        // find the visible fragment
        final List<Fragment> fl = getSupportFragmentManager().getFragments();
        Fragment f = null;
        for (final Fragment x : fl) {
            if (x instanceof LikesFragment) {
                final LikesFragment lvf = (LikesFragment) x;
                // A fragment's position stays -1 until onViewCreated runs, so a page whose view is
                // not built yet never matches.
                if (lvf.getPosition() == viewPager.getCurrentItem()) {
                    f = x;
                    break;
                }
            }
        }
        if (!(f instanceof LikesFragment)) {
            return false;
        }
        // Casts and the adapter lookup can fail while pages are still being built; the exception
        // is printed and the method falls through to return false.
        try {
            switch (((LikesFragment) f).getPosition()) {
                case TAB_RECEIVED -> {
                    final ReceivedLikesAdapter adapter = (ReceivedLikesAdapter) ((LikesFragment) f).getAdapter();
                    if (adapter.getSelectionMode() == 1) {
                        adapter.setSelectionMode(0);
                        return true;
                    }
                    return false;
                }
                case 1 -> {
                    final SentLikesAdapter adapter = (SentLikesAdapter) ((LikesFragment) f).getAdapter();
                    if (adapter.getSelectionMode() == 1) {
                        adapter.setSelectionMode(0);
                        return true;
                    }
                    return false;
                }
                default -> {
                    return false;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first cancels selection mode; only when there was none does the key reach the
            // default handling and close the screen.
            if (exitSelectionMode()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One list page. Its tab id arrives through the arguments bundle, and its adapter is chosen
     * from that id in onViewCreated.
     */
    public static class LikesFragment extends Fragment {

        private RecyclerView recyclerView;
        private RecyclerView.Adapter adapter;
        /**
         * -1 means the view has not finished setup; the scroll listener ignores events until
         * onViewCreated sets the real tab id.
         */
        private int position = -1;

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
            View myView = layoutInflater.inflate(R.layout.fragment_more, container, false);
            // The layout's root view must itself be the RecyclerView, because the inflated view is
            // cast straight to it.
            recyclerView = (RecyclerView) myView;
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new SplitterItemDecoration(getActivity()));
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (getPosition() == -1) {
                        return;
                    }
                    final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int count = manager.getChildCount();
                    final int pos = manager.getItemCount();
                    final int vis = manager.findLastVisibleItemPosition();
                    // load the next page once the list is scrolled to its end
                    if (count > 0 && newState == 0) {
                        // Requests the next block when the last visible row is the final item,
                        // using the current count as offset: with 20 rows and row 19 visible,
                        // loadIds gets tab 0 or 1 and offset 20.
                        if (vis >= pos - 1) {
                            FriendManager.getInstance().loadIds(getActivity(),
                                    getPosition(),
                                    getAdapter().getItemCount(),
                                    ((LikesActivity) getActivity()).updateListener);
                        }
                    }
                }
            });
            return myView;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The key must match the one written in LikesPagerAdapter.createFragment; a missing
            // key falls back to 0, the received list.
            final int tab_id = getArguments().getInt("live." + "aha" + ".dt", 0);
            if (tab_id == TAB_RECEIVED) {
                ((LikesActivity) this.getActivity()).receivedAdapter =
                        (ReceivedLikesAdapter) (adapter = new ReceivedLikesAdapter((LikesActivity) this.getActivity()));
            } else {
                ((LikesActivity) this.getActivity()).sentAdapter =
                        (SentLikesAdapter) (adapter = new SentLikesAdapter((LikesActivity) this.getActivity()));
            }
            recyclerView.setAdapter(adapter);
            // Assigned last, after the adapter exists, so the scroll listener and
            // exitSelectionMode only act on a fully wired page.
            position = tab_id;
        }

        int getPosition() {
            return position;
        }

        RecyclerView.Adapter getAdapter() {
            return adapter;
        }
    }

    /**
     * A {@link FragmentStateAdapter} that returns a fragment corresponding to one
     * of the tabs.
     */
    public static final class LikesPagerAdapter extends FragmentStateAdapter {

        public LikesPagerAdapter(final FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public final Fragment createFragment(final int position) {
            // Return a NEW fragment instance in createFragment(int)
            final Fragment fragment = new LikesFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("live." + "aha" + ".dt", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final int getItemCount() {
            // The two pages are fixed: index 0 is received likes, index 1 is sent likes.
            return 2;
        }
    }

    /**
     * Shared by the first load in onCreate and by each fragment's end-of-list loads.
     */
    private final UpdateCallback updateListener = new LikesUpdateListener();

    /**
     * Hears loadIds; on success the payload (the loaded tab, 2 for both) picks the list to redraw.
     */
    final class LikesUpdateListener implements UpdateCallback {
        final LikesActivity outer = LikesActivity.this;

        @Override
        public void onUpdate(int c, Object o) {
            if (c == 0) {
                runOnUiThread(new UiTaskRunnable(0, this, o));
            }
        }
    }

    /**
     * State shared by both like lists: the screen, the inflater and the selection mode (1 shows
     * the remove buttons), and the callbacks that redraw a list once a row's data arrived.
     */
    abstract static class LikesAdapter extends RecyclerView.Adapter {
        final LikesActivity activity;
        final LayoutInflater inflater;
        /**
         * 0 is normal browsing, 1 is selection; long press toggles between them.
         */
        int selectionMode = 0;

        LikesAdapter(final LikesActivity likesActivity) {
            activity = likesActivity;
            inflater = likesActivity.getLayoutInflater();
        }

        void setSelectionMode(int m) {
            selectionMode = m;
            // A full rebind is needed because the mode changes every row's look, not just one
            // item.
            notifyDataSetChanged();
        }

        int getSelectionMode() {
            return selectionMode;
        }

        /**
         * Redraws the list through NotifyRunnable on the UI thread after a successful update.
         */
        static final class LikesNotifier implements UpdateCallback {
            final LikesAdapter outer;

            LikesNotifier(LikesAdapter outer) {
                this.outer = outer;
            }

            @Override
            public void onUpdate(int c, Object o) {
                if (c == 0) {
                    outer.activity.runOnUiThread(new NotifyRunnable(this, 1));
                }
            }
        }

        /**
         * Redraws the list through SwitchRunnable on the UI thread after a successful update.
         */
        static final class RefreshCallback implements UpdateCallback {
            final LikesAdapter outer;

            RefreshCallback(LikesAdapter outer) {
                this.outer = outer;
            }

            @Override
            public void onUpdate(int c, Object o) {
                if (c == 0) {
                    outer.activity.runOnUiThread(new SwitchRunnable(this, 2));
                }
            }
        }
    }

    /**
     * LIKE - RECEIVED
     */
    static final class ReceivedLikesAdapter extends LikesAdapter implements View.OnClickListener,
            View.OnLongClickListener {

        ReceivedLikesAdapter(final LikesActivity likesActivity) {
            super(likesActivity);
        }

        @Override
        public int getItemCount() {
            // A list that has not been loaded yet counts as empty instead of throwing.
            return FriendManager.getInstance().receivedLikeIds
                    == null ? 0 : FriendManager.getInstance().receivedLikeIds.size();
        }

        /**
         * Handed to the row binder so an update about this row's data can redraw this list.
         */
        private UpdateCallback updateListener = new LikesNotifier(this);

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     final int position) {
            final CallItemViewHolder vh = (CallItemViewHolder) ((MyViewHolder) holder).vh;
            // The row view carries its position as an Integer tag; onClick reads it back to find
            // the id, so clicks depend on the bind having run.
            holder.itemView.setTag(position);
            final String friendUserId = FriendManager.getInstance().receivedLikeIds.get(position);
            FriendManager.getInstance();
            // Reads only the local db. A null result means the profile is not stored yet and is
            // fetched through queueRefresh below.
            final UserProfile friend = FriendManager.getFriendFromDb(activity, friendUserId);

            if (friend == null || friend.isSpecialAccount()) {
                FriendManager.getInstance()
                        .queueRefresh(activity, friendUserId, activity.itemListener);
            }
            if (selectionMode == 1) {
                // In selection mode the inner layout also carries the position, so a click on it
                // can be traced to its row.
                vh.layout.setTag(position);
            }
            if (friend != null) {
                ChatItemBinder.bindConversationItem(activity,
                        friend, vh, ChatItemBinder.modeHidden, selectionMode, updateListener);
            } else {
                // Without a stored profile the row is drawn from a placeholder built from the id
                // alone, until the queued refresh arrives.
                final UserProfile uUserProfile = new UserProfile(friendUserId, "", 1);
                ChatItemBinder.bindConversationItem(activity,
                        uUserProfile, vh, ChatItemBinder.modeHidden, selectionMode, updateListener);
            }
        }

        @Override
        public void onClick(final View v) {
            // Every clicked view must carry an Integer position tag; a missing tag makes this
            // unboxing throw.
            final int itemPosition = (Integer) v.getTag();
            int id = v.getId();
            if (id == R.id.bt_remove) {
                // The id is read before the entry is removed, because removal shifts every later
                // index down by one.
                final String userId = FriendManager.getInstance().receivedLikeIds.get(itemPosition);
                // The task runs on SessionManager's executor, not the UI thread, while the list
                // updates at once.
                SessionManager.executor.execute(new ActivityTask(1, activity, userId));
                FriendManager.getInstance().receivedLikeIds.remove(itemPosition);
                notifyItemRemoved(itemPosition);
                notifyDataSetChanged();
                // The counter is lowered only while positive, so repeated removals never push the
                // received count below zero.
                if (SessionManager.zoneCount > 0) {
                    SessionManager.zoneCount -= 1;
                }
                updateTabCounts(activity);
            } else if (selectionMode == 1) {
                // A tap outside the remove button while in selection mode only leaves the mode,
                // instead of opening the profile.
                setSelectionMode(0);
            } else {
                ProfileNavigator.openProfileById(activity,1, FriendManager.getInstance().receivedLikeIds.get(itemPosition));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                final ViewGroup parent, final int mode) {
            final View nv =
                    inflater.inflate(R.layout.sub_select_child, parent, false);
            final MyViewHolder holder = new MyViewHolder(nv);
            final CallItemViewHolder vh =
                    ChatItemBinder.createItemViewHolder((ViewGroup) nv, true);
            vh.layout.setOnClickListener(this);
            holder.vh = vh;
            nv.setOnLongClickListener(this);
            nv.setBackgroundResource(R.drawable.bkg_lv_selected);
            nv.setOnClickListener(this);

            return holder;
        }

        @Override
        public boolean onLongClick(View v) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                    new long[]{100L, 80L}, -1);
            // Toggles the mode: 0 becomes 1, anything else becomes 0.
            if (selectionMode == 0) {
                setSelectionMode(1);
            } else {
                setSelectionMode(0);
            }

            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Like - SENT
     */
    static final class SentLikesAdapter extends LikesAdapter implements View.OnClickListener,
            View.OnLongClickListener {

        SentLikesAdapter(final LikesActivity likesActivity) {
            super(likesActivity);
        }

        @Override
        public int getItemCount() {
            return FriendManager.getInstance().sentLikeIds
                    == null ? 0 : FriendManager.getInstance().sentLikeIds.size();
        }

        /**
         * Handed to the row binder so an update about this row's data can redraw this list through
         * the adapter's RefreshCallback.
         */
        private UpdateCallback updateListener = new RefreshCallback(this);

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     final int position) {
            MyViewHolder holder2 = (MyViewHolder) holder;
            final CallItemViewHolder vh = (CallItemViewHolder) holder2.vh;
            holder.itemView.setTag(position);
            final String friendUserId = FriendManager.getInstance().sentLikeIds.get(position);
            FriendManager.getInstance();
            // Same local lookup as the received list; a null result means the row is drawn from a
            // placeholder until the refresh.
            final UserProfile friend = FriendManager.getFriendFromDb(activity, friendUserId);

            if (selectionMode == 1) {
                vh.layout.setTag(position);
            }
            if (friend == null || friend.isSpecialAccount()) {
                FriendManager.getInstance()
                        .queueRefresh(activity, friendUserId, activity.itemListener);
            }
            if (friend != null) {
                ChatItemBinder.bindConversationItem(activity,
                        friend, vh, ChatItemBinder.modeHidden, selectionMode, updateListener);
            } else {
                final UserProfile uUserProfile = new UserProfile(friendUserId, "", 1);
                ChatItemBinder.bindConversationItem(activity,
                        uUserProfile, vh, ChatItemBinder.modeHidden, selectionMode, updateListener);
            }
        }

        @Override
        public void onClick(final View v) {
            final int position = (Integer) v.getTag();
            // A stale or out-of-range position tag raises IndexOutOfBoundsException, which is
            // printed, and the click is ignored.
            try {
                int id = v.getId();
                if (id == R.id.bt_remove) {
                    // The id is read before the entry is removed, because removal shifts every
                    // later index down by one.
                    final String userId = FriendManager.getInstance().sentLikeIds.get(position);
                    // The task runs on SessionManager's executor with argument 0, where the
                    // received list passes 1.
                    SessionManager.executor.execute(new ActivityTask(0, activity, userId));
                    FriendManager.getInstance().sentLikeIds.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // Only positive values are lowered, so the sent counter never drops below
                    // zero.
                    if (SessionManager.zoneSize > 0) {
                        SessionManager.zoneSize -= 1;
                    }
                    updateTabCounts(activity);
                } else {
                    // This list has no selection-mode branch: any tap other than remove opens the
                    // profile, even in selection mode.
                    ProfileNavigator.openProfileById(activity,1, FriendManager.getInstance().sentLikeIds.get(position));
                }
            } catch (IndexOutOfBoundsException ing) {
                ing.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                final ViewGroup parent, final int mode) {
            final View nv =
                    inflater.inflate(R.layout.sub_select_child, parent, false);
            final MyViewHolder holder = new MyViewHolder(nv);
            final CallItemViewHolder vh =
                    ChatItemBinder.createItemViewHolder((ViewGroup) nv, true);

            holder.vh = vh;
            nv.setOnLongClickListener(this);
            vh.layout.setOnClickListener(this);
            nv.setBackgroundResource(R.drawable.bkg_lv_selected);
            // Only the sent list tints its row views through ThemeManager.
            ThemeManager.applyViewTint(nv);
            nv.setOnClickListener(this);

            return holder;
        }


        @Override
        public boolean onLongClick(View v) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                    new long[]{100L, 80L}, -1);
            // Toggles the mode: 0 becomes 1, anything else becomes 0.
            if (selectionMode == 0) {
                setSelectionMode(1);
            } else {
                setSelectionMode(0);
            }

            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Writes the received count into tab 0's label and the sent count into tab 1's. Both tabs need
     * a custom view holding tab_tv, or this throws.
     */
    private static void updateTabCounts(LikesActivity activity) {
            ((TextView) activity.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_tv))
                    .setText(String.valueOf(SessionManager.zoneCount));
            ((TextView) activity.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_tv))
                    .setText(String.valueOf(SessionManager.zoneSize));

    }


    /**
     * Static bridge so code with only a LikesActivity reference, such as the page callback, can
     * run the instance method applyTabSelection.
     */
    private static void refreshTabTitleColors(LikesActivity activity, TabLayout tabLayout, int position) {
        activity.applyTabSelection(tabLayout, position);
    }
}
