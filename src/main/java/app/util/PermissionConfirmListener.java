package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * OK on the storage-permission notice (PermissionResultHandler, request 104): asks for
 * WRITE_EXTERNAL_STORAGE again under the same request code.
 */
public final class PermissionConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public PermissionConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
    }
}
