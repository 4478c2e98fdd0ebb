/*
 * Packs the user's fields into fragment arguments under short keys, then after inflation rebuilds
 * a ChatUserInfo from those arguments to fill the card. Because the data travels through the
 * arguments, a card that the FragmentManager recreates, for instance after rotation, still finds
 * it there. The close button is the only control the card wires up.
 */
package common.customview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import app.chatroom2.ChatUserInfo;
import app.room.UserInfoCache;

import io.agora.chatroom.R;

/**
 * A room user's card: avatar (round), crown, name and status line. Opened from a seat, a chat
 * row, the member, follower, ranking and gift lists and the room profile ("userProfile").
 */
public final class UserProfileDialog extends DialogFragment {

    private static final String TAG = "userProfile";

    /** Does nothing for a user that isn't known (null). */
    public static void showDialog(FragmentManager manager, ChatUserInfo user) {
        // Showing a dialog after the manager has saved its state would throw, so the call is
        // dropped instead.
        if (user == null || manager == null || manager.isStateSaved()) {
            return;
        }
        Bundle args = new Bundle();
        // Each key written here must match the key read back in onViewCreated; a renamed key would
        // leave that field null or zero on the card.
        args.putString("id", user.getUserId());
        args.putString("name", user.getName());
        args.putString("img", user.getAvatarUrl());
        args.putInt("g", user.getLevel());
        args.putString("sm", user.extra);
        args.putLong("ut", user.joinTime);
        UserProfileDialog dialog = new UserProfileDialog();
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chatroom_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // The user is rebuilt entirely from the arguments, so the card shows the values as they
        // were when it opened, not any later change.
        ChatUserInfo user = new ChatUserInfo(args.getInt("g"), args.getString("id"), args.getString("name"), args.getString("img"));
        user.extra = args.getString("sm");
        user.joinTime = args.getLong("ut");
        ((TextView) view.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(user.getName()) ? "" : user.getName());
        // The status line is the user's own text; a crown code ("12" or "20,a,b,c") isn't shown.
        String status = user.extra;
        TextView statusView = view.findViewById(R.id.tv_status);
        // Only the first comma-separated field is tested. "12" and "20,a,b,c" both begin with
        // digits and are hidden as crown codes, while "hello, world" begins with "hello" and is
        // shown in full.
        if (TextUtils.isEmpty(status) || TextUtils.isDigitsOnly(status.split(",")[0])) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(status);
        }
        ImageView avatar = view.findViewById(R.id.iv_avatar);
        // The avatar comes from UserInfoCache rather than the raw URL and is cropped to a circle.
        Glide.with(this).load(UserInfoCache.getAvatarUrl(user)).circleCrop().into(avatar);
        ImageView crown = view.findViewById(R.id.iv_crown);
        String crownUrl = UserInfoCache.buildCrownUrl(user);
        // With no crown URL for this user, the crown view is removed from the layout instead of
        // showing an empty image.
        if (TextUtils.isEmpty(crownUrl)) {
            crown.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(crownUrl).into(crown);
        }
        // Dismissing while allowing state loss keeps a tap that lands after the state is saved
        // from throwing.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissAllowingStateLoss());
    }
}
