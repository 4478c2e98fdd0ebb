package util;

import android.app.Activity;

/**
 * Colours the system bars of a room settings screen with the room screens' background colour, so
 * the bars match the page below the toolbar.
 */
public final class ActivityStyler {
    private ActivityStyler() {
    }

    public static void applyStyle(Activity activity) {
        int color = activity.getResources().getColor(io.agora.chatroom.R.color.ch_background);
        activity.getWindow().setStatusBarColor(color);
        activity.getWindow().setNavigationBarColor(color);
    }
}
