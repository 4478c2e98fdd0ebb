package common.customview;

import android.os.Bundle;

import androidx.fragment.app.l_2;

import app.chatroom2.ChatMessageInfo;
import app.chatroom2.ChatUserInfo;

/**
 * Forwards gift-row clicks to {@link GiftHistoryDialog#onGiftItemClicked} and fragment results to
 * {@link RoomRankListDialog#onUpResult}, both on the captured dialog.
 */
public final class GiftItemForwarder
        implements GiftHistoryDialog.GiftItemCallback, androidx.fragment.app.e0_2 {

    /**
     * One dialog serves both callbacks, but each casts it to a different class. So only the
     * callback matching its actual class can run without ClassCastException.
     */
    public final l_2 dialog;

    public GiftItemForwarder(l_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(int index, ChatMessageInfo gift, ChatUserInfo message) {
        GiftHistoryDialog.onGiftItemClicked((GiftHistoryDialog) dialog, index, gift, message);
    }

    @Override
    public void d(Bundle result, String requestKey) {
        RoomRankListDialog.onUpResult((RoomRankListDialog) dialog, requestKey, result);
    }
}
