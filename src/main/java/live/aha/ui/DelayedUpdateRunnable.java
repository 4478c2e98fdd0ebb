/*
 * Delayed task that switches a VideoChatViewHelper's camera facing to the stored flag and then
 * reapplies mirroring on the same helper.
 */
package live.aha.ui;

public final class DelayedUpdateRunnable implements Runnable {
    public final VideoChatViewHelper.CallbackHolder owner;
    public final boolean flag;

    public DelayedUpdateRunnable(VideoChatViewHelper.CallbackHolder owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        VideoChatViewHelper outer = owner.outer;
        // Any exception from either call is printed and swallowed. If setFrontFacing throws,
        // applyMirror is skipped.
        try {
            VideoChatViewHelper.setFrontFacing(outer, flag);
            VideoChatViewHelper.applyMirror(outer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
