/*
 * Stateless Runnable that calls the static GiftDialog.loadGiftList each time it runs.
 */
package app.pagelist;

public final class TaskRunnable implements Runnable {
    @Override
    public final void run() {
        GiftDialog.loadGiftList();
    }
}
