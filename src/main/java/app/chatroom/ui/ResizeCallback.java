package app.chatroom.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chatroom2.ChatRoomMember;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target of a gift row's icon, requested at the avatar size. The loaded icon is kept by the
 * adapter for its gift-text image getter, and the row's gift text is set with it.
 */
final class ResizeCallback extends CustomTarget<Drawable> {
    private final MessageAdapter adapter;
    private final String senderName;
    private final ChatRoomMember item;
    private final String targetUser;
    private final MessageAdapter.MessageViewHolder holder;

    ResizeCallback(MessageAdapter adapter, int width, int height, String senderName, ChatRoomMember item,
                   String targetUser, MessageAdapter.MessageViewHolder holder) {
        super(width, height);
        this.adapter = adapter;
        this.senderName = senderName;
        this.item = item;
        this.targetUser = targetUser;
        this.holder = holder;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        MessageAdapter.putGiftIcon(adapter, item.getAvatarUrl(), resource);
        MessageAdapter.setGiftText(adapter, senderName, item, targetUser, holder);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // The text shows at once, with an empty space where the icon will be.
        MessageAdapter.setGiftText(adapter, senderName, item, targetUser, holder);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
