/*
 * Wraps Android runtime permission requests for one activity and reports each outcome through a
 * PermissionCallback keyed by request code. A request stores the callback and asks the system,
 * possibly after a rationale dialog. The activity must pass its onRequestPermissionsResult call
 * here, and its onActivityResult code to onSettingsResult. dispatchResult delivers one code and
 * removes the callback, so a request is answered at most once. Codes: 0 granted or nothing to ask,
 * 1 denied, 2 no result or cancelled, 3 settings opened without waiting, 4 back from settings.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import common.customview.CustomAlertBuilderNew;

import java.util.ArrayList;

import live.aha.ui.R;

/**
 * Reusable runtime permission helper.
 * Uses callback pattern to report permission results.
 */
public final class PermissionHelper {

    public interface PermissionCallback {
        void onResult(int requestCode, int resultCode);
        String getRationaleMessage(int requestCode);
        String getDeniedMessage(int requestCode);
    }

    private final Activity activity;
    /**
     * Holds callbacks until their result is dispatched; a new request with the same code replaces
     * the earlier callback.
     */
    private final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>(10);
    /**
     * Request code awaiting return from the settings page; -1 means none.
     */
    private int pendingRequestCode = -1;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests a permission that is not granted yet, showing a rationale dialog first
     * when the system advises one.
     * @param requiredPermission permission string
     * @param requestCode identifier for callback
     * @param callback result callback
     */
    public void requestPermission(String requiredPermission, int requestCode, PermissionCallback callback) {
        requestPermissions(new String[]{requiredPermission}, requestCode, callback, true);
    }

    /**
     * Requests a permission without showing a rationale dialog first.
     */
    public void requestPermissionQuietly(String requiredPermission, int requestCode, PermissionCallback callback) {
        requestPermissions(new String[]{requiredPermission}, requestCode, callback, false);
    }

    /**
     * Handle result of the app settings page (startActivityForResult).
     * @return true if this result was handled
     */
    public boolean onSettingsResult(int requestCode) {
        // Only positive request codes resume here, so a request made with code 0 gets no answer
        // when settings returns.
        if (requestCode == REQ_CODE_PERMISSION_PAGE && pendingRequestCode > 0) {
            int dispatchCode = pendingRequestCode;
            pendingRequestCode = -1;
            return dispatchResult(dispatchCode, 4);
        }
        return false;
    }

