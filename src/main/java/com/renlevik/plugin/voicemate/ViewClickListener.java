/*
 * Click listener selected by kind: any non-zero kind dismisses the VoiceMateProfileDialog passed
 * as payload, and kind 0 toggles a favourites row's checkable group. The constructor takes payload
 * before kind, unlike TaggedClickListener.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;

    public ViewClickListener(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        if (this.kind != 0) {
            VoiceMateProfileDialog fragment = (VoiceMateProfileDialog) payload;
            int requestCode = VoiceMateProfileDialog.REQUEST_CODE;
            fragment.dismiss();
            return;
        }

        // kind 0: FavouriteViewHolder.textView click listener
        FavouriteListDialog.FavouriteViewHolder holder = (FavouriteListDialog.FavouriteViewHolder) payload;
        // A holder that is being removed or not yet laid out reports -1, and its click is ignored.
        final int pos = holder.getBindingAdapterPosition();
        if (pos >= 0) {
            holder.checkableGroup.toggle();
        }
    }
}
