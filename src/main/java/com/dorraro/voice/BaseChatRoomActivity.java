/*
 * Runs the screen for one voice chat room. It enters the room through a shared RoomController,
 * shows the seats in a five-column grid and the chat in a list, and routes seat taps, follow,
 * share, password and microphone-permission flows back to the controller. Many members are static
 * helpers that take the activity as an argument and work on its private fields, so listener
 * objects and lambdas can reach them. RoomBackgroundHolder picks a downloaded image or video, or a
 * default animated gradient, as the room background. GiftAnimQueue downloads gift animations and
 * plays them one at a time. onResume attaches the activity to the controller and onPause detaches
 * it.
 */
package com.dorraro.voice;

import app.pagelist.GiftDialog;
import app.util.AppUtils;
import dialogs.NoticeDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.tencent.qgame.animplayer.AnimView;
import androidx.core.util.Pair;
import app.chat.CdnConfig;
import app.chatroom2.ChatRoomOption;
import app.chatroom2.ChatRoomManager;

import common.customview.AlertUtil;
import common.customview.ChatRoomEditDialog;
import common.customview.ChatroomManageDialog;
import common.customview.EditAudioMixingDialog;
import common.customview.MemberListDialog;
import common.customview.MusicPresetDialog;
import common.customview.RoomAlertBuilder;
import common.customview.RoomRankListDialog;
import common.customview.UserProfileDialog;

import io.agora.chatroom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import app.room.UserInfoCache;
import app.room.RoomNavigator;
import app.room.RoomIdUtil;
import app.room.RoomEventListener;
import app.room.FinishOnClickListener;
import app.room.ChatRoomActionClickListener;
import app.room.ChatRoomOptionUpdateListener;
import app.room.RoomStateUpdateListener;
import app.room.ChatRoomUpdateListener;
import app.room.ChatRoomConfirmClickListener;
import app.room.DialogActionClickListener;
import app.room.MenuItemClickListener;
import app.room.RoomEventObserver;
import app.room.RoomEditorActionListener;
import app.room.DialogClickListener;
import app.room.RoomActionTask;
import app.room.VideoScaleListener;
import app.room.LottieResultHandler;
import app.room.DialogDismissClickListener;
import app.room.FinishDialogClickListener;
import app.room.ActivityActionClickListener;
import app.room.RoomActivityClickListener;
import app.room.ActivityResultHandler;
import app.chatroom.MyRoomListRequest;
import app.chatroom.FollowRoomRequest;
import app.chatroom.ImageUploader;
import app.chatroom2.ChatRoomDetail;
import app.chatroom.ui.MessageAdapter;
import app.chatroom.ui.SeatAdapter;
import call.UpdateCallback;
import floatingwindow.FloatingWindowCallbacks;
import app.chat.ui.ChatDialogs;
import app.effect.UserProfile;

/**
 * Extends AppCompatActivity and also serves as the room event listener, the seat adapter's host
 * and the click listener for most buttons, so one instance receives events from the controller,
 * the seat grid and the layout alike.
 */
