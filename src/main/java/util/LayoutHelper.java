package util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.util.AppUtils;

/**
 * Window set-up of the room lobby: the content is drawn under a transparent status bar, and once
 * laid out the content is pushed down by the status bar's height so nothing hides beneath it.
 */
public final class LayoutHelper {
    private LayoutHelper() {
    }

    /** Called before setContentView. */
    public static void setupWindow(Activity activity) {
        AppUtils.setTransparentStatusBar(activity);
    }

    /** Called once after the first layout pass of the content view. */
    public static void onLayoutReady(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root);
        int top = insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        if (top > 0 && root.getPaddingTop() < top) {
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + top, root.getPaddingRight(), root.getPaddingBottom());
        }
    }
}
