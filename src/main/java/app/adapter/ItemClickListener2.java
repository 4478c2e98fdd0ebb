/*
 * Forwards a row click to the adapter's onItemClick with the holder it was built for, so the
 * adapter reads that row's current position.
 */
package app.adapter;

import android.view.View;

import call.CallItemViewHolder;

final class ItemClickListener2 implements android.view.View.OnClickListener {

   final CursorSelectAdapter adapter;
   final CallItemViewHolder holder;

   ItemClickListener2(CursorSelectAdapter adapter, CallItemViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public void onClick(View view) {
      adapter.onItemClick(holder);
   }
}
