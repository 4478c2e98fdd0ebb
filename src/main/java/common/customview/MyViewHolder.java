package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row whose views are bound through a holder object of the adapter's own kind, kept in vh.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public Object vh;

    public MyViewHolder(View itemView) {
        super(itemView);
    }
}
