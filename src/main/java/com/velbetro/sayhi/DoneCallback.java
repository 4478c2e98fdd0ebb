/*
 * Adapts a DoneListener to a result callback: when done, it reports result 0 with a null string,
 * and prints and swallows any exception the callback throws.
 */
package com.velbetro.sayhi;

import app.chat.BoundResultCallback;
import app.chat.StringResultListener;

import call.DoneListener;

final class DoneCallback implements DoneListener {
    final StringResultListener callback;

    DoneCallback(BoundResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDone() {

        try {
            this.callback.onResult(0, null);
        } catch (Exception ignore) {
            ignore.getMessage();
            ignore.printStackTrace();
        }
    }
}
