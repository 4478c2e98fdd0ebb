package app.chat;

import android.content.ClipData;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import app.ui.TabConfigStrategy;
import com.melrabex.chatroulette.request.ImagePicker;
import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.UpdateListener;

/**
 * Splits windowInsets with TabConfigStrategy(6). A clip from the first part goes to ImagePicker,
 * and the second part is returned.
 */
public final class BubbleDragListener implements androidx.core.view.OnReceiveContentListener {
    public final BubbleChatActivity.ChatFragment holder;

    public BubbleDragListener(BubbleChatActivity.ChatFragment holder) {
        this.holder = holder;
    }

    @NonNull
    @Override
    public androidx.core.view.ContentInfoCompat onReceiveContent(@NonNull View view, @NonNull androidx.core.view.ContentInfoCompat windowInsets) {
        int def = BubbleChatActivity.ChatFragment.DEFAULT_TYPE;
        holder.getClass();

        Pair split = windowInsets.partition(new TabConfigStrategy(6));
        final androidx.core.view.ContentInfoCompat keyboardInsets = (androidx.core.view.ContentInfoCompat) split.first;
        final androidx.core.view.ContentInfoCompat compatInsets = (androidx.core.view.ContentInfoCompat) split.second;

        if (keyboardInsets != null) {
            ClipData data = keyboardInsets.getClip();
            // Only the first clip item is used. Further items are dropped.
            if (data.getItemCount() > 0) {
                final Uri uri = data.getItemAt(0).getUri();
                ImagePicker.handleUri(holder.getActivity(), uri, new UpdateListener(holder, 0));
            }
        }

        return compatInsets;
    }
}
