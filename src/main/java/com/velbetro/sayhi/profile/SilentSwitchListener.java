/*
 * Shows SilentPeriodActivity's time layout while the switch is checked and sets it to GONE when
 * unchecked, so the hidden layout takes no space.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;

final class SilentSwitchListener implements CompoundButton.OnCheckedChangeListener  {

    final SilentPeriodActivity activity;

    SilentSwitchListener(SilentPeriodActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SilentPeriodActivity.getTimeLayout(activity).setVisibility(isChecked ? View.VISIBLE: View.GONE);
    }

}
