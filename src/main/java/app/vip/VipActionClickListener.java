/*
 * A click handler shared by several screens, where an integer action picks the behaviour. Target
 * and payload are loosely typed and each branch casts them to what it needs. The branches start
 * the VIP purchase, cycle an animation, hide a divider and refresh a sheet dialog, or open the
 * username screen from a dialog.
 */
package app.vip;

import app.chats.ChatListAdapters;
import app.util.AnimHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.customview.RelaxAnimView;

import live.aha.ui.AddBuddyZeroActivity;
import live.aha.ui.SetMyUsernameActivity;

public final class VipActionClickListener implements View.OnClickListener {
    /**
     * Values 0, 1 and 2 select their own branch; any other value runs the username flow.
     */
    public final int action;
    /**
     * Typed as KeyEvent.Callback because View, Activity and AlertDialog, the payloads used by the
     * branches, all implement that interface.
     */
    public final KeyEvent.Callback payload;
    public final Object target;

    public VipActionClickListener(int action, KeyEvent.Callback payload, Object target) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // the action decides how target and payload are cast
        switch (action) {
            case 0:
                // showPrice passes its root view here, so setLoading can find the progress
                // indicator inside it.
                VipDialogFragment.startPurchase((VipDialogFragment) target, (View) payload);
                return;

            case 1:
                AnimHelper.cycleAnimator((RelaxAnimView) target, (Activity) payload);
                return;

            case 2:
                final View div = (View) payload;

                ChatListAdapters.SheetDialog sd = (ChatListAdapters.SheetDialog) target;
                // The divider is hidden before the refresh so the sheet redraws without it.
                div.setVisibility(View.GONE);

                sd.refresh(true);
                return;
            default: {
                final AlertDialog dialog = (AlertDialog) payload;
                final AddBuddyZeroActivity activity = (AddBuddyZeroActivity) target;
                // The result returns to the activity's onActivityResult under request code 1242,
                // which that method must match.
                activity.startActivityForResult(new Intent(activity, SetMyUsernameActivity.class),
                        1242);
                AnimHelper.applyBackTransition(activity);
                // The dialog is dismissed only after the new screen has been launched.
                dialog.dismiss();
            }
        }
    }

    /**
     * A shortcut for action 2 that fixes the parameter types, so the two casts in that branch
     * always succeed.
     */
    public VipActionClickListener(View payload, ChatListAdapters.SheetDialog target) {
        this.action = 2;
        this.payload = payload;
        this.target = target;
    }
}
