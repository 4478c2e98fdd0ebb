/*
 * LiveData observer whose reaction is chosen by tag. Both branches expect the data to be an int
 * array.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;

public final class SwitchableObserver implements androidx.lifecycle.Observer {
    public final int tag;
    public final Object target;

    public SwitchableObserver(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void onChanged(Object data) {
        int tag = this.tag;
        Object target = this.target;
        switch (tag) {
            // Tag 0 passes the first two array values to MoodAdapter.updateSelection, so the array
            // needs at least two entries.
            case 0 -> {
                final VoiceMateFragment2.MoodAdapter owner = (VoiceMateFragment2.MoodAdapter) target;
                final int[] values = (int[]) data;
                int none = VoiceMateFragment2.NONE;
                owner.updateSelection(values[0], values[1]);
                return;
            }
            // Any other tag sets values[1] as the target view's bottom padding and zeroes the
            // other sides, then requests layout. For example, {x, 48} gives 48 px of bottom
            // padding.
            default -> {
                final View view = (View) target;
                final int[] values = (int[]) data;
                int none = VoiceMateFragment.DEFAULT_FLAG;
                view.setPadding(0, 0, 0, values[1]);
                view.requestLayout();
                return;
            }
        }
    }
}
