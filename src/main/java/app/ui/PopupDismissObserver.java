package app.ui;

import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;

public final class PopupDismissObserver implements androidx.lifecycle.m_2 {
    public final PopupWindow popup;
    public PopupDismissObserver(PopupWindow popup) {
        this.popup = popup;
    }
    @Override
    public final void b(androidx.lifecycle.o_2 source, Lifecycle.Event event) {
        // Other events are ignored, and a popup already hidden is left alone.
        if (event.equals(Lifecycle.Event.ON_DESTROY) && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
