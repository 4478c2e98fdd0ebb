package dialogs;

import android.app.Activity;

import app.chat.ui.ChatDialogs;
import app.util.VipBillingManager;
import common.customview.CustomAlertBuilder;
import live.aha.ui.R;

/**
 * Tells the user that the server refused an action for lack of points (code 120) and offers the
 * points shop.
 */
public final class NoticeDialog {
    private final Activity activity;

    public NoticeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new CustomAlertBuilder(activity, CustomAlertBuilder.ANIM_TYPE_NONE)
                .setTitle(R.string.title_not_enough_points)
                .setPositiveButton(R.string.buy_points, (dialog, which) ->
                        ChatDialogs.showBuyPoints(activity, VipBillingManager.getInstance(activity)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
