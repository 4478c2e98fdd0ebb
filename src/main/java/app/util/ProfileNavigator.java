/*
 * Opens another user's profile or chat screen from any activity. openProfileById uses a
 * UserProfile cached by TrackingInstant when one exists. Otherwise it fetches the user, right away
 * when logged in or through a ChatOpenTask queued with SessionManager when not, and the fetch
 * callback opens the profile. Each successful launch is made for a result with a fixed request
 * code and followed by the opening slide inherited from AnimHelper.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.chat.ui.ActionClickListener;
import app.effect.UserProfile;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatOfficialActivity;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import common.customview.CustomAlertBuilderNew;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class ProfileNavigator extends AnimHelper {

    /**
     * Value sent as the source extra by openProfile.
     */
    public static final int defaultSource = 0;
    /**
     * Opens a profile page by user id.
     * Looks up cached UserProfile; if not found, requests it first and then opens.
     */
    public static void openProfileById(Activity activity, int source, String userId) {
        final UserProfile cached = TrackingInstant.getUser(activity, userId);

        if (cached == null) {
            // The branches differ only in timing: SourceProfileCallback now, or later a
            // ChatOpenTask that uses ProfileOpenCallback. Both open the page only for result 0
            // with a non-null user.
            if (TrackingInstant.isLoggedIn()) {
                FriendManager.getInstance().requestFriend(activity,
                        new SourceProfileCallback(activity, source), userId);
            } else {
                SessionManager.addCallback(new ChatOpenTask(activity, source, userId));
            }
        } else {
            openProfileWithSource(activity, cached, source);
        }
    }

    /**
     * Opens the profile detail page for a given UserProfile with the default source.
     */
    public static void openProfile(Activity activity, UserProfile user) {
        final Intent intent = new Intent(activity, ProfileOthersNewActivity.class);
        intent.putExtra("live.aha.dt", user.userId);
        // The source rides in "live.aha.dt8"; here it is always defaultSource, 0.
        intent.putExtra("live.aha.dt8", defaultSource);
        activity.startActivityForResult(intent, 155);
        applyBackTransition(activity);
    }

    /**
     * Opens the profile detail page for a given UserProfile with the given source.
     */
    public static void openProfileWithSource(Activity activity, UserProfile user, int source) {
        final Intent intent = new Intent(activity, ProfileOthersNewActivity.class);
        intent.putExtra("live.aha.dt", user.userId);
        intent.putExtra("live.aha.dt8", source);
        activity.startActivityForResult(intent, 155);
        applyBackTransition(activity);
    }

    /**
     * Opens the chat screen with the given user.
     * Selects ChatOfficialActivity or ChatActivity based on message-center / reserved userId.
     */
    public static void openChat(Activity activity, UserProfile user) {
        final String userId = user.userId;
        // Example: "12345" is all digits and opens ChatActivity, unless AppUtils.isReservedUserId
        // accepts it or the profile is a message center, which opens ChatOfficialActivity. Ids
        // that are neither all digits nor prefixed "sayhi_" open nothing.
        if (AppUtils.isAllDigits(userId)) {
            final Class<?> clazz =
                    !AppUtils.isReservedUserId(userId) && !user.isMessageCenter()
                            ? ChatActivity.class
                            : ChatOfficialActivity.class;

            final Intent intent = new Intent(activity, clazz);
            intent.putExtra("live.aha.dt", userId);
            if (activity instanceof ProfileOthersNewActivity) {
                // Set only when the chat is opened from the profile page.
                intent.putExtra("live.aha.dt7", true);
            }
            activity.startActivityForResult(intent, 1520);
            applyBackTransition(activity);

        } else if (userId.startsWith("sayhi_")) {
            try {
                final Uri source = Uri.parse("sayhi://chat/" + userId);
                final Intent intent = new Intent("android.intent.action.VIEW", source);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("aha");
                activity.startActivityForResult(intent, 756);
                applyBackTransition(activity);
            } catch (ActivityNotFoundException ignore) {
                // When nothing handles the URI, a hint dialog appears; OK passes action 3 to
                // ActionClickListener and cancel only dismisses.
                final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 0)
                        .setTopIcon(R.drawable.img_add_request_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                final AlertDialog dialog = builder.setTitle(R.string.title_select_action)
                        .setCancelable(true)
                        .setMessage(R.string.user_from_other_app_hint)
                        .show();
                builder.setOnActionListener(R.string.ok, new ActionClickListener(activity, dialog, 3));
                builder.setOnActionCancelListener(R.string.cancel, v -> dialog.dismiss());
            } catch (Exception e) {
                // Any other launch failure is only printed.
                e.printStackTrace();
            }
        }
    }
}
