/*
 * Each kind casts target to a different owner. Kinds 0 and 1 refresh an adapter through a
 * notifier's outer reference, kind 2 clears CallMatchController's report task, and any other kind
 * selects a MatchFlipActivity's first page. A caller must pair each kind with the matching target
 * type, or the cast throws ClassCastException.
 */
package live.aha.ui;

/**
 * Runs one of several deferred refresh actions; {@code kind} selects the action.
 */
public final class NotifyRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public NotifyRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EffectFilterPanel.EffectAdapter.EffectAdapterNotifier parent = (EffectFilterPanel.EffectAdapter.EffectAdapterNotifier) target;
                try {
                    parent.outer.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                LikesActivity.LikesAdapter.LikesNotifier m = (LikesActivity.LikesAdapter.LikesNotifier) target;
                try {
                    // Unlike kind 0, which drops failures silently, this kind prints them.
                    m.outer.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                ReportUpdateCallback parentRef = (ReportUpdateCallback) target;
                // This is the same action as TaskRunnable kind 1, reached through the
                // reportCallback held by a ReportUpdateCallback.
                CallMatchController.clearReportTask(parentRef.owner.outer);
                break;
            }
            default: {
                // Every kind except 0, 1 and 2 ends here, so the target must then be a
                // MatchFlipActivity.
                MatchFlipActivity parent = (MatchFlipActivity) target;
                MatchFlipActivity.selectFirstPage(parent);
                break;
            }
        }
    }
}
