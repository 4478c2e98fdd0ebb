package app.dispatch;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.effect.UserProfile;
import app.util.AppUtils;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SessionManager;

import java.util.List;

/**
 * Small follow-up work posted to another thread, chosen by kind: 8 shows a refreshed profile in
 * the chat, 9 puts a downloaded icon at the start of a text, 10 hands the poll's messages to the
 * session's dispatcher, 12 shows a short toast.
 */
public final class ShowToastQuietTask implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public ShowToastQuietTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                ChatActivity.applyChatDataSafe((ChatActivity) first, (UserProfile) second);
                break;
            case 9:
                AppUtils.setDrawableStart((TextView) first, (Drawable) second);
                break;
            case 10:
                SessionManager.sortAndDispatch((SessionManager) first, (List) second);
                break;
            case 12:
                AppUtils.showShortToast((Activity) first, (String) second);
                break;
            default:
                break;
        }
    }
}
