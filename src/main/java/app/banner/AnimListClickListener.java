/*
 * Handles a choice from a list dialog by its index: 1 opens a chat-user dialog for the peer name,
 * 2 and 3 open the encoder dialog for the peer key and name with mode 1 or 2, and 0 or any other
 * index does nothing.
 */
package app.banner;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import app.chat.ui.ChatUserDialog;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.AnimListActivity.GifEncoderDialog;

public final class AnimListClickListener implements DialogInterface.OnClickListener {
    public final AnimListActivity activity;
    public final String peerName;
    public final String peerKey;

    public AnimListClickListener(@NonNull AnimListActivity activity, String peerName, String peerKey) {
        this.activity = activity;
        this.peerName = peerName;
        this.peerKey = peerKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AnimListActivity act = activity;

        // Index 0 is skipped on purpose, and any index above 3 matches no branch and is ignored.
        if (which != 0) {
            if (which == 1) {
                new ChatUserDialog(act, peerName).show();
            } else if (which == 2) {

                GifEncoderDialog.showEncoder(act, peerKey, peerName, 1);
            } else if (which == 3) {
                GifEncoderDialog.showEncoder(act, peerKey, peerName, 2);
            }

        }
    }
}
