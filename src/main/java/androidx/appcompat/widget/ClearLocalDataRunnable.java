package androidx.appcompat.widget;

import android.content.ContentResolver;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.chat.CdnConfig;
import app.provider.ChatListProvider;
import app.provider.SnapshotProvider;
import app.util.AppUtils;

import com.velbetro.sayhi.ChatDataHelper;

import java.io.File;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

/**
 * The app's work for one kind (an app class under a library package name, like
 * androidx.core.content.res.SmallTaskRunnable). Kind 10 (DialogChoiceListener, "clear all data" in
 * the account settings; runs on a worker thread while a progress dialog shows): deletes the
 * signed-in account's data on this device (messages and chat states, the chat list, the match
 * history, the users held in memory and the downloaded files), then on the UI thread closes the
 * progress, confirms with a toast and sets result 168, the code the settings screens use for
 * cleared chats.
 */
public final class ClearLocalDataRunnable implements Runnable {
    private final Object target;
    private final int kind;

    public ClearLocalDataRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 10) {
            return;
        }
        final FragmentActivity activity = (FragmentActivity) target;
        try {
            clearLocalData(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(() -> {
            ChatDataHelper.dismissProgress();
            AppUtils.showLongToast(activity, R.string.history_cleared);
            activity.setResult(168);
        });
    }

    private static void clearLocalData(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        ChatDataHelper.deleteMessages(context, null);
        resolver.delete(ChatListProvider.CONTENT_URI, null, null);
        resolver.delete(SnapshotProvider.CONTENT_URI, null, null);
        TrackingInstant.userCache.clear();
        if (CdnConfig.rootDir != null) {
            final File[] files = new File(CdnConfig.rootDir).listFiles();
            if (files != null) {
                for (File f : files) {
                    AppUtils.deleteRecursively(f);
                }
            }
        }
    }
}
