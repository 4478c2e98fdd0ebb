/*
 * Runs one deferred action chosen by an int kind, using three untyped arguments captured at
 * construction. Kind 2 waits briefly and then starts a view animation on the UI thread. Kind 3
 * requests account deletion and reports a localized message. Kind 4 checks connectivity and login,
 * sends a DeleteRequest and reports its status. Kind 5 downloads a file from the CDN, saves it and
 * copies its entries into a map. Kind 6 saves a download to a file and clears its pending key, and
 * any other kind shows a rewarded ad. Results go back through listener or callback arguments, and
 * several branches write static fields of SessionManager and TrackingInstant.
 */
package androidx.work.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import app.chat.action.DeleteRequest;

import call.UpdateCallback;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.StringResultListener;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.melrabex.chatroulette.request.AccountRequest;
import com.melrabex.chatroulette.request.ImageDownloader;
import com.melrabex.chatroulette.request.JsonRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.ChatDialogRunnable;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.UiRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONObject;

import app.effect.UserProfile;

import app.util.AppUtils;


/**
 * Runs one of several captured actions, chosen by its kind. (Kinds 0 and 1, WorkManager's and
 * Play services Tasks' own callbacks that nothing in the app creates, are left out.)
 */
public final class NetworkTaskRunnable implements Runnable {
    /**
     * b, c and d hold the constructor's first to third arguments, typed only by the branch that a
     * selects.
     */
    public final Object b;
    public final Object c;
    public final Object d;
    public final int a;

    public NetworkTaskRunnable(Object first, Object second, Object third, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object third = this.d;
        Object second = this.c;
        Object first = this.b;
        switch (kind) {
            // Kinds 0 and 1 were WorkManager's Processor and the Play services Tasks continuation
            // lambdas (merged in here); the libraries run their own.
            case 2:
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                try {
                    // The 100 ms sleep blocks whichever thread runs this. The view and animation
                    // are then handed to a kind-2 UiRunnable on the activity's UI thread, and an
                    // interruption or a failed cast ends the run silently.
                    Thread.sleep(100);
                    ((Activity) first).runOnUiThread(new UiRunnable(2, (View) second, (Animation) third));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 3:
                Context context = (Context) first;
                String text = (String) second;
                StringResultListener resultListener = (StringResultListener) third;
                // Statuses 0 and 195 both produce the "done" text while the listener still
                // receives the raw code; any other status gets the send-failed text.
                int deleteResult = new AccountRequest(SessionManager.userId, text).getJSONResult();
                if (deleteResult == 0) {
                    text = context.getString(R.string.delete_account_done);
                } else if (deleteResult == 195) {
                    text = context.getString(R.string.delete_account_done);
                } else {
                    text = context.getString(R.string.msg_status_send_failed);
                }
                try {
                    // Anything the listener throws is swallowed, including the
                    // NullPointerException from a null listener.
                    resultListener.onResult(deleteResult, text);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 4:
                Activity activity = (Activity) first;
                StringResultListener listener = (StringResultListener) second;
                String userKey = (String) third;
                try {
                    // The checks run in order, each without a server call: no network reports
                    // 19235, then not logged in reports 103. A null listener at either point
                    // throws into the outer catch, which only prints the trace.
                    if (!AppUtils.isNetworkConnected(activity)) {
                        listener.onResult(19235, null);
                        return;
                    }
                    ExecutorService executorService = SessionManager.executor;
                    if (!TrackingInstant.isLoggedIn()) {
                        listener.onResult(103, null);
                        return;
                    }
                    JsonRequest deleteRequest = new DeleteRequest(activity, userKey);
                    int result = deleteRequest.getJSONResult();
                    UserProfile cachedUser;
                    if (result == 0) {
                        // The cached user is looked up before the response is read; the listener
                        // hears 0 only when that lookup finds a user, and otherwise no callback is
                        // made.
                        cachedUser = TrackingInstant.findCachedUser(activity.getContentResolver(), userKey, false);
                        // The response's "j" long overwrites the static SessionManager.joinTime.
                        // Its message-type bits, kind 1 and the user key go to a
                        // ChatDialogRunnable posted to the UI thread.
                        SessionManager.joinTime = deleteRequest.response.getLong("j");
                        activity.runOnUiThread(new ChatDialogRunnable(activity, ChatMessageUtils.getMessageTypeBits(SessionManager.joinTime), 1, userKey));
                        if (cachedUser != null && listener != null) {
                            try {
                                listener.onResult(0, null);
                                return;
                            } catch (Exception ignored) {
                                return;
                            }
                        }
                        return;
                    } else {
                        // Non-zero statuses are passed to the listener unchanged, and a null
                        // listener is skipped here.
                        try {
                            if (listener != null) {
                                listener.onResult(result, null);
                            }
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                String fileName = (String) first;
                HashMap hashMap = (HashMap) second;
                UpdateCallback updateCallback = (UpdateCallback) third;
                try {
                    // The address is CdnConfig.cloudfrontHostH followed by "lan/" and the file
                    // name, passed through CdnConfig.route; for the name "en.json" the raw address
                    // is that host plus "lan/en.json".
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(CdnConfig.route(CdnConfig.cloudfrontHostH + "lan/" + fileName)).openConnection();
                    try {
                        httpURLConnection.setInstanceFollowRedirects(true);
                        // Any status other than 200 skips the body, yet the callback below still
                        // runs, because only an exception bypasses it.
                        httpURLConnection.setConnectTimeout(10000);
                        if (httpURLConnection.getResponseCode() == 200) {
                            httpURLConnection.getResponseMessage();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            try {
                                // Only the first line of the body is read, and it is written to
                                // rootDir/fileName before parsing. A body that is not JSON is
                                // therefore still saved, then the JSONObject constructor throws
                                // and the callback is skipped; an empty body gives null and fails
                                // at getBytes.
                                String content = bufferedReader.readLine();
                                File file = new File(CdnConfig.rootDir, fileName);
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                fileOutputStream.write(content.getBytes());
                                fileOutputStream.close();
                                JSONObject json = new JSONObject(content);
                                Iterator<String> keys = json.keys();
                                while (keys.hasNext()) {
                                    String entryKey = keys.next();
                                    // Each value is cast to String, so a non-string value throws
                                    // mid-loop, and the entries copied before it stay in the map.
                                    hashMap.put(entryKey, (String) json.get(entryKey));
                                }
                            } finally {
                                bufferedReader.close();
                            }
                        }
                    } finally {
                        // Both finally blocks run even when parsing throws, so the reader is
                        // closed and the connection released before the outer catch.
                        httpURLConnection.disconnect();
                    }
                    if (updateCallback != null) {
                        updateCallback.onUpdate(0, null);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                String savedName = (String) first;
                String key = (String) second;
                UpdateCallback callback = (UpdateCallback) third;
                ConcurrentHashMap userCache = TrackingInstant.userCache;
                try {
                    // The callback and removal from TrackingInstant.pendingKeys happen only after
                    // the save succeeds; if the save or the callback throws, the key stays
                    // pending.
                    ImageDownloader.saveUrlToFile(CdnConfig.rootDir, savedName, key);
                    callback.onUpdate(0, savedName);
                    TrackingInstant.pendingKeys.remove(key);
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                    return;
                }
            // Kind 7 (MainBottomController.showRewardAfterDelay), and any kind not above, shows a rewarded ad.
            default:
                // There is no try block here, so arguments of the wrong type throw
                // ClassCastException out of run().
                MainBottomController.showRewardAd((MainBottomController) first, (PAGRewardedAd) second, (RewardedAd) third);
                return;
        }
    }
}
