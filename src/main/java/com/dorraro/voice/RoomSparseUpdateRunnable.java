package com.dorraro.voice;

import android.util.SparseArray;

/**
 * Posted task with two kinds, both passing the stored flag. Kind 0 applies a SparseArray of seats
 * to a room handler. Any other kind sets the enabled state of a string key on the room controller.
 */
public final class RoomSparseUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public RoomSparseUpdateRunnable(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((RoomController.RoomHandler) target).applySeats((SparseArray) payload, flag);
                return;
            default:
                RoomController.setEnabled((RoomController) target, (String) payload, flag);
                return;
        }
    }
}
