/*
 * After a purchase, runs a SessionRequest for the app id and token and reports the result with the
 * Purchase to the callback. On result 0 it reads the point total "pts", defaulting to 0, and
 * passes it with "ts" to SessionManager.tryUpdateTimestamp. When that returns true, a success
 * message with the point count is saved as a message-center entry and posted as a notification
 * before the callback runs. Non-zero results go straight to the callback. An exception while
 * handling a 0 result returns without calling it.
 */
package app.chat;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;

import call.UpdateCallback;
import app.effect.UserProfile;
import app.util.AppUtils;
import app.util.ProgressCallback;
import com.melrabex.chatroulette.request.SessionRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.R;

public final class PurchaseVerifyTask implements Runnable {
    public final String appId;
    public final String token;
    public final Context context;
    public final UpdateCallback callback;
    public final com.android.billingclient.api.Purchase purchase;

    /**
     * The parameter is a ProgressCallback stored as an UpdateCallback, so ProgressCallback must be
     * assignable to UpdateCallback.
     */
    public PurchaseVerifyTask(
            @NonNull String appId,
            @NonNull String token,
            @NonNull Context context,
            @NonNull ProgressCallback callback,
            @NonNull com.android.billingclient.api.Purchase purchase) {
        this.appId = appId;
        this.token = token;
        this.context = context;
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        final String myId = this.appId;
        final String mToken = this.token;
        final var context = this.context;
        try {
            final SessionRequest request = new SessionRequest(context, myId, mToken);
            int rt = request.getJSONResult();
            final var cb = this.callback;
            final var purchase = this.purchase;
            if (rt == 0) {
                try {
                    request.response.getInt("pts");
                } catch (Exception ignore) {
                }
                try {
                    // A missing or non-integer pts leaves points at 0, which still goes to
                    // tryUpdateTimestamp.
                    int points = 0;
                    try {
                        points = request.response.getInt("pts");
                    } catch (Exception ignore) {
                    }

                    boolean needsPostPurchase = SessionManager.tryUpdateTimestamp(points, request.response.getLong("ts"));
                    final int addedPoints = request.response.optInt("add", 0);
                    final String message;
                    if (needsPostPurchase) {
                        // Example: with points 50, the text is the purchase-success string, a
                        // space, then the you-have-points string formatted with "50".
                        message = (context.getString(R.string.purchase_succeed) + " " + context.getString(R.string.you_have_points_now, "" + points));
                    } else {
                        message = null;
                    }

                    if (message == null) {
                        // Returning here skips the onUpdate below, which the message path reaches
                        // by falling through.
                        cb.onUpdate(rt, purchase);
                        return;
                    } else {
                        final UserProfile u = AppUtils.getMessageCenterItem(context);
                        final long now = System.currentTimeMillis();
                        final ContentResolver cr = context.getContentResolver();
                        ChatDataHelper.saveUser(cr, (u));
                        ChatDataHelper.insertMessageIfAbsent(now, cr, u.userId, "s://".concat(message), (short) 0);
                        NotificationHelper.postMessage(context, u, message, 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here means the callback is not called when handling a 0 result
                    // fails.
                    return;
                }
            }

            try {
                cb.onUpdate(rt, purchase);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
