package app.chatroom.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Image getter of the gift text: the image source is the gift id, answered with the icon the
 * adapter has loaded for it, or with a transparent placeholder of the same size until then.
 */
final class MessageImageGetter implements Html.ImageGetter {
    private final MessageAdapter adapter;

    MessageImageGetter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable icon = MessageAdapter.getGiftIcon(adapter, source);
        return icon != null ? icon : MessageAdapter.placeholderDrawable(adapter);
    }
}
