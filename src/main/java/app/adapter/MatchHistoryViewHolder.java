/*
 * Holds one history row and sizes its thumbnail. In selection mode, taps and long presses toggle
 * that row in CallControls.selectedIds; in normal mode a tap opens the profile and a long press
 * enters selection mode.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import call.CallControls;
import app.util.AppUtils;
import app.util.ProfileNavigator;
import live.aha.ui.R;

final class MatchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public TextView nameView;
    public TextView dateView;
    private MatchHistoryAdapter adapter;
    private Activity activity;
    public ImageView thumb;
    public View removeButton;

    public MatchHistoryViewHolder(Activity activity, MatchHistoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.activity = activity;
        this.thumb = itemView.findViewById(R.id.iv);
        this.dateView = itemView.findViewById(R.id.tv_date);
        // size
        final ViewGroup.LayoutParams lp = this.thumb.getLayoutParams();
        // Makes the thumbnail a square one fifth of the screen width minus 50dp; for example,
        // 1080px at density 3 gives (1080 - 150) / 5 = 186px.
        lp.height = lp.width = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 50)) / 5;
        this.thumb.setLayoutParams(lp);
        nameView = itemView.findViewById(R.id.tv_name);
        removeButton = itemView.findViewById(R.id.bt_remove);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        final int pos = getAdapterPosition();
        // -1 is RecyclerView's NO_POSITION, returned while the holder is not bound to a row.
        if (pos == -1) return;
        final MatchHistoryAdapter ad = this.adapter;
        // In selection mode a tap only toggles this position, and the full refresh redraws the
        // remove markers.
        if (ad.selectMode != 0) {
            if (CallControls.selectedIds.contains(pos)) {
                CallControls.selectedIds.remove(pos);
            } else {
                CallControls.selectedIds.add(pos);
            }
            ad.notifyDataSetChanged();
            return;
        }
        ad.cursor.moveToPosition(pos);
        // Column 1 (hino) is the value passed as the profile id.
        final String id = ad.cursor.getString(1);
        ProfileNavigator.openProfileById(this.activity, 1,  id);

    }

    @Override
    public final boolean onLongClick(View v) {
        ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                .vibrate(new long[]{100, 80}, -1);
        final int pos = getAdapterPosition();
        final MatchHistoryAdapter ad = this.adapter;
        // The first long press enters selection mode with this row preselected; later long presses
        // toggle the row just as taps do.
        if (ad.selectMode == 0) {
            // enter action mode
            ad.onSizeChanged(1, pos);
        } else {
            if (CallControls.selectedIds.contains(pos)) {
                CallControls.selectedIds.remove(pos);
            } else {
                CallControls.selectedIds.add(pos);
            }
        }
        ad.notifyDataSetChanged();
        return true;
    }
}
