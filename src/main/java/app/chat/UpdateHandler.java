package app.chat;

import android.app.Activity;
import android.content.SharedPreferences;

import app.chat.action.MultiTaskRunnable;
import app.util.AppUtils;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.ui.R;

import org.json.JSONObject;

/**
 * Dispatches a callback result by type: 0 stores a channel on a SessionManager, 1 handles a time-sync
 * reply for an Activity, and every other value forwards the result to a ProfileOthersNewActivity.
 */
public final class UpdateHandler implements call.UpdateCallback {

    public final int type;
    public final Object target;
    public final Object extra;
    public UpdateHandler(int type, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onUpdate(int id, Object what) {
        switch (this.type) {
            case 0: {
                SessionManager ts = (SessionManager) target;
                String prop = (String) extra;
                // The channel is kept whatever the result: after a failure the next login sends it
                // again, and after a success it matches the server's, so an older one can't return.
                ts.channel = prop;
            }
            break;
            // The default sits above case 1, but case 1 still matches first; the break keeps
            // default from falling into it.
            default: {
                ProfileOthersNewActivity pona = (ProfileOthersNewActivity) target;
                String uuid = (String) extra;
                pona.runOnUiThread(new MultiTaskRunnable(4, pona, what, uuid));
            }
            break;
            case 1: {
                Activity ac = (Activity) target;
                Boolean isOn = (Boolean) extra;
                // A failed cast, a missing "ut" key or a null extra is caught here, so no
                // preference is written and nothing propagates.
                try {
                    if (id == 0) {
                        JSONObject jo = (JSONObject) what;
                        // The offset is stored first, so if it fails the preference below is not
                        // written.
                        ChatDataHelper.syncTimeOffset = jo.getLong("ut");
                        boolean isOn2 = isOn;
                        final SharedPreferences sp = ac.getSharedPreferences("rxs", 0);
                        final SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("OffCal", isOn2).apply();
                    }
                    else if (id == 103) {
                        AppUtils.showLongToast(ac, R.string.error_not_connected);
                    }
                    else if (id == 19235) {
                        AppUtils.showLongToast(ac, R.string.error_network_not_available);
                    }
                    else {
                        // Ids without their own message show the raw code, e.g. "ERROR:500".
                        AppUtils.showShortToast(ac, "ERROR:" + id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

}
