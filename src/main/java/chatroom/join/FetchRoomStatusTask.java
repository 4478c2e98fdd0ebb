/*
 * Network job that sends a ReportRequest for the room id and the PromptMeta key. On result 0 it
 * reads the integer "st" from the response and posts ShowResultRunnable to the UI thread with that
 * status, the callback, the result and the room id. A non-zero result only shows a toast such as
 * "ERROR:5", and exceptions are printed and swallowed, so in those cases the callback is not
 * called.
 */
package chatroom.join;

import app.util.AppUtils;

import android.app.Activity;

import com.melrabex.chatroulette.request.JsonRequest;

import call.UpdateCallback;

import app.network.call.ReportRequest;

import app.effect.PromptMeta;

public final class FetchRoomStatusTask implements Runnable {
    public final Activity activity;
    public final UpdateCallback callback;
    public final PromptMeta request;
    public final String roomId;

    public FetchRoomStatusTask(String roomId, PromptMeta request, Activity activity, UpdateCallback updateCallback) {
        this.roomId = roomId;
        this.request = request;
        this.activity = activity;
        this.callback = updateCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String roomId = this.roomId;
        PromptMeta request = this.request;

        try {
            JsonRequest req = new ReportRequest(roomId, request.key);
            int result = req.getJSONResult();
            Activity ac = this.activity;
            try {
                if (result == 0) {
                    // A response without "st" throws here, is caught below, and nothing is posted.
                    int status = req.response.getInt("st");
                    ac.runOnUiThread(new ShowResultRunnable(status, ac, this.callback, result, roomId));
                } else {
                    AppUtils.showLongToast(ac, "ERROR:" + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
