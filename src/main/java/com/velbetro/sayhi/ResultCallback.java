/*
 * Update callback that records successful results in the "rxs" preferences file. The kind decides
 * how the target is read: kind 0 treats it as a SessionManager, and any other kind as a Context.
 */
package com.velbetro.sayhi;

import android.content.Context;

import call.UpdateCallback;

public final class ResultCallback implements UpdateCallback {
    public final int kind;
    public final Object target;

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onUpdate(final int result, Object unused) {
        switch (kind) {
            case 0: {
                SessionManager manager = (SessionManager) target;
                // On success, bit 8 of ChatDataHelper.syncTimeOffset decides whether "OffCal" is
                // reset to false. Example: an offset of 256 gives (256 >> 8) & 1 = 1, so the flag
                // is written, while 255 gives 0 and leaves it alone.
                if (result == 0) {
                    byte flag = 1;
                    if ((ChatDataHelper.syncTimeOffset >> 8 & flag) == flag) {
                        manager.context.getSharedPreferences("rxs", 0).edit().putBoolean("OffCal", false).apply();
                    }

                }
                break;
            }
            default: {
                Context context = (Context) target;
                if (result == 0) {
                    try {
                        // Stores the current time in milliseconds under "lastUpl"; a failure is
                        // only printed.
                        context.getSharedPreferences("rxs", 0).edit().putLong("lastUpl", System.currentTimeMillis()).apply();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
