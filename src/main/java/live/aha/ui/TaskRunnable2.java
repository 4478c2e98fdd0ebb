/*
 * Runs one of several small deferred jobs chosen by kind, with two untyped arguments whose types
 * depend on that kind. Kind 0 finishes an Activity with RESULT_OK and an Intent, and kind 1 hands
 * a string to a CallMatchController's report task. Kind 2 downloads a file into CdnConfig.rootDir,
 * and any other kind shows an error through VideoChatViewHelper and ends. Callers must pass
 * arguments of the matching types, or the casts in run throw ClassCastException.
 */
package live.aha.ui;

import android.app.Activity;
import android.content.Intent;

import app.chat.CdnConfig;
import com.melrabex.chatroulette.request.ImageDownloader;
import call.UpdateCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

public final class TaskRunnable2 implements Runnable {

    /**
     * Selects the branch in run, and every value other than 0, 1 and 2 goes to the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                Activity activity = (Activity) first;
                activity.setResult(-1, (Intent) second);
                activity.finish();
                break;
            }
            case 1: {
                OwnerHolder holder = (OwnerHolder) first;
                String message = (String) second;
                CallMatchController controller = holder.owner;
                // The string is passed on only when the controller currently has a report task.
                // Otherwise it is dropped.
                if (CallMatchController.getReportTask(controller) != null) {
                    CallMatchController.getReportTask(controller).setSecondPath(message);
                }
                break;
            }
            // Kind 2 needs the uri and an UpdateCallback. The uri names the file under
            // CdnConfig.rootDir and sits in TrackingInstant.pendingKeys while the download runs.
            case 2: {
                String uri = (String) first;
                UpdateCallback updateListener = (UpdateCallback) second;
                HashSet<String> activeDownloads = TrackingInstant.pendingKeys;
                // The uri is added before the load starts, and the empty-result branch and the end
                // of this case remove it again.
                activeDownloads.add(uri);
                try {
                    byte[] bytes = null;
                    try {
                        bytes = ImageDownloader.loadBytesFast(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing remote file is only logged, and this break leaves the switch
                        // without calling the listener.
                        break;
                    }
                    // Null or empty data counts as a failure, so no empty file is written.
                    if (bytes != null && bytes.length > 0) {
                        File file = new File(CdnConfig.rootDir, uri);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        OutputStream bufferedStream = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            bufferedStream.write(bytes);
                        } finally {
                            // Closing in finally releases the file handle even when write throws,
                            // and that exception then reaches the outer catch, which reports 195.
                            bufferedStream.close();
                        }
                        try {
                            // Listener exceptions are swallowed so that the uri is still removed
                            // from pendingKeys below.
                            updateListener.onUpdate(0, uri);
                        } catch (Exception ignored) {
                        }
                    } else {
                        activeDownloads.remove(uri);
                        try {
                            updateListener.onUpdate(195, null);
                        } catch (Exception ignored2) {
                        }
                        break;
                    }
                } catch (Exception ex) {
                    try {
                        // Any failure while loading or writing is reported to the listener as code
                        // 195 with a null uri.
                        updateListener.onUpdate(195, null);
                    } catch (Exception ignored3) {
                    }
                    ex.printStackTrace();
                }
                activeDownloads.remove(uri);
                break;
            }
            default: {
                VideoChatViewHelper helper = (VideoChatViewHelper) first;
                String errorMessage = (String) second;
                VideoChatViewHelper.showErrorAndEnd(helper, errorMessage);
                break;
            }
        }
    }
}
