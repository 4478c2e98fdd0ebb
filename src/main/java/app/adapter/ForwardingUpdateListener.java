/*
 * UpdateCallback that passes only the error code, together with the stored adapter and item, to
 * GiftAdapter.handleSendResult; the payload u is dropped.
 */
package app.adapter;

import app.effect.ImageCache;

import call.UpdateCallback;

public final class ForwardingUpdateListener implements UpdateCallback {
    public final ImageCache item;
    public final GiftAdapter owner;

    public ForwardingUpdateListener(GiftAdapter owner, ImageCache item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onUpdate(int err, Object u) {
        GiftAdapter.handleSendResult(owner, item, err
        );
    }
}
