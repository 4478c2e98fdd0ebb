/*
 * Serves as both a gift-row callback and a fragment-result listener over one captured dialog. Each
 * event goes to a static handler, with that dialog as the first argument.
 */
package common.customview;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.chatroom2.ChatMessageInfo;
import app.chatroom2.ChatUserInfo;

/**
 * Forwards gift-row clicks to {@link GiftHistoryDialog#onGiftItemClicked} and fragment results to
 * {@link RoomRankListDialog#onUpResult}, both on the captured dialog.
 */
public final class GiftItemForwarder
        implements GiftHistoryDialog.GiftItemCallback, androidx.fragment.app.FragmentResultListener {

    /**
     * Declared as DialogFragment but cast in each callback. It must be a GiftHistoryDialog for row
     * clicks and a RoomRankListDialog for results, or that callback throws.
     */
    public final DialogFragment dialog;

    public GiftItemForwarder(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(int index, ChatMessageInfo gift, ChatUserInfo message) {
        GiftHistoryDialog.onGiftItemClicked((GiftHistoryDialog) dialog, index, gift, message);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        RoomRankListDialog.onUpResult((RoomRankListDialog) dialog, requestKey, result);
    }
}
