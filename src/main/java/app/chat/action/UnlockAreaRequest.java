/*
 * Requests an area unlock with the session id and stats packed into "ed". requestUnlock runs it
 * synchronously and, on success, syncs the time offset and the session timestamps.
 */
package app.chat.action;

import app.chat.CdnConfig;
import app.util.AppUtils;
import app.util.IntBox;

import text.InterpolationUtils;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.JsonRequest;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import call.UpdateCallback;

import org.greenrobot.eventbus.EventBus;

public final class UnlockAreaRequest extends JsonRequest {


    private UnlockAreaRequest(Context context) {
        super(false, true);
        final StringBuilder sb = InterpolationUtils.createBuilder("s=")
                .append(BaseRequest.getSessionIdIfPossible(context)).append('&');
        AppUtils.appendStatsParams(context, sb);
        InterpolationUtils.putParam(sb, this.request, "ed");
    }

    @Override
    protected String getRequestURL() {
        return CdnConfig.DOMAIN + "app.example/unlock_area";
    }

    public static void requestUnlock(Activity activity, UpdateCallback updateCallback) {
        try {
            final UnlockAreaRequest request = new UnlockAreaRequest(activity);
            final int result = request.getJSONResult();
            // Unlike in MessageSendTask, a missing "pts" here throws, as does a missing "ut" or
            // "ts", and that skips both the update event and the callback.
            if (result == 0) {
                ChatDataHelper.syncTimeOffset = request.response.getLong("ut");
                SessionManager.tryUpdateTimestamp(request.response.getInt("pts"), request.response.getLong("ts"));
                EventBus.getDefault().post(new IntBox(2));
            }

            // Every non-zero result still reaches the callback, along with whatever response was
            // parsed.
            updateCallback.onUpdate(result, request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