public class BaseChatRoomActivity extends AppCompatActivity
        implements RoomEventListener, SeatAdapter.SeatHost, View.OnClickListener {
    public static final int NONE;
    /**
     * Comes from RoomController.getInstance in onCreate. Its session key decides whether an
     * existing session is reused or a new room is entered, and onDestroy and onNewIntent check it
     * too.
     */
    private RoomController roomController;
    private SeatAdapter seatAdapter;
    private MessageAdapter messageAdapter;
    /**
     * Starts as the "rid" extra and is replaced by the controller's session key when a session is
     * already active. It is compared with the current user id throughout, and equality marks this
     * user as the owner.
     */
    private String roomId;
    /**
     * Flipped by the speaker button; true mutes all remote audio through the RTC manager.
     */
    private boolean speakerOff;
    /** Set before another screen opens whose outcome may change the room; onResume reloads it. */
    private boolean needsRefresh;
    TextView titleView;
    TextView memberCountView;
    RecyclerView seatGrid;
    RecyclerView messageList;
    View mixingCheckBox;
    View micButton;
    /**
     * All three public launchers are registered in onCreate; the pick-image result goes to
     * ActivityResultHandler and the crop and background results go to onCropResult and
     * onBackgroundResult.
     */
    public ActivityResultLauncher<String> pickImageLauncher;
    public ActivityResultLauncher<Intent> cropLauncher;
    public ActivityResultLauncher<Intent> backgroundLauncher;
    /**
     * Asks for RECORD_AUDIO; its answer goes to onPermissionResult together with the settings
     * launcher built beside it.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private GiftAnimQueue giftAnimQueue;
    /**
     * Holds the room's imageUrl from the latest matching room info. An empty value makes
     * shareToBuddy send no avatar link.
     */
    private String avatarPath = "";
    /**
     * Set in onCreate only for the owner when the "eTitle" extra is true. The first matching room
     * info clears it and opens the edit dialog on tab 1, so the dialog opens once.
     */
    private boolean pendingTitleEdit = false;
    /**
     * Set by requestFloatingWindow and cleared by onResume after it installs the floating-window
     * callbacks again.
     */
    private boolean floatingWindowRequested = false;
    /**
     * Seat index waiting on the microphone permission, where -1 means none. takeSeat sets it
     * before launching the request, and onPermissionResult and onSettingsResult read it back once
     * access is granted.
     */
    private int pendingSeatIndex = -1;

    static {
        NONE = 0;
    }

    public static void refreshRoom(BaseChatRoomActivity activity) {
        // Asks the controller to fetch the room info again; the new value reaches the screen
        // through the room info observer registered in onCreate.
        activity.roomController.refreshRoomInfo();
    }

    public static void resetAndFinish(BaseChatRoomActivity activity) {
        // The controller's session is reset before the activity finishes, so the room is left
        // rather than kept in the background.
        activity.roomController.reset();
        activity.finish();
    }

    public static void onFollowResult(BaseChatRoomActivity activity, boolean follow,
            MyRoomListRequest.RoomListCache roomListCache, int code) {
        // Code 0 stores the new follow state for this room in the controller and reloads the
        // cached room list. Code 122 shows the max-reached error, and any other code is ignored.
        if (code == 0) {
            RoomController.setEnabled(activity.roomController, activity.roomId, follow);
            roomListCache.refresh();
        } else {
            if (code == 122) {
                AppUtils.showLongToast(activity, R.string.ch_error_max_reached);
            }
        }
    }

    public static void showRankList(BaseChatRoomActivity activity) {
        RoomRankListDialog.show(activity, activity.roomId);
    }

    public static void retryEnter(BaseChatRoomActivity activity) {
        // Enters again with an empty password and fromInput false, which lets enterRoom fall back
        // to a saved password on a 416 reply.
        activity.enterRoom("", false);
    }

    public static void exitRoom(BaseChatRoomActivity activity, AlertDialog dialog) {
        // Resets the session, closes the screen and then dismisses the dialog that triggered the
        // exit.
        activity.roomController.reset();
        activity.finish();
        dialog.dismiss();
    }

    public static void onSeatMenuItemClick(BaseChatRoomActivity activity, int position, String userId,
            me.kareluo.ui.OptionMenu item) {
        // Maps each seat menu item to one controller call. to_broadcast goes through takeSeat, so
        // the call-mode and permission checks still apply. to_audience kicks the given user with a
        // null first argument, and the mic items set mute to true or false.
        if (item.getId() == R.id.to_broadcast) {
            activity.takeSeat(position);
        } else if (item.getId() == R.id.to_audience) {
            activity.roomController.kickUser(null, userId);
        } else if (item.getId() == R.id.turn_off_mic) {
            activity.roomController.setMute(userId, true);
        } else if (item.getId() == R.id.turn_on_mic) {
            activity.roomController.setMute(userId, false);
        } else if (item.getId() == R.id.close_seat) {
            activity.roomController.lockSeat(position);
        } else if (item.getId() == R.id.open_seat) {
            activity.roomController.unlockSeat(position);
        } else if (item.getId() == R.id.show_profile) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            UserProfileDialog.showDialog(supportFragmentManager, UserInfoCache.getCachedUser(userId));
        }
    }

    public static void onBackgroundResult(BaseChatRoomActivity activity, RoomBackgroundHolder holder,
            ActivityResult result) {
        // -1 is Activity.RESULT_OK. The background key is copied into the cached room info only
        // when that info's key equals the current user, meaning the user's own room. The holder
        // gets the key on every OK result.
        if (result.getResultCode() == -1) {
            String background = result.getData().getStringExtra("live.aha.dt");
            ChatRoomDetail detail = (ChatRoomDetail) activity.roomController.getRoomInfoLiveData().getValue();
            if (detail != null) {
                String currentUserId = UserInfoCache.currentUserId;
                if (TextUtils.equals(detail.key, currentUserId)) {
                    detail.background = background;
                }
            }
            holder.setBackgroundKey(background);
        }
    }

    public static void refreshSeatUser(BaseChatRoomActivity activity, String userId) {
        // Same seat refresh as updateSeatUser but with true as the second argument and without
        // touching the member list.
        activity.seatAdapter.refreshSeat(userId, true);
    }

    public static void refreshMessages(BaseChatRoomActivity activity) {
        // A full data-set refresh followed by a smooth scroll to the item count keeps the newest
        // message in view; any exception is printed and swallowed.
        try {
            activity.messageAdapter.notifyDataSetChanged();
            activity.messageList.smoothScrollToPosition(activity.messageAdapter.getItemCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMixingDialog(BaseChatRoomActivity activity) {
        // The order of checks matters: a user with no slot is refused first, then a mixer running
        // in the foreground gets the same refusal, and only then does the current mixer state
        // choose between the edit dialog and the preset picker.
        if (activity.roomController.getMessages().indexOfSlot(UserInfoCache.currentUserId) == -1) {
            AppUtils.showShortToast(activity, R.string.error_need_take_mic);
        } else if (activity.roomController.getRtcManager().getMixer().inForeground) {
            AppUtils.showShortToast(activity, R.string.error_need_take_mic);
        } else if (activity.roomController.getRtcManager().getMixer().isPlaying()) {
            new EditAudioMixingDialog().show(activity.getSupportFragmentManager(), "editmixing");
        } else {
            new MusicPresetDialog().show(activity.getSupportFragmentManager(), "music_preset");
        }
    }

    public static void updateSeatUser(BaseChatRoomActivity activity, String userId) {
        // Refreshes the user's seat with false as the second argument and tells any open member
        // list to redraw.
        activity.seatAdapter.refreshSeat(userId, false);
        MemberListDialog.notifyDataSetChanged(activity);
    }

    public static void shareExternally(BaseChatRoomActivity activity, AlertDialog dialog) {
        // Builds a plain-text ACTION_SEND with the share caption and a room link made from
        // RoomIdUtil.displayName, shows it in a system chooser, then dismisses the share sheet.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        String link = "https://app.example/c/" + RoomIdUtil.displayName(activity.roomId);
        intent.putExtra("android.intent.extra.TEXT",
                activity.getString(live.aha.n.R.string.ch_share_chatroom) + " " + link);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(live.aha.n.R.string.share)));
        dialog.dismiss();
    }

    public static void onUnfollowResult(BaseChatRoomActivity activity, boolean follow,
            MyRoomListRequest.RoomListCache roomListCache, int code) {
        // Only success is handled: the controller's follow state and the cached room list are
        // updated, and failures pass silently.
        if (code == 0) {
            RoomController.setEnabled(activity.roomController, activity.roomId, follow);
            roomListCache.refresh();
        }
    }

    public static void onPasswordInput(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache roomListCache,
            int code, Object result) {
        // Code 0 carries the typed password. An empty entry retries with an empty password, any
        // other entry is sent as its MD5 hash, and fromInput true turns on the wrong-password
        // toast and turns off the saved-password fallback in enterRoom.
        if (code == 0) {
            String password = (String) result;
            if (TextUtils.isEmpty(password)) {
                activity.enterRoom("", true);
            } else {
                activity.enterRoom(AppUtils.md5(password), true);
            }
        } else if (code == -2) {
            RoomAlertBuilder builder = new RoomAlertBuilder(activity).setLottie(R.raw.unfollowheart);
            builder.setOnDismissListener(d -> activity.finish());
            builder.setBackground(R.drawable.bg_room_dlg_yellow);
            AlertDialog dialog = builder.setMessage(R.string.unfollow_confirm).show();
            builder.setOnActionListener(activity.getString(R.string.unfollow), R.drawable.ch_bt_red,
                    v -> unfollowAndDismiss(activity, roomListCache, dialog))
                    .setOnActionCancelListener(live.aha.n.R.string.cancel, new DialogActionClickListener(dialog, 0));
        } else {
            // Any other code, such as a cancelled input dialog, closes the screen, because the
            // room cannot be entered without a password.
            activity.finish();
        }
    }

    public static void onCropResult(BaseChatRoomActivity activity, ActivityResult result) {
        Context context = activity;
        // On RESULT_OK the crop output Uri and size are read. A missing size defaults to -1 and
        // fails the 120-pixel minimum; for example 100 by 200 is rejected with a toast, while 120
        // by 120 is uploaded.
        if (result.getResultCode() == -1) {
            Uri outputUri = (Uri) result.getData().getParcelableExtra("com.yalantis.ucrop.OutputUri");
            int width = result.getData().getIntExtra("com.yalantis.ucrop.ImageWidth", -1);
            int height = result.getData().getIntExtra("com.yalantis.ucrop.ImageHeight", -1);
            if (width >= 120 && height >= 120) {
                String roomId = activity.roomId;
                UpdateCallback callback = new ChatRoomUpdateListener(activity, 0);
                // The upload runs on CdnConfig.executor, away from the main thread, and reports to
                // a ChatRoomUpdateListener of kind 0. The room id and context are captured first
                // so the task does not read the activity's fields later.
                CdnConfig.executor.execute(() -> ImageUploader.uploadImage(context, outputUri, callback, roomId));
            } else {
                AppUtils.showShortToast(activity, R.string.error_image_too_small);
            }
        } else if (result.getResultCode() == 96) {
            try {
                ((Throwable) result.getData().getSerializableExtra("com.yalantis.ucrop.Error")).printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onMuteChanged(BaseChatRoomActivity activity, String userId, Boolean muted) {
        // Only the current user's own state changes the mic button icon, and a null muted value
        // counts as unmuted. The seat and the member list row are refreshed for every user.
        if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
            if (muted != null && muted) {
                activity.micButton.setBackgroundResource(R.drawable.ic_mic_off);
            } else {
                activity.micButton.setBackgroundResource(R.drawable.ic_mic_on);
            }
        }
        activity.seatAdapter.refreshSeat(userId, false);
        MemberListDialog.notifyItemChangedByUserId(activity, userId);
    }

    public static void onRoomNameChanged(BaseChatRoomActivity activity, String[] values) {
        // values[0] must equal this room's id, and values[1] becomes the member count button's
        // text. Updates for any other room are ignored.
        if (TextUtils.equals(values[0], activity.roomId)) {
            activity.memberCountView.setText(values[1]);
        }
    }

    public static void onRoomInfoChanged(BaseChatRoomActivity activity, Button followButton, EditText input,
            RoomBackgroundHolder holder, ChatRoomDetail detail) {
        // Details whose key differs from roomId are ignored, so info from another room cannot
        // overwrite this screen. The follow button, the owner's input style, the background key
        // and the title icons are all rebuilt from this one detail.
        if (TextUtils.equals(detail.key, activity.roomId)) {
            activity.titleView.setText(detail.name);
            if (activity.pendingTitleEdit) {
                activity.pendingTitleEdit = false;
                activity.showEditDialog(1);
            }
            if (detail.flagged) {
                followButton.setText(R.string.followed);
                followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_pressed, 0, 0, 0);
            } else {
                followButton.setText(R.string.follow);
                followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_follow_normal, 0, 0, 0);
            }
            boolean isOwner = TextUtils.equals(activity.roomId, UserInfoCache.currentUserId);
            if (isOwner) {
                input.setBackgroundResource(R.drawable.et_chatroom_owner);
            }
            holder.setBackgroundKey(detail.background);
            // The lock icon at the start appears for any non-zero lockMode, and the edit icon at
            // the end only for the owner.
            activity.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    detail.lockMode == 0 ? 0 : R.drawable.ic_room_lock, 0, isOwner ? R.drawable.ch_edit : 0, 0);
            activity.avatarPath = detail.imageUrl;
        }
    }

    public static void onEditorAction(BaseChatRoomActivity activity, TextView view, int actionId, KeyEvent event) {
        // actionId 4 is EditorInfo.IME_ACTION_SEND and key code 66 is KEYCODE_ENTER. The event is
        // null for plain IME actions, so the null check guards the second test.
        if (actionId == 4 || event != null && event.getKeyCode() == 66) {
            String text = view.getText().toString();
            // Blank input sends nothing, and the field is cleared only after a send.
            if (!TextUtils.isEmpty(text)) {
                activity.roomController.sendMessage(text);
                view.setText("");
            }
        }
    }

    /**
     * Each call observes a fresh LiveData from the controller for the lifetime of this activity.
     * Results 0 and 417 both count as entered and save the password used, even an empty one. Every
     * other code leads to a retry, a password prompt, a toast and finish, or an exit alert.
     */
    private void enterRoom(String password, boolean fromInput) {
        BaseChatRoomActivity activity = this;
        roomController.enterRoom(roomId, password).observe(this, result -> {
            Integer integer = (Integer) result;
            if (integer.intValue() == 0 || integer.intValue() == 417) {
                UserInfoCache.savePassword(activity, activity.roomId, password);
            }
            if (integer.intValue() != 0 && integer.intValue() != 417) {
                String string = activity.getString(live.aha.n.R.string.msg_status_send_failed);
                if (integer.intValue() == 416) {
                    // password required or wrong
                    if (fromInput && !TextUtils.isEmpty(password)) {
                        AppUtils.showShortToast(activity, live.aha.n.R.string.error_wrong_password);
                    }
                    // Trace of automatic entry: onCreate tries "" and gets 416, so a saved
                    // password is tried with fromInput still false. If that also gets 416, the
                    // password is non-empty, so no further fallback happens, the saved copy is
                    // cleared and the prompt appears.
                    if (!fromInput && TextUtils.isEmpty(password)) {
                        String savedPassword = UserInfoCache.getPassword(activity, activity.roomId);
                        if (!TextUtils.isEmpty(savedPassword)) {
                            activity.enterRoom(savedPassword, false);
                            return;
                        }
                    }
                    String negativeText = null;
                    // A saved password that was just rejected is erased, so the next automatic
                    // entry goes straight to the prompt.
                    if (!fromInput && !TextUtils.isEmpty(password)) {
                        UserInfoCache.savePassword(activity, activity.roomId, null);
                    }
                    MyRoomListRequest.RoomListCache roomListCache = MyRoomListRequest.RoomListCache.getInstance(activity);
                    // The prompt gets an unfollow action label only when the room is in the cached
                    // followed list; otherwise null is passed.
                    String actionText = roomListCache.containsRoom(activity.roomId)
                            ? activity.getString(R.string.unfollow) : negativeText;
                    AlertUtil.showInputDialog(activity, activity.getString(live.aha.n.R.string.password), "", true,
                            actionText, new MultiKindUpdateListener(1, activity, roomListCache));
                } else if (integer.intValue() == 421) {
                    AppUtils.showLongToast(activity, R.string.error_room_not_exist);
                    activity.finish();
                } else if (integer.intValue() == 419) {
                    AppUtils.showShortToast(activity, live.aha.n.R.string.error_daily_limit_reached);
                    activity.finish();
                } else {
                    // Code 424 shows the block hint; any other failure shows the generic
                    // send-failed text. Both use a single exit button.
                    String message = integer.intValue() == 424 ? activity.getString(R.string.hint_block) : string;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(R.string.exit, new FinishOnClickListener(activity, 1)).setMessage(message);
                    Dialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_member_dialog);
                    dialog.show();
                }
            }
        });
    }

    public static void start(Activity activity, String roomId, String roomName, boolean locked, boolean editTitle) {
        // Opening is refused with a toast until avatar prefixes are known.
        if (!UserInfoCache.hasAvatarPrefixes()) {
            AppUtils.showShortToast(activity, live.aha.n.R.string.error_try_later);
            return;
        }
        RoomController controller = RoomController.getInstance(activity, false);
        // A live session for a different room is detached and reset before navigating, while a
        // session for the same room is kept so the screen resumes it instead of entering again.
        if (!TextUtils.isEmpty(controller.getSessionKey()) && !TextUtils.equals(roomId, controller.getSessionKey())) {
            controller.attachView(null);
            controller.reset();
        }
        ((RoomNavigator) UserInfoCache.getHostCallback()).openRoom(activity, roomId, roomName, locked, editTitle);
    }

    public static void onRoomUpdated(int code, BaseChatRoomActivity activity, Object result) {
        // On code 0, a String result is stored as the room's new image URL before the success
        // toast; any other code shows the failure toast.
        if (code == 0) {
            if (result instanceof String) {
                activity.roomController.updateImageUrl(activity.roomId, (String) result);
            }
            AppUtils.showShortToast(activity, live.aha.n.R.string.action_succeed);
        } else {
            AppUtils.showShortToast(activity, live.aha.n.R.string.send_failed);
        }
    }

    public static void shareToBuddy(BaseChatRoomActivity activity, AlertDialog dialog) {
        String roomId = activity.roomId;
        String avatarUrl = TextUtils.isEmpty(activity.avatarPath) ? ""
                : "https://cdn.example/c/avatar/" + activity.avatarPath;
        String data = "C://" + RoomIdUtil.displayName(roomId) + "," + avatarUrl;
        ChatDialogs.BuddySelectDialog selectDialog = new ChatDialogs.BuddySelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("d", data);
        selectDialog.setArguments(bundle);
        selectDialog.show(activity.getSupportFragmentManager(), "selBuddyDlg");
        dialog.dismiss();
    }

    public static void onUserEnter(BaseChatRoomActivity activity, String userId) {
        // Every entry is announced over the seat grid. When the entering user is the current user
        // and already holds a slot, takeSeat runs for that slot again, which repeats the
        // audio-mode and permission checks.
        AlertUtil.notifyUserEnter(activity, activity.findViewById(R.id.rv_seat_grid),
                UserInfoCache.getCachedUser(userId));
        if (TextUtils.equals(userId, UserInfoCache.currentUserId)) {
            int position = activity.roomController.getMessages().indexOfSlot(userId);
            if (position != -1) {
                activity.takeSeat(position);
            }
        }
    }

    public static void onFollowClick(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache roomListCache) {
        // Does nothing until room info has loaded. Following is requested at once, while
        // unfollowing first asks for confirmation in a dialog.
        ChatRoomDetail detail = (ChatRoomDetail) activity.roomController.getRoomInfoLiveData().getValue();
        if (detail != null) {
            boolean follow = !detail.flagged;
            if (follow) {
                FollowRoomRequest.requestFollow(activity, activity.roomId, follow,
                        new ChatRoomOptionUpdateListener(activity, follow, roomListCache));
            } else {
                RoomAlertBuilder builder = new RoomAlertBuilder(activity).setLottie(R.raw.unfollowheart);
                builder.setBackground(R.drawable.bg_room_dlg_yellow);
                AlertDialog dialog = builder.setMessage(R.string.unfollow_confirm).show();
                builder.setOnActionListener(activity.getString(R.string.unfollow), R.drawable.ch_bt_red,
                        new ChatRoomConfirmClickListener(activity, follow, roomListCache, dialog))
                        .setOnActionCancelListener(live.aha.n.R.string.cancel, new DialogActionClickListener(dialog, 0));
            }
        }
    }

    public static void unfollowAndDismiss(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache roomListCache,
            AlertDialog dialog) {
        // Only the room list is refreshed on success; when called from onPasswordInput, dismissing
        // the dialog also fires that builder's dismiss listener, which finishes the activity.
        FollowRoomRequest.requestFollow(activity, activity.roomId, false, (code, value) -> { if (code == 0) roomListCache.refresh(); });
        dialog.dismiss();
    }

    public static void confirmUnfollow(BaseChatRoomActivity activity, boolean follow,
            MyRoomListRequest.RoomListCache roomListCache, AlertDialog dialog) {
        // The request is sent with the follow flag passed in, and the dialog closes without
        // waiting for the reply, which goes to RoomStateUpdateListener.
        FollowRoomRequest.requestFollow(activity, activity.roomId, follow,
                new RoomStateUpdateListener(activity, follow, roomListCache));
        dialog.dismiss();
    }

    public static void onSettingsResult(BaseChatRoomActivity activity) {
        // Runs on return from the system settings screen: the permission is checked again, and the
        // pending seat is taken only if access is now granted.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
            int position = activity.pendingSeatIndex;
            if (position != -1) {
                activity.roomController.takeSeat(position, activity, UserInfoCache.currentUserId);
            }
        }
    }

    public static void onPermissionResult(BaseChatRoomActivity activity, ActivityResultLauncher<Intent> settingsLauncher,
            Boolean granted) {
        // On a grant, the seat saved in pendingSeatIndex is taken. On a denial, a user already
        // holding a slot is removed from it, and a dialog points to the app settings through
        // settingsLauncher.
        if (granted) {
            int position = activity.pendingSeatIndex;
            if (position != -1) {
                activity.roomController.takeSeat(position, activity, UserInfoCache.currentUserId);
            }
        } else {
            if (activity.roomController.getMessages().indexOfSlot(UserInfoCache.currentUserId) != -1) {
                activity.roomController.kickUser(null, UserInfoCache.currentUserId);
            }
            AlertUtil.showAlertDialog(activity,
                    activity.getString(live.aha.n.R.string.permission_record_audio_set_in_settings),
                    activity.getString(live.aha.n.R.string.ok), activity.getString(live.aha.n.R.string.action_settings),
                    (dialog, which) -> dialog.dismiss(), new SettingsDialogClickListener(1, activity, settingsLauncher));
        }
    }

    public static void onSeatChanged(BaseChatRoomActivity activity, int position) {
        activity.seatAdapter.notifyItemChanged(position);
    }

    public final void takeSeat(int position) {
        // MODE_IN_CALL and MODE_IN_COMMUNICATION make the tap do nothing. Otherwise the seat is
        // taken at once if RECORD_AUDIO is granted, or the index is remembered and the permission
        // is requested.
        int audioMode = ((android.media.AudioManager) getSystemService(AUDIO_SERVICE)).getMode();
        if (audioMode == android.media.AudioManager.MODE_IN_CALL || audioMode == android.media.AudioManager.MODE_IN_COMMUNICATION) {
            // a running call keeps the user off the seats
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0) {
            roomController.takeSeat(position, this, UserInfoCache.currentUserId);
        } else {
            this.pendingSeatIndex = position;
            permissionLauncher.launch("android.permission.RECORD_AUDIO");
        }
    }

    public final void showEditDialog(int tab) {
        // The three slots are name, summary and announcement; they stay null when room info has
        // not loaded yet, and tab picks the dialog's starting tab.
        String[] values = new String[3];
        ChatRoomDetail detail = (ChatRoomDetail) roomController.getRoomInfoLiveData().getValue();
        if (detail != null) {
            values[0] = detail.name;
            values[1] = detail.summary;
            values[2] = detail.announcement;
        }
        ChatRoomEditDialog.showDialog(this, values, roomId, tab);
    }

    public final RoomController getRoomController() {
        return roomController;
    }

    public final void requestFloatingWindow() {
        // Installs the floating-window callbacks now and marks them to be installed again on the
        // next onResume.
        floatingWindowRequested = true;
        FloatingWindowCallbacks.install(getApplication());
    }

    public final void onSeatClick(View view, int position, ChatRoomOption seat) {
        // canManage is 1 when the seat manager reports isDefault or the current user is a speaker,
        // and 0 otherwise; it chooses which menu items appear.
        ChatRoomManager seats = roomController.getMessages();
        int canManage;
        if (!seats.isDefault() && !roomController.isSpeaker(UserInfoCache.currentUserId)) {
            canManage = 0;
        } else {
            canManage = 1;
        }
        if (seat != null) {
            // A flagged seat only offers open_seat to managers; everyone else sees a hint.
            if (seat.isFlag()) {
                if (canManage != 0) {
                    AlertUtil.showPop(this, view, new int[]{R.id.open_seat},
                            new MenuItemClickListener(position, this, null), null);
                } else {
                    // show the hint centered over the clicked seat
                    Toast toast = Toast.makeText(this, R.string.error_seat_closed, 0);
                    View toastView = toast.getView();
                    // Toast.getView can return null for text toasts on newer Android versions; the
                    // plain long toast then replaces the positioned one.
                    if (toastView == null) {
                        AppUtils.showLongToast(this, R.string.error_seat_closed);
                        return;
                    }
                    toastView.measure(0, 0);
                    int measuredWidth = toastView.getMeasuredWidth();
                    int measuredHeight = toastView.getMeasuredHeight();
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // 51 is Gravity.TOP | Gravity.LEFT, so the offsets are window coordinates. For
                    // a seat at (100, 400) sized 80 by 80 and a toast of 60 by 40, x is 100 + 40 -
                    // 30 = 110 and y is 400 + 80 - 20 = 460, which centres the toast on the seat's
                    // bottom edge.
                    toast.setGravity(51, location[0] + view.getWidth() / 2 - measuredWidth / 2,
                            location[1] + view.getHeight() - measuredHeight / 2);
                    toast.show();
                }
                return;
            }
            String userId = seat.getStringValue();
            // An occupied seat gives managers a leave or kick item plus profile, and gives the
            // seat's own user a mute toggle whose label follows the current mute flag.
            // Non-managers can leave their own seat, and any other seat opens the profile.
            if (seats.hasFlag(userId)) {
                if (canManage != 0) {
                    int[] menuIds;
                    if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                        boolean muted = seats.getFlag(userId);
                        menuIds = new int[3];
                        menuIds[0] = R.id.to_audience;
                        menuIds[1] = muted ? R.id.turn_on_mic : R.id.turn_off_mic;
                        menuIds[2] = R.id.show_profile;
                    } else {
                        menuIds = new int[]{R.id.to_audience, R.id.show_profile};
                    }
                    AlertUtil.showPop(this, view, menuIds, new MenuItemClickListener(position, this, userId), null);
                } else if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                    AlertUtil.showPop(this, view, new int[]{R.id.to_audience, R.id.show_profile},
                            new MenuItemClickListener(position, this, userId), null);
                } else {
                    UserProfileDialog.showDialog(getSupportFragmentManager(), UserInfoCache.getCachedUser(userId));
                }
                return;
            }
            UserProfileDialog.showDialog(getSupportFragmentManager(), UserInfoCache.getCachedUser(userId));
            return;
        }
        // An empty seat offers take-seat, plus close-seat for managers, to a user with no slot.
        // The user's own slot offers leaving, a manager seated elsewhere may only close it, and
        // anyone else gets no menu.
        int ownSeat = seats.indexOfSlot(UserInfoCache.currentUserId);
        int[] menuIds;
        if (ownSeat == -1) {
            if (canManage != 0) {
                menuIds = new int[]{R.id.to_broadcast, R.id.close_seat};
            } else {
                menuIds = new int[]{R.id.to_broadcast};
            }
        } else if (ownSeat == position) {
            menuIds = new int[]{R.id.to_audience};
        } else if (canManage != 0) {
            menuIds = new int[]{R.id.close_seat};
        } else {
            menuIds = null;
        }
        if (menuIds == null) {
            return;
        }
        String currentUserId = UserInfoCache.currentUserId;
        AlertUtil.showPop(this, view, menuIds, new MenuItemClickListener(position, this, currentUserId), null);
    }

    public final void onMessagesChanged() {
        // runOnUiThread posts the task when called off the main thread and runs it at once on the
        // main thread, so message changes can arrive from any thread.
        runOnUiThread(new RoomActionTask(this, 0));
    }

    /**
     * The gift dialog's send: the gift goes to each chosen user through the room; the dialog
     * closes once it is sent, and a lack of points (120) offers the points shop.
     */
    public final void onSeatDialogSelected(GiftDialog dialog, String[] userIds, String giftId, int count) {
        final RoomController room = RoomController.getInstance(this, false);
        for (String userId : userIds) {
            // One request goes out per chosen user, and each callback returns to the main thread
            // before touching the UI. With several users, each success dismisses the dialog again
            // and each failure shows its own notice or toast; the state-loss dismiss allows this
            // after the activity's state is saved.
            room.sendGift(count, userId, giftId, (code, result) -> runOnUiThread(() -> {
                if (code == 0) {
                    dialog.dismissAllowingStateLoss();
                } else if (code == 120) {
                    new NoticeDialog(this).show();
                } else {
                    AppUtils.showShortToast(this, R.string.error_try_later);
                }
            }));
        }
    }

    public final void playGift(String gift) {
        GiftAnimQueue queue = this.giftAnimQueue;
        // The queue is read into a local, and the blocking download runs on CdnConfig.executor.
        CdnConfig.executor.execute(() -> GiftAnimQueue.download(queue, gift));
    }

    public final void onEditConfirmed(DialogFragment dialog, String[] values, String value, int field) {
        // Sends values[0], the field index and the new value to the controller with a
        // ChatRoomUpdateListener of kind 1, then closes the dialog without waiting for the reply.
        roomController.updateRoom(this, values[0], field, value, new ChatRoomUpdateListener(this, 1));
        dialog.dismiss();
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // The exit prompt offers two actions, exit and keep-chatroom, each bound to its own
        // listener that holds this activity and the dialog.
        if (id == R.id.btn_exit) {
            RoomAlertBuilder builder = new RoomAlertBuilder(this);
            AlertDialog dialog = builder.setMessage(R.string.exit_or_keep).show();
            builder.setOnActionListener(getString(R.string.exit), R.drawable.ch_bt_red, new DialogDismissClickListener(this, dialog))
                    .setOnActionCancelListener(R.string.keep_chatroom, R.drawable.ch_bt_ok,
                            new FinishDialogClickListener(this, dialog));
        } else if (id == R.id.btn_num) {
            MemberListDialog.showDialog(this);
        } else if (id == R.id.btn_mic) {
            String currentUserId = UserInfoCache.currentUserId;
            RoomController controller = roomController;
            // Sets mute to the opposite of the current user's stored flag, so each tap toggles it.
            controller.setMute(currentUserId, !controller.getMessages().getFlag(currentUserId));
        } else if (id == R.id.btn_speaker) {
            // The ^= flips speakerOff before the icon is chosen, so the icon and the mute call
            // both use the new value.
            view.setBackgroundResource((speakerOff ^= true) ? R.drawable.ic_speaker_off : R.drawable.ic_speaker_on);
            roomController.getRtcManager().muteAllRemoteAudio(speakerOff);
        } else if (id == R.id.bt_share) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View shareView = getLayoutInflater().inflate(R.layout.dialog_bottom_share, null);
            AlertDialog dialog = builder.create();
            // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN. The transparent ColorDrawable and gravity 80,
            // which is Gravity.BOTTOM, make the dialog a bottom sheet without a frame.
            dialog.getWindow().setSoftInputMode(3);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setView(shareView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().getAttributes().gravity = 80;
            TextView shareInApp = (TextView) shareView.findViewById(R.id.tv1);
            shareInApp.setText(getString(R.string.share_by_sayhi, getString(live.aha.n.R.string.app_name_aha)));
            shareInApp.setOnClickListener(new app.room.DialogClickListener(this, dialog));
            TextView shareOthers = (TextView) shareView.findViewById(R.id.tv2);
            shareOthers.setText(R.string.share_by_others);
            shareOthers.setOnClickListener(new DialogOptionClickListener(1, this, dialog));
            builder.setView(shareView);
            dialog.show();
        } else if (id == R.id.tv_title && (ChatRoomDetail) roomController.getRoomInfoLiveData().getValue() != null) {
            ChatroomManageDialog.showDialog(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
                setContentView(R.layout.activity_chat_room);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.tv_title);
        (memberCountView = (TextView) findViewById(R.id.btn_num)).setOnClickListener(this);
        this.seatGrid = (RecyclerView) findViewById(R.id.rv_seat_grid);
        ViewGroup.LayoutParams layoutParams = (messageList = (RecyclerView) findViewById(R.id.rv_message_list))
                .getLayoutParams();
        // The message list is the screen height minus 300dp but never under 260dp; at 2340px and a
        // density of 3 that is 2340 - 900 = 1440px, and the 780px floor applies only on short
        // screens.
        layoutParams.height = Math.max(getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(this, 300),
                AppUtils.dpToPx(this, 260));
        messageList.setLayoutParams(layoutParams);
        mixingCheckBox = findViewById(R.id.cb_mixing);
        (micButton = findViewById(R.id.btn_mic)).setOnClickListener(this);
        findViewById(R.id.btn_gift).setOnClickListener(new ActivityActionClickListener(this, 0));
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_speaker).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        EditText input = (EditText) findViewById(R.id.et_input);
        input.setOnEditorActionListener(new RoomEditorActionListener(this));
        ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(this));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> onPermissionResult(this, settingsLauncher, granted));
        Intent intent = getIntent();
        roomId = intent.getStringExtra("rid");
        RecyclerView.ItemAnimator itemAnimator = this.seatGrid.getItemAnimator();
        // Turning off change animations lets notifyItemChanged rebind a seat in place instead of
        // cross-fading it.
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        (seatAdapter = new SeatAdapter(this)).setListener(this);
        this.seatGrid.setAdapter(seatAdapter);
        this.seatGrid.setLayoutManager(new GridLayoutManager(this, 5));
        int seatSpacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        this.seatGrid.addItemDecoration(new SeatSpacingDecoration(seatSpacing));
        MessageAdapter adapter = messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(adapter);
        // Stack-from-end starts the list at its bottom, and with no item animator the frequent
        // full refreshes do not animate.
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(null);
        int messageSpacing = getResources().getDimensionPixelSize(R.dimen.item_message_spacing);
        messageList.addItemDecoration(new PaddedSpacingDecoration(messageSpacing));
        String roomName = intent.getStringExtra("rname");
        // a leading '#' marks a locked room, a leading 'O' an open one
        int locked;
        // For example "#Lounge" becomes "Lounge" and is locked, "OLounge" becomes "Lounge" and is
        // open, and any other name is kept whole and treated as open.
        if (TextUtils.isEmpty(roomName)) {
            roomName = "";
            locked = 0;
        } else if (roomName.startsWith("#")) {
            roomName = roomName.substring(1);
            locked = 1;
        } else {
            if (roomName.startsWith("O")) {
                roomName = roomName.substring(1);
            }
            locked = 0;
        }
        boolean isOwner = TextUtils.equals(roomId, UserInfoCache.currentUserId);
        int lockIcon = R.drawable.ic_room_lock;
        if (isOwner) {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(locked == 0 ? 0 : lockIcon, 0, R.drawable.ch_edit, 0);
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(locked == 0 ? 0 : lockIcon, 0, 0, 0);
        }
        titleView.setText(roomName);
        titleView.setOnClickListener(this);
        // With an active session the room id is taken from it and no entry request is made.
        // Without a session, a missing id closes the screen; otherwise the room is entered and the
        // title edit is armed for the owner.
        if (!TextUtils.isEmpty((roomController = RoomController.getInstance(this, false)).getSessionKey())) {
            roomId = roomController.getSessionKey();
        } else if (TextUtils.isEmpty(roomId)) {
            finish();
        } else {
            enterRoom("", false);
            pendingTitleEdit = TextUtils.equals(roomId, UserInfoCache.currentUserId)
                    && getIntent().getBooleanExtra("eTitle", false);
        }
        try {
            // A null id here means no extra and no session, so finish has already been called and
            // the return skips every observer and launcher below.
            if (roomId == null) {
                Toast.makeText(this, "Room not found", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder is built from the final roomId so the background matches the room actually
        // shown.
        RoomBackgroundHolder holder = new RoomBackgroundHolder(this, roomId);
        Button followButton = (Button) findViewById(R.id.bt_follow);
        roomController.getRoomInfoLiveData().observe(this,
                info -> onRoomInfoChanged(this, followButton, input, holder, (ChatRoomDetail) info));
        roomController.getLevelUpLiveData().observe(this, new ObserverDispatcher(this, 1));
        roomController.getCommandLiveData().observe(this, new RoomEventObserver(this, 1));
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onCropResult(this, result));
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultHandler(this, 1));
        backgroundLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBackgroundResult(this, holder, result));
        MyRoomListRequest.RoomListCache roomListCache = MyRoomListRequest.RoomListCache.getInstance(this);
        followButton.setOnClickListener(new ChatRoomActionClickListener(this, roomListCache));
        FloatingWindowCallbacks.install(getApplication());
        giftAnimQueue = new GiftAnimQueue(this);
        findViewById(R.id.iv_ranking).setOnClickListener(v -> showRankList(this));
        // On every mixer state change the checkbox is set from isPlaying, not from the state value
        // itself.
        roomController.getRtcManager().getMixer().stateLiveData.observe(this, state -> mixingCheckBox.setSelected(roomController.getRtcManager().getMixer().isPlaying()));
        mixingCheckBox.setOnClickListener(new RoomActivityClickListener(this));
        roomController.getRankLiveData().observe(this, new RoomEventObserver(this, 0));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        // While a session is still active, the floating-window callbacks are installed again, and
        // an exception from super.onDestroy is swallowed.
        if (!TextUtils.isEmpty(roomController.getSessionKey())) {
            FloatingWindowCallbacks.install(getApplication());
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newRoomId = intent.getStringExtra("rid");
        // A new intent without a room id closes the screen only when no session is active.
        if (TextUtils.isEmpty(newRoomId)) {
            if (TextUtils.isEmpty(roomController.getSessionKey())) {
                finish();
            }
            return;
        }
        String roomName = intent.getStringExtra("rname");
        boolean locked;
        if (TextUtils.isEmpty(roomName)) {
            roomName = "";
            locked = false;
        } else {
            boolean startsWith = roomName.startsWith("#");
            locked = true;
            if (startsWith) {
                roomName = roomName.substring(1);
            } else {
                if (roomName.startsWith("O")) {
                    roomName = roomName.substring(1);
                }
                locked = false;
            }
        }
        // The same room is ignored. A different room closes this screen and goes through start,
        // which resets the old session because its key differs.
        if (!TextUtils.equals(newRoomId, roomId)) {
            finish();
            start(this, newRoomId, roomName, locked, false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the management dialog once room info is loaded, and the event is
        // always consumed.
        if ((ChatRoomDetail) roomController.getRoomInfoLiveData().getValue() != null) {
            ChatroomManageDialog.showDialog(this);
        }
        return true;
    }

    @Override
    protected final void onPause() {
        // Detaching stops the controller from delivering events to a screen that is not in the
        // foreground, and any open popup is cleared.
        roomController.attachView(null);
        AlertUtil.clearPopupWindow();
        super.onPause();
    }

    /** The room info is fetched again when this screen resumes. */
    public final void markNeedsRefresh() {
        needsRefresh = true;
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Attaches before the refresh so the fetched info reaches this activity. needsRefresh is
        // cleared first, so each mark causes one reload.
        roomController.attachView(this);
        if (needsRefresh) {
            needsRefresh = false;
            roomController.refreshRoomInfo();
        }
        if (floatingWindowRequested) {
            FloatingWindowCallbacks.install(getApplication());
            floatingWindowRequested = false;
        }
    }

    /**
     * Decides between a room's custom background and the default gradient, and keeps the current
     * background key in a LiveData.
     */
    static final class RoomBackgroundHolder {
        /**
         * Static, so the enabled flag fetched for a room is shared by every holder in the process
         * and is not fetched again.
         */
        private static final HashMap<String, Boolean> backgroundCache = new HashMap<>();
        private boolean backgroundEnabled = false;
        private final MutableLiveData<String> backgroundData = new MutableLiveData<>();
        private final AppCompatActivity activity;
        private final ImageView backgroundView;

        public RoomBackgroundHolder(AppCompatActivity activity, String roomId) {
            this.activity = activity;
            backgroundView = (ImageView) activity.findViewById(R.id.iv_bkgrnd);
            // Own room: the enabled flag comes from the host setting. Other rooms use the cache
            // first, queue a lookup for one id prefix, or are enabled with a posted refresh for
            // another. An id matching none stays disabled.
            if (TextUtils.equals(roomId, UserInfoCache.currentUserId)) {
                backgroundEnabled = UserInfoCache.isHostRoomOpen();
            } else {
                HashMap<String, Boolean> cache = backgroundCache;
                if (cache.containsKey(roomId)) {
                    backgroundEnabled = cache.get(roomId).booleanValue();
                } else if (UserInfoCache.isLowerPrefixed(roomId)) {
                    UserInfoCache.enqueueRoomEntry(new ActivityResultCallback2(activity, this, roomId), roomId);
                } else if (UserInfoCache.hasUpperPrefix(roomId)) {
                    backgroundEnabled = true;
                    // Posting defers the update until the constructor has finished and the
                    // observers below are registered.
                    new Handler(Looper.getMainLooper()).post(() -> refresh(this));
                }
            }
            // switchMap drops the previous source whenever the key changes, so a slow download for
            // an old key no longer reaches applyBackground.
            Transformations.switchMap(backgroundData, key -> createSource(activity, this, key))
                    .observe(activity, pair -> applyBackground(this, activity, pair));
            activity.getLifecycle().addObserver(
                    (LifecycleEventObserver) (source, event) -> onLifecycleEvent(this, roomId, activity, event));
        }

        public static void loadBackground(RoomBackgroundHolder holder, String key, AppCompatActivity activity,
                MutableLiveData<Pair<Uri, boolean[]>> source) {
            // Keys accepted by BkgPreviewActivity.isValidBkgId are loaded as a 1080 by 1920 JPEG;
            // any other key as an MP4 video.
            boolean isImage = BkgPreviewActivity.isValidBkgId(key);
            String url;
            if (isImage) {
                url = "https://media.example/0room_bkg/1080_1920/" + key + ".jpeg";
            } else {
                url = "https://media.example/0room/" + key + ".mp4";
            }
            try {
                // submit().get() blocks, which is why this runs on the executor; postValue hands
                // the file and a snapshot of the enabled and image flags to the main thread. On
                // failure nothing is posted and the background is left as it was.
                File file = Glide.with(activity).downloadOnly().load(url).submit().get();
                source.postValue(new Pair<>(Uri.fromFile(file), new boolean[]{holder.backgroundEnabled, isImage}));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public static MutableLiveData<Pair<Uri, boolean[]>> createSource(AppCompatActivity activity,
                RoomBackgroundHolder holder, String key) {
            MutableLiveData<Pair<Uri, boolean[]>> source = new MutableLiveData<>();
            // A download starts only for a non-empty key while enabled; otherwise a null Uri is
            // posted, and applyBackground shows the default.
            if (!TextUtils.isEmpty(key) && holder.backgroundEnabled) {
                CdnConfig.executor.execute(() -> loadBackground(holder, key, activity, source));
            } else {
                boolean[] flags = {holder.backgroundEnabled, false};
                source.postValue(new Pair<>(null, flags));
            }
            return source;
        }

        public static void applyBackground(RoomBackgroundHolder holder, AppCompatActivity activity,
                Pair<Uri, boolean[]> pair) {
            Uri uri = pair.first;
            if (uri != null) {
                // flags: [0] background enabled, [1] static image instead of video
                boolean[] flags = pair.second;
                // An image goes into the ImageView and stops any existing video without creating
                // one. A video inflates the view if needed, plays the file and clears the image. A
                // null Uri or a disabled flag stops video and shows the gradient.
                if (flags[0]) {
                    boolean isImage = flags[1];
                    ImageView imageView = holder.backgroundView;
                    if (isImage) {
                        Glide.with(activity).load(uri).into(imageView);
                        VideoView videoView = getVideoView(activity, false);
                        if (videoView != null) {
                            videoView.stopPlayback();
                            videoView.setVisibility(8);
                        }
                        return;
                    }
                    VideoView videoView = getVideoView(activity, true);
                    videoView.setVisibility(0);
                    videoView.setVideoURI(uri);
                    videoView.start();
                    imageView.setImageDrawable(null);
                    return;
                }
            }
            VideoView videoView = getVideoView(activity, false);
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(8);
            }
            holder.showDefaultBackground();
        }

        public static void refresh(RoomBackgroundHolder holder) {
            holder.update();
        }

        public static void refreshAfterLoad(RoomBackgroundHolder holder) {
            holder.update();
        }

        public static void onLifecycleEvent(RoomBackgroundHolder holder, String roomId, AppCompatActivity activity,
                Lifecycle.Event event) {
            // ON_START reads the host setting again for the owner, then update replays the key and
            // restarts the video that ON_STOP stopped and hid.
            if (event.equals(Lifecycle.Event.ON_START)) {
                if (TextUtils.equals(roomId, UserInfoCache.currentUserId)) {
                    holder.backgroundEnabled = UserInfoCache.isHostRoomOpen();
                }
                holder.update();
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                VideoView videoView = getVideoView(activity, false);
                if (videoView != null) {
                    videoView.stopPlayback();
                    videoView.setVisibility(8);
                }
            }
        }

        public static void onProfileLoaded(RoomBackgroundHolder holder, String roomId, AppCompatActivity activity,
                UserProfile profile) {
            try {
                if (profile instanceof UserProfile) {
                    // Any non-zero profile flag enables the background. The result is cached per
                    // room, and the refresh is posted only while the activity is still alive; the
                    // instanceof test also skips a null profile.
                    boolean enabled = holder.backgroundEnabled = profile.getFlags() != 0;
                    backgroundCache.put(roomId, enabled);
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        new Handler(Looper.getMainLooper()).post(() -> refreshAfterLoad(holder));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showDefaultBackground() {
            // An empty LottieDrawable is set at once; the gradient composition loads
            // asynchronously and is handed to it through LottieResultHandler.
            LottieDrawable drawable = new LottieDrawable();
            AppCompatActivity activity = this.activity;
            activity.findViewById(R.id.container).setBackground(drawable);
            LottieCompositionFactory.fromRawRes(activity, R.raw.ch_gradient_bkg)
                    .addListener(new LottieResultHandler(drawable));
        }

        private static VideoView getVideoView(Activity activity, boolean create) {
            VideoView videoView = (VideoView) activity.findViewById(R.id.video_view);
            // With create false this returns null until the stub has been inflated. With create
            // true the stub is inflated once and a VideoScaleListener is attached for the prepared
            // video.
            if (videoView == null && create) {
                videoView = (VideoView) ((ViewStub) activity.findViewById(R.id.stub_video_view)).inflate();
                videoView.setOnPreparedListener(new VideoScaleListener(videoView));
            }
            return videoView;
        }

        private void update() {
            if (!backgroundEnabled) {
                showDefaultBackground();
                return;
            }
            MutableLiveData<String> data = backgroundData;
            String key = data.getValue();
            if (!TextUtils.isEmpty(key)) {
                // Setting the same key again still dispatches, because setValue does not skip
                // equal values, so switchMap re-runs the load.
                data.setValue(key);
            } else {
                showDefaultBackground();
            }
        }

        public final void setBackgroundKey(String key) {
            MutableLiveData<String> data = backgroundData;
            String current = data.getValue();
            // Writes are deduplicated: an empty key becomes "" only when a key is set, and a key
            // equal to the current one is ignored. For example, "a" over "a" does nothing, and
            // null over null does nothing.
            if (TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(current)) {
                    data.setValue("");
                }
            } else if (!TextUtils.equals(current, key)) {
                data.setValue(key);
            }
        }
    }

    /**
     * Plays one gift animation at a time. The playing flag and the FIFO pendingGifts list are
     * changed on the main thread, through mainHandler or lifecycle callbacks.
     */
    static final class GiftAnimQueue {
        private AnimView animView;
        private final ArrayList<Pair<String, File>> pendingGifts = new ArrayList<>();
        private boolean playing = false;
        private final AppCompatActivity activity;
        private final Handler mainHandler;

        public GiftAnimQueue(AppCompatActivity activity) {
            this.activity = activity;
            mainHandler = new Handler(Looper.getMainLooper());
            activity.getLifecycle().addObserver(
                    (LifecycleEventObserver) (source, event) -> onLifecycleEvent(this, event));
        }

        public static void download(GiftAnimQueue queue, String gift) {
            try {
                // Blocks on the download, so callers run it on the executor; the result is posted
                // to the main thread, where it is queued while playing or shown at once.
                File file = Glide.with(queue.activity).downloadOnly().load(app.pagelist.GiftConfig.baseUrl + "0gift/" + gift + ".mp4")
                        .submit().get();
                queue.mainHandler.post(() -> {
                    if (queue.playing) {
                        queue.pendingGifts.add(new Pair<>(gift, file));
                    } else {
                        queue.show(file, gift);
                    }
                });
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public static void onLifecycleEvent(GiftAnimQueue queue, Lifecycle.Event event) {
            // ON_RESUME starts at most one pending gift, because show sets playing, and ON_STOP
            // stops the current animation.
            if (event.equals(Lifecycle.Event.ON_RESUME)) {
                ArrayList<Pair<String, File>> pending = queue.pendingGifts;
                if (pending.size() > 0 && !queue.playing) {
                    Pair<String, File> next = pending.remove(0);
                    String gift = next.first;
                    queue.show(next.second, gift);
                }
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                AnimView view = queue.animView;
                if (view != null) {
                    view.stopPlay();
                }
            }
        }

        /**
         * getPendingGifts, getHandler, setIdle and play expose the queue's list, handler and flag
         * as static helpers; setIdle only clears the flag.
         */
        static ArrayList getPendingGifts(GiftAnimQueue queue) {
            return queue.pendingGifts;
        }

        static Handler getHandler(GiftAnimQueue queue) {
            return queue.mainHandler;
        }

        static void setIdle(GiftAnimQueue queue) {
            queue.playing = false;
        }

        static void play(GiftAnimQueue queue, String gift, File file) {
            queue.show(file, gift);
        }

        private void show(File file, String gift) {
            // The guard keeps a second animation from starting while one plays, so callers queue
            // instead.
            if (playing) {
                return;
            }
            playing = true;
            AnimView currentView = animView;
            AppCompatActivity activity = this.activity;
            // The AnimView is found or inflated from its stub on first use, then kept along with
            // the RoomAudioCallback listener.
            if (currentView == null) {
                AnimView view = (AnimView) activity.findViewById(R.id.anim_view);
                if (view == null) {
                    view = (AnimView) ((ViewStub) activity.findViewById(R.id.stub_gift_view)).inflate()
                            .findViewById(R.id.anim_view);
                    view.setVisibility(View.VISIBLE);
                }
                animView = view;
                view.setAnimListener(new RoomAudioCallback(this));
            }
            View target = animView;
            try {
                // gift key: name_width_height_position_extra, sized to the screen width
                String[] parts = gift.split("_");
                // Only five-part keys are resized: part 3 starting with t or b gives gravity 48
                // (TOP) or 80 (BOTTOM), else 17 (CENTER). Height is the screen width times part 2
                // over part 1; for a 1080 screen with 750 and 1000 that is 1080 * 1000 / 750 =
                // 1440.
                if (parts.length == 5) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                    if (parts[3].startsWith("t")) {
                        layoutParams.gravity = 48;
                    } else if (parts[3].startsWith("b")) {
                        layoutParams.gravity = 80;
                    } else {
                        layoutParams.gravity = 17;
                    }
                    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getSize(point);
                    int screenWidth = point.x;
                    int width = Integer.parseInt(parts[1]);
                    layoutParams.height = screenWidth * Integer.parseInt(parts[2]) / width;
                    target.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            animView.startPlay(file);
        }
    }
}
