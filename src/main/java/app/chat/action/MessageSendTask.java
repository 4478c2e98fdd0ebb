/*
 * Sends a message through SessionGuardRequest on the calling thread and applies the outcome. A
 * success refreshes the session timestamps and posts IntBox(2) on the EventBus, and a failure in
 * non-zero modes is broadcast as an error code. Finally the callback receives the result and the
 * response.
 */
package app.chat.action;

import app.adapter.ForwardingUpdateListener;
import app.util.IntBox;

import com.velbetro.sayhi.SessionManager;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.JsonRequest;

import call.UpdateCallback;

import org.greenrobot.eventbus.EventBus;

public final class MessageSendTask implements Runnable {

    public final String messageType;
    public final String targetId;
    public final long timestamp;
    public final int mode;
    public final UpdateCallback callback;
    public final Context context;

    public MessageSendTask(Activity context, String messageType, String targetId, int mode, long timestamp, ForwardingUpdateListener listener) {
        this.context = context;
        this.messageType = messageType;
        this.targetId = targetId;
        this.mode = mode;
        this.timestamp = timestamp;
        this.callback = listener;
    }

    @Override
    public void run() {

        final JsonRequest request;
        int result = -1;
        try {
            // The timestamp is what SessionGuardRequest receives as its message id.
            request = new SessionGuardRequest(this.context, this.messageType, this.targetId, this.mode, this.timestamp);
            result = request.getJSONResult();
            if (this.mode == 0) {
                // In mode 0, SessionManager decides from the result code whether the send counts
                // as a success.
                if (SessionManager.handleResultCode(this.context, this.context.getContentResolver(), result, this.messageType, this.timestamp)) {
                    int pts = -1;
                    // A missing "pts" falls back to -1, but a missing "ts" throws and ends the
                    // task through the outer catch.
                    try {
                        pts = request.response.getInt("pts");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SessionManager.tryUpdateTimestamp(pts, request.response.getLong("ts"));
                    EventBus.getDefault().post(new IntBox(2));
                }
            } else {
                if (result == 0) {
                    int pts = -1;
                    try {
                        pts = request.response.getInt("pts");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SessionManager.tryUpdateTimestamp(pts, request.response.getLong("ts"));
                    EventBus.getDefault().post(new IntBox(2));
                } else {
                    // Any non-zero result in the other modes, for example 5, is broadcast with an
                    // empty message.
                    SessionManager.notifier.broadcastErrorCode(result, "");
                }
            }

        } catch (Exception e) {
            // Returning here skips the callback, so a failed request or parse is never reported to
            // it.
            e.printStackTrace();
            return;
        }
        try {
            this.callback.onUpdate(result, request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
