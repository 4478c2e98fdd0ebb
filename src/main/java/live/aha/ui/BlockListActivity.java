/*
 * Shows the user's blocked accounts in a paged RecyclerView and lets them unblock entries.
 * loadBlockList fetches the next page on SessionManager.executor, starting at the current list
 * size. LoadListener hands the reply to an ActionRunnable on the UI thread, or clears the loading
 * flag on a connection error. BlockListAdapter binds each username from blockedUsers by pulling
 * the profile from FriendManager's database; when the profile is absent it queues a refresh, whose
 * reply ResultListener posts back as a BlockListRunnable. A long press toggles edit mode, which
 * shows an edit bar and remove buttons; back or a tap outside a remove button leaves it. The
 * static accessors expose the private fields to code holding only an activity reference.
 */
package live.aha.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ChatItemBinder;
import app.chat.action.BlockListRequest;
import call.CallItemViewHolder;
import call.UpdateCallback;
import call.UserUpdateListener;
import app.effect.UserProfile;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BlockListActivity extends SwipeActionBarActivity {


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BlockListAdapter adapter;

    /**
     * Usernames in list order. The adapter reads this list directly, so its size is both the item
     * count and the offset of the next page.
     */
    private ArrayList<String> blockedUsers = new ArrayList<>();

    private final UserUpdateListener userInfoListener = new ResultListener();

    /**
     * The reply is reposted with runOnUiThread before any view is touched.
     */
    final class ResultListener implements UserUpdateListener {
        final BlockListActivity outer = BlockListActivity.this;

        @Override
        public final void onUserUpdate(final int errCode, final UserProfile user) {
            runOnUiThread(new BlockListRunnable(errCode, 0, this));
        }
    }


    private final UpdateCallback requestCallback = new LoadListener();

    final class LoadListener implements UpdateCallback {
        final BlockListActivity outer = BlockListActivity.this;

        @Override
        public final void onUpdate(final int errorCode, final Object result) {


            // Only code 0 carries a page. For the two handled error codes a toast is shown and
            // loading is cleared so a later scroll can retry; any other code leaves loading set.
            switch (errorCode) {
                case 0:
                    runOnUiThread(new ActionRunnable(0, this, result));
                    break;
                case 103:
                    AppUtils.showShortToast(BlockListActivity.this, R.string.error_not_connected);
                    runOnUiThread(() -> clearLoading(BlockListActivity.this));
                    break;
                case 19235:
                    AppUtils.showShortToast(BlockListActivity.this, R.string.error_network_not_available);
                    runOnUiThread(() -> clearLoading(BlockListActivity.this));
                    break;
            }
        }
    }

    /**
     * Package-level static accessors that hand the activity's private fields and methods to other
     * classes holding only an activity reference.
     */
    static BlockListAdapter getAdapter(BlockListActivity activity) {
        return activity.adapter;
    }

    static ArrayList getBlockedUsers(BlockListActivity activity) {
        return activity.blockedUsers;
    }

    static UserUpdateListener getUserInfoListener(BlockListActivity activity) {
        return activity.userInfoListener;
    }

    static UpdateCallback getRequestCallback(BlockListActivity activity) {
        return activity.requestCallback;
    }

    static LinearLayoutManager getLayoutManager(BlockListActivity activity) {
        return activity.layoutManager;
    }

    static void clearLoading(BlockListActivity activity) {
        activity.loading = false;
    }

    static void requestLoad(BlockListActivity activity) {
        activity.loadBlockList();
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // A result of 1 names a username in the "live.aha.dt" extra, which is dropped from the
            // list. A missing intent raises a NullPointerException, which is caught and passed on
            // to super.
            case 155:
                if (resultCode == 1) {
                    try {
                        String buddy = data.getStringExtra("live.aha.dt");
                        blockedUsers.remove(buddy);
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.block_list, true);
        getSupportActionBar().setTitle(R.string.block_list);
        findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);

        recyclerView = findViewById(R.id.list);
        // Orientation 1 is vertical, and the layout is not reversed.
        layoutManager = new LinearLayoutManager(this, 1, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new BlockListAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on each scroll state change while the last row is in view. With 20 rows,
                // last visible position 19 ≥ 19 requests a page at offset 20. An empty list
                // reports -1, and -1 ≥ -1, so any scroll state change asks again.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadBlockList();
                }
            }
        });

        loadBlockList();
    }

    private boolean loading = false;

    /**
     * Page loader shared by onCreate, the scroll listener and requestLoad. The loading flag keeps
     * calls from overlapping; it is cleared here only on a failed connectivity check, and
     * otherwise through clearLoading.
     */
    private void loadBlockList() {
        if (loading) return;
        loading = true;
        // The offset is read before the request starts, so it matches the rows held at this
        // moment, for example 0 for the first page.
        final int offset = blockedUsers.size();
        if (!BaseRequest.checkConnectivity(this, requestCallback)) {
            loading = false;
            return;
        }

        SessionManager.executor.execute(() -> BlockListRequest.fetchBlockList(this, offset, requestCallback));

    }

   @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back while in edit mode only returns to normal mode and is consumed; otherwise
                // it falls through to the default handling.
                if (adapter.mode == BlockListAdapter.MODE_EDIT) {
                    adapter.setMode(BlockListAdapter.MODE_NORMAL);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the adapter's setMode to show or hide the edit bar with a fade.
     */
    public final void setEditMode(final boolean editMode) {
        View editModeLayoutView = findViewById(R.id.layout_edit);
        if (editMode) {
            // On first use the stub is inflated, and later calls look the bar up under
            // R.id.layout_edit. The remove-all style button is hidden and the bar gets 9 dp
            // elevation so it draws above the list.
            if (editModeLayoutView == null) {

                editModeLayoutView = ((ViewStub) findViewById(R.id.stub_edit_history)).inflate();
                editModeLayoutView.findViewById(R.id.bt_edit_more).setVisibility(View.GONE);
                androidx.core.view.ViewCompat.setElevation(editModeLayoutView, AppUtils.dpToPx(this, 9));
            }
            ((TextView) editModeLayoutView.findViewById(R.id.tv_edit_title)).setText(R.string.block_list_edit);
            editModeLayoutView.setVisibility(View.VISIBLE);
            editModeLayoutView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        } else {
            editModeLayoutView.setVisibility(View.GONE);
            editModeLayoutView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
    }

    /**
     * Adapter over the outer blockedUsers list, with two modes. The current mode is passed to
     * ChatItemBinder at bind time so rows can show their edit controls, and every row reports
     * clicks and long clicks to this adapter.
     */
    final class BlockListAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
        private final LayoutInflater inflater;
        public static final int MODE_NORMAL = 0;
        public static final int MODE_EDIT = 1;

        private final BlockListActivity activity;

        BlockListAdapter(BlockListActivity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();

            // Keeps the empty-state view in sync on each full data change.
            registerAdapterDataObserver(new EmptyStateObserver());
        }

        @Override
        public final int getItemCount() {
            return blockedUsers.size();
        }

        private int mode = MODE_NORMAL;

        final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {

            private View emptyView;

            /**
             * onChanged runs for notifyDataSetChanged but not for notifyItemRemoved alone, so
             * removals below also call the full change to keep this view current. The empty view
             * is looked up once and cached; when the list has rows it fades out and is hidden, but
             * only if it is not already gone.
             */
            @Override
            public final void onChanged() {
                int count = getItemCount();
                try {
                    if (count == 0) {
                        if (emptyView == null) {
                            emptyView = activity.findViewById(android.R.id.empty);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
                            emptyView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Switches mode, shows or hides the edit bar to match, and rebinds every row.
         */
        final void setMode(final int mode) {
            this.mode = mode;
            if (mode == MODE_NORMAL) {
                activity.setEditMode(false);
            } else {
                activity.setEditMode(true);
            }
            notifyDataSetChanged();
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CallItemViewHolder viewHolder = (CallItemViewHolder) holder;
            String buddy = blockedUsers.get(position);
            // A profile missing from the local database triggers a queued refresh reported to
            // userInfoListener, and the row shows a wait text until then.
            final UserProfile user = FriendManager.getFriendFromDb(activity, buddy);
            // The position stored as the tag is what onClick reads back to find the row, so it is
            // refreshed on every bind.
            viewHolder.itemView.setTag(Integer.valueOf(position));
            if (user != null) {
                ChatItemBinder.bindConversationItem(activity, user, viewHolder, ChatItemBinder.modeShown, mode, requestCallback);

            } else {
                FriendManager.getInstance().queueRefresh(activity, buddy, userInfoListener);
                viewHolder.nameView.setText(R.string.please_wait);
            }

            if (mode == MODE_EDIT) {
                viewHolder.layout.setTag(Integer.valueOf(position));
            }
        }


        @Override
        public final void onClick(final View v) {

            int position = (Integer) v.getTag();

            int viewId = v.getId();
            if (viewId == R.id.bt_remove) {
                // Unblocking needs a login and a network connection. Each missing one gives its
                // own toast and leaves the list unchanged.
                ExecutorService executor = SessionManager.executor;
                if (!TrackingInstant.isLoggedIn()) {
                    AppUtils.showShortToast(activity, R.string.error_not_connected);

                } else if (!AppUtils.isNetworkConnected(activity)) {
                    AppUtils.showShortToast(activity, R.string.error_network_not_available);

                } else {
                    String buddy = blockedUsers.get(position);
                    // FriendManager is asked to unblock with false and no callback, and the row is
                    // dropped at once without waiting for an outcome.
                    FriendManager.getInstance().blockUser(activity, buddy, false, null);
                    blockedUsers.remove(position);
                    // Removing the last row leaves edit mode, and setMode's full rebind also
                    // brings up the empty view.
                    if (blockedUsers.size() == 0) {
                        setMode(MODE_NORMAL);
                    } else {
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                    }
                }

            } else if (mode == MODE_EDIT) {
                setMode(MODE_NORMAL);
            } else {
                ProfileNavigator.openProfileById(activity, 5, blockedUsers.get(position));


            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = inflater.inflate(R.layout.sub_select_child, parent, false);
            CallItemViewHolder holder = ChatItemBinder.createItemViewHolder((ViewGroup) view, false);
            view.setBackgroundResource(R.drawable.bkg_lv_selected);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            holder.layout.setOnClickListener(this);

            return holder;
        }

        @Override
        public final boolean onLongClick(final View v) {
            Vibrator vibrator;
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms, then vibrates for 80 ms; the -1 repeat index makes the pattern play
            // once.
            long[] pattern = {100, 80};
            vibrator.vibrate(pattern, -1);
            // A long press toggles between normal and edit mode.
            if (mode == MODE_NORMAL) {
                setMode(MODE_EDIT);
            } else {
                setMode(MODE_NORMAL);
            }
            notifyDataSetChanged();
            return true;
        }
    }


}
