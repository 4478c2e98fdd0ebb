package live.aha.ui;

import java.io.File;

import call.CallView;

/**
 * Reports a saved call snapshot to its owner's activity on the UI thread. The flag marks the peer's
 * picture, which posts BackgroundTask 0 (the report's first file); the own picture posts
 * TaskRunnable2 1 (the second file). Both carry the absolute path.
 */
public final class FilePathCallbackRunnable implements Runnable {
    public final boolean success;
    public final CallView.CallViewListener callback;
    public final File file;

    public FilePathCallbackRunnable(boolean success, CallView.CallViewListener callback, File file) {
        this.success = success;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        CallView.CallViewListener callback = this.callback;
        File file = this.file;
        // file must be non-null and callback an OwnerHolder in both branches.
        if (success) {
            String path = file.getAbsolutePath();
            OwnerHolder holder = (OwnerHolder) callback;
            holder.owner.activity.runOnUiThread(new BackgroundTask(0, holder, path));
        } else {
            String path = file.getAbsolutePath();
            OwnerHolder holder = (OwnerHolder) callback;
            holder.owner.activity.runOnUiThread(new TaskRunnable2(1, holder, path));
        }
    }
}
