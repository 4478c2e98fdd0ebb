package androidx.core.content.res;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;

import app.chat.CdnConfig;
import app.effect.UserProfile;
import app.util.AppUtils;
import call.ChatPanel;
import call.UpdateCallback;

import com.melrabex.chatroulette.request.ImageDownloader;
import com.velbetro.sayhi.SessionManager;

import java.io.File;

import live.aha.ui.CallMatchController;
import live.aha.ui.TrackingInstant;

/**
 * The app's small tasks, chosen by kind: 4 shows a message that could not be sent in the call's
 * chat panel, 10 starts an animation on a view, 11 makes the sign-in account's picture the
 * avatar, 12 downloads a file (such as a flag) into the cache, 13 shows the selected peer.
 */
public final class SmallTaskRunnable implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public SmallTaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 4: {
                    ChatPanel panel = (ChatPanel) first;
                    UserProfile user = panel.currentUser;
                    if (user != null && user.userId != null) {
                        panel.addMessage(user, (String) second, true);
                    }
                    break;
                }
                case 10:
                    ((View) first).startAnimation((Animation) second);
                    break;
                case 11: {
                    // A new account's picture from the sign-in provider: made into an avatar like
                    // a picked one (original and small copy) and left in
                    // SessionManager.pendingFiles, which flushPendingFiles uploads after login.
                    Activity activity = (Activity) first;
                    String fname = "icon__" + System.currentTimeMillis();
                    File download = new File(activity.getCacheDir(), fname + ".dl");
                    try {
                        ImageDownloader.saveUrlToFile(download.getParent(), download.getName(), (String) second);
                        File[] files = AppUtils.processAvatarImage(activity,
                                new Intent().setData(Uri.fromFile(download)), fname);
                        if (files != null) {
                            SessionManager.pendingFiles = files;
                        }
                    } finally {
                        download.delete();
                    }
                    break;
                }
                case 12: {
                    // Saved under the md5 of the URL, the name loadCompoundIcon looks for. On
                    // failure the URL stays pending.
                    String url = (String) first;
                    String name = AppUtils.md5(url);
                    ImageDownloader.saveUrlToFile(CdnConfig.rootDir, name, url);
                    ((UpdateCallback) second).onUpdate(0, name);
                    TrackingInstant.pendingKeys.remove(url);
                    break;
                }
                case 13:
                    CallMatchController.showPeerInfo((CallMatchController) first, (UserProfile) second);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
