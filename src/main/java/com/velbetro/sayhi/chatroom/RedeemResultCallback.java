/*
 * Receives a redeem result and, on code 0, updates the history item in place and refreshes the
 * list; other codes change nothing.
 */
package com.velbetro.sayhi.chatroom;

import app.effect.PromptMeta;

import call.UpdateCallback;

final class RedeemResultCallback implements UpdateCallback {
    final EmailInputClickListener owner;

    RedeemResultCallback(EmailInputClickListener listener) {
        owner = listener;
    }

    @Override
    public void onUpdate(int code, Object obj) {
        if (code == 0) {
            try {

                // On success obj must be an Object array with a String at index 0 and an Integer
                // at index 1. Both are read before any field is written, so a bad shape prints the
                // error and leaves the item untouched.
                Object[] rr = (Object[]) obj;
                String s = (String) rr[0];
                int level = (int) rr[1];

                PromptMeta pm = owner.item;
                pm.label = s;
                pm.level = level;
                // The timestamp is set to the local time at which the result arrived.
                pm.timestamp = System.currentTimeMillis();
                owner.adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
