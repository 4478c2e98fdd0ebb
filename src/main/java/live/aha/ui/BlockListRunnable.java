/*
 * Runs one of two actions chosen by checkFlag. Flag 0 refreshes the block-list adapter of the
 * ResultListener's outer activity, but only when value is 0. Any other flag passes value to
 * MainBottomController.updateTabBadge. The runtime type of activity must match the flag.
 */
package live.aha.ui;

public final class BlockListRunnable implements Runnable {
    public final int checkFlag;
    public final Object activity;
    public final int value;

    /**
     * The argument order differs from the field order: value comes first, then the flag, then the
     * target object.
     */
    public BlockListRunnable(int value, int $cf, Object activity) {
        super();
        checkFlag = $cf;
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final void run() {


        switch (checkFlag) {
            case 0: {
                BlockListActivity.ResultListener listener = (BlockListActivity.ResultListener) activity;
                final int i = value;
                if ( i == 0) try {
                    BlockListActivity.getAdapter(listener.outer).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {

                MainBottomController.updateTabBadge((MainBottomController) activity, value);
                return;


            }

        }

    }
}
