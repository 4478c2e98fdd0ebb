package common.fragmentbinding;

import android.app.Activity;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

/**
 * One job per kind:
 * <ul>
 *   <li>3 (on an executor): loads the next page of received gifts, GiftListRequest.loadMoreGifts
 *   with the activity and the UpdateCallback in arg;</li>
 *   <li>9 (on the UI thread): a profile picture finished downloading, so the
 *   ProfileOthersNewActivity shows it.</li>
 * </ul>
 */
public final class ProfileUpdateTask implements Runnable {
    private final int kind;
    private final Activity activity;
    private final Object arg;

    public ProfileUpdateTask(int kind, Activity activity, Object arg) {
        this.kind = kind;
        this.activity = activity;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                GiftListRequest.loadMoreGifts(activity, (UpdateCallback) arg);
                break;
            case 9:
                ProfileOthersNewActivity.showAvatar((ProfileOthersNewActivity) activity);
                break;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
