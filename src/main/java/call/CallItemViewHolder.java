/*
 * Holds references to one call list row's views. The constructor assigns none of the fields, so
 * whoever builds the row must set each one before use.
 */
package call;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CallItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public ImageView badgeView;
    public TextView ageView;
    public TextView timeText;
    public View layout;
    public View statusLayout;
    public TextView distanceView;
    public TextView nameView;

    public CallItemViewHolder(View itemView) {
        super(itemView);
    }
}
