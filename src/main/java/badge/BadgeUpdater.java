package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sets the unread count on the app's launcher icon (AHAFirebaseMessagingService after a push).
 * Launchers that show counts take the broadcast "android.intent.action.BADGE_COUNT_UPDATE" with
 * the count, the package and the launcher activity; a count of 0 clears the badge.
 */
public final class BadgeUpdater {
    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUpdater() {
    }

    /**
     * Throws when the app has no launcher activity or no installed launcher takes the broadcast,
     * so the caller knows the count was not shown.
     */
    public static void applyCount(Context context, int count) throws BadgeException {
        final String packageName = context.getPackageName();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        final ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            throw new BadgeException("No launcher activity in " + packageName);
        }
        final Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", component.getClassName());
        final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            throw new BadgeException("No launcher takes badge counts");
        }
        context.sendBroadcast(intent);
    }
}
