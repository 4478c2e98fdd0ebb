/*
 * Plain view holder wrapping one gift page, a grid RecyclerView built by GiftPagerAdapter.
 */
package app.pagelist;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class PageHolder extends RecyclerView.ViewHolder {
    public PageHolder(@NonNull View itemView) {
        super(itemView);
    }
}
