/*
 * Repaints the adapter when run; any exception from notifyDataSetChanged is printed instead of
 * being thrown.
 */
package app.adapter;

public final class NotifyRunnable2 implements Runnable {

   public final CursorSelectAdapter owner;

   public NotifyRunnable2(CursorSelectAdapter adapter) {
      owner = adapter;
   }

   @Override
   public void run() {
      try {
         owner.notifyDataSetChanged();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
