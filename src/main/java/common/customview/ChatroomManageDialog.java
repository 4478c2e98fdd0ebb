/*
 * Shows the current chat room's profile (name, status, announcement, avatar, level label and
 * flag), read from RoomController's room live data when the view is created, and offers actions
 * that depend on the viewer's role. The room owner, whose user id equals the room key, and
 * speakers get edit handlers. These hand off to the activity's edit dialog, image picker, block
 * list, theme choice and password setup, though speakers lose the theme and password buttons.
 * Other viewers get a read-only card, where the block button links to the owner's profile, except
 * in rooms whose key passes hasUpperPrefix. Network actions run on CdnConfig.executor and report
 * back on the UI thread.
 */
package common.customview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.chatroom.PendingTask;
import app.chat.CdnConfig;
import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatRoomSummary;
import app.room.AvatarImageLoader;
import app.room.UserInfoCache;
import app.theme.ThemeManager;
import app.util.AppUtils;
import app.vip.VipDialogFragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;
import com.dorraro.voice.RoomController;
import com.velbetro.sayhi.ChatDataHelper;

import java.util.ArrayList;

import live.aha.ui.R;

/**
 * 聊天室资料
 */
public class ChatroomManageDialog extends DialogFragment {

    /**
     * The host activity supplies the edit dialogs, launchers, refresh flag and room controller
     * that the handlers use.
     */
    private BaseChatRoomActivity mContext;
    /**
     * Snapshot taken at view creation; later handlers see this snapshot, except
     * onChangeEffectClick, which reads the live data again.
     */
    private ChatRoomDetail mRoomProfile;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                io.agora.chatroom.R.layout.dialog_chatroom_profile,
                container,
                false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(
                view,
                savedInstanceState);
        mContext = (BaseChatRoomActivity) getActivity();
        final var roomManager = RoomController.getInstance(getActivity(), false);
        // The live data value is cast and used without a null check, so the room detail must
        // already be loaded when this dialog opens.
        mRoomProfile = (ChatRoomDetail)
                RoomController.getInstance(getActivity(), false).getRoomInfoLiveData().getValue();


        // Bound to the view lifecycle, so the listener is removed with the view; a result
        // published under "up_result" closes this dialog.
        getParentFragmentManager().setFragmentResultListener("up_result", getViewLifecycleOwner(),
                this::onUpResultReceived);

        // The width is the screen width less the pixels dpToPx returns for 20: for example, a
        // 1080px screen where that is 60px gives a 1020px dialog.
        getDialog().getWindow().setLayout(
                AppUtils.getScreenWidth(mContext) - AppUtils.dpToPx(mContext, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        var nameTv = (TextView) view.findViewById(io.agora.chatroom.R.id.tv_name);
        nameTv.setText(mRoomProfile.name);
        var statusTv = (TextView) view.findViewById(io.agora.chatroom.R.id.tv_status);

        //状态
        try {
            // An empty summary shows the welcome text; if that resource cannot be found, the
            // English literal is used instead.
            statusTv.setText(TextUtils.isEmpty(mRoomProfile.summary) ?
                    mContext.getString(io.agora.chatroom.R.string.welcome_everyone)
                    : mRoomProfile.summary);
        } catch (Resources.NotFoundException e) {
            statusTv.setText("Welcome everyone!");
        }

        var tvAnnouncement = (TextView) view.findViewById(io.agora.chatroom.R.id.tv_announcement);
        //设置公告
        if (!TextUtils.isEmpty(mRoomProfile.announcement)) {
            tvAnnouncement.setText(mRoomProfile.announcement);
        }

        //头像
        var avatarIv = (ImageView) view.findViewById(io.agora.chatroom.R.id.iv_avatar);
        AvatarImageLoader.loadAvatar(mContext, mRoomProfile.key, mRoomProfile.imageUrl, avatarIv);
        var tvRoomLevel = (TextView) view.findViewById(io.agora.chatroom.R.id.tv_room_level);
        // The level label is built from the expiry time and whether the room key passes
        // hasUpperPrefix.
        tvRoomLevel.setText(
                ChatRoomSummary.formatLabel(
                        mContext,
                        mRoomProfile.expireTime,
                        UserInfoCache.hasUpperPrefix(mRoomProfile.key)));

        //国旗
        var flagIv = (ImageView) view.findViewById(io.agora.chatroom.R.id.iv_room_country);
        // The flag is loaded only when a category is set.
        if (mRoomProfile.category != null) {
            AvatarImageLoader.loadFlag(mContext, flagIv, (mRoomProfile.category));
        }
        //关闭
        view.findViewById(io.agora.chatroom.R.id.iv_close).setOnClickListener(this::onCloseClick);


        // Only this branch attaches edit handlers; for every other viewer the texts and avatar do
        // nothing when clicked.
        if (TextUtils.equals(mRoomProfile.key, UserInfoCache.currentUserId)
                || roomManager.isSpeaker(UserInfoCache.currentUserId)) {

            view.findViewById(io.agora.chatroom.R.id.iv_edit).setVisibility(View.VISIBLE);
            avatarIv.setOnClickListener(this::onPickImageClick);

            // View.setForeground exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                avatarIv.setForeground(ThemeManager.getDrawableOrNull(mContext,
                        io.agora.chatroom.R.drawable.ch_bkg_lv_selected));
            }

