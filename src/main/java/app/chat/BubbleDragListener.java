/*
 * Handles content dropped or pasted into the bubble chat's input. The first URI-bearing item goes
 * to ImagePicker.handleUri with an UpdateListener tied to the chat fragment, and everything else
 * is handed back to the platform.
 */
package app.chat;

import android.content.ClipData;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;
import com.melrabex.chatroulette.request.ImagePicker;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.UpdateListener;

/**
 * Splits the received content into items with a URI and the rest. A clip from the first part goes to ImagePicker,
 * and the second part is returned.
 */
public final class BubbleDragListener implements OnReceiveContentListener {
    public final BubbleChatActivity.ChatFragment holder;

    public BubbleDragListener(BubbleChatActivity.ChatFragment holder) {
        this.holder = holder;
    }

    @NonNull
    @Override
    public ContentInfoCompat onReceiveContent(@NonNull View view, @NonNull ContentInfoCompat windowInsets) {
        int def = BubbleChatActivity.ChatFragment.DEFAULT_TYPE;
        holder.getClass();

        // partition puts items with a non-null URI in first and the rest in second; either side is
        // null when it would be empty.
        Pair<ContentInfoCompat, ContentInfoCompat> split = windowInsets.partition(item -> item.getUri() != null);
        final ContentInfoCompat keyboardInsets = split.first;
        final ContentInfoCompat compatInsets = split.second;

        if (keyboardInsets != null) {
            ClipData data = keyboardInsets.getClip();
            // Only item 0 is handled; later URI items in the same clip are consumed without being
            // passed on.
            if (data.getItemCount() > 0) {
                final Uri uri = data.getItemAt(0).getUri();
                ImagePicker.handleUri(holder.getActivity(), uri, new UpdateListener(holder, 0));
            }
        }

        // Returning the remainder, possibly null, tells the framework those items were not
        // consumed, so its default handling applies to them.
        return compatInsets;
    }
}
