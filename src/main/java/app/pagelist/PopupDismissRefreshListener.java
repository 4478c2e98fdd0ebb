/*
 * On dismissal of the people popup, schedules GiftDialog.onPeoplePopupDismissed on the main thread
 * 50 ms later rather than calling it at once.
 */
package app.pagelist;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

public final class PopupDismissRefreshListener implements PopupWindow.OnDismissListener {
    public final GiftDialog fragment;

    public PopupDismissRefreshListener(GiftDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        int type = GiftDialog.TYPE_NONE;
        final GiftDialog fragment = this.fragment;
        fragment.getClass();
        // A new main-looper Handler is made for each dismissal; the posted Runnable holds the
        // dialog until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                GiftDialog.onPeoplePopupDismissed(fragment);
            }
        }, 50L);
    }
}