            nameTv.setOnClickListener(this::onEditNameClick);
            statusTv.setOnClickListener(this::onEditStatusClick);
            tvAnnouncement.setOnClickListener(this::onEditAnnouncementClick);

            // Speakers never see the theme or password buttons, even when they own the room; the
            // listeners below are still attached to the hidden views.
            if (roomManager.isSpeaker(UserInfoCache.currentUserId)) {
                view.findViewById(io.agora.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);
                view.findViewById(io.agora.chatroom.R.id.bt_set_password).setVisibility(View.GONE);
            }

            view.findViewById(io.agora.chatroom.R.id.bt_block_list)
                    .setOnClickListener(this::onBlockListClick);

            view.findViewById(io.agora.chatroom.R.id.bt_set_theme).setOnClickListener(this::onSetThemeClick);

            view.findViewById(io.agora.chatroom.R.id.bt_set_password).setOnClickListener(this::onSetPasswordClick);

        } else {

            // Read-only path for rooms whose key passes hasUpperPrefix: the edit icons are
            // removed, an empty announcement hides its section, all three action buttons are
            // hidden, and the method returns early.
            if (UserInfoCache.hasUpperPrefix(mRoomProfile.key)) {
                nameTv.setCompoundDrawables(null, null, null, null);
                statusTv.setCompoundDrawables(null, null, null, null);
                tvAnnouncement.setCompoundDrawables(null, null, null, null);
                if (TextUtils.isEmpty(mRoomProfile.announcement)) {
                    view.findViewById(io.agora.chatroom.R.id.tv_room_announcement).setVisibility(View.GONE);
                    tvAnnouncement.setVisibility(View.GONE);
                }

                view.findViewById(io.agora.chatroom.R.id.bt_block_list).setVisibility(View.GONE);
                view.findViewById(io.agora.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);


                view.findViewById(io.agora.chatroom.R.id.bt_set_password).setVisibility(View.GONE);
                return;
            }
            // Other viewers get the same read-only texts, but the block-list button is relabelled
            // to open the owner's profile.
            nameTv.setCompoundDrawables(null, null, null, null);
            statusTv.setCompoundDrawables(null, null, null, null);
            tvAnnouncement.setCompoundDrawables(null, null, null, null);
            if (TextUtils.isEmpty(mRoomProfile.announcement)) {
                view.findViewById(io.agora.chatroom.R.id.tv_room_announcement).setVisibility(View.GONE);
                tvAnnouncement.setVisibility(View.GONE);
            }

            var blockBtn = (Button) view.findViewById(io.agora.chatroom.R.id.bt_block_list);
            blockBtn.setText(io.agora.chatroom.R.string.ch_view_room_owner);
            blockBtn.setOnClickListener(this::onViewOwnerClick);
            view.findViewById(io.agora.chatroom.R.id.bt_set_theme).setVisibility(View.GONE);
            view.findViewById(io.agora.chatroom.R.id.bt_set_password).setVisibility(View.GONE);

        }
    }


    void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Each edit click asks the activity to open ChatRoomEditDialog with the matching type, then
     * closes this card.
     */
    void onEditNameClick(View view) {
        mContext.showEditDialog(ChatRoomEditDialog.TYPE_NAME);
        dismiss();
    }

    void onEditStatusClick(View view) {
        mContext.showEditDialog(ChatRoomEditDialog.TYPE_STATUS);
        dismiss();
    }

    void onEditAnnouncementClick(View view) {
        mContext.showEditDialog(ChatRoomEditDialog.TYPE_ANNOUNCE);
        dismiss();
    }

    //上传头像
    void onPickImageClick(View view) {
        // The system picker needs no storage permission; the chosen image goes on to the crop.
        mContext.pickImageLauncher.launch("image/*");
        dismiss();
    }


    /**
     * Non-VIP users get a toast and the VIP offer, and this dialog stays open because the method
     * returns before reaching dismiss.
     */
    void onSetPasswordClick(View view) {
        //设置密码
        if (!ChatDataHelper.isVip()) {
            mContext.markNeedsRefresh();
            AppUtils.showShortToast(mContext, R.string.vip_only);
            FragmentManager supportFragmentManager = mContext.getSupportFragmentManager();
            new VipDialogFragment().show(supportFragmentManager, "VipDlg");
            return;
        }

        final var firstPassword = mContext.getString(R.string.group_news_remove);
        AlertUtil.showInputDialog(mContext,
                mContext.getString(R.string.set_password),
                "",
                true,
                firstPassword,
                (code, data) -> onPasswordInput(code, data));
        dismiss();
    }


    /**
     * Codes 0 and -2 both continue; any other code stops here. A non-empty password such as "1234"
     * is replaced by its MD5 hash and marks the room as protected, while an empty or null entry
     * disables the password and is sent unhashed.
     */
    private void onPasswordInput(int code, Object data) {
        if (code == 0 || code == -2) {

            String password = (String) data;
            boolean enabled;
            if (!TextUtils.isEmpty(password)) {
                enabled = true;
                password = AppUtils.md5(password);
            } else {
                enabled = false;
            }
            // 19235: no network, reported without a request
            if (!AppUtils.isNetworkConnected(mContext)) {
                onPasswordSetResult(enabled, 19235, null);
            } else {
                // The callback captures enabled, so the UI step knows which toast to show and
                // which state to store.
                CdnConfig.executor.execute(new PendingTask(1,
                        (resultCode, resultData) -> onPasswordSetResult(enabled, resultCode, resultData),
                        password, mRoomProfile.key));
            }
        }
    }


    /**
     * On success the toast reflects the new state and the controller's status for this room is set
     * to match; any failure, including the offline code, shows a send-failed toast.
     */
    void onPasswordSetResult(boolean enabled, int code, Object data) {
        mContext.runOnUiThread(() -> {
            if (code == 0) {
                AppUtils.showShortToast(mContext,
                        enabled ? io.agora.chatroom.R.string.password_set
                                : io.agora.chatroom.R.string.password_disabled);
                mContext.getRoomController().setStatus(mRoomProfile.key, enabled);
            } else {
                AppUtils.showShortToast(mContext, R.string.send_failed);
            }
        });
    }

    /**
     * The choice dialog is shown first so its AlertDialog can be handed to both action listeners,
     * which close it; this card closes right away.
     */
    void onSetThemeClick(View view) {//设置房间背景
        RoomAlertBuilder builder = new RoomAlertBuilder(mContext);

        //主题
        final AlertDialog dialog = builder
                .setMessage(io.agora.chatroom.R.string.ch_choose_theme)
                .show();
        //静态主题
        builder.setOnActionListener(io.agora.chatroom.R.string.ch_static_theme,
                        v -> onChangeBackgroundClick(dialog, v))
                .setOnActionCancelListener(io.agora.chatroom.R.string.ch_dynamic_theme,
                        io.agora.chatroom.R.drawable.ch_bt_red, v -> onChangeEffectClick(dialog, v));
        dismiss();
    }

    /**
     * Loads the owner's profile by the room key; the callback reuses this single-element list to
     * find the cached user.
     */
    private void onViewOwnerClick(View view) {
        final var uids = new ArrayList<String>();
        uids.add(mRoomProfile.key);
        UserInfoCache.loadUsers(uids, (result, data) -> onUserProfileResult(uids, result, data));
    }

    /**
     * The profile dialog is posted to the UI thread and appears only when the result is 0, the
     * data is a list and the cache holds the user.
     */
    void onUserProfileResult(ArrayList uids, int result, Object data) {
        if (result == 0) {
            if (data instanceof ArrayList) {
                final var uid = (String) uids.get(0);
                final var user = UserInfoCache.getCachedUser(uid);
                if (user != null) {
                    mContext.runOnUiThread(() ->
                            UserProfileDialog.showDialog(
                                    mContext.getSupportFragmentManager(), user));
                }
            }
        }
    }

    // Closes once an edit result has been published
    void onUpResultReceived(String g, Bundle bundle) {
        if (TextUtils.equals("up_result", g)) {
            dismiss();
        }
    }


    void onBlockListClick(View v) {

        BlockUserListDialog.showDialog(mContext, mRoomProfile.key);
        dismiss();
    }

    /**
     * Uses the background from the snapshot taken at view creation; the extra is added only for a
     * non-empty URL, and the activity is flagged for refresh after the launch.
     */
    void onChangeBackgroundClick(AlertDialog dialog, View v) {
        final var iconUrl = mRoomProfile.background;
        final var intent = new Intent(mContext, (BkgTemplateActivity.class));
        if (!TextUtils.isEmpty(iconUrl)) {
            intent.putExtra("live.aha.dt", iconUrl);
        }
        mContext.backgroundLauncher.launch(intent);
        mContext.markNeedsRefresh();
        dialog.dismiss();
    }


    //动态
    void onChangeEffectClick(AlertDialog dialog, View v) {
        // Reads the live room detail instead of the snapshot and shows a retry toast if it is
        // missing; the choice dialog closes in both cases.
        final ChatRoomDetail detail = (ChatRoomDetail) mContext.getRoomController().getRoomInfoLiveData().getValue();
        if (detail != null) {
            final var iconUrl = detail.background;
            final var intent = new Intent(mContext, (RoomEffectPreviewActivity.class));
            if (!TextUtils.isEmpty(iconUrl)) {
                intent.putExtra("live.aha.dt", iconUrl);
            }
            mContext.backgroundLauncher.launch(intent);
            mContext.markNeedsRefresh();
        } else {
            AppUtils.showShortToast(mContext, R.string.error_try_later);
        }
        dialog.dismiss();
    }


    /**
     * Show dialog.
     *
     * @param activity the activity
     */
    public static void showDialog(FragmentActivity activity) {
        // Takes no arguments. All state is read from RoomController when the view is created.
        final var dialog = new ChatroomManageDialog();
        dialog.show(activity.getSupportFragmentManager(), "chMDlg");
    }
}
