/*
 * Runs one request, chosen by mode, on whatever thread executes it. Mode 0 loads an animation
 * pack's JSON for requestParam and passes the list of animation names to the callback with code 0.
 * Any other mode sends a BlockUserRequest for requestParam. On a zero result it updates the join
 * time and sync state, then calls back with code 0 and no data. Exceptions are logged, and the
 * callback is then not called.
 */
package app.effect;

import app.util.AnimPack;

import android.app.Activity;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;

import call.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

import app.chat.action.BlockUserRequest;
import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequestTask implements Runnable {


    public final UpdateCallback callback;
    public final Activity activity;
    public final String requestParam;
    public final int mode;

    public RequestTask(final int mode,
                       final Activity act,
                       final UpdateCallback callback,
                       final String param) {
        this.mode = mode;
        this.activity = act;
        this.requestParam = param;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // In mode 0 the callback is called without a null check, unlike the default mode.
        switch (mode) {
            case 0:
                try {
                    final String jsonResult = new AnimPack(activity, requestParam).loadJson();
                    if (jsonResult != null) {
                        final JSONObject jo = new JSONObject(jsonResult);
                        // Expects an "AnimationSets" object holding an "Animation" array of
                        // objects that each have a "name". A missing key throws, and the error is
                        // logged without a callback. An empty array reports an empty list.
                        final JSONArray jArray = jo.getJSONObject("AnimationSets").getJSONArray("Animation");
                        List<String> names = new ArrayList<>();
                        final int size = jArray.length();
                        for (int i = 0; i < size; ++i) {
                            names.add(jArray.getJSONObject(i).getString("name"));
                        }
                        // onUpdate runs on the thread that runs this task, which need not be the
                        // UI thread.
                        callback.onUpdate(0, names);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    // Only result 0 counts. "j" is stored in SessionManager.joinTime before the
                    // isResultOk check, and the record is deleted and the sync key saved only when
                    // that check passes. The callback may be null in this mode.
                    final JsonRequest jRequest = new BlockUserRequest(this.activity, true, requestParam);
                    if (jRequest.getJSONResult() == 0) {
                        if (jRequest.response.has("j")) {
                            SessionManager.joinTime = jRequest.response.getLong("j");
                            // The stored join time is turned into the bits that isResultOk checks
                            // and that setSyncKey saves.
                            final int result = ChatMessageUtils.getMessageTypeBits(SessionManager.joinTime);
                            if (FriendManager.isResultOk(
                                    this.activity,
                                    result
                            )) {
                                ChatDataHelper.deleteRecord(this.activity, requestParam);
                                UserPrefs.setSyncKey(
                                        this.activity,
                                        result
                                );
                            }
                        }
                        // Reached on any zero result, whether or not "j" was present or isResultOk
                        // passed.
                        if (callback != null) {
                            callback.onUpdate(0, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }
    }
}
