/*
 * Handles runtime permission results for an activity by request code. Only code 104 changes
 * anything. A grant creates directories for CdnConfig.baseUrl and CdnConfig.rootDir. A denial
 * shows a notice whose buttons are PermissionConfirmListener and CancelClickListener, the latter
 * finishing the activity with a slide transition. Unlisted codes return without effect.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.chat.CdnConfig;

import common.customview.CustomAlertBuilder;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class PermissionResultHandler {

    public static void handlePermissionResult(Activity activity, int requestCode,
                                              String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 109:
                androidx.core.content.ContextCompat.checkSelfPermission(activity,
                        "android.permission.CAMERA");
                androidx.core.content.ContextCompat.checkSelfPermission(activity,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                // Both arrays are null-checked and each index is checked against grantResults, so
                // a results array shorter than permissions does not throw.
                if (grantResults != null && permissions != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults.length > i) {
                            String perm = permissions[i];
                            if (perm.equals("android.permission.CAMERA")) {
                                int result = grantResults[i];
                            } else if (perm.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                int result = grantResults[i];
                            }
                        }
                    }
                }
                return;

            case 105:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;

            case 106:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;

            case 104:
                // An empty results array counts as a denial and leads to the notice dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TrackingInstant.createDirectory(CdnConfig.baseUrl);
                    TrackingInstant.createDirectory(CdnConfig.rootDir);
                } else {
                    // The dialog is built as not cancelable, so the choice goes through its two
                    // buttons.
                    new CustomAlertBuilder(activity, 0)
                            .setTitle(R.string.notice)
                            .setMessage(R.string.permission_prompt_save_universal)
                            .setPositiveButton(R.string.ok, new PermissionConfirmListener(activity))
                            .setNegativeButton(R.string.cancel, new CancelClickListener(activity))
                            .setCancelable(false)
                            .show();
                }
                return;

            default:
                return;
        }
    }
}
