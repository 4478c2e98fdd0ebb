/*
 * Holds the RoomEffectPreviewActivity it was built with and declares no methods of its own.
 */
package com.dorraro.voice;

public final class RoomEffectPreviewListener implements RoomEffectPreviewActivity.EffectSelectListener {

    public final RoomEffectPreviewActivity activity;

    public RoomEffectPreviewListener(RoomEffectPreviewActivity activity) {
        this.activity = activity;
    }
}
