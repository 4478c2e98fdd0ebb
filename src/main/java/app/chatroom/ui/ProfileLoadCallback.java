package app.chatroom.ui;

import call.UpdateCallback;

/**
 * Result of loading one user's profile for a notice row: once loaded (code 0), the cached profile
 * is shown in the profile dialog.
 */
final class ProfileLoadCallback implements UpdateCallback {
    private final MessageAdapter adapter;
    private final String uid;

    ProfileLoadCallback(MessageAdapter adapter, String uid) {
        this.adapter = adapter;
        this.uid = uid;
    }

    @Override
    public void onUpdate(int order, Object result) {
        if (order == 0) {
            MessageAdapter.showCachedProfile(adapter, uid);
        }
    }
}
