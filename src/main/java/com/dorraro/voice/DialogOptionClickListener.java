/*
 * Routes a view click to one of two handlers picked by kind. Unlike DialogActionClickListener,
 * this constructor takes kind first.
 */
package com.dorraro.voice;

import androidx.appcompat.app.AlertDialog;

public final class DialogOptionClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final Object arguments0;
    public final Object arguments1;

    public DialogOptionClickListener(int kind, Object arguments0, Object arguments1) {
        this.kind = kind;
        this.arguments0 = arguments0;
        this.arguments1 = arguments1;
    }

    @Override
    public final void onClick(android.view.View v) {
        int i = kind;
        Object object1 = arguments1;
        Object object0 = arguments0;
        switch (i) {
            case 0:
                // Kind 0 expects an EffectAdapter in arguments0 and the clicked EffectViewHolder
                // in arguments1.
                RoomEffectPreviewActivity.EffectAdapter.onEffectClicked(RoomEffectPreviewActivity.EffectAdapter.class.cast(object0), ((RoomEffectPreviewActivity.EffectViewHolder)(object1)));
                return;
            default:
                // Every other kind shares externally from the chat room activity and passes the
                // dialog along.
                BaseChatRoomActivity.shareExternally(((BaseChatRoomActivity)(object0)), ((AlertDialog)(object1)));
                return;
        }
    }
}
