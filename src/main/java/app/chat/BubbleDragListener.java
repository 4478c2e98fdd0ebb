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
public final class BubbleDragListener implements androidx.core.view.a0_2 {
    public final BubbleChatActivity.ChatFragment holder;

    public BubbleDragListener(BubbleChatActivity.ChatFragment holder) {
        this.holder = holder;
    }

    @NonNull
    @Override
    public androidx.core.view.d_2 a(@NonNull View view, @NonNull androidx.core.view.d_2 windowInsets) {
        int def = BubbleChatActivity.ChatFragment.DEFAULT_TYPE;
        holder.getClass();

        Pair split = windowInsets.g(new TabConfigStrategy(6));
        final androidx.core.view.d_2 keyboardInsets = (androidx.core.view.d_2) split.first;
        final androidx.core.view.d_2 compatInsets = (androidx.core.view.d_2) split.second;

        if (keyboardInsets != null) {
            ClipData data = keyboardInsets.b();
            // Only the first clip item is used. Further items are dropped.
            if (data.getItemCount() > 0) {
                final Uri uri = data.getItemAt(0).getUri();
                ImagePicker.handleUri(holder.getActivity(), uri, new UpdateListener(holder, 0));
            }
        }

        return compatInsets;
    }
}
