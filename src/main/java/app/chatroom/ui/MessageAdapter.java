/*
 * Shows the room's pending chat messages in a RecyclerView, reading them live from the
 * ChatRoomManager that RoomController returns, so the adapter holds no list of its own. Each
 * item's type picks both the row layout in onCreateViewHolder and the bind path in
 * onBindViewHolder: text, notices, level-up rows with a video, and gift rows. Gift rows load the
 * gift icon through Glide, and the static helpers keep sized icons in giftIcons and rebuild the
 * HTML gift text when an icon arrives from the network. Avatar and notice taps look up the sender
 * by position at tap time, then open a profile dialog or start a profile load.
 */
package app.chatroom.ui;

import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatRoomMember;
import app.chatroom2.ChatRoomSummary;
import app.chatroom2.ChatUserInfo;
import app.pagelist.GiftItem;
import app.room.UserInfoCache;
import app.util.AppUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorraro.voice.RoomController;

import common.customview.CustomSVGAView2;
import common.customview.UserProfileDialog;

import io.agora.chatroom.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class MessageAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final FragmentActivity activity;

    private final ChatRoomManager store;
    /**
     * Edge length in pixels of 40dp, also used as the square bounds of gift icons and of the
     * placeholder drawable.
     */
    private final int avatarSize;
    /** Gift icons by gift id, as loaded for the rows' gift text. */
    private final java.util.HashMap<String, Drawable> giftIcons = new java.util.HashMap<>();

    /**
     * The fields are filled in onCreateViewHolder, not here, and any may be null when the inflated
     * layout lacks that id.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView message;
        CustomSVGAView2 crown;

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MessageAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.store = RoomController.getInstance(activity, false).getMessages();
        this.avatarSize = AppUtils.dpToPx(activity, 40);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // Counted on each call from the store, so changes to the pending list must be followed by
        // notify calls before the list is read again.
        return store.getPending().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a slot in the list rather than a particular
        // message.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // This value is what both switch statements below branch on.
        return store.getPending().get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder vh = (MessageViewHolder) holder;
        ChatRoomMember item = store.getPending().get(position);

        String userId = item.getName();
        // Reset on every bind so a reused row always shows its text.
        vh.message.setVisibility(View.VISIBLE);

        ChatUserInfo userInfo = UserInfoCache.getCachedUser(userId);
        String crownUrl = UserInfoCache.buildCrownUrl(userInfo);

        // Crown is null in layouts without iv_crown; clearing it when there is no URL keeps a
        // reused row from showing the previous sender's crown.
        if (vh.crown != null) {
            if (!TextUtils.isEmpty(crownUrl)) {
                Glide.with(vh.crown).load(crownUrl).into(vh.crown);
            } else {
                vh.crown.setImageDrawable(null);
            }
        }

        String displayName = getDisplayName(userId);

        switch (item.getType()) {
            // The message content comes from item.getAvatarUrl(); both name and content are
            // escaped, so any markup in them shows as plain text.
            case 0:
                Glide.with(vh.avatar)
                        .load(UserInfoCache.getAvatarUrl(UserInfoCache.getCachedUser(userId)))
                        .circleCrop()
                        .into(vh.avatar);

                String nameHtml = Html.escapeHtml(String.valueOf(displayName));
                String contentHtml = Html.escapeHtml(String.valueOf(item.getAvatarUrl()));

                // The store's isCurrent check runs first, so only a sender equal to
                // UserInfoCache.currentUserId who does not pass isCurrent gets the bold name.
                if (userInfo != null && store.isCurrent(userInfo.getUserId())) {
                    vh.message.setText(Html.fromHtml(
                            "<small>" + nameHtml + "</small>" + "<br>" + contentHtml
                    ));
                } else if (userInfo != null
                        && TextUtils.equals(UserInfoCache.currentUserId, userInfo.getUserId())) {
                    vh.message.setText(Html.fromHtml(
                            "<small><b>" + nameHtml + "</b></small>" + "<br>" + contentHtml
                    ));
                } else {
                    vh.message.setText(Html.fromHtml(
                            "<small>" + nameHtml + "</small>" + "<br>" + contentHtml
                    ));
                }
                break;
            case 4:
                // The "10003" sender shows the system avatar, every other sender their cached
                // avatar.
                if (userId.equals("10003")) {
                    Glide.with(vh.avatar)
                            .load(UserInfoCache.getSystemAvatarUrl())
                            .circleCrop()
                            .into(vh.avatar);
                } else {
                    Glide.with(vh.avatar)
                            .load(UserInfoCache.getAvatarUrl(UserInfoCache.getCachedUser(userId)))
                            .circleCrop()
                            .into(vh.avatar);
                }
                // Passed to fromHtml unescaped, so markup in the notice text is rendered.
                vh.message.setText(Html.fromHtml(item.getAvatarUrl()));
                break;
            case 5:
                // Expects two comma-separated integers: "3,4" gives oldLevel 3 and newLevel 4 and
                // the text formatLevel(3) -> formatLevel(4); a value without a comma or with a
                // non-number throws during bind.
                String[] vals = item.getAvatarUrl().split(",");
                long oldLevel = Long.parseLong(vals[0]);
                long newLevel = Long.parseLong(vals[1]);
                vh.message.setText(ChatRoomSummary.formatLevel(oldLevel) + " -> " + ChatRoomSummary.formatLevel(newLevel));

                // The clip is downloaded as a file, and the target is a MessageManager built
                // around this row's VideoView.
                VideoView video = vh.itemView.findViewById(R.id.video_view);
                Glide.with(video)
                        .downloadOnly()
                        .load("https://media.example/0banner/level_up.mp4")
                        .into(new MessageManager(video));
                break;
            case 2:
                String targetUser = item.getRole();
                String finalTargetUser =  targetUser;

                Glide.with(vh.avatar)
                        .load(UserInfoCache.getAvatarUrl(UserInfoCache.getCachedUser(userId)))
                        .circleCrop()
                        .into(vh.avatar);

                // item.getAvatarUrl() holds the gift id here, mapped to its icon URL.
                String giftIconUrl = GiftItem.getIconUrl(item.getAvatarUrl());

                // Bound to the activity rather than a view, so the request follows the activity's
                // lifecycle.
                RequestBuilder<Drawable> giftRequest = Glide.with(activity)
                        .load(giftIconUrl)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(AppUtils.dpToPx(activity, 4))));

                // Carries sender name, item, target and holder so the gift text can be rebuilt
                // once the icon is ready.
                GiftResultListener resultListener = new GiftResultListener(this, displayName, item, finalTargetUser, vh);
                com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions listener = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
                // Glide asks this factory for the transition when the icon loads.
                listener.transition(resultListener);

                // The target is given avatarSize for both width and height.
                giftRequest
                        .transition(listener)
                        .into(new ResizeCallback(this, avatarSize, avatarSize, displayName, item, finalTargetUser, vh));

                break;
            case 6:
                // Senders passing hasUpperPrefix show the system avatar.
                if (UserInfoCache.hasUpperPrefix(userId)) {
                    Glide.with(vh.avatar)
                            .load(UserInfoCache.getSystemAvatarUrl())
                            .circleCrop()
                            .into(vh.avatar);
                } else {
                    Glide.with(vh.avatar)
                            .load(UserInfoCache.getAvatarUrl(UserInfoCache.getCachedUser(userId)))
                            .circleCrop()
                            .into(vh.avatar);
                }
                vh.message.setText(Html.fromHtml(item.getAvatarUrl()));
                break;
        }
    }

    /**
     * Falls back to the "someone" string when the user is not in the cache.
     */
    private String getDisplayName(String userId) {

        String displayName;

        if (UserInfoCache.getCachedUser(userId) != null) {

            displayName = UserInfoCache.getCachedUser(userId).getName();
        } else {

            displayName = activity.getString(live.aha.n.R.string.someone);
        }

        return displayName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 4 and 6 share the notice layout; any type not listed gets the text layout, and
        // onBindViewHolder has no case for such types.
        switch (viewType) {
            case 6:
                view = inflater.inflate(R.layout.layout_item_message_notif, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_item_message_notif, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.layout_item_message_levelup, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_item_message_gift, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.layout_item_message_text, parent, false);
                break;
        }
        MessageViewHolder holder = new MessageViewHolder(view);
        holder.avatar = view.findViewById(R.id.iv_avatar);
        holder.message = view.findViewById(R.id.tv_message);
        holder.crown = view.findViewById(R.id.iv_crown);
        // Type 6 rows react to taps on the whole row; other rows only to avatar taps.
        if (holder.avatar != null && viewType != 6) {
            holder.avatar.setOnClickListener(v -> onAvatarClick(this, holder));
        }
        if (viewType == 6) {
            view.setOnClickListener(v -> onNotifClick(this, holder));
        }
        return holder;
    }

    /**
     * Does nothing for users not in the cache; the dialog is posted to the UI thread, so this may
     * be called from another thread.
     */
    public static void showCachedProfile(MessageAdapter adapter, String uid) {
        if (UserInfoCache.getCachedUser(uid) != null) {
            adapter.activity.runOnUiThread(() ->
                    UserProfileDialog.showDialog(adapter.activity.getSupportFragmentManager(),
                            UserInfoCache.getCachedUser(uid)));
        }
    }

    public static void onAvatarClick(MessageAdapter adapter, MessageViewHolder holder) {
        // Read at tap time, and -1 when the holder is no longer bound, so a removed row opens
        // nothing.
        int position = holder.getBindingAdapterPosition();
        if (position >= 0) {
            String uid = adapter.store.getPending().get(position).getName();

            // The 10003 sender has no profile to show
            if (!TextUtils.equals(uid, "10003")) {
                UserProfileDialog.showDialog(adapter.activity.getSupportFragmentManager(), UserInfoCache.getCachedUser(uid));
            }
        }
    }

    public static void setGiftText(MessageAdapter adapter, String senderName, ChatRoomMember item,
                                   String targetUser, MessageViewHolder holder) {
        FragmentActivity activity = adapter.activity;
        try {
            // Fills the gift string with escaped sender name, the multiply string for item.count,
            // the target's escaped name or the everyone string when targetUser is null, and the
            // gift id.
            String giftFormat = activity.getString(R.string.ch_msg_send_gift_text,
                    Html.escapeHtml(String.valueOf(senderName)),
                    activity.getString(R.string.multiply, item.count),
                    targetUser == null ? activity.getString(R.string.ch_everyone)
                            : Html.escapeHtml(String.valueOf(adapter.getDisplayName(targetUser))),
                    item.getAvatarUrl()
            );
            // MessageImageGetter resolves the images named in the formatted string.
            holder.message.setText(Html.fromHtml(giftFormat,
                    new MessageImageGetter(adapter), null));
        } catch (Exception e) {
            // Any failure, such as a format mismatch, is printed and the row keeps its previous
            // text.
            e.printStackTrace();
        }
    }

    public static void onNotifClick(MessageAdapter adapter, MessageViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position >= 0) {
            String uid = adapter.store.getPending().get(position).getName();
            // Users passing hasUpperPrefix load nothing; others are loaded as a one-element list.
            if (!UserInfoCache.hasUpperPrefix(uid)) {
                ArrayList<String> uids = new ArrayList<>();
                uids.add(uid);
                UserInfoCache.loadUsers(uids, new ProfileLoadCallback(adapter, uid));
            }
        }
    }

    /**
     * Bounds must be set because Html image spans draw with the drawable's bounds, and zero bounds
     * would take no space.
     */
    public static ColorDrawable placeholderDrawable(MessageAdapter adapter) {
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        int size = adapter.avatarSize;
        cd.setBounds(0, 0, size, size);

        return cd;
    }

    public static com.bumptech.glide.request.transition.Transition<Drawable> onGiftIconReady(MessageAdapter adapter, String senderName, ChatRoomMember item,
                                         String targetUser, MessageViewHolder holder, com.bumptech.glide.load.DataSource dataSource) {
        // Only an icon fetched from the network needs the gift text set again
        if (dataSource == com.bumptech.glide.load.DataSource.REMOTE) {
            // Posted to the UI thread because setText must run there.
            adapter.activity.runOnUiThread(() -> setGiftText(adapter, senderName, item, targetUser, holder));
        }
        // The icon appears without animation; the row's text is refreshed only by setGiftText.
        return com.bumptech.glide.request.transition.NoTransition.get();
    }

    static void putGiftIcon(MessageAdapter adapter, String giftId, Drawable icon) {
        // Sized before storing so a lookup returns a drawable ready for the text; a second put for
        // the same id replaces the first.
        icon.setBounds(0, 0, adapter.avatarSize, adapter.avatarSize);
        adapter.giftIcons.put(giftId, icon);
    }

    static Drawable getGiftIcon(MessageAdapter adapter, String giftId) {
        return adapter.giftIcons.get(giftId);
    }

    /**
     * These accessors let helpers in this package read the adapter's private state.
     */
    static int getAvatarSize(MessageAdapter adapter) {
        return adapter.avatarSize;
    }

    static FragmentActivity getActivity(MessageAdapter adapter) {
        return adapter.activity;
    }

    static String displayNameFor(MessageAdapter adapter, String userId) {
        return adapter.getDisplayName(userId);
    }
}
