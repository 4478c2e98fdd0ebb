/*
 * Holds static helpers for room screens. The ban flow resets the room controller and shows one
 * shared ban notice. A "user entered" popup is tracked in the static mCurrentPopupWindow, so each
 * new one replaces the previous; notifyUserEnter sets that field, while dismissPopupWindow,
 * clearPopupWindow and the popup's own dismiss listener clear it. The remaining helpers build a
 * text-input dialog that reports through integer-coded callbacks, a seat-action popup menu, and
 * one- or two-button alerts, all styled with the bg_member_dialog window background.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.chatroom2.ChatUserInfo;

import app.room.UserInfoCache;

import app.util.AppUtils;

import com.bumptech.glide.Glide;

import com.dorraro.voice.RoomController;

import call.UpdateCallback;

import io.agora.chatroom.R;

import java.util.ArrayList;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

public class AlertUtil {

    /**
     * Treats banEventTime[0] as a one-shot flag. A null or empty array does nothing, and zero just
     * finishes the activity. Any other value resets the RoomController, shows the ban notice, then
     * zeroes the element, so a second call with the same array finishes the activity instead of
     * showing the notice again.
     */
    public static void alertBanEvent(final FragmentActivity activity, final long[] banEventTime) {
        if(banEventTime == null || banEventTime.length < 1) return;
        if(banEventTime[0] == 0) {
            activity.finish();
            return;
        }
        RoomController roomManager = RoomController.getInstance(activity, false);
        roomManager.reset();
        showBanHintDialog(activity);
        banEventTime[0] = 0;
    }

    /**
     * Needs the empty public constructor so the fragment manager can recreate it after a
     * configuration change. Both the OK button and cancelling end by finishing the host activity.
     */
    public static class BanHintDialog extends DialogFragment {

        public BanHintDialog() {
            // Required empty public constructor
        }

        /**
         * Finishes the host activity when the notice is dismissed by back or an outside touch
         * rather than by OK.
         */
        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(live.aha.n.R.string.notice);
            builder.setMessage(live.aha.n.R.string.account_banned);
            builder.setPositiveButton(live.aha.n.R.string.ok, (dialog, which) -> activity.finish());
            builder.setOnCancelListener(dialog -> activity.finish());
            return builder.create();
        }
    }

    /**
     * Checks the "banDialog" tag first, so repeated ban events attach only one notice fragment;
     * when one already exists the call does nothing.
     */
    public static void showBanHintDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("banDialog");
        if(dialog != null) {
            return;
        }
        new BanHintDialog().show(fm, "banDialog");
    }


    /**
     * The user-enter popup currently on screen, or null. It is shared by notifyUserEnter,
     * dismissPopupWindow, clearPopupWindow and the popup's dismiss listener.
     */
    private static PopupWindow mCurrentPopupWindow;

    /**
     * Only acts when the given popup is still the current one, so a stale reference cannot close a
     * newer popup. The field is cleared before dismiss, so the dismiss listener's identity check
     * then finds nothing to clear. Failures are logged, not thrown.
     */
    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if(popupWindow != mCurrentPopupWindow) return;
        mCurrentPopupWindow = null;
        try{
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses whatever popup is current, whoever owns it, logging any failure, and always leaves
     * the field null.
     */
    public static void clearPopupWindow() {
        if (mCurrentPopupWindow != null) {
            try {
                mCurrentPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentPopupWindow = null;
        }
    }

    /**
     * Shows a banner under decorView with the user's round avatar and an entered-the-room message.
     * A null user is ignored and leaves any existing banner in place.
     */
    public static void notifyUserEnter(final Activity activity, final View decorView, final ChatUserInfo userInfo) {
        if(userInfo == null) return;
        // Drops the previous banner first, so only the newest one is on screen and tracked.
        if (mCurrentPopupWindow != null) {
            try {
                mCurrentPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentPopupWindow = null;
        }
        final PopupWindow popupWindow = new PopupWindow(activity);
        // The enter animation is only set in left-to-right layouts; right-to-left layouts show the
        // popup without it.
        if (!AppUtils.isRtl(activity)) {
            popupWindow.setAnimationStyle(R.style.PopupWindowUserEnterAnimation);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_item_message_notif, null, false);
            popupWindow.setContentView(contentView);
            ImageView iv = contentView.findViewById(R.id.iv_avatar);
            String avatarUrl = UserInfoCache.getAvatarUrl(userInfo);
            Glide.with(activity).load(avatarUrl).circleCrop().into(iv);
            TextView tv = contentView.findViewById(R.id.tv_message);
            tv.setText(activity.getString(R.string.ch_new_user_enter_room, userInfo.getName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        }
        popupWindow.showAsDropDown(decorView, 0, 0, Gravity.START);
        // Posts a RunnableBinding carrying this popup to run 3000 ms later on the main thread,
        // through a handler created for this popup alone.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new RunnableBinding(popupWindow, 0), 3000);
        // Any dismissal removes every pending callback on this popup's own handler. It clears the
        // shared field only if this popup is still current, so an old popup dismissed late does
        // not forget a newer one.
        popupWindow.setOnDismissListener(() -> {
            handler.removeCallbacksAndMessages(null);
            if(popupWindow == mCurrentPopupWindow) {
                mCurrentPopupWindow = null;
            }
        });
        // Recorded only after showAsDropDown, so the field never holds a popup that failed during
        // setup.
        mCurrentPopupWindow = popupWindow;
    }

    /**
     * Reports through listener.onUpdate: code 0 with the typed text on OK, code -1 with null on
     * Cancel or when the dialog is cancelled, and code -2 with an empty string on the neutral
     * button. That button exists only when neutralBtnText is non-empty. For isPwd the field masks
     * input and gets a password hint; otherwise hint appears only as the dialog message, and only
     * when non-empty.
     */
    public static void showInputDialog(final Activity activity, final String title, final String hint, final boolean isPwd,
                                       final String neutralBtnText, final UpdateCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final EditText input = new EditText(activity);
        if(isPwd) {
            input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint(R.string.ch_input_password);
        }
        // Tints the field's background drawable white with SRC_ATOP, which keeps the drawable's
        // shape. The step is skipped when the theme gives the EditText no background.
        if(input.getBackground() != null)
        input.getBackground().setColorFilter(activity.getResources().getColor(R.color.chatroom_white), PorterDuff.Mode.SRC_ATOP);

        builder.setTitle(title);
        builder.setPositiveButton(live.aha.n.R.string.ok, (dialog, which) -> {
                AppUtils.hideKeyboard(activity, input);
                listener.onUpdate(0, input.getText().toString());
        });
        builder.setNegativeButton(live.aha.n.R.string.cancel, (dialog, which) -> {
            AppUtils.hideKeyboard(activity, input);
            listener.onUpdate(-1, null);
        });
        builder.setOnCancelListener(dialog -> {
            AppUtils.hideKeyboard(activity, input);
            listener.onUpdate(-1, null);
        });
        if (!TextUtils.isEmpty(hint)) {
            builder.setMessage(hint);
        }
        builder.setView(input);
        if (!TextUtils.isEmpty(neutralBtnText)) {
            builder.setNeutralButton(neutralBtnText, (dialog, which) -> listener.onUpdate(-2, ""));
        }
        Dialog dialog = builder.create();
        // Set between create() and show(), because getWindow is available once create() has built
        // the dialog.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

    /**
     * Builds menu items from action resource ids, mapping each known seat or profile action to its
     * title string. An unrecognised id still becomes an item, with title id 0. Items keep the
     * action id, so the click listener can tell which action was chosen.
     */
    public static void showPop(Context context, View anchorView, int[] actions,
                               OptionMenuView.OnOptionMenuClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        // Routes the three-argument showAsDropDown to the four-argument form with Gravity.LEFT, so
        // drop-downs requested that way align to the anchor's left edge.
        PopupMenuView menuView = new PopupMenuView(context) {
            @Override
            public void showAsDropDown(View anchor, int xOff, int yOff) {
                showAsDropDown(anchor, xOff, yOff, Gravity.LEFT);
            }
        };
        ArrayList<me.kareluo.ui.OptionMenu> menus = new ArrayList<>();
        for (int action : actions) {
            int titleId = 0;
            if (action == R.id.to_audience) {
                titleId = R.string.to_audience;
            } else if (action == R.id.to_broadcast) {
                titleId = R.string.to_broadcast;
            } else if (action == R.id.turn_off_mic) {
                titleId = R.string.turn_off_mic;
            } else if (action == R.id.turn_on_mic) {
                titleId = R.string.turn_on_mic;
            } else if (action == R.id.close_seat) {
                titleId = R.string.close_seat;
            } else if (action == R.id.open_seat) {
                titleId = R.string.open_seat;
            } else if(action == R.id.show_profile) {
                titleId = R.string.show_profile;
            }
            me.kareluo.ui.OptionMenu item = new me.kareluo.ui.OptionMenu(action, titleId);
            menus.add(item);
        }
        menuView.setMenuItems(menus);
        menuView.setSites(3, 1, 0, 2);
        menuView.setOnMenuClickListener(listener);
        menuView.setOnDismissListener(dismissListener);
        menuView.show(anchorView);
    }


    /**
     * Two-button confirmation. A null listener is allowed; AlertDialog then just closes the dialog
     * when that button is pressed.
     */
    public static void showAlertDialog(Context context, String title, String confirmText, final String cancelText,
                                       DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(confirmText, confirmListener);
        builder.setNegativeButton(cancelText, cancelListener);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

    /**
     * Single-button variant with the same styling. BlockUserListDialog uses it to confirm an
     * unblock.
     */
    public static void showAlertDialog(Context context, String title, String btnText,
                                       DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(btnText, listener);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
        dialog.show();
    }

}
