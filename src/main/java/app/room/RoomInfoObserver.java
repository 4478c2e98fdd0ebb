/*
 * LiveData observer that fills the room-list header from a UserAccount. A banned account (level
 * -1) opens a ban hint and stops. An account with keyDetail sets the name, level label, flag, room
 * title, lock icon, banner, user count and an animated wave. Without keyDetail it shows defaults
 * built from the cached current user and room id.
 */
package app.room;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dorraro.voice.BaseChatRoomListActivity;

import app.chatroom2.ChatRoomSummary;
import app.chatroom2.UserAccount;
import app.theme.ThemeManager;

import common.customview.AlertUtil;
import common.customview.ChatRoomDailyDialog;

import io.agora.chatroom.R;

public final class RoomInfoObserver implements Observer {

    /**
     * activity is used only to format the level label; chatActivity serves the ban dialog, image
     * loads, strings, the wave drawable and the daily dialog.
     */
    private final Activity activity;
    private final TextView countView;
    private final TextView nameView;
    private final TextView levelView;
    private final BaseChatRoomListActivity chatActivity;
    private final ImageView avatarView, bannerView, waveView;
    private final TextView roomNameView;

    public RoomInfoObserver(BaseChatRoomListActivity chatActivity, TextView nameView, TextView levelView,
                            Activity activity, ImageView avatarView, TextView roomNameView,
                            ImageView bannerView, TextView countView, ImageView waveView) {
        this.chatActivity = chatActivity;
        this.nameView = nameView;
        this.levelView = levelView;
        this.activity = activity;
        this.avatarView = avatarView;
        this.roomNameView = roomNameView;
        this.bannerView = bannerView;
        this.countView = countView;
        this.waveView = waveView;
    }

    @Override
    public final void onChanged(Object value) {
        // The value must be a UserAccount; another type throws ClassCastException, and null throws
        // on the keyDetail read.
        final UserAccount user = (UserAccount) value;
        final var keyDetail = user.keyDetail;
        // The ban check comes before any view update, so a banned account leaves the header as it
        // was.
        if (user.level == -1) {
            AlertUtil.showBanHintDialog(chatActivity);
            return;
        }
        if (keyDetail != null) {
            nameView.setText(keyDetail.name);
            final var expTime = keyDetail.expireTime;
            // The label is built from a prefix check on the key and the expiry time, not from
            // user.level.
            final var level = UserInfoCache.hasUpperPrefix(keyDetail.key);
            final var form = ChatRoomSummary.formatLabel(activity, expTime, level);
            levelView.setText(form);
            // Kept in try so that a missing drawable leaves the label without a background instead
            // of crashing.
            try{
                levelView.setBackgroundResource(R.drawable.bkg_icon_level);
            } catch (Resources.NotFoundException e) {
                //ignore
            }
            final var url = keyDetail.category;
            // When category is null no flag is loaded, and avatarView keeps whatever it showed
            // before.
            if (url != null) {
                AvatarImageLoader.loadFlag(chatActivity, avatarView, url);
            }
            final var summary = keyDetail.summary;
            // A null or empty summary falls back to the hint resource, and to fixed English text
            // if that resource is missing.
            if (!TextUtils.isEmpty(summary)) {
                roomNameView.setText(summary);
            } else {
                try {
                    roomNameView.setText(R.string.hint_enter_my_room);
                } catch (Resources.NotFoundException e) {
                    roomNameView.setText("Enter my room");
                }
            }
            // Any non-zero passwordMode puts the lock at the start edge; 0 clears all four
            // compound drawables so a lock from an earlier update does not stay.
            if (keyDetail.passwordMode != 0) {
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_room_lock, 0, 0, 0);
            } else {
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            final var id = keyDetail.key;
            AvatarImageLoader.loadAvatar(chatActivity, id, keyDetail.imageUrl, bannerView);
            // Prefixing "" turns the count into a String; passing the int alone would make setText
            // treat it as a string resource id.
            countView.setText("" + keyDetail.userCount);
            // The cast expects an AnimationDrawable; if getDrawableOrNull returns null, ad.start()
            // throws NullPointerException.
            var drawable = ThemeManager.getDrawableOrNull(chatActivity, R.drawable.wave_playing);
            var ad = (AnimationDrawable) drawable;
            waveView.setImageDrawable(ad);
            ad.start();
            ChatRoomDailyDialog.registerDailyDialog(chatActivity);
        } else {
            // Without keyDetail, the banner loads for the current user's id with an empty image
            // URL, and the count is cleared.
            var userId = UserInfoCache.currentUserId;
            AvatarImageLoader.loadAvatar(chatActivity, userId, "", bannerView);
            nameView.setText(chatActivity.getString(
                    R.string.ch_room_name_default, UserInfoCache.chatRoomId));
            countView.setText("");
            roomNameView.setText(R.string.hint_enter_my_room);
        }
    }
}
