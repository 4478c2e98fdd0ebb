/*
 * Lifecycle observer that closes the popup when its owner is destroyed, if the popup is still
 * showing, so it is not left open after the owner is gone.
 */
package app.ui;

import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;

public final class PopupDismissObserver implements androidx.lifecycle.LifecycleEventObserver {
    public final PopupWindow popup;
    public PopupDismissObserver(PopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_DESTROY) && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
