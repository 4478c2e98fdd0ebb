/*
 * Closes an incoming solo-call screen according to a result code, after first calling
 * ChatDataHelper.dismissProgress. Code 0 starts the call through VideoCallLauncher with the
 * activity's stored peer data and marks it answered. Codes 208, 204 and 211 show their own error
 * strings. Other codes go to ChatDataHelper.handleError, with a generic ERROR toast if it does not
 * handle them. Each path that completes without an exception finishes the activity.
 */
package live.aha.ui;

import android.app.Activity;
import android.net.Uri;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import java.util.concurrent.ExecutorService;

import app.listeners.VideoCallLauncher;
import app.effect.UserProfile2;
import app.util.AppUtils;

public final class SoloReceivingRunnable implements Runnable {

    public final SoloReceivingActivity receivingActivity;
    public final int errorCode;
    public final Activity context;

    public SoloReceivingRunnable(SoloReceivingActivity outer, int code, Activity ctx) {
        receivingActivity = outer;
        errorCode = code;
        context = ctx;
    }

    @Override
    public final void run() {
        Activity activity = this.context;
        int flags = SoloReceivingActivity.NONE;
        SoloReceivingActivity recv = this.receivingActivity;
        try {
            ChatDataHelper.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
            // If the dismissal throws, the runnable stops here and the activity stays open.
            return;
        }
        int errorCode = this.errorCode;
        try {
            if (errorCode == 0) {
                ExecutorService mExecutor = SessionManager.executor;
                // When TrackingInstant reports no login, the session is reset first. A failure
                // there is printed, and the call still starts.
                if (!TrackingInstant.isLoggedIn()) {
                    try {
                        SessionManager.getInstance(recv).resetSession(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UserProfile2 otherInfo = recv.sessionInfo;
                String remotePhone = recv.peerId;
                boolean wantVideo = recv.videoEnabled;
                Uri uri = recv.mediaUri;
                int callMode = 0;
                // Uses call mode 0 and a launcher built with false. The activity must already hold
                // sessionInfo, peerId, videoEnabled and mediaUri.
                new VideoCallLauncher(false).startCall(callMode, recv, uri, otherInfo, remotePhone, wantVideo);
                recv.answered = true;
                recv.finish();
                return;
            }
            int msg;
            if (errorCode == 208) {
                msg = R.string.error_pick_by_others;
            } else if (errorCode == 204) {
                msg = R.string.error_hang_by_remote;
            } else if (errorCode == 211) {
                msg = R.string.error_accept_too_late;
            } else {
                // -1 marks codes that have no dedicated message.
                msg = -1;
            }
            if (msg != -1) {
                AppUtils.showLongToast(recv, msg);
                recv.finish();
                return;
            }
            // When handleError returns false, code 500, for example, shows "ERROR:500".
            if (!ChatDataHelper.handleError(activity, errorCode)) {
                String tag = "ERROR:" + errorCode;
                AppUtils.showLongToast(recv, tag);
            }
            recv.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
