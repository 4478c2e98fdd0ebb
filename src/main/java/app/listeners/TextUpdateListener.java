package app.listeners;

import android.app.Activity;
import android.widget.TextView;

import call.UpdateCallback;
import live.aha.ui.TrackingInstant;

/**
 * TrackingInstant.loadCompoundIcon's download listener: once event 0 arrives, the country flag
 * for the code in text is drawn on statusView.
 */
public final class TextUpdateListener implements UpdateCallback {

    public final Activity activity;
    public final TextView statusView;
    public final String text;
    public final boolean visible;


    public TextUpdateListener(
            Activity activity,
            TextView statusView,
            String text,
            boolean spinnerVisible
            ) {


        this.activity = activity;

        this.statusView = statusView;
        this.text = text;
        // Stored as visible and passed on unchanged.
        this.visible = spinnerVisible;
    }

    @Override
    public final void onUpdate(int event, Object subject) {
        if (event == 0) {
            final Activity activity = this.activity;
            final TextView statusView = this.statusView;
            final String text = this.text;
            final boolean visible = this.visible;

            // The fields are copied to locals and handed to a runnable on the UI thread, because
            // the TextView must only change there.
            // The flag file for the country code in text has arrived: it is drawn now, with no
            // second download.
            activity.runOnUiThread(
                    () -> TrackingInstant.loadCompoundIcon(
                            activity,
                            statusView,
                            text,
                            false,
                            visible));
        }
    }
}
