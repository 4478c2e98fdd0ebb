/*
 * Sets the holder's status view to show the owner's icon drawable as its right-hand compound
 * drawable. ThumbnailCallback posts it to the UI thread once the icon is stored.
 */
package app.effect;

import call.CallViewHolder;

public final class CompoundDrawableSetter implements Runnable {
    public final ThumbnailCallback source;
    public final CallViewHolder holder;

    public CompoundDrawableSetter(ThumbnailCallback source, CallViewHolder scv) {
        this.source = source;
        holder = scv;
    }

    @Override
    public final void run() {
        try {
            // Any exception here is swallowed, so the view simply stays as it was.
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, PromptItem.getIconDrawable(this.source.owner), null);
        } catch (Exception ignored) {
        }
    }
}
