package app.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import app.util.AnimationHelper;
import app.util.AppUtils;

import com.velbetro.sayhi.SessionManager;

/**
 * Plays one stamp, "<key>_<n>" of the pack "com.renlevik.plugin.<key>", large in a dialog. The
 * dialog closes when the animation ends, on a tap, or when the stamp can't be played.
 */
public final class ChatUserDialog extends Dialog {
    private final Activity activity;
    private final String stampName;

    public ChatUserDialog(Activity activity, String stampName) {
        super(activity);
        this.activity = activity;
        this.stampName = stampName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ImageView view = new ImageView(getContext());
        final int size = AppUtils.dpToPx(getContext(), 256);
        setContentView(view, new ViewGroup.LayoutParams(size, size));
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.setOnClickListener(v -> dismiss());

        final int sep = stampName == null ? -1 : stampName.indexOf('_');
        if (sep <= 0) {
            view.post(this::dismiss);
            return;
        }
        final String pkg = "com.renlevik.plugin." + stampName.substring(0, sep);
        final AnimationHelper helper = new AnimationHelper(activity);
        // The pack's frames are decoded off the main thread; a stamp the pack lacks reports 195.
        SessionManager.executor.execute(() -> AnimationHelper.playAnimationForDialog(helper, pkg, stampName,
                (code, data) -> view.post(this::dismiss), activity, view, this));
    }
}
