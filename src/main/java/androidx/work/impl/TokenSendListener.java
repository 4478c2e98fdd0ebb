package androidx.work.impl;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velbetro.sayhi.SessionManager;

/**
 * Gets the messaging token after an app update (BootReceiver, MY_PACKAGE_REPLACED) and sends it to
 * the server, as app.listeners.ContextCallbacks does at the start. A failed or cancelled token
 * task sends nothing.
 */
public final class TokenSendListener implements OnCompleteListener<String> {
    private final Context context;

    public TokenSendListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            SessionManager.requestSend(context, task.getResult());
        }
    }
}
