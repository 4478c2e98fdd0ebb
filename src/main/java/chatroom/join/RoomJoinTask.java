/*
 * Network job that submits a SubmitDataRequest for the callback's id, the room id and key. Both a
 * 206 reply and a successful reply carry "k" and "l", which are pushed into the ServerTimeSync
 * cache. After a success, RedeemResultTask gets the full response on the UI thread; other results
 * only show an "ERROR:" toast. Exceptions are printed and swallowed.
 */
package chatroom.join;

import app.util.AppUtils;

import android.app.Activity;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.chatroom.RedeemResultTask;

import app.effect.PromptImageSet;
import app.network.call.SubmitDataRequest;

import org.json.JSONObject;

public final class RoomJoinTask implements Runnable {
    public final PromptImageSet callback;
    public final Activity activity;
    public final long roomId;
    public final String roomKey;

    public RoomJoinTask(PromptImageSet promptImageSet, long roomId, String roomKey, Activity activity) {
        this.callback = promptImageSet;
        this.roomId = roomId;
        this.roomKey = roomKey;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PromptImageSet callback = this.callback;
        long roomId = this.roomId;
        String key = this.roomKey;

        try {
            JsonRequest req = new SubmitDataRequest(callback.getId(), roomId, key);
            int result = req.getJSONResult();
            // Only one retry is made: if the second request again returns 206, it falls through to
            // the toast as "ERROR:206".
            if (result == 206) {
                long first = req.response.getLong("k");
                long second = req.response.getLong("l");
                // updateTimes changes nothing until fetchServerTimes has filled the cache, and a
                // negative "k" or "l" clears the cache instead.
                ServerTimeSync.getInstance().updateTimes(first, second);
                req = new SubmitDataRequest(callback.getId(), roomId, key);
                result = req.getJSONResult();
            }
            Activity ac = this.activity;
            try {
                if (result == 0) {
                    long first = req.response.getLong("k");
                    long second = req.response.getLong("l");
                    ServerTimeSync.getInstance().updateTimes(first, second);
                    JSONObject response = req.response;
                    ac.runOnUiThread(new RedeemResultTask(response, ac));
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