    /**
     * To be called from onRequestPermissionsResult.
     * @param confirmed if true, the app settings page is opened for a result and the callback
     *                  is notified on return; otherwise it is notified right away
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean confirmed) {
        int count = Math.min(permissions.length, grantResults.length);
        // An empty permissions or results array, as the platform reports for an interrupted
        // request, is answered with code 2.
        if (count == 0) {
            return dispatchResult(requestCode, 2);
        }
        ArrayList<String> newList = new ArrayList<>(permissions.length + 1);
        for (int i = 0; i < count; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                newList.add(permissions[i]);
            }
        }
        if (newList.size() > 0) {
            final PermissionCallback callback = pendingCallbacks.get(requestCode);
            // Without a stored callback no dialog is shown and false is returned.
            if (callback == null) return false;
            Activity activity = this.activity;
            for (String r : newList) {
                // This is false for a denied permission the system will no longer prompt for. The
                // notice dialog opens for the first such permission and the method returns at
                // once. The callback stays pending until a dialog listener acts, and the confirmed
                // flag goes only to the OK listener.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, r)) {
                    final CustomAlertBuilderNew alert = new CustomAlertBuilderNew(activity, 0)
                            .setTopIcon(R.drawable.img_rise_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                    final AlertDialog dialog = alert.setCancelable(false)
                            .setTitle(R.string.notice)
                            .setMessage(callback.getDeniedMessage(requestCode))
                            .show();
                    alert.setOnActionListener(android.R.string.ok, new OptionClickListener(this, dialog, activity, confirmed, requestCode));
                    alert.setOnActionCancelListener(android.R.string.cancel, new ChoiceClickListener(this, dialog, requestCode));
                    return true;
                }
            }
            // Every denied permission may still be asked again, so the answer is 1; example:
            // camera denied once with a rationale still allowed.
            dispatchResult(requestCode, 1);
            return true;
        }
        return dispatchResult(requestCode, 0);
    }

    private void requestPermissions(final String[] permissions, final int requestCode, final PermissionCallback callback, boolean confirm) {
        try {
            // Before API 23 permissions are granted at install time, so the callback gets 0 at
            // once and is not stored.
            if (Build.VERSION.SDK_INT < 23) {
                if (callback != null) {
                    callback.onResult(requestCode, 0);
                }
                return;
            }
        } catch (NumberFormatException __) { 
            if (callback != null) callback.onResult(requestCode, 0);
            return;
        }
        Activity activity = this.activity;
        java.util.ArrayList<String> filtered = new ArrayList<>(permissions.length + 1);
        boolean shouldConfirm = false;
        for (String r : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, r) != PackageManager.PERMISSION_GRANTED) {
                filtered.add(r);
                // A rationale dialog is needed when confirm is set and the system advises one for
                // at least one missing permission.
                if (confirm && ActivityCompat.shouldShowRequestPermissionRationale(activity, r)) {
                    shouldConfirm = true;
                }
            }
        }
        if (filtered.size() > 0) {
            if (callback != null) {
                // Stored only when something must be requested; with a null callback the later
                // result has nothing to dispatch and dispatchResult returns false.
                pendingCallbacks.put(requestCode, callback);
            }
            String[] permissionsToReq = new String[filtered.size()];
            for (int i = 0; i < filtered.size(); i++) {
                permissionsToReq[i] = filtered.get(i);
            }
            if (shouldConfirm) {
                final CustomAlertBuilderNew alert = new CustomAlertBuilderNew(activity, 1)
                        .setTopIcon(R.drawable.img_rise_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                final AlertDialog dialog = alert.setCancelable(false)
                        .setTitle(R.string.notice)
                        .setMessage(callback == null ? "" : callback.getRationaleMessage(requestCode))
                        .show();
                // The system request is not made here; the filtered array and request code are
                // handed to the OK listener instead.
                alert.setOnActionListener(android.R.string.ok, new PermissionRequestListener(dialog, activity, permissionsToReq, requestCode));
            } else {
                ActivityCompat.requestPermissions(activity, permissionsToReq, requestCode);
            }
        } else if (callback != null) {
            callback.onResult(requestCode, 0);
        }
    }

    /**
     * The callback is removed before it runs, so a callback that starts a new request with the
     * same code keeps that new entry.
     */
    private boolean dispatchResult(int requestCode, int resultCode) {
        final SparseArray<PermissionCallback> callbackMap = pendingCallbacks;
        final PermissionCallback callback = callbackMap.get(requestCode);
        if (callback != null) {
            callbackMap.remove(requestCode);
            callback.onResult(requestCode, resultCode);
            return true;
        }
        return false;
    }

    private static final int REQ_CODE_PERMISSION_PAGE = 789;

    /**
     * Dismisses the dialog and opens this app's details page in system settings. With dispatch
     * set, the code is kept and the page opened for result 789, so onSettingsResult can answer 4.
     * Otherwise the page starts plainly and the callback gets 3 at once.
     */
    public static void goToAppSettings(PermissionHelper self, Dialog alertDialog, Activity activity, boolean dispatch, int requestCode) {
        alertDialog.dismiss();
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        if (dispatch) {
            self.pendingRequestCode = requestCode;
            activity.startActivityForResult(intent, REQ_CODE_PERMISSION_PAGE);
        } else {
            activity.startActivity(intent);
            self.dispatchResult(requestCode, 3);
        }
    }

    /**
     * Dismisses the dialog and answers the pending request with code 2.
     */
    public static void cancelRequest(PermissionHelper self, Dialog dialog, int requestCode) {
        dialog.dismiss();
        self.dispatchResult(requestCode, 2);
    }
}
