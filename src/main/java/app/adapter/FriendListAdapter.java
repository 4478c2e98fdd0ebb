/*
 * Shows the friend list from a Cursor whose column 0 holds a user id and column 2 a time compared
 * with System.currentTimeMillis(). Each row is bound through ChatItemBinder with the profile from
 * FriendManager, and a refresh is queued for stale rows. A long press toggles mode between 0 and
 * 1, which switches the edit bar and the FAB. Tapping a row's layout asks whether to remove that
 * friend, and confirming runs a network task. Callback holders post notifyDataSetChanged on the UI
 * thread.
 */
package app.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ChatItemBinder;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.theme.ThemeManager;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import common.customview.CustomAlertBuilderNew;
import common.customview.MyViewHolder;
import common.customview.RoundDrawable;

import call.CallControls;
import call.CallItemViewHolder;
import call.UpdateCallback;
import call.UserUpdateListener;

import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;

import app.callback.ReadyCallback;

public final class FriendListAdapter extends RecyclerView.Adapter implements View.OnLongClickListener, View.OnClickListener, CallControls {

    private final LayoutInflater inflater;
    /**
     * May be null or closed; getItemCount treats both as an empty list.
     */
    protected Cursor cursor;

    /**
     * Receives results of queueRefresh; on success it posts NotifyDataRunnable type 0 on the UI
     * thread.
     */
    private UserUpdateListener friendUpdateListener = new FriendUpdateHolder(this);
    private final MainActivity activity;
    /**
     * 0 for normal mode, 1 for selection mode; it changes only through onSizeChanged.
     */
    private int mode = 0;
    private final View.OnClickListener clickListener;
    private final MainBottomController settings;
    public FriendListAdapter(MainActivity activity, MainBottomController settings, View.OnClickListener listener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.clickListener = listener;
        this.settings = settings;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onStart() {
    }

    /**
     * State 0 hides edit bar 3 and shows the FAB, and any other state does the reverse. All rows
     * are then rebound so each picks up the new mode.
     */
    @Override
    public void onSizeChanged(int state, int num_selected) {
        mode = state;
        final FloatingActionButton fab = activity.findViewById(R.id.fab);
        if (state == 0) {
            settings.showEditBar(3, false);
            fab.show();
        } else {
            settings.showEditBar(3, true);
            fab.hide();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onReset() {

    }

    @Override
    public int getState() {
        return mode;
    }

    @Override
    public int getItemCount() {
        // A closed cursor is dropped so that later calls never read from it.
        if ((cursor != null) && cursor.isClosed()) cursor = null;
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Moves the shared cursor to pos, so the cursor must be non-null and its position changes for
     * any other reader.
     */
    public final UserProfile getFriend(int pos) {
        cursor.moveToPosition(pos);
        final String userId = String.valueOf(cursor.getLong(0));
        final UserProfile user = FriendManager.getInstance().getFriendFromDb(activity, userId);
        return user;

    }

    /**
     * Passing the current cursor does nothing; the old cursor is not closed here.
     */
    public void swapCursor(final Cursor newCursor) {
        if (newCursor == cursor) return;
        cursor = newCursor;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CallItemViewHolder bind = (CallItemViewHolder) ((MyViewHolder) holder).vh;

        Cursor csr = cursor;
            csr.moveToPosition(position);
            final String userId = String.valueOf(csr.getLong(0));
            final UserProfile user = FriendManager.getInstance().getFriendFromDb(activity, userId);
            final long numb = csr.getLong(2);
            // Refresh is queued when column 2 is more than 87400000 ms before now, when no profile
            // is found or for special accounts. For example, with numb = now - 90000000 the
            // difference 90000000 exceeds the limit, so the row refreshes.
            if ((System.currentTimeMillis() - numb) > 87400000L || user == null || user.isSpecialAccount())
                FriendManager.getInstance().queueRefresh(activity, userId, friendUpdateListener);

            final UpdateCallback update = updateListener;
            if (user != null) {
                // When no profile is found, the row is bound with a placeholder
                // UserProfile(userId, "", 1) so it still shows.
                ChatItemBinder.bindConversationItem(activity, user, bind, ChatItemBinder.modeHidden, mode, update);
            } else
                ChatItemBinder.bindConversationItem(activity, new UserProfile(userId, "", 1)
                        , bind, ChatItemBinder.modeHidden, mode, update);

        // In selection mode the layout's tag holds the row position, which onClick reads back.
        if (mode == 1) bind.layout.setTag(position);
    }

    /**
     * Given to the binder; success posts AdapterNotifyRunnable type 1 on the UI thread.
     */
    private UpdateCallback updateListener = new FriendAdapterHolder(this);


    /**
     * Error 0 refreshes the list, 19235 and 103 show their own long toasts, and any other code
     * shows a short toast, for example err 5 gives "ERROR:5". It touches views, so it must run on
     * the UI thread.
     */
    public static void notifyUpdate(FriendListAdapter aa, int err) {
        if (err == 0) {
            aa.notifyDataSetChanged();
        } else {
            final MainActivity a = aa.activity;

            if (err == 19235) {
                AppUtils.showLongToast(a, R.string.error_network_not_available);
            } else if (err == 103) {
                AppUtils.showLongToast(a, R.string.error_not_connected);
            } else {
                AppUtils.showShortToast(a, "ERROR:" + err);
            }
        }
    }

    // Runs notifyUpdate on the UI thread
    public static void postNotifyUpdate(FriendListAdapter aa, int err) {
        // TypedRunnable type 1 routes err back to notifyUpdate on the UI thread.
        aa.activity.runOnUiThread(new TypedRunnable(err, 1, aa));
    }

    /**
     * Reads the row position from the view tag and loads that friend's profile. It then shows a
     * remove-friend confirmation with the cached round avatar, or a default icon when none is
     * cached. Yes runs removeFriend and Cancel only dismisses.
     */
    @Override
    public void onClick(View v) {
        final int pos = (Integer) (v.getTag());
        cursor.moveToPosition(pos);
        final String userId = String.valueOf(cursor.getLong(0));
        final UserProfile myUser = FriendManager.getInstance().getFriendFromDb(activity, userId);
        final String name = myUser == null ? "" : myUser.resolveName(activity);

        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        final Bitmap bm = myUser == null ? null : AvatarCache.getCachedBitmap(myUser.userId);
        final CustomAlertBuilderNew iconBuilder;
        if(bm==null){
            iconBuilder = builder .setTopIcon(R.drawable.img_add_request_big);
        }else{
            iconBuilder = builder.setTopIcon(new RoundDrawable(activity, bm));
        }

        final AlertDialog dialog = iconBuilder
                .setTitle(R.string.ctx_remove_from_friend_list)
                .setMessage(activity.getString(R.string.ctx_remove_from_friend_list_ask, name)).show();

        // Both listeners are attached after show() because each needs the AlertDialog that show()
        // returns.
        iconBuilder.setOnActionListener(R.string.yes, new RemoveFriendConfirmListener(this,dialog, userId));
        iconBuilder.setOnActionCancelListener(R.string.cancel, new DismissDialogListener(dialog));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.sub_select_child, parent, false);

        final MyViewHolder vh=new MyViewHolder(v);
        // A click on the row layout reaches this adapter's onClick, a click on the whole view
        // reaches the outside listener, and a long press reaches onLongClick.
        CallItemViewHolder bind = ChatItemBinder.createItemViewHolder((ViewGroup) v, true);
        bind.layout.setOnClickListener(this);
        vh.vh=bind;

        v.setBackgroundResource(R.drawable.bkg_lv_selected);
        ThemeManager.applyViewTint(v);
        v.setOnClickListener(clickListener);
        v.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public boolean onLongClick(View v) {
        ((Vibrator) (activity.getSystemService("vibrator"))).vibrate(new long[]{100, 80}, -1);
        // Each long press flips between mode 0 and 1; returning true consumes the press.
        if (mode == 0) {
            onSizeChanged(1, 0);
        } else {
            onSizeChanged(0, 0);
        }
        notifyDataSetChanged();
        return true;
    }


    /**
     * Bridges friend-profile refresh results to a UI-thread list refresh; errors are ignored.
     */
    static final class FriendUpdateHolder implements UserUpdateListener {
        final FriendListAdapter outer;
        FriendUpdateHolder(FriendListAdapter outer) {
            this.outer=outer;
        }

        @Override
        public void onUserUpdate(final int error, final UserProfile u) {
            if (error == 0) outer.activity.runOnUiThread(new NotifyDataRunnable(this, 0));
        }
    }

    /**
     * Bridges binder updates to a UI-thread list refresh through AdapterNotifyRunnable; errors are
     * ignored.
     */
    static final class FriendAdapterHolder implements UpdateCallback {
        final FriendListAdapter outer;
        FriendAdapterHolder(FriendListAdapter outer) {
            this.outer=outer;
        }

        @Override
        public void onUpdate(int error, Object u) {
            if (error == 0) outer.activity.runOnUiThread(new AdapterNotifyRunnable(1, this));
        }
    }

    /**
     * Dismisses the dialog first, then runs NetworkTaskRunnable with friendId and code 4 on
     * SessionManager.executor, reporting back through a ReadyCallback built on this adapter.
     */
    public static void removeFriend(FriendListAdapter adapter, AlertDialog dialog, String friendId) {
        dialog.dismiss();

        FriendManager.getInstance();
        final ReadyCallback callback = new ReadyCallback(adapter);
        SessionManager.executor.execute(new androidx.work.impl.NetworkTaskRunnable(adapter.activity, callback, friendId, 4));
    }

}
