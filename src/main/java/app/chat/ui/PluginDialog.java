package app.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.AnimationTask;
import live.aha.ui.R;

/**
 * Plays a plugin animation over the screen (ActivityNavigator.showPluginDialog, when no view is
 * given to play it in). pkg is "category_name": the animation name of the plugin pack
 * com.renlevik.plugin.category. A tap closes it.
 */
public final class PluginDialog extends Dialog {

    private final Activity activity;
    private final String pkg;
    private final FrameLayout container;

    public PluginDialog(Activity activity, String pkg) {
        super(activity, R.style.Theme_Transparent);
        this.activity = activity;
        this.pkg = pkg;
        container = new FrameLayout(activity);
        container.setOnClickListener(v -> dismiss());
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        final String category = pkg.substring(0, pkg.indexOf('_'));
        AsyncTask.execute(new AnimationTask(activity, container, "com.renlevik.plugin." + category, pkg));
    }
}
