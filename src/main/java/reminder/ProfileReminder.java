package reminder;

import android.content.Intent;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.MyProfileActivity;

import common.customview.CustomAlertBuilder;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

/**
 * Reminds a user without a profile picture to upload one; the picture is set on the profile
 * screen, whose result MainActivity handles as request 1000.
 */
public final class ProfileReminder {
    private ProfileReminder() {}

    public static void showReminder(MainActivity activity) {
        final String avatar = SessionManager.imageList;
        if (avatar != null && avatar.length() > 0) {
            return;
        }
        new CustomAlertBuilder(activity, CustomAlertBuilder.ANIM_TYPE_NONE)
                .setTitle(R.string.upload_avatar)
                .setMessage(R.string.profile_reminder_message)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        activity.startActivityForResult(new Intent(activity, MyProfileActivity.class), 1000))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
