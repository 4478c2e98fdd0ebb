/*
 * Drives the own-profile header: the constructor fills the username, name, hobby, stats and avatar
 * views from SessionManager and related static state, then routes their clicks to onClick. onClick
 * opens other screens or dialogs. Tapping the name opens an input dialog whose OK button, through
 * NameDialogConfirmListener, calls saveNameFromDialog. That method checks the text and enqueues a
 * profile update, and ProfileNameUpdateHandler later calls applyNameUpdate, which applies the
 * result on the UI thread. loadAvatar and setAvatarBytes refresh the avatar image. Static session
 * fields are read when each method runs, so the views show the state at that moment.
 */
package profileui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.banner.ChatItemBinder;
import app.chat.ConfirmDialogListener;
import app.chat.UserPrefs;
import app.chat.action.ProfileUpdateRequest;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.listeners.AvatarLoader;
import app.theme.ThemeManager;
import app.listeners.ActivityNavigator;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.PermissionHelper;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderEtNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.LikesActivity;
import live.aha.ui.R;
import live.aha.ui.SetHobbiesActivity;
import live.aha.ui.SetMyUsernameActivity;
import live.aha.ui.TrackingInstant;

public final class ProfileHeaderController implements View.OnClickListener {
    private AppCompatActivity activity;
    private ImageView avatarView;
    /**
     * Handed to the avatar picker's ConfirmDialogListener when the avatar is tapped.
     */
    private final PermissionHelper listener;

    public ProfileHeaderController(final AppCompatActivity activity, final View view, final PermissionHelper listener) {
        this.activity = activity;

        // Assumes the activity has a support action bar; a null one would fail here.
        activity.getSupportActionBar().setTitle(R.string.tab_profile);
        this.listener = listener;

        ViewGroup vg = (ViewGroup) view;

        final TextView username = (TextView) view.findViewById(R.id.tv_my_username);
        // The username comes from SessionManager.systemMessage; null or empty shows the
        // blank-field hint instead.
        final String myUsername = SessionManager.systemMessage;
        if (myUsername != null && myUsername.length() > 0) {
            username.setText(SessionManager.systemMessage);
        } else {
            username.setText(R.string.profile_blank_field_hint);
        }
        // onClick opens SetMyUsernameActivity only while no username is set.
        username.setOnClickListener(this);
        final TextView name = (TextView) view.findViewById(R.id.tv_name);
        final String lastNickname = SessionManager.lastNickname;
        if (lastNickname != null && lastNickname.length() > 0) {
            name.setText(SessionManager.lastNickname);
        } else {
            name.setText(R.string.profile_blank_field_hint);
        }
        name.setOnClickListener(this);

        final TextView hobby = (TextView) view.findViewById(R.id.tv_hobby);
        // hobbies must be non-null here; when non-empty the label becomes the change string,
        // otherwise the layout's text stays.
        if (SessionManager.hobbies.length() > 0) {
            hobby.setText(R.string.change);
        }
        hobby.setOnClickListener(this);
        this.avatarView = view.findViewById(R.id.iv_avatar);
        // Makes the avatar a square whose side is the smaller screen dimension, e.g. a 1080x2340
        // screen gives 1080x1080.
        final int[] size = AppUtils.getScreenSize(activity);
        final int minDim = Math.min(size[0], size[1]);
        final ViewGroup.LayoutParams lp = this.avatarView.getLayoutParams();
        lp.width  = minDim;
        lp.height = minDim;
        this.avatarView.setLayoutParams(lp);
        this.avatarView.setOnClickListener(this);

        // These buttons are looked up on the activity, not the passed view, so they must exist in
        // the activity's layout.
        activity.findViewById(R.id.bt_points).setOnClickListener(this);
        activity.findViewById(R.id.bt_likes).setOnClickListener(this);
        activity.findViewById(R.id.bt_crystals).setOnClickListener(this);
        activity.findViewById(R.id.bt_gifts).setOnClickListener(this);

        // Counts are filled only for a logged-in session; otherwise the layout's default text
        // remains.
        if (TrackingInstant.isLoggedIn()) {
            final TextView tvBadge = (TextView) activity.findViewById(R.id.tv_points);
            // String.valueOf keeps the count from going to setText(int), which would treat the
            // number as a resource id.
            tvBadge.setText(String.valueOf(ChatDataHelper.badgeCount));

            ((TextView) activity.findViewById(R.id.tv_crystals))
                    .setText(String.valueOf(SessionManager.getLatestCount()));

            ((TextView) activity.findViewById(R.id.tv_likes))
                    .setText(String.valueOf(SessionManager.zoneCount));

            ((TextView) activity.findViewById(R.id.tv_gifts))
                    .setText(String.valueOf(SessionManager.ngrLevel));
        }

        loadAvatar();
        ChatItemBinder.bindHobbyTags(activity, UserProfile2.parseHobbies(activity, SessionManager.hobbies));
    }

