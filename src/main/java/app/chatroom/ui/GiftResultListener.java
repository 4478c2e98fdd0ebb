package app.chatroom.ui;

import android.graphics.drawable.Drawable;

import app.chatroom2.ChatRoomMember;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

/**
 * Transition factory of a gift row's icon request. It draws no transition; an icon that came from
 * the network makes the row's gift text render again so the text's image shows the icon.
 */
final class GiftResultListener implements TransitionFactory<Drawable> {
    private final MessageAdapter adapter;
    private final String senderName;
    private final ChatRoomMember item;
    private final String targetUser;
    private final MessageAdapter.MessageViewHolder holder;

    GiftResultListener(MessageAdapter adapter, String senderName, ChatRoomMember item, String targetUser,
                       MessageAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.senderName = senderName;
        this.item = item;
        this.targetUser = targetUser;
        this.holder = holder;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        return MessageAdapter.onGiftIconReady(adapter, senderName, item, targetUser, holder, dataSource);
    }
}
