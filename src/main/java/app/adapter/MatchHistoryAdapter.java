/*
 * Binds rows of a history cursor, laid out in the PROJECTION column order, and implements
 * CallControls to give the list a selection mode. A long press calls onSizeChanged(1, pos) to
 * enter the mode with one row selected, and taps then toggle positions in the static
 * CallControls.selectedIds set. onStart deletes the selected rows through SnapshotProvider and
 * onEnd selects every row. Cursors arrive through swapCursor, and a closed cursor is treated as
 * empty.
 */
package app.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.UserProfile;
import call.CallControls;
import call.UpdateCallback;
import app.provider.SnapshotProvider;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatDataHelper;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class MatchHistoryAdapter extends RecyclerView.Adapter<MatchHistoryViewHolder> implements CallControls {
    /**
     * onBindViewHolder, getItemId and the view holder read columns by index, so this order must be
     * kept; for example, 0 is _id, 1 is hino, 2 is name, 7 is img and 9 is type.
     */
    public static final String[] PROJECTION = {
            "_id",
            "hino",
            "name",
            "created",
            "title",
            "l",
            "r",
            "img",
            "dur",
            "type"

    };

    protected Cursor cursor;
    private final Activity activity;
    private final MainBottomController controller;
    private final LayoutInflater inflater;
    /**
     * Zero means normal mode and any other value means selection mode; it is package-visible so
     * the view holder can read it.
     */
    int selectMode = 0;

    /**
     * When an avatar load reports code 0, a NotifyDataRunnable is posted on the UI thread; other
     * codes are ignored.
     */
    private UpdateCallback updateListener = new ChatAdapterHolder(this) {
        @Override
        public final void onUpdate(int resultCode, Object result) {
            if (resultCode == 0) {
                final Activity ac = MatchHistoryAdapter.this.activity;
                ac.runOnUiThread(new NotifyDataRunnable(this, 1));
            }
        }
    };

    public MatchHistoryAdapter(FragmentActivity activity, MainBottomController controller) {
        this.activity = activity;
        activity.getContentResolver();
        this.inflater = activity.getLayoutInflater();
        // Stable ids come from the _id column through getItemId.
        setHasStableIds(true);
        this.controller = controller;
    }

    /**
     * Selects every row by adding positions 0 to count-1, not row ids, and does nothing when there
     * is no cursor.
     */
    @Override
    public final void onEnd() {
        final Cursor deleteCursor = this.cursor;
        if (deleteCursor == null) return;
        final int size = deleteCursor.getCount();
        for (int i = 0; i < size; i++) {
            CallControls.selectedIds.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onStart() {
        final HashSet<Integer> set = CallControls.selectedIds;
        // With nothing selected, this only leaves selection mode.
        if (set.size() == 0) {
            onSizeChanged(0, 0);
            return;
        }
        String where = null;
        final int deleteCount = set.size();
        final int count = this.cursor.getCount();

        final ContentResolver cr = this.activity.getContentResolver();
        // When every row is selected, one delete with a null selection clears the whole provider
        // table, not only the rows in this cursor.
        if (deleteCount == count) {       // delete all
            final HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            cr.delete(SnapshotProvider.CONTENT_URI,
                    null,
                    null);
        } else {                    // given specific deletion
            // Each selected position is turned into its _id; for example, position 2 holding _id
            // 17 becomes "_id=17".
            for (Integer i : set) {
                try {
                    this.cursor.moveToPosition(i);
                    where = String.valueOf(this.cursor.getLong(0));
                    final HashMap<Integer, Timer> timers = ChatDataHelper.timers;

                    if (where == null) {
                        cr.delete(SnapshotProvider.CONTENT_URI,
                                null,
                                null);
                        continue;
                    }

                    where = "_id=".concat(where);
                    cr.delete(SnapshotProvider.CONTENT_URI,
                            where,
                            null);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        // Afterwards the adapter returns to normal mode; the rows disappear from the list only
        // when a new cursor arrives through swapCursor.
        onSizeChanged(0, 0);

    }

    /**
     * State 0 leaves selection mode and keeps the selection set, while any other state clears the
     * set and selects only ref. Without a controller, either passed in or taken from MainActivity,
     * nothing changes, including selectMode.
     */
    @Override
    public final void onSizeChanged(int state, int ref) {
        MainBottomController host = this.controller;
        if (host == null) {
            if (activity instanceof MainActivity) {
                host = ((MainActivity) activity).getController();
            }
        }
        if (host == null) return;
        selectMode = state;
        // The host activity's layout must contain R.id.fab, because fab is used without a null
        // check.
        final FloatingActionButton fab = this.activity.findViewById(R.id.fab);
        if (state == 0) {
            host.showEditBar(0, false);
            fab.show();
        } else {
            host.showEditBar(0, true);
            CallControls.selectedIds.clear();
            CallControls.selectedIds.add(ref);
            fab.hide();
        }

        notifyDataSetChanged();
    }

    @Override
    public final void onReset() {

    }

    @Override
    public final int getState() {
        return selectMode;
    }

    @Override
    public final int getItemCount() {
        // A closed cursor is dropped here, so the list reports zero rows instead of reading from
        // it.
        if (this.cursor != null && this.cursor.isClosed()) this.cursor = null;
        if (this.cursor == null) return 0;
        return this.cursor.getCount();
    }

    @Override
    public final long getItemId(int position) {
        // Returns 0 when there is no cursor or the position cannot be reached.
        if (this.cursor == null || !this.cursor.moveToPosition(position)) return 0L;
        return this.cursor.getLong(0);
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    public final void swapCursor(Cursor newCursor) {
        if (newCursor == this.cursor) return;
        // In selection mode, the old and new cursors are given to CallControls.remapSelection
        // before the swap, because selectedIds holds positions.
        if (this.selectMode != 0) CallControls.remapSelection(this.cursor, newCursor);
        this.cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(@NonNull MatchHistoryViewHolder holder, int position) {
        this.cursor.moveToPosition(position);
        cursor.getString(1);
        final String name = cursor.getString(2);
        final long createdTime = cursor.getLong(3);
        final String title = cursor.getString(4);
        cursor.getInt(5);
        cursor.getInt(6);
        final String imgUid = cursor.getString(7);
        cursor.getInt(8);
        final short type = cursor.getShort(9);
        UserProfile.loadAvatar(activity, holder.thumb, imgUid, 0, this.updateListener, true, 0L);
        final SpannableStringBuilder ssb = AppUtils.buildSpannable(this.activity, name);
        holder.nameView.setText(ssb);
        if (ChatDataHelper.isExpiryValid(0L)) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);

        }
        // Normal mode hides the date and the remove marker. Selection mode shows the created time,
        // formatted as a time if it is today and as a date otherwise, plus an icon chosen from
        // title, and shows the marker only for selected positions.
        if (this.selectMode == 0) {
            holder.removeButton.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(
                    DateUtils.formatSameDayTime(
                            createdTime, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
            TrackingInstant.loadCompoundIcon(this.activity, holder.dateView,
                    title, true, false);

            if (CallControls.selectedIds != null && CallControls.selectedIds.contains(position)) {
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.removeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final MatchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(R.layout.sub_item_match_history, parent, false);
        return new MatchHistoryViewHolder(this.activity, this, v);
    }
}
