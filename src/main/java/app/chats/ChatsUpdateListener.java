/*
 * Forwards UpdateCallback events to a SheetDialog: each onUpdate, whatever its flag or data, calls
 * SheetDialog.refresh on the dialog given at construction.
 */
package app.chats;

import androidx.annotation.NonNull;

import app.chats.ChatListAdapters.SheetDialog;
import call.UpdateCallback;

public final class ChatsUpdateListener implements UpdateCallback {

    public final SheetDialog owner;

    public ChatsUpdateListener(@NonNull SheetDialog chatSheetDialog) {
        owner = chatSheetDialog;
    }

    @Override
    public final void onUpdate(int flag, Object data) {
        SheetDialog.refresh(owner);
    }
}
