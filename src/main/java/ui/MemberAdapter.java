/*
 * Lists the room's members in a RecyclerView and decides, row by row, which seat and microphone
 * buttons appear. setMembers replaces the whole list. Each bind reads the room's current state
 * from RoomController (owner id, speaker check, seat flags), so a notify from updateUserChanged
 * redraws a row with up-to-date rights. Click handlers are attached once per holder and look up
 * the row when tapped, then either pass the user id to the listener or open the profile dialog.
 */
package ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.voice.RoomController;

import java.util.ArrayList;

import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatUserInfo;
import app.room.UserInfoCache;
import common.customview.CustomSVGAView2;
import common.customview.UserProfileDialog;
import io.agora.chatroom.R;

/**
 * The "users" page of the room's member list: everyone in the room, with the seat (role) and
 * microphone buttons a user may use on that row. The current user gets take/leave seat on their
 * own row; the owner and admins get leave-seat on other seated users, and the microphone button on
 * every seated row they may mute. A tap on a row opens the profile; a long press reports position
 * -1 (the manage action) to the listener.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberVH> {

    static final class MemberVH extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final CustomSVGAView2 crown;
        final TextView name;
        final TextView role;
        final ImageView mute;

        MemberVH(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            crown = itemView.findViewById(R.id.iv_crown);
            name = itemView.findViewById(R.id.tv_name);
            role = itemView.findViewById(R.id.btn_role);
            mute = itemView.findViewById(R.id.btn_mute);
        }
    }

    private final FragmentActivity activity;
    /**
     * The adapter's own list: setMembers fills it and the click handlers index it by adapter
     * position.
     */
    private final ArrayList<ChatUserInfo> members = new ArrayList<>();
    private MemberAdapterListener.OnMemberClickListener listener;

    public MemberAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setEventListener(MemberAdapterListener.OnMemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a raw list: entries that are not ChatUserInfo are dropped, and null leaves the list
     * empty. For example, three items of which one is a string give two rows.
     */
    public void setMembers(ArrayList items) {
        members.clear();
        if (items != null) {
            for (Object o : items) {
                if (o instanceof ChatUserInfo) members.add((ChatUserInfo) o);
            }
        }
        notifyDataSetChanged();
    }

    /** Redraws the rows of that user, for instance after a seat or microphone change. */
    public void updateUserChanged(String userId) {
        // Every row with that id is refreshed, so a user listed twice has both rows redrawn; an
        // unknown id changes nothing.
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.equals(userId, members.get(i).getUserId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @NonNull
    @Override
    public MemberVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_member, parent, false);
        MemberVH vh = new MemberVH(view);
        // The position is read at tap time, not captured here, because holders are reused. A value
        // of -1 means the holder is no longer bound, and the tap is then ignored.
        view.setOnClickListener(v -> {
            int pos = vh.getBindingAdapterPosition();
            if (pos >= 0) {
                UserProfileDialog.showDialog(activity.getSupportFragmentManager(), members.get(pos));
            }
        });
        view.setOnLongClickListener(v -> {
            int pos = vh.getBindingAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onMemberClick(v, -1, members.get(pos).getUserId());
            }
            // Returning true consumes the long press, so the row's click does not fire as well.
            return true;
        });
        // Both buttons share one handler: the listener tells seat from microphone by the view it
        // gets, and it receives the real position, unlike the long press.
        View.OnClickListener buttons = v -> {
            int pos = vh.getBindingAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onMemberClick(v, pos, members.get(pos).getUserId());
            }
        };
        vh.role.setOnClickListener(buttons);
        vh.mute.setOnClickListener(buttons);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MemberVH holder, int position) {
        ChatUserInfo user = members.get(position);
        String userId = user.getUserId();
        holder.name.setText(user.getName());
        Glide.with(holder.avatar).load(UserInfoCache.getAvatarUrl(user)).circleCrop().into(holder.avatar);
        String crownUrl = UserInfoCache.buildCrownUrl(user);
        // A recycled holder may still show the previous user's crown, so an empty URL clears the
        // image.
        if (TextUtils.isEmpty(crownUrl)) {
            holder.crown.setImageDrawable(null);
        } else {
            Glide.with(holder.crown).load(crownUrl).into(holder.crown);
        }

        RoomController controller = RoomController.getInstance(activity, false);
        ChatRoomManager seats = controller.getMessages();
        String me = UserInfoCache.currentUserId;
        String roomId = controller.getSessionKey();
        boolean self = TextUtils.equals(me, userId);
        // The room's session key is compared with user ids, so it stands for the owner's id; the
        // owner, or anyone isSpeaker accepts, counts as a manager.
        boolean manager = TextUtils.equals(roomId, me) || controller.isSpeaker(me);
        boolean seated = seats.hasFlag(userId);

        // Examples: the owner viewing a seated guest sees leave-seat and the microphone; a guest
        // viewing another seated guest sees neither; a guest on their own unseated row sees
        // take-seat only.
        if (self) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText(seated ? R.string.to_audience : R.string.to_broadcast);
        } else if (manager && seated && !TextUtils.equals(roomId, userId)) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText(R.string.to_audience);
        } else {
            holder.role.setVisibility(View.GONE);
        }

        // The microphone button appears only on seated rows, and only for the user themselves or a
        // manager; a true getFlag shows the muted icon.
        if (seated && (self || manager)) {
            holder.mute.setVisibility(View.VISIBLE);
            holder.mute.setImageResource(seats.getFlag(userId) ? R.drawable.ic_mic_off : R.drawable.ic_mic_on);
        } else {
            holder.mute.setVisibility(View.GONE);
        }
    }
}
