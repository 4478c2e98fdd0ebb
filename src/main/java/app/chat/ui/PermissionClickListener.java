/*
 * Forwards a tap on the notification-permission hint's button to
 * NotificationPermissionDialog.requestNotificationPermission.
 */
package app.chat.ui;

import android.view.View;

/**
 * Kind 0: the notification-permission hint's button asks for the permission.
 */
final class PermissionClickListener implements View.OnClickListener {
    private final Object target;
    private final int kind;

    PermissionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
            // Any kind, not only 0, takes this path, so target must always be a
            // NotificationPermissionDialog.
            default:
                ChatDialogs.NotificationPermissionDialog.requestNotificationPermission(
                        (ChatDialogs.NotificationPermissionDialog) target);
                break;
        }
    }
}
