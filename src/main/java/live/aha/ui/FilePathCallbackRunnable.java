package live.aha.ui;

import java.io.File;

import app.core.FileTask;

/**
 * Reports a finished file to its owner's activity on the UI thread. Success posts BackgroundTask 0
 * and failure posts TaskRunnable2 1, both carrying the absolute path.
 */
public final class FilePathCallbackRunnable implements Runnable {
    public final boolean success;
    public final FileTask.CallViewListener callback;
    public final File file;

    public FilePathCallbackRunnable(boolean success, FileTask.CallViewListener callback, File file) {
        this.success = success;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run() {
        boolean success = this.success;
        FileTask.CallViewListener callback = this.callback;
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
