package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.List;

import app.chat.CdnConfig;
import app.effect.UserProfile;
import app.util.AppUtils;
import call.UpdateCallback;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SessionManager;

import text.InterpolationUtils;

/**
 * One runnable for several small jobs; kind picks the job and the types of the two arguments.
 * Kind 2 (on a worker thread): loads the offer wall list and reports the server code with the
 * response (JSON arrays "d" packages, "d2" points, "d3" descriptions) to the callback.
 * Kind 8 (UI thread): applies a reloaded profile to the open chat. Kind 9 (UI thread): shows a
 * downloaded drawable as the text view's background. Kind 10: sorts polled messages and hands them
 * to the session's dispatcher. Kind 12 (UI thread): shows a short toast with the text.
 */
public final class ShowToastQuietTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ShowToastQuietTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                final UpdateCallback callback = (UpdateCallback) second;
                final OfferListRequest request = new OfferListRequest((Context) first);
                final int result = request.getJSONResult();
                callback.onUpdate(result, result == 0 ? request.response : null);
                break;
            }
            case 8:
                ChatActivity.applyChatDataSafe((ChatActivity) first, (UserProfile) second);
                break;
            case 9:
                ((TextView) first).setBackground((Drawable) second);
                break;
            case 10:
                SessionManager.sortAndDispatch((SessionManager) first, (List) second);
                break;
            default:
                AppUtils.showShortToast((Activity) first, (String) second);
                break;
        }
    }

    /**
     * The offer wall list: the "sop" call with gt=ofw, session and stats in "ed".
     */
    private static final class OfferListRequest extends JsonRequest {
        OfferListRequest(Context context) {
            super(true, true);
            request.addParam("gt", "ofw");
            final StringBuilder sb = new StringBuilder();
            AppUtils.appendStatsParams(context, sb);
            InterpolationUtils.putParam(sb, request, "ed");
        }

        @Override
        protected String getRequestURL() {
            return CdnConfig.cdnUrl + "sop";
        }
    }
}
