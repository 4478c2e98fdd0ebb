/*
 * Dialog button handler that finishes the activity held by the given owner, whatever button was
 * pressed, since which is ignored.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final ProfileOthersNewActivity.Owner owner;

    public FinishOnClickListener(ProfileOthersNewActivity.Owner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileOthersNewActivity.Owner owner = this.owner;
        owner.activity.finish();
    }
}
