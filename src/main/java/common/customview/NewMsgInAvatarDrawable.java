package common.customview;

import android.content.Context;

/**
 * The unread badge in the size that sits on an avatar's corner.
 */
public final class NewMsgInAvatarDrawable extends NewMsgDrawable {
    private NewMsgInAvatarDrawable(Context context, int count) {
        super(context, count, count > 0 ? 16 : 8);
    }

    public static NewMsgInAvatarDrawable obtain(Context context, int count) {
        return new NewMsgInAvatarDrawable(context, count);
    }
}
