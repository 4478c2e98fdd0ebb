package app.callback;

import app.adapter.FriendListAdapter;
import app.chat.StringResultListener;

/**
 * The result of removing a friend (FriendListAdapter.removeFriend): the friend list is refreshed,
 * or the error shown, on the UI thread.
 */
public final class ReadyCallback implements StringResultListener {
    public final FriendListAdapter adapter;

    public ReadyCallback(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(int code, String message) {
        FriendListAdapter.postNotifyUpdate(adapter, code);
    }
}
