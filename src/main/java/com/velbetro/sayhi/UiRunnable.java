/*
 * Runnable that dispatches on kind. Kind 0 inserts a rate-list entry at the top of the shared list
 * and refreshes the adapter, kind 1 shows a long toast with the given text, and any other kind
 * hides a view and starts an animation on it.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Timer;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public UiRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RateListActivity.Adapter listener = (RateListActivity.Adapter) first;
                RateListActivity.Entry entry = (RateListActivity.Entry) second;
                // Inserting at index 0 puts the new entry first. notifyDataSetChanged then redraws
                // the whole list, because no single position is reported.
                RateListActivity.getList().add(0, entry);
                RateListActivity.getAdapter(listener.outer).notifyDataSetChanged();
                break;
            }
            case 1: {
                AppUtils.showLongToast((FragmentActivity)first, (String)second);
                break;
            }
            default: {
                View view = (View) first;
                Animation anim = (Animation) second;
                HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                // Any exception from hiding the view or starting the animation is swallowed.
                try {
                    view.setVisibility(View.INVISIBLE);
                    view.startAnimation(anim);
                } catch (Exception ign) {
                }
                break;
            }
        }
    }
}