    /**
     * Runs the name-update result on the UI thread: code 0 shows the new name, stores it in
     * SessionManager.lastNickname and persists it through UserPrefs. Two specific codes get their
     * own toasts, and any other code shows ERROR: followed by the code.
     */
    public static void applyNameUpdate(final ProfileHeaderController controller, final View view, final String text, final int code) {
        final Runnable applyNameUpdate = () -> {
            final AppCompatActivity activity = controller.activity;
            try {
                if (code == 0) {
                    ((Button) view).setText(text);
                    SessionManager.lastNickname = text;

                    UserPrefs.saveUserInfo(-1L, activity, text);
                } else if (code == 19235) {
                    AppUtils.showShortToast(activity, R.string.error_network_not_available);
                } else if (code == 103) {
                    AppUtils.showShortToast(activity, R.string.error_not_connected);
                } else {
                    AppUtils.showLongToast(activity, "ERROR:" + code);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        };
        // Posting to the UI thread lets the update callback arrive on any thread.
        controller.activity.runOnUiThread(applyNameUpdate);
    }

    public static void saveNameFromDialog(final ProfileHeaderController controller, final AlertDialog dialog, final View view) {
        // Input is trimmed, so whitespace-only text counts as empty and just closes the dialog.
        final String editTextContent = (((EditText) dialog.findViewById(R.id.et)).getText()).toString().trim();
        if (editTextContent.length() > 0) {
            final AppCompatActivity activity = controller.activity;
            // Offensive text keeps the name dialog open and shows a warning whose OK button
            // dismisses the name dialog through DialogDismissListener.
            if (AppUtils.containsForbiddenWords(activity, editTextContent)) {
                new CustomAlertBuilder(activity, 1)
                        .setTitle(R.string.error_invalid)
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.toast_offsensive_words)
                        .setPositiveButton(R.string.ok, new DialogDismissListener(dialog))
                        .show();
            } else {
                final ArrayList<String> keys = new ArrayList<>();
                final ArrayList<String> values = new ArrayList<>();
                // The update is sent as parallel key and value lists; key n carries the new name.
                keys.add("n");
                values.add(editTextContent);
                // Enqueued for later; the dialog closes right away and the outcome arrives through
                // ProfileNameUpdateHandler to applyNameUpdate.
                ProfileUpdateRequest.enqueueProfileUpdate(activity, keys, values,
                        new ProfileNameUpdateHandler(controller, view, editTextContent));
                // A failed dismiss is swallowed so it does not propagate after the update is
                // already queued.
                try {
                    dialog.dismiss();
                } catch (Exception ex) {}
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Delegates to AvatarLoader, which loads the large avatar into the square view sized in the
     * constructor.
     */
    public final void loadAvatar() {
        new AvatarLoader().loadLargeAvatar(activity, avatarView, true);
    }

    public final void setAvatarBytes(final Resources resources, final byte[] bytes) {
        // decodeByteArray returns null for bytes that are not a decodable image, which selects the
        // default-avatar branch; bytes must be non-null because its length is read.
        Bitmap originalAvatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        final AppCompatActivity activity = this.activity;
        final ImageView imageView = this.avatarView;
        if (originalAvatar != null) {
            final BitmapDrawable drawable = new BitmapDrawable(resources, originalAvatar);
            UserPrefs.getGender(activity);
            final int avatarMode = UserProfile.NO_FLAGS;
            imageView.setImageDrawable(drawable);
        } else {
            UserPrefs.getGender(activity);
            final int avatarMode = UserProfile.NO_FLAGS;
            final Context context = imageView.getContext();
            imageView.getContext();
            final HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            final ConcurrentHashMap<String, UserProfile> profiles = TrackingInstant.userCache;
            // Undecodable data shows the theme's unknown-avatar drawable instead of leaving the
            // old image.
            imageView.setImageDrawable(
                    ThemeManager.getDrawableOrNullCopy(context, R.drawable.avatar_unknown_default));
        }
    }

    @Override
    public final void onClick(final View view) {
        // Dispatch is by view id, so one listener serves every header view wired in the
        // constructor; unlisted ids do nothing.
        final int viewId = view.getId();
        final AppCompatActivity activity = this.activity;

        if (viewId == R.id.iv_avatar) {
            final HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            // The media options come from a string array resource; ConfirmDialogListener handles
            // the chosen item with the permission helper.
            final String[] titles = activity.getResources().getStringArray(R.array.select_media);
            new CustomAlertBuilder(activity, 0, true)
                    .setTitle(activity.getString(R.string.upload_avatar))
                    .setItems(titles, new ConfirmDialogListener(activity, this.listener))
                    .show();
        } else if (viewId == R.id.bt_points) {
            ActivityNavigator.openBuyPoints(activity);
        } else if (viewId == R.id.bt_likes) {
            activity.startActivity(new Intent(activity, LikesActivity.class));
            AnimHelper.applyBackTransition(activity);
        } else if (viewId == R.id.bt_crystals) {
            ActivityNavigator.openCrystal(activity);
        } else if (viewId == R.id.bt_gifts) {
            activity.startActivity(new Intent(activity, ReceivedGiftsActivity.class));
            AnimHelper.applyBackTransition(activity);
        } else if (viewId == R.id.tv_my_username) {
            final String myUsername = SessionManager.systemMessage;
            if (myUsername == null || myUsername.length() == 0) {
                // Request code 1242 must match the activity's result handling; this screen opens
                // only while no username is set, otherwise a toast is shown.
                activity.startActivityForResult(new Intent(activity, SetMyUsernameActivity.class), 1242);
                AnimHelper.applyBackTransition(activity);
            } else {
                AppUtils.showLongToast(activity, R.string.error_username_already_set);
            }
        } else if (viewId == R.id.tv_name) {
            final String lastNickname = SessionManager.lastNickname;
            // Prefills the dialog with the current nickname, or with empty text when there is
            // none.
            final AlertDialog dialog = new CustomAlertBuilderEtNew(activity, 1)
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .setTopIcon(R.drawable.img_points_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                    .setTitle(R.string.name)
                    .setMessage(lastNickname == null ? "" : lastNickname)
                    .show();
            // Looked up after show() because the dialog's views exist only once it is shown; the
            // new listener does not dismiss, so the dialog stays open until saveNameFromDialog
            // closes it.
            final Button actionButton = dialog.findViewById(R.id.bt_action);
            actionButton.setText(R.string.ok);
            actionButton.setOnClickListener(
                    new NameDialogConfirmListener(this, dialog, view));
        } else if (viewId == R.id.tv_hobby) {
            // Request code 995 identifies the hobbies result for the activity.
            activity.startActivityForResult(new Intent(activity, SetHobbiesActivity.class), 995);
            AnimHelper.applyBackTransition(activity);
        }
    }
}
