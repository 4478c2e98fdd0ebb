package live.aha.ui;

/**
 * Work posted to the main screen's UI thread; kind 3 follows a completed login and refreshes the
 * profile header.
 */
public final class MainActivityRunnable implements Runnable {
    private final MainActivity activity;
    private final int kind;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            activity.refreshProfile();
        }
    }
}
