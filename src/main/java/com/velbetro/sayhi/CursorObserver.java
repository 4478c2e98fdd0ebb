/*
 * Swaps each Cursor delivered to this observer into the chat activity's adapter; any other value
 * type fails the cast.
 */
package com.velbetro.sayhi;

import android.database.Cursor;

public final class CursorObserver implements  androidx.lifecycle.Observer{
    public final ChatActivity.ChatFragment holder;
    public CursorObserver(final ChatActivity.ChatFragment b) {
        holder = b;
    }

    @Override
    public void onChanged(Object o) {
        final Cursor cursor = ((Cursor) o);
        holder.activity.adapter.swapCursor(cursor);
    }
}
