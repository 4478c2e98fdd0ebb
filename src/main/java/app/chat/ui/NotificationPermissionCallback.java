/*
 * Handles the answer to the notification-permission request. A grant closes the dialog; a denial
 * closes it only when the system would show a rationale, and otherwise the dialog stays open.
 */
package app.chat.ui;

import android.Manifest;
import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;

public final class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
    public final ChatDialogs.NotificationPermissionDialog dialog;

    public NotificationPermissionCallback(ChatDialogs.NotificationPermissionDialog ndd) {
        this.dialog = ndd;
    }

    @Override
    public final void onActivityResult(Boolean result) {
        ChatDialogs.NotificationPermissionDialog dialogFragment = dialog;
        try {
            // A null result is treated the same as a denial.
            if (result != null && result.booleanValue()) {

                dialogFragment.dismiss();
            } else{
                Activity a = dialogFragment.getActivity();
                // True when the user has denied the permission before but can still be asked
                // again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.POST_NOTIFICATIONS)) {
                    dialogFragment.dismiss();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
