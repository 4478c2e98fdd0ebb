/*
 * Image-load callback of the history adapter: on code 0 it posts an AdapterNotifyTask of type 1 to
 * the activity's UI thread to refresh the list; other codes are ignored.
 */
package com.velbetro.sayhi.chatroom;

import call.UpdateCallback;

public final class HistoryAdapterCallback implements UpdateCallback {
    public final ShowExchangeHistoryActivity.HistoryAdapter adapter;

    public HistoryAdapterCallback( ShowExchangeHistoryActivity.HistoryAdapter adp ) {
        this.adapter = adp;
    }

    @Override
    public void onUpdate(int errorCode, Object obj) {
        if ( errorCode != 0 ) {
            return;
        }
        this.adapter.outer
                .runOnUiThread(new AdapterNotifyTask(1, this.adapter));
    }
}
